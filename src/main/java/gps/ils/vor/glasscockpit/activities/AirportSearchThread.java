/*
 * Runs on its own thread to find the nearest airport within range that has an ICAO code and at
 * least one VHF frequency record. It opens NavDatabase, walks every item returned for a range
 * filter around the given position, and checks each airport with a second query. The closest match
 * by UnitConverter.calculateDistance goes to a VhfListLauncher on the UI thread; otherwise a toast
 * reports that nothing was found within the range.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;
import android.database.Cursor;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import geo.NavItem;
import geo.NavItemFilter;

/** Search for airport nearby */
public final class AirportSearchThread extends Thread {
    final FIFActivity activity;
    final float range;
    final float latitude;
    final float longitude;
    final boolean hideSearchAndBack;
    final ProgressDlg progressDlg;

    public AirportSearchThread(FIFActivity activity, float range, float latitude, float longitude, boolean hideSearchAndBack, ProgressDlg progressDlg) {
        super();
        this. activity = activity;
        this.range = range; this.latitude = latitude; this.longitude = longitude;
        this.hideSearchAndBack = hideSearchAndBack;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        NavDatabase nd = new NavDatabase();
        // Starting bound for the best distance. An airport replaces the current best only when
        // strictly closer, so on a tie the first one found is kept.
        double foundDistSq = 1E08;
        NavItem nearest = null;
        if( nd.open( null, true ) ) {
            NavItemFilter f = new NavItemFilter();
            f.configureFor( range, (float)latitude, (float)longitude, 8 );
            Cursor cItems = nd.query( f );
            if( cItems != null ) {
                // On an empty cursor isAfterLast is already true, so the loop body never runs and
                // nearest stays null.
                cItems.moveToFirst();
                while( ! cItems.isAfterLast() ) {
                    NavItem item = new NavItem();
                    NavDatabase.fillNavItem( item, cItems );
                    boolean found = false;
                    if( item.icao.length() != 0 ) {       // Airport has ICAO code?
                        Cursor cVhf = nd.queryCountryItems( item.country, item.icao, false, true, "" );
                        if( cVhf != null ) {
                            if( cVhf.getCount() != 0 )    // At least one item = has VHF frequency
                                found = true;
                            cVhf.close();
                        }
                    }
                    if( found ) {
                        double distSq = UnitConverter.calculateDistance( latitude, longitude, item.latitude, item.longitude );
                        if( distSq < foundDistSq ) {
                            nearest = item;
                            foundDistSq = distSq;
                        }
                    }
                    cItems.moveToNext();
                }
                cItems.close();
            }
            // Closed before any UI work is posted, whether or not the query returned a cursor.
            nd.close();

            if( nearest != null ) {                  // Found the nearest airport with VHF frequencies
                activity.runOnUiThread( new VhfListLauncher( this, nearest, hideSearchAndBack ) );
            } else {
                // The range is divided by 1000, converted to the current distance unit and cut to
                // an int, so a range of 50000 enters the conversion as 50.
                String info = activity.getString( R.string.FIFActivity_AirportVHFNotFound ) + " " + (int)UnitConverter.convertToCurrentDistance( range / 1000F, 1 ) + " " + UnitConverter.getCurrentDistUnitLabel();
                InfoDialogManager.showToastOnUi( 1, activity, info );
            }
        } else
            InfoDialogManager.showToastResourceOnUi( activity, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG );
        // Reached after the found, not-found and open-failure branches alike, so the progress
        // dialog closes however the search ends.
        ProgressDlg.dismissOnUiThread( progressDlg, activity );
    }
}
