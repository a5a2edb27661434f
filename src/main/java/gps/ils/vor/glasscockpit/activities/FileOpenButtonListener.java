/*
 * Connects FileOpenActivity's title bar to its handlers. The back button calls onCancelPressed and
 * the right button calls onSavePressed, each with a null argument.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

/**
 * Listener for title bar back/save buttons.
 */
public final class FileOpenButtonListener implements TitleBarActions {
    final FileOpenActivity activity;

    public FileOpenButtonListener(FileOpenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackClick() {
        activity.onCancelPressed(null);
    }

    @Override
    public void onRightClick() {
        activity.onSavePressed(null);
    }
}
