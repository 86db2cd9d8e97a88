package host;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for the GPU and the GL thread that draws a GLSurfaceView, which this host lacks.
 * The GL10 it hands out has one RGBA frame buffer: glClearColor/glClear fill it, setPixel
 * writes one pixel (x, y from the bottom, as GL counts), glReadPixels reads it back as GL
 * does (RGBA bytes, bottom row first); other GL calls do nothing. drawFrame sizes the surface
 * and draws one frame through the view's own renderer, as the GL thread does once a surface
 * exists.
 */
public final class HostGL implements InvocationHandler {
	private int width;
	private int height;
	private byte[] frame = new byte[0];
	private final byte[] clear = new byte[4];

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);

	public void resize(int w, int h) {
		width = w;
		height = h;
		frame = new byte[w * h * 4];
	}

	/** Writes one pixel; x and y count from the bottom left, r g b a are 0..255. */
	public void setPixel(int x, int y, int r, int g, int b, int a) {
		int i = (y * width + x) * 4;
		frame[i] = (byte) r;
		frame[i + 1] = (byte) g;
		frame[i + 2] = (byte) b;
		frame[i + 3] = (byte) a;
	}

	/** Sizes the view's surface and draws one frame with the renderer the view was given. */
	public void drawFrame(GLSurfaceView view, int w, int h) throws ReflectiveOperationException {
		GLSurfaceView.Renderer renderer = null;
		for (Class<?> c = view.getClass(); c != null && renderer == null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (GLSurfaceView.Renderer.class.isAssignableFrom(f.getType())) {
					f.setAccessible(true);
					renderer = (GLSurfaceView.Renderer) f.get(view);
					break;
				}
			}
		}
		if (width != w || height != h) {
			resize(w, h);
			renderer.onSurfaceChanged(gl, w, h);
		}
		renderer.onDrawFrame(gl);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
			case "glClearColor":
				for (int i = 0; i < 4; i++)
					clear[i] = (byte) Math.round(255 * Math.max(0f, Math.min(1f, (Float) args[i])));
				return null;
			case "glClear":
				for (int i = 0; i < frame.length; i++)
					frame[i] = clear[i % 4];
				return null;
			case "glReadPixels":
				readPixels((Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3], (Buffer) args[6]);
				return null;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return "HostGL";
			default:
				Class<?> t = method.getReturnType();
				if (t == boolean.class) return false;
				if (t == int.class) return 0;
				if (t == float.class) return 0f;
				return null;
		}
	}

	private void readPixels(int x, int y, int w, int h, Buffer out) {
		ByteBuffer bytes = ByteBuffer.allocate(w * h * 4);
		for (int row = 0; row < h; row++)
			bytes.put(frame, ((y + row) * width + x) * 4, w * 4);
		bytes.flip();
		if (out instanceof IntBuffer) {
			// GL writes bytes; an int view of them is read in the platform's (little-endian) order.
			((IntBuffer) out).put(bytes.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer());
		} else {
			((ByteBuffer) out).put(bytes);
		}
	}
}
