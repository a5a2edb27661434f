/*
 * Starts a MediaPlayer on its own thread, turning looping on first only when asked. Any exception
 * from the player is swallowed, so the thread just ends.
 */
package gps.ils.vor.glasscockpit.activities;

import android.media.MediaPlayer;

public final class MediaPlayerThread extends Thread {

    final boolean looping;
    final MediaPlayer player;

    public MediaPlayerThread(boolean looping, MediaPlayer player) {
        super();
        this.looping = looping;
        this.player = player;
    }

    @Override
    public final void run() {
        try {
            if (looping) {
                player.setLooping(true);
            }
            player.start();
        } catch (Exception ignore) {
        }
    }
}
