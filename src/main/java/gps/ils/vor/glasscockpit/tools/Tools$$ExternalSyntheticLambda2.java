package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;

public final /* synthetic */ class Tools$$ExternalSyntheticLambda2 implements Runnable {
    public final /* synthetic */ int f$0;
    public final /* synthetic */ Activity f$1;

    public /* synthetic */ Tools$$ExternalSyntheticLambda2(int i, Activity activity) {
        this.f$0 = i;
        this.f$1 = activity;
    }

    @Override
    public final void run() {
        // Passes the captured int and activity in that order, unchanged, each time run is called.
        Tools._lambda$longTapActionAsync$0(this.f$0, this.f$1);
    }
}
