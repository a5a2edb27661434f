/*
 * Dialog result callback that starts deleting the selected VHF items when text is entered, without
 * using the entered text.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class TextEntryCallback implements ResultCallback {
    final VhfList vhfList;

    public TextEntryCallback(VhfList vhfList) {
        this.vhfList = vhfList;
    }

    @Override
    public void onResult(String enteredTextStr) {
        VhfList.startDeleteSelected(vhfList);
    }

}
