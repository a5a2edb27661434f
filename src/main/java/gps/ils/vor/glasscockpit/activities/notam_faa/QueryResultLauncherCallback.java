package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;
import android.view.View;
import android.view.Window;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.navitem.NavCommand;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import geo.NavItem;

/**
 * Receives a navigation item picked in another screen and copies its coordinates into the latitude
 * and longitude fields.
 */
public final class QueryResultLauncherCallback implements ActivityResultCallback
{
    final NotamFaaQueryActivity activity;

    public QueryResultLauncherCallback( NotamFaaQueryActivity a )
    {
        activity = a;
    }

    @Override
    public final void onActivityResult( Object arg )
    {
        ActivityResult result = (ActivityResult) arg;
        if (result.getResultCode() == android.app.Activity.RESULT_OK)
        {
            Intent data5 = result.getData();
            if (data5 != null)
            {
                BaseBundle bundle6 = data5.getExtras();
                if (bundle6 != null)
                {
                    // A missing command extra defaults to "", which leaves the callback on a null
                    // command.
                    NavCommand navCommand8 = NavCommand.fromJson( bundle6.getString( "NavItemList.command", "" ) );
                    if (navCommand8 != null)
                    {
                        Activity actionBarActivity10 = activity;
                        String navCommandJson111 = NotamFaaQueryActivity.QUERY_KEY;
                        int zeroValue3 = 2 ^ 0;
                        NavDatabase navDatabase15 = new NavDatabase();
                        boolean success16 = navDatabase15.open();
                        if (success16)
                        {
                            NavItem navItem18 = navDatabase15.loadNavItem( navCommand8.itemId );
                            // The database is closed right after the single read, before any views
                            // are touched.
                            navDatabase15.close();
                            if (navItem18 == null)
                            {
                                InfoDialogManager.showToastResourceOnUi( actionBarActivity10, R.string.dialogs_DatabaseReadError, 1 );
                            }
                            else
                            {
                                Window window19 = actionBarActivity10.getWindow();
                                View rootView20 = window19.getDecorView().getRootView();
                                int latitudeViewId21 = R.id.latitude;
                                int longitudeViewId22 = R.id.longitude;
                                double latitude23 = navItem18.latitude;
                                double longitude5 = navItem18.longitude;
                                AppUtils.setCoordinateViews( rootView20, latitudeViewId21, longitudeViewId22, latitude23, longitude5 );
                            }
                        }
                        else
                        {
                            InfoDialogManager.showToastResourceOnUi( actionBarActivity10, R.string.dialogs_DatabaseOpeningError, 1 );
                        }
                    }
                }
            }
        }
    }
}
