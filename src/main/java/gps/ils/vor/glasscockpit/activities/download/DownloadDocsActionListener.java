/*
 * Maps the DownloadDocs title-bar buttons to actions: back finishes the screen with a result, and
 * the right button depends on the screen's mode.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

// Actions on title bar button clicks
public final class DownloadDocsActionListener implements TitleBarActions {

    final DownloadDocs docs;

    public DownloadDocsActionListener(DownloadDocs docs) {
        this.docs = docs;
    }

    @Override
    public void onBackClick() {
        DownloadDocs.finishWithResult(docs);
    }

    @Override
    public void onRightClick() {
        // In selection mode the right button confirms and returns the chosen items; otherwise it
        // opens the options menu.
        if(DownloadDocs.isSelectionMode(docs)) {
            DownloadDocs.returnSelection(docs);
        } else {
            // Show options menu
            docs.showOptionsMenu(false);
        }
    }
}
