/*
 * Builds, on a worker thread, the list of server elevation tiles that cover a latitude/longitude
 * box and hands it to the UI thread. run pulls the box slightly inward, and getTileList checks
 * connectivity, converts degrees to 5-degree tile indices and has ElevDownload.addTilesFromServer
 * append tiles, splitting the longitude range when it crosses 180 degrees, then sorts. The list
 * passed in is filled in place and given to UiActionTask with code 1 even when the connection
 * check leaves it unchanged.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.ArrayList;

/**
 * Thread building the list of elevation tiles for the selected
 * geographical area.
 *
 */
public final class ElevTileLoaderThread extends Thread {
    final float latitudeFrom, latitudeTo;
    final float longitudeFrom, longitudeTo;
    final ArrayList newList;
    final ElevDownload download;
    final ProgressDlg progressDlg;

    public ElevTileLoaderThread(ElevDownload download, float latitudeFrom,
                                float latitudeTo, float longitudeFrom, float longitudeTo,
                                ArrayList newList, ProgressDlg progressDlg) {
        super();
        this.download = download;
        this.latitudeFrom = latitudeFrom;
        this.latitudeTo = latitudeTo;
        this.longitudeFrom = longitudeFrom;
        this.longitudeTo = longitudeTo;
        this.newList = newList;
        this.progressDlg= progressDlg;
    }

    @Override
    public final void run() {
        // Moves each bound 0.0001 degree inward, so a bound just short of a 5-degree line counts
        // as reaching it, e.g. latFrom 4.99995 yields row 11 instead of also adding row 12.
        getTileList((float) (latitudeFrom + 0.0001), (float) (latitudeTo - 0.0001),
            (float) (longitudeFrom + 0.0001), (float) (longitudeTo - 0.0001), newList);
        download.runOnUiThread(new UiActionTask(this, progressDlg, newList, 1));
    }

    /**
     * Adds the tiles covering the given lat/lon range to the list,
     * unless no internet connection is available.
     */
    void getTileList(float latFrom, float latTo, float lonFrom, float lonTo, ArrayList newList) {
        final ElevDownload activity = download;
        //-------- get internet status
        final ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network type of 1 leads to the internet-error toast and an unchanged list.
        final int status = AppUtils.getNetworkType(cm);

        if (status == 1)
            InfoDialogManager.showToastResourceOnUi(activity, R.string.dialogs_InternetError, Toast.LENGTH_LONG);
        else {
            //--------- get list of tiles to download based on latitude and longitude
            int latStartIndex = 13 - (int) Math.ceil(latTo / 5f);
            // Rows run north to south: the box 45..50 gives latStart 13-ceil(9.99998)=3 and latEnd
            // 12-floor(9.00002)=3, a single row.
            int latEndIndex = 12 - (int) Math.floor(latFrom / 5f);
            // Columns run west to east: -180 maps to column 1, 180 to 72, and 10..15 to column 39
            // only.
            int lonStartIndex = 37 + (int) Math.floor(lonFrom / 5f);
            int lonEndIndex = 36 + (int) Math.ceil(lonTo / 5f);

            // A start beyond the end means the box crosses 180 degrees, e.g. 170 to -170 gives
            // start 71 and end 2.
            if (lonStartIndex<=lonEndIndex)
                activity.addTilesFromServer(latStartIndex, latEndIndex, lonStartIndex, lonEndIndex, newList);
            else {
                // Search area wraps around, split it into two ranges
                int lonEndIndexReal = lonEndIndex;

                // First part runs to the eastmost column, 36 + 36 = 72.
                lonEndIndex = 36 + (int) Math.ceil(36);
                activity.addTilesFromServer(latStartIndex, latEndIndex, lonStartIndex, lonEndIndex, newList);

                // Second part starts at the westmost column, 37 - 36 = 1, and ends at the original
                // end.
                lonStartIndex = 37 + (int) Math.floor(-36);
                activity.addTilesFromServer(latStartIndex, latEndIndex, lonStartIndex, lonEndIndexReal, newList);
            }

            // Sort the tiles
            activity.sortTiles(newList);
        }
    }
}
