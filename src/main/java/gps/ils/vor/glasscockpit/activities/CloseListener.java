/*
 * Supplies a dialog action listener, bound to an FIFActivity, whose onAction performs no work.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class CloseListener implements ActionListener2 {
    final FIFActivity owner;
    public CloseListener(FIFActivity owner){
        this.owner = owner;
    }
    @Override
    public final void onAction(){
    }
}
