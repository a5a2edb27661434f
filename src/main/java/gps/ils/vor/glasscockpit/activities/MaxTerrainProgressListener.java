/*
 * Progress callback for the terrain strip thread: each message is sent to that thread's progress
 * dialog, using the thread's activity.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.StringCallback;

public final class MaxTerrainProgressListener implements StringCallback {
    final TerrainStripThread thread;

    public MaxTerrainProgressListener(TerrainStripThread thread) {
        this.thread = thread;
    }

    @Override public final void onResult(final String message) {
        final ProgressDlg progressDlg = thread.progressDlg;
        // notifyMessage takes the activity along with the text.
        progressDlg.notifyMessage(thread.fifActivity, message);
    }
}
