/*
 * Base for SurfaceViews that draw on a background thread. The view registers as its own holder's
 * callback, starts a RenderThread once the surface has a size, and stops it when the surface is
 * destroyed. The thread loops about every 16 ms; when drawPending is set and it is not paused, it
 * locks the canvas, calls the subclass's drawFrame with the milliseconds since the thread started,
 * and posts the canvas. The static LOCK guards both a frame draw and the teardown, so teardown
 * never runs mid-frame.
 */
package com.tw.renlano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

public abstract class CustomSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback{

    /**
     * Being static, this one monitor is shared by every instance of every subclass, so a frame
     * drawn in one view delays teardown in another.
     */
    public static final Object LOCK = new Object();

    public RenderThread renderThread;
    public SurfaceHolder holder;

    public CustomSurfaceView(Context context) {
        this(context, null);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registering here means each subclass receives surface callbacks without further setup.
        registerCallback();
    }

    public static Object getLock(){
        return LOCK;
    }

    public final void registerCallback(){
        holder = getHolder();
        holder.addCallback(this);
    }

    public void drawFrame(Canvas canvas, long t){

    }

    public void releaseSurface(){
        if(getHolder() != null && getHolder().getSurface() != null){
            // The callback stays registered, so a surface created again restarts the render thread.
            getHolder().getSurface().release();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The render thread is started here rather than in surfaceCreated, once the surface has a
        // size. A later change of size or format keeps the thread that is running.
        if (renderThread == null || renderThread.stopped) {
            renderThread = new RenderThread(this);
            renderThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (LOCK){
            // stopped ends the run loop after its current pass; holding LOCK here means a frame
            // already being drawn finishes before the surface is released.
            renderThread.stopped = true;
            renderThread.setDrawPending(false);
            releaseSurface();
        }
    }

    /**
     * Rendering thread.
     */
    public static class RenderThread extends Thread{

        /**
         * A weak reference, so the thread does not keep a detached view alive; getView returns
         * null once the view is collected.
         */
        public WeakReference<CustomSurfaceView> viewRef;

        public boolean stopped = false;

        public boolean paused = false;

        public boolean drawPending = false;

        public RenderThread(CustomSurfaceView view){
            this.viewRef = new WeakReference<CustomSurfaceView>(view);
        }

        public final CustomSurfaceView getView(){
            return this.viewRef.get();
        }

        public final SurfaceHolder getSurfaceHolder(){
            return getView() != null? getView().getHolder() : null;
        }

        public void setDrawPending(boolean drawPending){
            this.drawPending = drawPending;
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            while(stopped == false){
                synchronized (LOCK) {
                    // A paused thread waits on LOCK, which releases it, and checks paused again
                    // each time it wakes.
                    while(paused){
                        try {
                            LOCK.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }


                    if(drawPending){
                        if(getSurfaceHolder() != null){
                            Canvas canvas = getSurfaceHolder().lockCanvas();
                            getView().drawFrame(canvas, System.currentTimeMillis() - startTime);
                            getSurfaceHolder().unlockCanvasAndPost(canvas);
                        }else{
                            drawPending = false;
                        }
                    }
                }

                // Delay
                try {
                    // The sleep happens outside the synchronized block, which lets
                    // surfaceDestroyed take LOCK between frames; 16 ms allows at most about 60
                    // passes a second.
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
