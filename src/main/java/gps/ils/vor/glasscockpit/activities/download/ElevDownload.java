/*
 * Builds a list of 5-by-5-degree elevation tiles, checks which of them the configured HTTPS server
 * offers, and downloads, unzips and installs the ones chosen. Tiles enter the shared list from
 * .ged files already in the elevation folder, from a typed latitude/longitude box, from the map
 * picker, or around the current position. Each entry's status decides whether it is counted,
 * fetched, shown on the map or offered for deletion. Slow work goes to thread objects started with
 * the activity and a wait dialog, some of them with a copy of the list, and static accessors
 * expose the activity's state to such helpers. The list lives in a ViewModel so it survives
 * recreation, and a one-element finish flag is handed by reference to the download, unzip and
 * import steps so they can stop early.
 */
package gps.ils.vor.glasscockpit.activities.download;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.data.elev.ElevationFileInfo;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.DistanceCoordDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.ActivityActions;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.FileDownloader;
import gps.ils.vor.glasscockpit.tools.HttpHelper;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import gps.ils.vor.glasscockpit.tools.NumberParser;
import gps.ils.vor.glasscockpit.tools.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

public class ElevDownload extends AppCompatActivity
{
    /**
     * ViewModelProvider hands the same instance back after a rotation, so the tile list and the
     * initialized flag outlive the activity object; onCreate scans the elevation folder only while
     * initialized is false, which keeps imported tiles from being added twice.
     */
    public static class DownloadViewModel extends androidx.lifecycle.ViewModel {
        boolean initialized = false;
        ArrayList<ElevationFileInfo> downloadList = new ArrayList<>();      // list of available ged files
    }

    /**
     * Item ids the tile context menu reports back; onTileMenuItemSelected dispatches on them.
     */
    private static final int MENUITEM_DELETE = 10000;
    private static final int MENUITEM_DELETE_IMPORTED = 10001;
    private static final int MENUITEM_SHOW_URL = 10002;
    /**
     * Values of ElevationFileInfo.status. Only STATUS_TO_DOWNLOAD entries are counted by
     * updateDownloadTotals and fetched by the download loops, STATUS_IMPORTED marks a .ged file
     * already on the device, and STATUS_NOT_FOUND entries are left out of the list handed to the
     * map.
     */
    public static final int STATUS_NOT_SELECTED = 0;
    public static final int STATUS_TO_DOWNLOAD = 10;
    public static final int STATUS_NOT_FOUND = 11;          // not on server
    public static final int STATUS_IMPORTED = 12;
    public static final int STATUS_TO_DELETE = 13;
    private static final String FINISH_WITH_RESTART = "FinishWithRestart";
    /**
     * Defaults that getServerUrl returns when the matching preference key holds no value; callers
     * append a slash and the file name.
     */
    static final String HTTP_SERVER_NEWDATA = "https://data.example/elev/newdata";
    private static final String HTTP_SERVER_SRTM = "https://data.example/elev/srtm";
    // settings: addresses of the folders the elevation tiles are downloaded from
    public static final String SERVER_URL_NEWDATA_KEY = "ElevDownload.serverUrlNewData";
    public static final String SERVER_URL_SRTM_KEY = "ElevDownload.serverUrlSrtm";
    public static final int MAP_SELECT_ACTIVITY = 10001;
    /**
     * Values of source; the source picks the server folder in getServerUrl and whether a tile's
     * fileNameSrtm or fileNameNew is fetched and unzipped.
     */
    private static final int NEW_DATA = 1;
    private static final int SRTM = 2;
    public int source = NEW_DATA;                // 1 = new data, 2 = SRTM

    // UI
    private DownloadViewModel vm;
    private RecyclerView recyclerView;
    static int totalDownloaded = 0;
    /**
     * Static, so these totals are shared by every instance of the activity; updateDownloadTotals
     * rebuilds them, and startDownload reads them for its free-space check.
     */
    static long TotalFiles = 0; // total files to download
    static long TotalSize = 0;  // total size of files to download
    /**
     * A one-element array, so the same boolean reaches FileDownloader, unzipTile and
     * ElevationField.importAsciiFile by reference; once element 0 is true those steps stop, and
     * showRestartDialog reports the run as failed.
     */
    private boolean[] finishThreadArr = new boolean[1];
    private boolean isInImport = false;
    private int progressMax = 0;
    private boolean hideUi = false;
    /**
     * Error code left by the unzip and import steps: 10 when the downloaded zip cannot be opened,
     * 12 on an I/O error or an entry path outside the target folder, and 13 when the finish flag
     * cut an unzip short.
     */
    int ftpError = 0;
    /**
     * While true, cancelling the map picker with no tile left to download closes the activity (see
     * onMapSelectResult).
     */
    private boolean showMapAtTheStartup = true;

    private final ActivityResultLauncher<Intent> mapSelectLauncher;
    ElevListAdapter adapter = null;

    public ElevDownload() {
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult contract = new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult();
        // registerForActivityResult has to run before the activity reaches STARTED or it throws,
        // so registering in the constructor is allowed; results go to an ActivityResultDispatcher.
        mapSelectLauncher = registerForActivityResult(contract, new ActivityResultDispatcher(this, 1));
    }

    // Result of the tile selection on the map
    public static void onMapSelectResult(ElevDownload context, ActivityResult result)
    {
        // An OK result whose Tiles extra has at least three characters is split on single spaces
        // and handed to ElevTilesThread behind a wait dialog, together with a copy of the list
        // rather than the list the adapter shows. An OK result with a shorter string does nothing.
        // A cancelled result ends the activity only when the map was shown at startup and no tile
        // is left to download.
        ActivityHelper.lockOrientation(context);
        if (result.getResultCode() == RESULT_OK) {
            BaseBundle extras = result.getData().getExtras();
            String tiles = extras.getString("Tiles");
            if (tiles.length() >= 3) {
                String[] tileNames = tiles.split("[ ]");
                ActivityHelper.lockOrientation(context);
                ProgressDlg dlg = ProgressDlg.showWithoutListener(context, "", context.getString(R.string.dialogs_PleaseWait), context.hideUi);
                ArrayList list = new ArrayList<>(context.vm.downloadList);
                Thread thread = new ElevTilesThread(context, dlg, tileNames, list);
                thread.start();
                return;
            }
        } else if (context.showMapAtTheStartup && !context.updateDownloadTotals()) {
            context.finish();
        }
    }

