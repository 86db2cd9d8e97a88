/*
 * Hosts the OpenGL sky rendering. It builds a translucent RGBA GL surface driven by
 * SkyEngineRenderer and registers itself with the SceneViewController singleton, so the controller
 * can queue work onto the GL thread. It forwards single-pointer touches to the controller's native
 * mouse handlers. Snapshot requests are only queued here.
 */
package com.t11.skyview.scene;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import androidx.annotation.Keep;

import java.util.concurrent.ConcurrentLinkedQueue;

@Keep
public class SceneSurfaceView extends GLSurfaceView {
    private SkyEngineRenderer skyEngineRenderer;

    // GLES Scene Controller methods.
    static final SceneViewController SVC = SceneViewController.getInstance();

    public static final String TAG = SceneSurfaceView.class.getSimpleName();

    ConcurrentLinkedQueue<SnapshotHandler> snapshotHandlers;

    public SceneSurfaceView(Context context) {
        super(context);

        skyEngineRenderer = new SkyEngineRenderer(this);

        // RGBA at 8 bits each, with a 16-bit depth buffer and no stencil. This call must come
        // before setRenderer, because GLSurfaceView throws if the config chooser is set
        // afterwards.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        setRenderer(skyEngineRenderer);

        SVC.setSurface(this);
        snapshotHandlers = new ConcurrentLinkedQueue<>();
    }

    public int getSurfaceHeight() {
        return skyEngineRenderer.viewportHeight;
    }

    public int getSurfaceWidth() {
        return skyEngineRenderer.viewportWidth;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Simple touch event processing
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX();
        // Flips y to a bottom-left origin: on a 1000-pixel-high view, a touch at y=100 is passed
        // as 900.
        float y = getHeight() - event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                SVC.mouseButtonPressEvent(x, y, 1);
                return true;
            case MotionEvent.ACTION_UP:
                SVC.mouseButtonReleaseEvent(x, y, 1);
                return true;
            case MotionEvent.ACTION_MOVE:
                SVC.mouseMoveEvent(x, y);
                return true;
            // Other actions, such as extra pointers going down or a cancel, get the default view
            // handling.
            default:
                return super.onTouchEvent(event);
        }
    }

    public void requestSnapshot(SnapshotHandler snapshotHandler) {
        snapshotHandlers.add(snapshotHandler);
    }
}
