/*
 * Routes the title bar's back and right buttons to the folder name screen's cancel and save
 * handlers, passing null as their argument.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

// Button listener class

public final class FolderNameButtonListener implements TitleBarActions {

    final FolderName folderName;

    public FolderNameButtonListener(FolderName folderName) {
        this.folderName = folderName;
    }

    @Override
    public final void onBackClick() {
        folderName.onCancelPressed(null);
    }

    @Override
    public final void onRightClick() {
        folderName.onSavePressed(null);
    }

}
