package com.t11.skyview.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the scene surface view. It passes the various renderer calls along to the engine
 * and serves pending snapshot requests.
 */
public final class SkyEngineRenderer implements GLSurfaceView.Renderer {

    public final SceneSurfaceView surfaceView;
    /**
     * These stay zero until onSurfaceChanged. A snapshot taken before that yields empty arrays.
     */
    public int viewportWidth = 0;
    public int viewportHeight = 0;

    public SkyEngineRenderer(final SceneSurfaceView sceneSurfaceView) { this.surfaceView = sceneSurfaceView; }

    //////// GLSurfaceView.Renderer Interface /////////////////////////////////////////////////

    @Override
    public final void onDrawFrame(final GL10 gl10)
    {
        // Call the engine to render a frame.
        SceneSurfaceView.SVC.onDrawFrame();

        // If anyone has requested a screenshot, then we'll fetch off of the pixels that have now
        // been drawn, flip them vertically, and copy to an int array. Each handler then gets a
        // bitmap made from that array.
        if (!surfaceView.snapshotHandlers.isEmpty()) {
            // Two full-frame int arrays are made per snapshot frame. At 1080x1920 that is
            // 2,073,600 ints, about 8.3 MB each.
            final int[] pixels = new int[viewportWidth * viewportHeight];
            final int[] rotatedBuffer = new int[viewportWidth * viewportHeight];

            // Read the frame buffer and swap the red and blue channels to work for our image
            // creation on the Java side. We also rotate from a bottom-up image to a top-down image
            // while we're at it.
            IntBuffer intBuffer = IntBuffer.wrap(pixels);
            intBuffer.position(0);
            gl10.glReadPixels(0, 0, viewportWidth, viewportHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);

            for (int bufferIndex = 0, pixelIndex = 0; bufferIndex < viewportHeight; bufferIndex++, pixelIndex++) {
                for (int col = 0; col < viewportWidth; col++) {
                    final int pixel = pixels[(bufferIndex * viewportWidth) + col];
                    // This swaps the low byte with bits 16 to 23 and keeps green and alpha. For
                    // example, 0xFF0000FF becomes 0xFFFF0000.
                    final int red = (pixel << 16) & 0xff0000;
                    final int green = pixel & 0xff00;
                    final int blue = (pixel >> 16) & 0xff;
                    final int alpha = pixel & 0xff000000;

                    // GL rows start at the bottom, so source row r goes to row height - 1 - r. The
                    // two indices always advance together.
                    rotatedBuffer[(((viewportHeight - pixelIndex) - 1) * viewportWidth) + col] = (alpha | red | green | blue);
                }
            }

            // Now loop through any registered handlers and hand each of them the snapshot.
            SnapshotHandler handler = surfaceView.snapshotHandlers.poll();
            // Polling until null also serves handlers queued while this loop runs, using the same
            // frame.
            while (handler != null) {
                // Every queued handler has to be a SnapshotCallback, or this cast throws.
                final SnapshotCallback saver = (SnapshotCallback) handler;
                final Bitmap targetBitmap = saver.bitmap;
                // Each handler gets its own bitmap built from the shared buffer.
                final Bitmap snapshot = Bitmap.createBitmap(rotatedBuffer, viewportWidth, viewportHeight, Bitmap.Config.ARGB_8888);
                if (targetBitmap != null) {
                    // Draw the snapshot onto the bitmap the handler supplied.
                    new Canvas(targetBitmap).drawBitmap(snapshot, 0.0F, 0.0F, null);
                    saver.saveToFile(targetBitmap);
                } else {
                    saver.saveToFile(snapshot);
                }
                handler = surfaceView.snapshotHandlers.poll();
            }
        }
    }

    @Override
    public final void onSurfaceChanged(final GL10 gl10, final int viewportWidth, final int viewportHeight)
    {
        // The size is stored before the engine is told about it, so the next snapshot reads the
        // new dimensions.
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        SceneSurfaceView.SVC.onSurfaceChaned(this.viewportWidth, this.viewportHeight);
    }

    @Override
    public final void onSurfaceCreated(final GL10 gl10, final EGLConfig eglConfig)
    {
        SceneSurfaceView.SVC.onSurfaceCreated();
    }
}
