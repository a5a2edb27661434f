/*
 * Runnable that flips the shared peek-blink phase, asks for a redraw and reposts itself every 400
 * ms while blinks are still being drawn.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public class BlinkTask implements Runnable
{
	@Override
	public final void run()
	{
		long t = System.currentTimeMillis() - AirspaceMath.getLastBlinkDrawMs();
		// More than 1200 ms without a blink draw ends the cycle.
		if (t > 1200)
		{
			// Stop blinking
			AirspaceMath.stopBlinkTicker();
			return;
		}

		// Switch to the opposite phase
		AirspaceMath.setPeekBlinkInverted(!AirspaceMath.isPeekBlinkInverted());
		GlScreenRenderer.requestRenderIfDirty();
		AirspaceMath.getPeekBlinkHandler().postDelayed(this, 400);
	}
}
