/*
 * Handles Back for DownloadDocs and is enabled from creation. It navigates up while close-on-back
 * is off and the current path is non-empty; otherwise it finishes the screen with a result.
 */
package gps.ils.vor.glasscockpit.activities.download;

import androidx.activity.OnBackPressedCallback;

public final class DocsBackCallback extends OnBackPressedCallback {
    final DownloadDocs owner;

    public DocsBackCallback(DownloadDocs owner) {
        super(true);
        this.owner = owner;
    }

    @Override
    public final void handleOnBackPressed() {
        if (!DownloadDocs.isCloseOnBackPressed(owner) && !DownloadDocs.getViewModel(owner).currentPath.isEmpty())
            owner.navigateUp();
        else
            DownloadDocs.finishWithResult(owner);
    }
}
