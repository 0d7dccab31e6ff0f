/*
 * A CustomSurfaceView subclass whose overrides all defer to the base class. drawFrame adds nothing
 * to the base's empty body, and the surface callbacks start, stop and release the base render
 * thread and surface unchanged. initAttributes and initViews run after the base constructor has
 * registered the surface callback, and neither takes any action.
 */
package com.tw.renlano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class SoundRecordView extends CustomSurfaceView{


    public SoundRecordView(Context context) {
        this(context, null);
    }

    public SoundRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
        initViews();
    }

    public final void initAttributes(AttributeSet attrs){

    }

    public final void initViews(){

    }

    @Override
    public void drawFrame(Canvas canvas, long t){
        super.drawFrame(canvas, t);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    @Override
    public void releaseSurface() {
        super.releaseSurface();
    }
}
