package gps.ils.vor.glasscockpit.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;

import javax.microedition.khronos.opengles.GL10;

/**
 * Helpers of the airspace drawing: the repeating fill textures (stripes, tiles, dots), the blink
 * phase of a peeked airspace (flipped by BlinkTask) and the size of an airspace's bounds. The
 * textures come from the older OpenGLAirspaces.
 */
public final class AirspaceMath
{
	private static final Handler peekBlinkHandler = new Handler(Looper.getMainLooper());
	private static volatile boolean peekBlinkInverted = false;
	private static volatile long lastBlinkDrawMs = 0;
	private static volatile boolean blinkTickerRunning = false;
	/**
	 * volatile, because it is written on the GL thread and may be read from other threads.
	 */
	private static volatile int tileTextureId = -1;

	private AirspaceMath() {}

	/** Area of the airspace's lat/lon bounds (square degrees of latitude), for ordering by size. */
	public static float getBoundsArea(AirspaceItem airspace)
	{
		// Longitude spans shrink with the cosine of latitude. Example: 1° by 1° bounds centred at
		// 60° give 0.5.
		double midLat = Math.toRadians((airspace.minLat + airspace.maxLat) / 2.0);
		return (float) ((airspace.maxLat - airspace.minLat) * (airspace.maxLon - airspace.minLon) * Math.cos(midLat));
	}

	// ---- blink of a peeked airspace ----

	public static long getLastBlinkDrawMs()
	{
		return lastBlinkDrawMs;
	}

	public static void stopBlinkTicker()
	{
		blinkTickerRunning = false;
	}

	public static boolean isPeekBlinkInverted()
	{
		return peekBlinkInverted;
	}

	public static void setPeekBlinkInverted(boolean inverted)
	{
		peekBlinkInverted = inverted;
	}

	public static Handler getPeekBlinkHandler()
	{
		return peekBlinkHandler;
	}

	// ---- fill textures ----

	/** The last tile texture made in the current GL context, -1 before. */
	public static int getTileTextureId()
	{
		return tileTextureId;
	}

	private static void upload(GL10 gl, int[] id, Bitmap b)
	{
		// Texture ids are lost with the GL surface, so callers make them again in onSurfaceCreated.
		gl.glGenTextures(1, id, 0);
		// Repeat wrapping lets texture coordinates above 1 tile the pattern across an airspace.
		// Sizes are powers of two, as GL ES 1.x textures need.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
		// The bitmap can't be used after this call.
		b.recycle();
	}

	/** Stripes: the left half opaque white, the right half transparent (the colour comes from the draw). */
	public static void createStripeTexture(GL10 gl, int[] id)
	{
		// With repeat wrapping the 32 opaque columns alternate with 32 clear ones along s; 4 rows
		// are enough, since the pattern doesn't change along t.
		int w = 64, h = 4;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < h; i++)
			for (int j = 0; j < w; j++)
				b.setPixel(j, i, j < w / 2 ? 0xFFFFFFFF : 0x00FFFFFF);
		upload(gl, id, b);
	}

	/** Checkerboard: two opaque quarters. */
	public static void createTileTexture(GL10 gl, int[] id)
	{
		int w = 64, h = 64;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < h; i++)
			for (int j = 0; j < w; j++)
				b.setPixel(j, i, ((j < w / 2) ^ (i < h / 2)) ? 0xFFFFFFFF : 0x00FFFFFF);
		upload(gl, id, b);
		tileTextureId = id[0];
	}

	/** Dots of radius 13 in the corners (joining across repeats) and the centre of a 64 px tile. */
	public static void createDotTexture(GL10 gl, int[] id)
	{
		int w = 64, h = 64;
		final float r2 = 13 * 13;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				// The distance to the nearest corner, so the four corner quarter-discs join into
				// one dot across tile repeats.
				float x1 = Math.min(x, 64 - x), y1 = Math.min(y, 64 - y);
				float x2 = Math.abs(x - 32), y2 = Math.abs(y - 32);
				b.setPixel(x, y, (x1 * x1 + y1 * y1 <= r2 || x2 * x2 + y2 * y2 <= r2) ? 0xFFFFFFFF : 0x00FFFFFF);
			}
		upload(gl, id, b);
	}

	/** Notes that a peeked airspace was drawn and starts the blink ticker (BlinkTask) if it stopped. */
	public static void markBlinkDrawn()
	{
		lastBlinkDrawMs = System.currentTimeMillis();
		if (!blinkTickerRunning)
		{
			blinkTickerRunning = true;
			// The first tick comes 400 ms after the draw; the running flag keeps repeated draws
			// from posting more tickers.
			peekBlinkHandler.postDelayed(new BlinkTask(), 400);
		}
	}
}
