/*
 * Draws a five-bar level animation. While running, a Timer task picks a random height for each bar
 * every 300 ms and posts message 4659 to a Handler, which marks the bars visible and invalidates
 * the view. onDraw draws only when running and barsVisible are both true, so nothing shows until
 * the first tick about 300 ms after setRunning(true). barUnit from onMeasure bounds the levels, so
 * the view must be measured before that tick.
 */
package com.tw.renlano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MusicView extends View {

    public Context context;
    public Paint paint;

    // 長 & 寬
    public float width;
    public float height;
    public float barLevel1;
    public float barLevel2;
    public float barLevel3;
    public float barLevel4;
    public float barLevel5;
    public int barUnit;

    // 狀態
    public boolean running = false;
    public boolean barsVisible = false;
    public boolean started = false;

    public Timer timer = null;
    public TimerTask timerTask = null;

    /**
     * The Handler binds to the Looper of the thread that constructs the view, normally the main
     * thread, which is where invalidate must run.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 4659:
                    barsVisible = true;
                    MusicView.this.invalidate();
                    return true;
                default:
                    return false;
            }
        }
    });

    public MusicView(Context context) {
        super(context);
        init(context, null);
    }

    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs){
        this.context = context;

        // 初始化畫筆
        paint = new Paint();
        paint.setColor(Color.parseColor("#eb2d47"));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public boolean isRunning(){
        return running;
    }

    public void setRunning(boolean running){
        this.running = running;
        if(running){
            startTimer();
        }else {
            stopTimer();
        }
        // Redrawing at once makes the bars vanish on stop, since onDraw checks running.
        invalidate();
    }

    public final void startTimer() {
        // A cancelled Timer cannot be reused, so stopTimer nulls it and the next start creates a
        // fresh one.
        if(timer == null){
            timer = new Timer();
        }

        // A cancelled TimerTask cannot be scheduled again, so any earlier task is replaced by a
        // new one.
        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if(timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread every 300 ms. nextInt requires barUnit > 0, which
                    // onMeasure keeps.
                    barLevel1 = new Random().nextInt(barUnit);
                    barLevel2 = new Random().nextInt(barUnit);
                    barLevel3 = new Random().nextInt(barUnit);
                    barLevel4 = new Random().nextInt(barUnit);
                    barLevel5 = new Random().nextInt(barUnit);

                    // 處理訊息
                    handler.sendEmptyMessage(4659);
                }
            };
        }

        // The new task is scheduled even while bars show, so a second start keeps them moving.
        if(timer != null){
            // The first run is after 300 ms, then every 300 ms with fixed-delay timing.
            timer.schedule(timerTask, 300, 300);
        }
    }

    public final void stopTimer() {
        barsVisible = false;
        // Dropping queued 4659 messages keeps a tick sent before the stop from setting barsVisible
        // again.
        handler.removeMessages(4659);

        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }

        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(running && barsVisible){
            // Bars stand on a baseline two thirds down the view, 10 px apart, each rising 1.5
            // times its level. For example, height 300 gives a baseline of 200 and a barUnit of
            // 60, and a level of 40 draws a bar from y=200 up to y=140.
            canvas.drawLine(10, height * 2 / 3, 10, height * 2 / 3 - (barLevel1 * 1.5f), paint);
            canvas.drawLine(20, height * 2 / 3, 20, height * 2 / 3 - (barLevel2  * 1.5f), paint);
            canvas.drawLine(30, height * 2 / 3, 30, height * 2 / 3 - (barLevel3  * 1.5f), paint);
            canvas.drawLine(40, height * 2 / 3, 40, height * 2 / 3 - (barLevel4  * 1.5f), paint);
            canvas.drawLine(50, height * 2 / 3, 50, height * 2 / 3 - (barLevel5  * 1.5f), paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // One fifth of the height, at least 1; this bounds each random bar level.
        barUnit = Math.max(1, (int) (height / 5f));
    }
}