    public void onCheckFilesPressed(View view)
    {
        hideKeyboard();
        checkFiles();
    }

    public void onDownloadPressed(View view)
    {
        startDownload(false);
    }

    public void onGPSPressed(View view)
    {
        // A currLatitude of -1e6 means there is no position fix yet, so the coordinate dialog is
        // offered only once a fix exists.
        if (NavigationState.currLatitude == -1e6) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this, getString(R.string.dialogs_noGPSFix));

            return;
        }
        showPositionDialog();
    }

    public void onMapPressed(View view)
    {
        Intent intent;
        intent = new Intent(this, ElevDownloadMapSelectNew.class);
        int sz = vm.downloadList.size();
        // The capacity allows about 12 characters per tile; the StringBuffer grows if the text
        // runs longer.
        StringBuffer sb = new StringBuffer((sz + 1) * 12);

        // Tiles are passed as space separated "longitude;latitude;status" items
        boolean addSpace = false;
        for (int i = 0; i < sz; i++) {
            ElevationFileInfo item = vm.downloadList.get(i);
            // Tiles the server lacks are left off. Each tile is written as
            // longitudeFrom;latitudeFrom;status, so a tile starting at 10,50 that waits for
            // download becomes 10;50;10.
            if (item.status != STATUS_NOT_FOUND) {
                if (addSpace) {
                    sb.append(" ");
                }
	            sb.append(item.longitudeFrom + ";" + item.latitudeFrom + ";" + item.status);
                addSpace = true;
            }
        }
        intent.putExtra("Tiles", sb.toString());
        mapSelectLauncher.launch(intent, null);
    }

	// Shows the context menu of a tile item
    public final void showTileContextMenu(int tileIndex)
    {
        // The menu depends on the tile's status. Tiles waiting for download also get Show URL,
        // imported tiles get a delete entry that goes through a confirmation dialog, and every
        // other status gets a delete that only drops the list row. tileIndex travels through the
        // ListDialog so the listener can report which row was picked.
        ElevationFileInfo item = vm.downloadList.get(tileIndex);

        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setType(ContextMenuBuilder.ICON_TOP);
        menu.enableIntelligentLandscape();

        switch (item.status) {
        case ElevDownload.STATUS_TO_DOWNLOAD:
            menu.addItem(getString(R.string.TopoMapDownload_ShowURL), MENUITEM_SHOW_URL, -1, R.drawable.icon_url_white, "");
            menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE, -1, R.drawable.icon_delete_red, "");
            break;
        case ElevDownload.STATUS_IMPORTED:
            menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE_IMPORTED, -1, R.drawable.icon_delete_red, "");
            break;
        default:
            menu.addItem(getString(R.string.ContextMenu_Delete), MENUITEM_DELETE, -1, R.drawable.icon_delete_red, "");
            break;
        }
        if (menu.getItemCount() > 0) {
            // Nothing opens while another ListDialog is showing, so a second tap cannot stack
            // menus.
            if (! ListDialog.isOpen()) {
                ListDialog dlg = new ListDialog(this, menu, tileIndex, new ElevTileMenuListener(this), new ElevDownloadDismissListener(this), hideUi);
                dlg.setMode(ListDialog.SHOW_ALWAYS);
                if (! isFinishing())
                    dlg.show();
            }
        }
    }

    // Called after a tile context menu item was selected
    public static void onTileMenuItemSelected(ElevDownload context, int itemId, int selectedIndex)
    {
        // selectedIndex is the tileIndex given to the ListDialog in showTileContextMenu, so it
        // must still be a valid position in the list.
        ElevationFileInfo elevItem = context.vm.downloadList.get(selectedIndex);

        switch (itemId) {
            case MENUITEM_SHOW_URL:
                // Any exception while building this dialog is swallowed, and then no dialog
                // appears.
                try {
                    String url;
                    elevItem = context.vm.downloadList.get(selectedIndex);
                    // The URL is the source's server folder plus that source's file name; with
                    // SRTM and no stored setting it is HTTP_SERVER_SRTM, a slash and fileNameSrtm.
                    url = context.source == NEW_DATA ? getServerUrl(context, NEW_DATA) + "/" + elevItem.fileNameNew : getServerUrl(context, SRTM) + "/" + elevItem.fileNameSrtm;
                    ConfirmDialog dialog = new ConfirmDialog(context, new ElevDownloadNoopListener(context), new ClipboardCopyListener(context), context.hideUi);
                    dialog.setTitle(R.string.dialogs_SourceURL);
                    dialog.setMessage(url);
                    dialog.setIcon(R.drawable.icon_circle_info_white);
                    dialog.setOkButtonIcon(R.drawable.icon_copy_black);
                    if (! context.isFinishing()) {
                        dialog.show();
                        return;
                    }
                } catch (Exception e) {
                }
                break;
            case MENUITEM_DELETE:
                // Only the list row goes; no file on disk is touched. The totals and the download
                // button are then refreshed.
                context.vm.downloadList.remove(selectedIndex);
                context.adapter.notifyDataSetChanged();
                context.updateDownloadTotals();
                return;
            case MENUITEM_DELETE_IMPORTED:
                // Imported tiles own a .ged file, so deletion waits for confirmation; the row
                // index is handed to ElevTileDeleteConfirmListener.
                ConfirmDialog dlg = new ConfirmDialog(context, new ElevDownloadEmptyCallback(context), new ElevTileDeleteConfirmListener(context, selectedIndex), context.hideUi);
                dlg.setTitle(R.string.dialogs_Delete);
                dlg.setMessage(R.string.elevData_Delete);
                dlg.setIcon(R.drawable.icon_stop_red);
                if (! context.isFinishing())
                    dlg.show();
                break;
            default:
                break;
        }
    }

    public static void setCoordinateText(ElevDownload context, int tv_id, float coordinate)
    {
        TextView label = context.findViewById(tv_id);
        label.setText(AppUtils.formatCoordinate(coordinate, FIFActivity.coordinateUnit, true));
    }

    public static void deleteImportedTile(ElevDownload context, int idx)
    {
        // The row is removed only if File.delete succeeds, so a file that cannot be deleted stays
        // listed as imported.
        if (context.vm.downloadList.get(idx).importedFile.delete()) {
	        context.vm.downloadList.remove(idx);
	        context.adapter.notifyDataSetChanged();
	        context.updateDownloadTotals();
        }
    }

    public static void showNoFileMessage(ElevDownload context) {
        ConfirmDialog dlg;

        dlg = new ConfirmDialog(context, null, new ElevDownloadIgnoreListener(context), context.hideUi);
        dlg.setTitle(R.string.elevData_NoFile);
        dlg.setIcon(R.drawable.icon_circle_info_white);
        if (! context.isFinishing())
            dlg.show();
    }

    public final void checkFiles()
    {
        // The fields are checked in turn and the first bad one stops with a toast. Latitude must
        // lie within +-85 and longitude within +-180, both bounds inclusive.
        float latFrom = readCoordinate(85.0F, R.id.latitudefrom);
        if (latFrom == -1E06F) {
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.elevData_BadLatitudeFrom));
            return;
        }
        float latTo = readCoordinate(85.0F, R.id.latitudeto);
        if (latTo == -1E06F) {
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.elevData_BadLatitudeTo));
            return;
        }
        float lonFrom = readCoordinate(180.0F, R.id.longitudefrom);
        if (lonFrom == -1E06F) {
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.elevData_BadLongitudeFrom));
            return;
        }
        float lonTo = readCoordinate(180.0F, R.id.longitudeto);
        if (lonTo == -1E06F) {
            InfoDialogManager.showToast(Toast.LENGTH_SHORT, this, getString(R.string.elevData_BadLongitudeTo));
            return;
        }
        float north;
        float south;
        // Latitudes are put into south/north order, but longitudes keep their typed order, so a
        // from value greater than the to value stays meaningful; addTilesForBounds reads that case
        // as a box crossing the 180 degree meridian.
        if (latFrom > latTo) {
            north = latFrom;
            south = latTo;
        } else {
            north = latTo;
            south = latFrom;
        }
        ActivityHelper.lockOrientation(this);
        ProgressDlg dlg = ProgressDlg.showWithoutListener(this, getString(R.string.elevData_CheckingFiles), getString(R.string.dialogs_PleaseWait), hideUi);
        // The loader thread gets a copy, not vm.downloadList itself.
        ArrayList list = new ArrayList<>(vm.downloadList);
        new ElevTileLoaderThread(this, south, north, lonFrom, lonTo, list, dlg).start();
    }

    // Returns -1e6 when the field does not hold a number within +-limit
    public final float readCoordinate(float limit, int viewId)
    {
        // A decimal comma becomes a point before NumberParser sees the text, so '48,5' and '48.5'
        // both parse. With limit 85, '85' is accepted, while '85.1', '-90' and any non-numeric
        // text return the -1e6 marker.
        String text = NumberParser.normalize(((EditText) findViewById(viewId)).getText().toString().replace(',', '.'));
        if (NumberParser.isNumber(text)) {
            float value = (float) NumberParser.parse(text);
            if (!(value > limit) && !(value < -limit)) {
                return value;
            }
        }
        return -1E06F;
    }

    // Started from the onDownloadPressed() method
    public final void startDownload(boolean fromSearch)
    {
        // The space needed is the download sizes, plus 73,000,000 bytes per file (just above the
        // 72,000,278 bytes a .ged tile must have in importExistingFiles), plus a 300,000,000-byte
        // reserve. For example, two tiles of 20,000,000 bytes need 40e6 + 146e6 + 300e6 = 486e6
        // bytes, shown as 486 MB.
        long size = TotalSize + TotalFiles * 73000000L + 300000000L;
        if (AppUtils.getFreeStorageBytes() < size) {
	        InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, this, getString(R.string.elevData_NoSpace1) + " " + (size / 1000000) + getString(R.string.elevData_NoSpace2) + " " + (int) (AppUtils.getFreeStorageBytes() / 1000000) + getString(R.string.unit_MB));
	        return;
        }

        String msg = getString(R.string.elevData_Downloading);
        ProgressDlg dlg = new ProgressDlg(this, msg, getString(R.string.dialogs_PleaseWait), new ElevDownloadFlagListener(this), hideUi, true);
        dlg.show();
        dlg.setTextLinesLimit(4);
        // fromSearch is handed to ElevImportThread; showRestartDialog takes a flag of the same
        // name to choose between the delete and the import success title.
        new ElevImportThread(this, dlg, fromSearch).start();
    }

    public final void showPositionDialog()
    {
        // Opens at the current fix; onGPSPressed calls this only after it has checked that a fix
        // exists.
        DistanceCoordDialog dlg = new DistanceCoordDialog(this, NavigationState.currLatitude, NavigationState.currLongitude, new ElevDownloadCoordsListener(this), hideUi);
        if (! isFinishing())
            dlg.show();
    }

    public final void showRestartDialog(boolean result, boolean fromSearch)
    {
		// The finished sound plays on failure too. A set finish flag wins over result, so a
		// cancelled run is always titled as an import error. Otherwise result picks the success
		// title (delete or import, by fromSearch) or the error title. Every branch says the app
		// will restart, and OK goes to ElevDownloadFinishListener.
		FIFActivity.playSound(this, R.raw.downloading_finished, false);
        ConfirmDialog dlg = new ConfirmDialog(this, null, new ElevDownloadFinishListener(this), hideUi);
        Log.d("AAA", "restartInfo finishThreadArr[0]) = " + finishThreadArr[0] + ", result = " + result);

        if (finishThreadArr[0]) {
            dlg.setTitle(R.string.FIFActivity_ImportWDError);
            dlg.setMessage(R.string.dialogs_AppWillBeRestarted);
            dlg.setIcon(R.drawable.icon_stop_red);
        } else if (result) {
            dlg.setTitle(fromSearch ? R.string.FIFActivity_DeleteOK : R.string.FIFActivity_ImportOK);
            dlg.setMessage(R.string.dialogs_AppWillBeRestarted);
            dlg.setIcon(R.drawable.icon_circle_info_white);
        } else {
            dlg.setTitle(R.string.FIFActivity_ImportWDError);
            dlg.setMessage(R.string.dialogs_AppWillBeRestarted);
            dlg.setIcon(R.drawable.icon_stop_red);
        }
        if (! isFinishing())
            dlg.show();

    }

    public static void addTilesForBounds(float fromLat, float toLat, float fromLon, float toLon, ArrayList list)
    {
        int latIndexFrom;
        int latIndexTo;
        int lonIndexFrom;
        int lonIndexTo;

        // Row i spans latitude 60-5i to 65-5i, and column j spans longitude 5(j-1)-180 to 5j-180.
        // The 0.0001 nudges keep an edge lying exactly on a 5 degree line from pulling in the
        // neighbour tile: for 50..60, 13-ceil(59.9999/5)=1 and 12-floor(50.0001/5)=2 give rows
        // 1..2. Equal bounds on such a line, such as 50..50, give rows 3..2, an empty range.
        latIndexFrom = 13 - (int) Math.ceil((float) (toLat - 0.0001) / 5.0F);
        latIndexTo = 12 - (int) Math.floor((float) (fromLat + 0.0001) / 5.0F);
        // Longitude works the same way: for 10..20, floor(10.0001/5)+37=39 and
        // ceil(19.9999/5)+36=40, so columns 39..40 cover 10..20.
        lonIndexFrom = (int) Math.floor((float) (fromLon + 0.0001) / 5.0F) + 37;
        lonIndexTo = (int) Math.ceil((float) (toLon - 0.0001) / 5.0F) + 36;

        // A start column above the end column means the box wraps around the 180 degree meridian;
        // 170..-170 gives 71 and 2.
        if (lonIndexFrom <= lonIndexTo) {
            addDefaultTiles(latIndexFrom, latIndexTo, lonIndexFrom, lonIndexTo, list);
            return;
        }
        // The range crosses the 180 degree meridian
        addDefaultTiles(latIndexFrom, latIndexTo, lonIndexFrom, (int) Math.ceil(36.0) + 36, list);
        addDefaultTiles(latIndexFrom, latIndexTo, (int) Math.floor(-36.0) + 37, lonIndexTo, list);
    }


    /**
     * Adds unchecked tiles for the given latitude and longitude index ranges.
     * File names are srtm_{longitude index}_{latitude index}.zip
     */
    public static void addDefaultTiles(int latIndexFrom, int latIndexTo, int lonIndexFrom, int lonIndexTo, ArrayList list)
    {

        // Both index ranges are inclusive, and a range whose start is above its end adds nothing.
        // Tiles already in the list, matched case-insensitively by fileNameSrtm, are skipped, so
        // repeated calls add no duplicates.
        for (int i = latIndexFrom; i <= latIndexTo; i++) {
            for (int j = lonIndexFrom; j <= lonIndexTo; j++) {
                ElevationFileInfo newItem = new ElevationFileInfo();
                String xx = padTileIndex(j);
                String yy = padTileIndex(i);
                newItem.fileNameSrtm = "srtm_" + xx + "_" + yy + ".zip";
                if (! containsTile(newItem.fileNameSrtm, list)) {
	                // Row 2, column 39 gives latitude 50..55 and longitude 10..15; addTile and
	                // importExistingFiles use the same grid.
	                newItem.latitudeFrom = 60 - i * 5;
	                newItem.latitudeTo = 60 - i * 5 + 5;
	                newItem.longitudeFrom = (j - 1) * 5 - 180;
	                newItem.longitudeTo = (j - 1) * 5 - 180 + 5;
	                // Called only after the bounds are filled in, because buildZipName receives
	                // the whole item.
	                newItem.fileNameNew = ElevationField.buildZipName(newItem);
	                // No server check is made for these tiles.
	                newItem.status = STATUS_NOT_SELECTED;
	                newItem.importedFile = null;
	                list.add(newItem);
                }
            }
        }
    }

	// Address of the server folder of the given source (setting)
	static String getServerUrl(Context context, int source)
	{
		// Any source other than SRTM falls back to the new-data folder. The stored string is used
		// as it is, and callers append '/' and a file name.
		if (source == SRTM)
			return PreferenceManager.getDefaultSharedPreferences(context).getString(SERVER_URL_SRTM_KEY, HTTP_SERVER_SRTM);
		return PreferenceManager.getDefaultSharedPreferences(context).getString(SERVER_URL_NEWDATA_KEY, HTTP_SERVER_NEWDATA);
	}

	// Adds a tile and checks whether it is available on the server
	public final void addTile(ArrayList array, int latIndex, int lonIndex)
	{
		// Uses the same grid and duplicate check as addDefaultTiles, and duplicates return before
		// any network access. A new tile is added only after a blocking request to the server, so
		// this must run off the UI thread. Its status becomes STATUS_TO_DOWNLOAD or
		// STATUS_NOT_FOUND.
		ElevationFileInfo newItem = new ElevationFileInfo();
		String longitudeIndexString = padTileIndex(lonIndex);
		String latitudeIndexString = padTileIndex(latIndex);

		newItem.fileNameSrtm = "srtm_" + longitudeIndexString + "_" + latitudeIndexString + ".zip";
		if (containsTile(newItem.fileNameSrtm, array)) {
			return;
		}
		newItem.latitudeFrom = 60 - latIndex * 5;
		newItem.latitudeTo = 60 - latIndex * 5 + 5;
		newItem.longitudeFrom = (lonIndex - 1) * 5 - 180;
		newItem.longitudeTo = (lonIndex - 1) * 5 - 180 + 5;
		newItem.fileNameNew = ElevationField.buildZipName(newItem);
		
		// Any source other than SRTM asks for fileNameNew in the new-data folder.
		String url = source != SRTM ? getServerUrl(this, NEW_DATA) + "/" + newItem.fileNameNew : getServerUrl(this, SRTM) + "/" + newItem.fileNameSrtm;
		newItem.status = ElevDownload.checkTileUrl(newItem, url);
		newItem.importedFile = null;
		array.add(newItem);
	}

	/**
	 * Probes urlString with a GET request and 20-second connect and read timeouts. HTTP 200 gives
	 * STATUS_TO_DOWNLOAD, with item.size taken from Content-Length, which is -1 when the server
	 * omits it. Any other response code sets size to 0 and gives STATUS_NOT_FOUND. Every
	 * exception, including a malformed URL or a connection that cannot be cast to
	 * HttpsURLConnection, also gives STATUS_NOT_FOUND, so an unreachable server looks the same as
	 * a missing tile.
	 */
	public static int checkTileUrl(ElevationFileInfo item, String urlString)
	{
		URL url;

		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return ElevDownload.STATUS_NOT_FOUND;
		}
		try {
			HttpsURLConnection httpConnection = (HttpsURLConnection) url.openConnection();
			if (null == httpConnection) {
				return ElevDownload.STATUS_NOT_FOUND;
			}
			HttpHelper.configureSsl(httpConnection, false);
			httpConnection.setRequestMethod("GET");
			httpConnection.setConnectTimeout(20000);
			httpConnection.setReadTimeout(20000);
			httpConnection.connect();
			if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				item.size = 0;
				return ElevDownload.STATUS_NOT_FOUND;
			}
			item.size = httpConnection.getContentLength();
			return ElevDownload.STATUS_TO_DOWNLOAD;
		} catch (SocketTimeoutException e2) {
			e2.printStackTrace();
			return ElevDownload.STATUS_NOT_FOUND;
		} catch (IOException e3) {
			e3.printStackTrace();
			return ElevDownload.STATUS_NOT_FOUND;
		} catch (Exception e4) {
			e4.printStackTrace();
			return ElevDownload.STATUS_NOT_FOUND;
		}
	}

	/**
	 * Saves server/fileName into the temp folder under the same name. When both progress and
	 * activity are given, it first posts 'Downloading' plus the name. finishThreadArr goes to
	 * FileDownloader, and progress goes through ElevTileDownloadProgressListener. Returns true
	 * only when the result reports success.
	 */
	public static boolean downloadTile(AppCompatActivity activity, ActivityActions progress, String server, String fileName, boolean[] finishThreadArr, boolean showError)
	{
		if (progress != null && activity != null) {
			String text = activity.getString(R.string.dialogs_Downloading);
			progress.notifyMessage(activity, text + " " + fileName);
		}
		OperationResult result = FileDownloader.download(DataFolders.getTempDir(), fileName, StringUtils.join(server, "/", fileName), finishThreadArr, new ElevTileDownloadProgressListener(progress, activity, fileName));
		if (result.isSuccess()) {
			return true;
		}
		// Error code CANCELED is passed over with no log and no toast; every other failure is
		// logged, and a toast is shown when showError is set.
		if (result.getCode().intValue() != OperationResult.CANCELED) {
			Log.e("AAA", StringUtils.concatToBuilder("Elev tile download failed: ", server, "/", fileName, ", ").append(result.getMessage()).toString());
			if (showError && activity != null) {
				InfoDialogManager.showToastResource(activity, R.string.FIFActivity_DownloadError, Toast.LENGTH_LONG);
			}
		}
		return false;
	}

	public static String padTileIndex(int idx)
	{
		if (idx <= 9)
			return StringUtils.padLeft(idx, "0");
		else
			return StringUtils.padLeft(idx, "");
	}

    /**
     * Adds each .ged file in the elevation folder, which is created if missing, as a
     * STATUS_IMPORTED tile. Only files of exactly 72,000,278 bytes are read; other files, and
     * files whose bounds fail to read, are skipped. bounds holds longitude from, longitude to,
     * latitude from and latitude to. Latitude from 50 and longitude to 15 give row 12-10=2 and
     * column 3+36=39, the grid that addDefaultTiles uses.
     */
    public static void importExistingFiles(ArrayList list) {
        File parentDir;

        parentDir = new File(DataFolders.getElevationDataDir());
        parentDir.mkdirs();
        File[] files;
        if (parentDir.exists() && (files = parentDir.listFiles()) != null) {
            for (File f : files) {
                if (f.isFile() && FileOpenActivity.endsWithIgnoreCase(f.getAbsolutePath(), ".ged")) {
                    double[] bounds = new double[4];

                    if (f.length() == 72000278L) {
                        try {
                            ElevationField.readBounds(f, bounds);
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        } catch (ClassNotFoundException e2) {
                            e2.printStackTrace();
                            continue;
                        }
                        int latIndex = 12 - ((int) (bounds[2] / 5d));
                        int lonIndex = ((int) (bounds[1] / 5d)) + 36;
                        ElevationFileInfo newItem = new ElevationFileInfo();
                        newItem.fileNameSrtm = "srtm_" + padTileIndex(lonIndex) + "_" + padTileIndex(latIndex) + ".zip";
                        // A tile already listed under this SRTM name is not added again, so its
                        // existing row and status stay as they were.
                        if (! containsTile(newItem.fileNameSrtm, list)) {
                            newItem.latitudeFrom = (int) bounds[2];
                            newItem.latitudeTo = (int) bounds[3];
                            newItem.longitudeFrom = (int) bounds[0];
                            newItem.longitudeTo = (int) bounds[1];
                            newItem.status = ElevDownload.STATUS_IMPORTED;
                            newItem.size = 0;
                            newItem.importedFile = f;
                            list.add(newItem);
                        }
                    }
                }
            }
        }
    }

	/**
	 * A linear, case-insensitive match on fileNameSrtm; every entry must be an ElevationFileInfo,
	 * or the cast throws ClassCastException.
	 */
	public static boolean containsTile(String fileName, ArrayList downloadList) {
		for (int i = 0; i < downloadList.size(); i++) {
			if (((ElevationFileInfo) downloadList.get(i)).fileNameSrtm.equalsIgnoreCase(fileName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Calls addTile for each row and column in the inclusive ranges, making one server request per
	 * new tile. With 20-second timeouts a slow server can hold the caller about 40 seconds per
	 * tile, so this belongs on a worker thread.
	 */
	public final void addTilesFromServer(int latFrom, int latTo, int lonFrom, int lonTo, ArrayList array) {

		int i, j;

		for (i = latFrom; i <= latTo; i++) {
			for (j = lonFrom; j <= lonTo; j++) {
				addTile(array, i, j);
			}
		}
	}

    /**
     * These static accessors give helper classes the activity's private state; getFinishThreadArr
     * returns the shared array itself, so a write through it reaches the running steps.
     */
    public static boolean[] getFinishThreadArr(ElevDownload context) {
        return context.finishThreadArr;
    }

    public static boolean isHideUi(ElevDownload context) {
        return context.hideUi;
    }

    public static boolean isShowMapAtTheStartup(ElevDownload context) {
        return context.showMapAtTheStartup;
    }

    public static DownloadViewModel getVm(ElevDownload activity) {
        return activity.vm;
    }

    public static void setInImport(ElevDownload context, boolean flag) {
        context.isInImport = flag;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu)
    {
        // The system options menu is replaced by the custom menu dialog, and returning false keeps
        // Android from showing its own menu.
        showOptionsMenu(true);

        return false;
    }

    public final void showOptionsMenu(boolean fromOptionsMenu)
    {
        if (fromOptionsMenu)
            AppUtils.playLongTapFeedback(this, 100);

        ContextMenuBuilder menu;
        ListDialog dlg;
        menu = new ContextMenuBuilder(this);
        menu.setType(ContextMenuBuilder.ICON_TOP);
        menu.setColumns(2, 2);
        menu.enableIntelligentLandscape();
        // Nothing appears if the menu resource cannot be loaded.
        if (! menu.loadMenu(R.menu.elev_download_menu))
            return;

        if (menu.getItemCount() > 0) {
            // Marks the current source as selected; anything but SRTM counts as the primary
            // source.
            if (source != SRTM) {
                menu.findItemById(R.id.primarySource).selected = true;
            } else {
                menu.findItemById(R.id.srtmSource).selected = true;
            }
            if (! ListDialog.isOpen()) {
                dlg = new ListDialog(this, menu, -1, new ElevDownloadSourceListener(this), new ElevDownloadCancelListener(this), hideUi);
                dlg.setMode(ListDialog.SHOW_ALWAYS);
                if (! isFinishing())
                    dlg.show();
            }
        }
    }

    /**
     * Rebuilds the static totals from STATUS_TO_DOWNLOAD rows only, enables the download button
     * when at least one exists, and returns that flag. The label adds 1 to the whole megabytes, so
     * 2,500,000 bytes shows 3 MB, and exactly 2,000,000 bytes also shows 3 MB.
     */
    public final boolean updateDownloadTotals() {
        boolean available;
        ImageButton imageButton;
        TotalSize = 0;
        TotalFiles = 0;
        available = false;

        for (int i = 0; i < vm.downloadList.size(); i++) {
            ElevationFileInfo item = vm.downloadList.get(i);
            if (item.status == STATUS_TO_DOWNLOAD) {
                TotalSize += item.size;
                TotalFiles++;
                available = true;
            }
        }

        imageButton = (ImageButton) findViewById(R.id.downloadbutton);
        if (imageButton != null) {
            imageButton.setEnabled(available);
        }

        TextView label = findViewById(R.id.filestodownload);
        if (TotalFiles == 0)
            label.setText(R.string.elevData_NoFile);
        else
            label.setText(TotalFiles + " " + getString(R.string.elevData_FilesToDownload) + " (" + (TotalSize / 1000000 + 1) + getString(R.string.unit_MB) + ")");
        return available;
    }

    public final void hideKeyboard() {

        // Hides the soft keyboard for each of the four coordinate fields, then asks the window to
        // keep it hidden.
        InputMethodManager imm = (InputMethodManager)	getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.latitudefrom).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(findViewById(R.id.latitudeto).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(findViewById(R.id.longitudeto).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(findViewById(R.id.longitudefrom).getWindowToken(), 0);
        getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

	@Override
	public final void attachBaseContext(Context newBase) {
		// The context returned by ActivityHelper.applyLocale becomes the base, so resources are
		// looked up through it.
		Context context = ActivityHelper.applyLocale(newBase);
		super.attachBaseContext(context);		
	}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupActivity returns the hideUi flag that each dialog of this activity is then created
        // with.
        hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_elev_download, R.id.mainLayout, true);
        ActivityHelper.lockOrientation(this);
        // Keeps the display on while the activity is shown, so it does not turn off during long
        // downloads.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // ViewModelProvider returns the same DownloadViewModel after recreation, so the list
        // survives a rotation.
        vm = (DownloadViewModel) new androidx.lifecycle.ViewModelProvider(this).get(DownloadViewModel.class);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
	    ImageButton imageButton = this.findViewById(R.id.downloadbutton);
	    if (imageButton != null) {
	        // The button stays disabled until updateDownloadTotals finds a tile to download.
	        imageButton.setEnabled(false);
        }

        // Initialize UI
        if (! vm.initialized) {
            vm.initialized = true;

            File parentDir = new File(DataFolders.getElevationDataDir());
            parentDir.mkdirs();

            File[] files;
            if (parentDir.exists()) {
                files = parentDir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile() && FileOpenActivity.endsWithIgnoreCase(f.getAbsolutePath(), ".ged")) {
                            double[] bounds = new double[4];

                            if (f.length() == 72000278L) {
                                try {
                                    ElevationField.readBounds(f, bounds);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    continue;
                                } catch (ClassNotFoundException e2) {
                                    e2.printStackTrace();
                                    continue;
                                }
                                int latIndex = 12 - ((int) (bounds[2] / 5d));
                                int lonIndex = ((int) (bounds[1] / 5d)) + 36;
                                ElevationFileInfo newItem = new ElevationFileInfo();
                                newItem.fileNameSrtm = "srtm_" + padTileIndex(lonIndex) + "_" + padTileIndex(latIndex) + ".zip";
                                if (! containsTile(newItem.fileNameSrtm, vm.downloadList)) {
                                    newItem.latitudeFrom = (int) bounds[2];
                                    newItem.latitudeTo = (int) bounds[3];
                                    newItem.longitudeFrom = (int) bounds[0];
                                    newItem.longitudeTo = (int) bounds[1];
                                    newItem.status = ElevDownload.STATUS_IMPORTED;
                                    newItem.size = 0;
                                    newItem.importedFile = f;
                                    vm.downloadList.add(newItem);
                                }
                            }
                        }
                    }
                }
                // Sorting happens only when the folder exists and something was found.
                if (vm.downloadList.size() != 0) {
                    sortTiles(vm.downloadList);
                }
            }
        }

        // The adapter shows vm.downloadList itself, which is why each removal is followed by
        // notifyDataSetChanged.
        adapter = new ElevListAdapter(vm.downloadList, new ElevDownloadEmptyListener(this));
        recyclerView.setAdapter(adapter);

        ProgressDlg dlg = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), this.hideUi);
        // Started on every creation, including after a rotation, unlike the folder scan above.
        ConnectivityCheckThread thread = new ConnectivityCheckThread(this, dlg);
        thread.start();

        TitleBarView titleBarView;
        titleBarView = (TitleBarView)findViewById(R.id.titleBar);
        titleBarView.setListener(new ElevDownloadListener(this));
    }

	public final void onSourceSelected(int selectedItem)
    {
        // Any item other than the SRTM entry selects the new-data source; then orientation is
        // locked and ElevDownloadAllThread starts behind a wait dialog.
        if (selectedItem == R.id.srtmSource) {
	        source = SRTM;
        } else {
	        source = NEW_DATA;
        }
        ActivityHelper.lockOrientation(this);
        ProgressDlg dlg = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), hideUi);
        new ElevDownloadAllThread(this, dlg).start();
    }

	// Extracts the .asc and .ged entries of the downloaded zip file to toPath
	public final boolean unzipTile(ProgressDlg dlg, ElevationFileInfo elevItem, String toPath)
	{
		FileInputStream fis;
		FileOutputStream fos;
		int len = 0;
		int cnt = 0;
		int total = 0;
		String fileName = "";

		// Opens the zip that downloadTile left in the temp folder, choosing its name by the
		// current source. Only entries ending in .ged or .asc are written: ext is .ged for .ged
		// names and .asc for every other name, so the test below fails for any other extension.
		// Returns true after the last entry, and false on a missing zip (ftpError 10), an I/O
		// error or outside path (12), or a cancel (13).
		runOnUiThread(new ElevUnzipMessageRunnable(this, dlg, elevItem));
		try {
			fileName = this.source == SRTM ? elevItem.fileNameSrtm : elevItem.fileNameNew;
			fis = new FileInputStream(DataFolders.getTempDir() + "/" + fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ftpError = 10;
			return false;
		}
		
		ZipInputStream zis = new ZipInputStream(fis);
		try {
			byte[] buffer;
			while (true) {
				ZipEntry zipEntry;
				if ((zipEntry = zis.getNextEntry()) == null) {
					zis.close();
					return true;
				}
	            	
	            String filename = zipEntry.getName();
            	String ext = filename.toLowerCase().endsWith(".ged".toLowerCase()) ? ".ged" : ".asc";
				if (FileOpenActivity.endsWithIgnoreCase(filename, ext)) {
					// The 32 KB buffer is allocated per entry, and the dialog is reset for the
					// entry's size, which ZipEntry reports as -1 when unknown.
					buffer = new byte[32768];
					dlg.notifyPause(this, (int) zipEntry.getSize());
					
	                File newFile = new File(toPath + "/" + filename);
	                String destinationPath = newFile.getCanonicalPath();
	                // Rejects an entry whose resolved path is not inside toPath, such as a name
	                // like '../x.ged'; the SecurityException is caught below and ends the unzip
	                // with ftpError 12.
	                if (! destinationPath.startsWith(new File(toPath).getCanonicalPath() + File.separator)) {
		                Log.d("AAA", "ElevDownload Traversal Vulnerability, " + destinationPath);
		                throw new SecurityException("Traversal Vulnerability, \n" + destinationPath + "\n\n" + DataFolders.getTempDir());
	                }
	                fos = null;
					try {
						fos = new FileOutputStream(newFile);
						total = 0;
						cnt = 0;
						while (true) {
							len = zis.read(buffer);
							if (len == -1) {
								break;
							}
				            // The flag is checked after each read, so a cancel stops in the middle
				            // of an entry and leaves the bytes written so far; the finally blocks
				            // still close both streams.
				            if (finishThreadArr[0]) {
				                ftpError = 13;
				                return false;
				            }
							fos.write(buffer, 0, len);
							total += len;
							cnt++;
							// Progress is refreshed every 43 reads, about 1.4 MB with the full
							// 32,768-byte buffer (43 x 32,768 = 1,409,024), which keeps dialog
							// updates few.
							if (cnt % 43 == 0) {
								dlg.notifyPause(this, (int) zipEntry.getSize());
								dlg.notifyResult(total, this, getString(R.string.dialogs_Unzipping) + " " + (this.source == SRTM ? elevItem.fileNameSrtm : elevItem.fileNameNew));
							}
						}
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception e) {
							}
						}
					}
				}
				// Entries that are neither .ged nor .asc reach this point without being read.
				zis.closeEntry();
			}
		} catch (IOException e) {
			e.printStackTrace();
			ftpError = 12;
	    } catch (SecurityException e2) {
	    	e2.printStackTrace();
	    	ftpError = 12;
		} finally {
			try {
				zis.close();		
			} catch (Exception e) {
			}		
		}
		return false;
	}

	public final void sortTiles(ArrayList array) {
		Collections.sort(array, new ElevFileNameComparator(this));
	}

	/**
	 * Downloads each STATUS_TO_DOWNLOAD tile in list order and stops with false at the first
	 * failure. A set finish flag returns true before or between tiles, so true alone does not mean
	 * that every tile arrived; callers must also check finishThreadArr[0].
	 */
	public static boolean downloadPendingTiles(ElevDownload activity, ProgressDlg dlg) {
		if (activity.finishThreadArr[0]) {
			return true;
		}
		for (int i = 0; i < activity.vm.downloadList.size(); i++) {
			ElevationFileInfo elevItem = activity.vm.downloadList.get(i);
			if (activity.finishThreadArr[0]) {
				return true;
			}
			if (elevItem.status == STATUS_TO_DOWNLOAD) {
				String url = ElevDownload.getServerUrl(activity, activity.source);
				String fileName = activity.source == ElevDownload.SRTM ? elevItem.fileNameSrtm : elevItem.fileNameNew;
				if (!ElevDownload.downloadTile(activity, dlg, url, fileName, activity.finishThreadArr, true)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * For each pending tile: unzip it into the temp folder, convert its .asc with
	 * ElevationField.importAsciiFile, then delete the zip and the .asc. Any failure ends the loop
	 * with false and leaves later tiles untouched, and ftpError holds the reason.
	 */
	public static boolean downloadSrtmTiles(ElevDownload activity, ProgressDlg dlg) {
		dlg.setProgress(0);
		for (int i = 0; i < activity.vm.downloadList.size(); i++) {
			ElevationFileInfo elevItem = activity.vm.downloadList.get(i);
			if (elevItem.status == STATUS_TO_DOWNLOAD) {
				if (!activity.unzipTile(dlg, elevItem, DataFolders.getTempDir())) {
					return false;
				}
				// The .asc name is the SRTM zip name with its extension swapped, so name.zip
				// becomes name.asc.
				String ascFileName = elevItem.fileNameSrtm.replaceAll(".zip", ".asc");
				ascFileName = ascFileName.replaceAll(".ZIP", ".asc");
				activity.runOnUiThread(new ElevImportMessageRunnable(activity, dlg, ascFileName));
				try {
					ElevationField.importAsciiFile(activity, dlg, DataFolders.getTempDir(), ascFileName, activity.finishThreadArr);
				} catch (IOException e) {
					e.printStackTrace();
					activity.ftpError = 12;
					return false;
				}
				// The temp files are removed only after a successful import, and the delete
				// results are ignored.
				String zipPath = DataFolders.getTempDir() + "/" + elevItem.fileNameSrtm;
	            new File(zipPath).delete();
	            String ascPath = DataFolders.getTempDir() + "/" + (elevItem.fileNameSrtm.replaceAll(".zip", ".asc").replaceAll(".ZIP", ".asc"));
	            new File(ascPath).delete();
			}
		}
		return true;
	}

	/**
	 * Unpacks each pending tile's zip straight into the elevation folder, which is created first,
	 * and stops at the first failing tile. Unlike downloadSrtmTiles, nothing is converted and no
	 * temp files are removed here.
	 */
	public static boolean unzipPendingTiles(ElevDownload activity, ProgressDlg dlg) {
		dlg.setProgress(0);
		new File(DataFolders.getElevationDataDir()).mkdirs();
		for (int i = 0; i < activity.vm.downloadList.size(); i++) {
			ElevationFileInfo elevItem = activity.vm.downloadList.get(i);
			if (elevItem.status == STATUS_TO_DOWNLOAD && !activity.unzipTile(dlg, elevItem, DataFolders.getElevationDataDir())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Deletes the part file whose name is the lowercased file name with _index inserted before
	 * .ged. For example, 'Tile.GED' with index 3 gives 'tile_3.ged' in elevationDataDir. A missing
	 * file is ignored.
	 */
	public static void deleteConvertedGed(int index, String fileName, String elevationDataDir) {
		int maxPoints = ElevationField.MAX_ELEV_POINTS;
		String gedFileName = fileName.toLowerCase().replace(".ged", "_" + index + ".ged");
		new File(StringUtils.join(elevationDataDir, "/", gedFileName)).delete();
	}

}
