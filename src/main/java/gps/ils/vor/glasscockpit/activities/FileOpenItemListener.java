/*
 * Routes list item events in FileOpenActivity. A selection goes to handleEntryClick. An open
 * request first plays long-tap feedback, then shows the item menu for that index.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.adapters.SelectionListener;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class FileOpenItemListener implements SelectionListener {
    final FileOpenActivity activity;

    public FileOpenItemListener(FileOpenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileIndexSelected(int index) {
        FileOpenActivity.handleEntryClick(activity, index);
    }

    @Override
    public void onFileOpenRequested(int index) {
        AppUtils.playLongTapFeedback(activity, 100);
        activity.showItemMenu(index);
    }
}
