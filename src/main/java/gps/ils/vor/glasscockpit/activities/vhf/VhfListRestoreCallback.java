/*
 * Keeps a scroll state and, when onRestore is called, reloads the list in the background with that
 * state.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.dialogs.DialogPlaceholder;

public final class VhfListRestoreCallback implements DialogPlaceholder {
    final VhfList vhfList;
    final ScrollState scrollState;
    public VhfListRestoreCallback(VhfList vhfList, ScrollState scrollState) {
        this.vhfList = vhfList;
        this.scrollState = scrollState;
    }

    public void onRestore() {
        vhfList.fillListInBackground(scrollState);
    }
}
