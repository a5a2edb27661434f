/*
 * Starts playback of a media player on its own thread, turning on looping first when requested.
 * Any exception from the player is swallowed, so a playback failure ends the thread quietly.
 */
package gps.ils.vor.glasscockpit.activities;

import android.media.MediaPlayer;

// -------------------------------------------------------------------------------------------------
public final class LoopingMediaThread extends Thread
	{
	final boolean looping;
	final MediaPlayer mediaPlayer;

	// ---------------------------------------------------------------------------------------------
	public LoopingMediaThread (boolean looping, MediaPlayer mediaPlayer)
		{
		this.looping = looping;
		this.mediaPlayer = mediaPlayer;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void run()
		{
		try
			{
			// When looping is false, the player's looping setting is left as it was.
			if (looping)
				mediaPlayer.setLooping (true);
			mediaPlayer.start();
			}
		catch (Exception ignored){}
		}
	}
