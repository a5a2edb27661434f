package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class InputReceiverA implements ResultCallback {
    final FIFActivity fifActivity;
    public InputReceiverA(FIFActivity fifActivity) {
        this.fifActivity = fifActivity;
    }
    @Override
    public final void onResult(String result) {
        fifActivity.startAircraftList();
    }
}
