// Stand-in for the wave view of the com.shuyu.waveview library, which no reachable registry
// serves. It is written from this app's calls only (MainActivity), not from the library itself.
package com.shuyu.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import unnamed.RecorderBase;

/**
 * Draws the timer text, the quality label and one bar per input level sample. The recorder
 * fills {@link #getRecList()} from another thread, and the recording service calls the other
 * methods from its command thread, so nothing here touches the view hierarchy directly: changes
 * are shown through {@link #postInvalidate()}.
 */
public class AudioWaveView extends View {

    /** Refresh interval while drawing is on, in ms. */
    private static final long REFRESH_MS = 100;

    private final ArrayList<Short> recList = new ArrayList<Short>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    public volatile String timeText = "";
    private volatile String qualityText = "";
    private volatile boolean drawing = false;
    private volatile boolean paused = false;
    private volatile RecorderBase recorder;

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.parseColor("#D32F2F"));
        timePaint.setColor(Color.parseColor("#212121"));
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setTextSize(40 * density);
        labelPaint.setColor(Color.parseColor("#616161"));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(14 * density);
    }

    /**
     * @return the level samples the recorder fills; lock on the list to read or change it
     */
    public ArrayList<Short> getRecList() {
        return recList;
    }

    /**
     * Shows the timer text.
     */
    public void setTimeText(String text) {
        timeText = text == null ? "" : text;
        postInvalidate();
    }

    /**
     * Shows the quality label.
     */
    public void setQlityText(String text) {
        qualityText = text == null ? "" : text;
        postInvalidate();
    }

    /**
     * Starts drawing: the view refreshes itself to show new samples.
     */
    public void startDrawing() {
        drawing = true;
        postInvalidate();
    }

    /**
     * Stops the self refresh; the last picture stays.
     */
    public void stopDrawing() {
        drawing = false;
        postInvalidate();
    }

    public void setPause(boolean pause) {
        paused = pause;
        postInvalidate();
    }

    public void setBaseRecorder(RecorderBase recorder) {
        this.recorder = recorder;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Same spacing MainActivity uses to count the bars that fit: 4 dp a bar, 20 dp margins.
        float space = 4 * density;
        float margin = 20 * density;
        float middle = height / 2f;
        synchronized (recList) {
            for (int i = 0; i < recList.size(); i++) {
                float x = margin + i * space;
                float half = Math.max(1f, recList.get(i) / (float) Short.MAX_VALUE * middle * 0.8f);
                canvas.drawRect(x, middle - half, x + space / 2, middle + half, barPaint);
            }
        }
        canvas.drawText(timeText, width / 2f, height / 4f, timePaint);
        canvas.drawText(qualityText, width / 2f, height / 4f + 24 * density, labelPaint);
        if (drawing && !paused) {
            postInvalidateDelayed(REFRESH_MS);
        }
    }
}
