package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class CancelListener2 implements ActionListener2 {
    final FIFActivity owner;
    public CancelListener2(FIFActivity owner){
        this.owner = owner;
    }
    /**
     * No action runs when this callback fires; owner is stored only.
     */
    @Override
    public final void onAction() {
    }
}
