/*
 * Maps the title bar back button to the picture viewer's cancel handler; the right button's
 * handler is empty, so it does nothing.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

// Button listener class

public final class PictureViewerButtonListener implements TitleBarActions {

    final PictureViewer pictureViewer;

    public PictureViewerButtonListener(PictureViewer pictureViewer) {
        this.pictureViewer = pictureViewer;
    }

    @Override
    public final void onBackClick() {
        pictureViewer.onCancelPressed(null);
    }

    @Override
    public final void onRightClick() {
    }

}
