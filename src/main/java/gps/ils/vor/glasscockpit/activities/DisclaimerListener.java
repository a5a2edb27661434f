package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.Token;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;

/** Disclaimer listener: check data after that */
public final class DisclaimerListener implements Token {
    final FIFActivity activity;

    public DisclaimerListener(FIFActivity activity) { this.activity = activity; }

    @Override
    public void onDisclaimerResult( boolean ok ) {
        // Stored whatever the answer; the data check runs only on acceptance.
        FIFActivity.disclamerOK = ok;
        // The screen size is applied both on acceptance and on refusal.
        ActivityHelper.applyScreenSize( activity );
        if( ok ) {
            activity.checkDataLocationAndBackup();
            // The helper opens after the disclaimer when its "Show at start up" is chosen.
            if( gps.ils.vor.glasscockpit.activities.helper.HelperActivity.isShowOnStartUp() ) {
                activity.openHelper( 0, null );
            }
        }
    }
}
