/*
 * Handles the result of a launched activity that returns a navigation command. It copies the
 * latitude and longitude of the chosen navigation item into the query screen's coordinate views.
 * Nothing happens unless the result is RESULT_OK, carries extras and holds a command that parses
 * from JSON. If the database cannot be opened or the item cannot be loaded, a long toast reports
 * the error instead.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.widget.Toast;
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
            Intent data = result.getData();
            if (data != null)
            {
                BaseBundle extras = data.getExtras();
                if (extras != null)
                {
                    // The command arrives as JSON under the NavItemList.command extra, and
                    // processing continues only when fromJson returns a command.
                    NavCommand command = NavCommand.fromJson( extras.getString( "NavItemList.command", "" ) );
                    if (command != null)
                    {
                        Activity hostActivity = activity;
                        NavDatabase navDatabase = new NavDatabase();
                        if (navDatabase.open())
                        {
                            NavItem navItem = navDatabase.loadNavItem( command.itemId );
                            // The database is closed right after the single lookup and before any
                            // view is touched, so it is not left open on either branch.
                            navDatabase.close();
                            if (navItem == null)
                            {
                                InfoDialogManager.showToastResourceOnUi( hostActivity, R.string.dialogs_DatabaseReadError, Toast.LENGTH_LONG );
                            }
                            else
                            {
                                Window window = hostActivity.getWindow();
                                View rootView = window.getDecorView().getRootView();
                                // The coordinates go into the views found by the latitude and
                                // longitude ids under the activity's root view.
                                AppUtils.setCoordinateViews( rootView, R.id.latitude, R.id.longitude, navItem.latitude, navItem.longitude );
                            }
                        }
                        else
                        {
                            InfoDialogManager.showToastResourceOnUi( hostActivity, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG );
                        }
                    }
                }
            }
        }
    }
}
