package com.tw.renlano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TimerUpdateView extends View {

    public Context context;
    public Paint paint;

    // 更新時間
    public String text;

    public TimerUpdateView(Context context) {
        super(context);
        init(context, null);
    }

    public TimerUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TimerUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs){
        this.context = context;
        this.paint = new Paint();

        // 初始化畫筆
        paint.setStrokeWidth(4);
        paint.setAntiAlias(true);
        paint.setTextSize(40);

        // This value is shown until text is replaced. Callers must call invalidate() after
        // changing it to get a redraw.
        text = "00:00:00";
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline sits one ascent below the top, so the text starts at the view's top edge.
        // text must be non-null here.
        canvas.drawText(text, 0, -paint.ascent(), paint);
    }
}
