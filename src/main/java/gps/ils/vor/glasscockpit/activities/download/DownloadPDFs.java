/*
 * Lists downloadable PDF document packages grouped into folders by path, lets the user tick
 * packages, and downloads and unzips the ticked ones into per-country folders. On first creation
 * fillInfoAndListBoxAsync fetches the info list on a worker thread, fillListBox turns it into rows
 * for the current path, and notifyDataChanged binds those rows to the RecyclerView adapter.
 * Ticking a checkbox updates the record, and enableDownload recomputes the space figures and
 * whether download is offered. downloadAsync then deletes the country folders and imports each
 * ticked entry. The ViewModel keeps path, rows and records across recreation, and the one-element
 * isImportFinished array is the cancel flag shared by the progress dialog and the download
 * helpers.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.DocumentInfo;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.ProgressDlg;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.LocaleHelper;
import gps.ils.vor.glasscockpit.tools.PDFInfoList;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.TitleBarActions;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Every exit sets a result: 0 (RESULT_CANCELED) for back or title-bar back, RESULT_OK after a
 * successful import confirmed with OK, and RESULT_CANCELED when the licence check fails.
 */
public class DownloadPDFs extends AppCompatActivity {
    /**
     * Obtained from ViewModelProvider in onCreate, so it survives configuration changes; every
     * other method assumes it is already set.
     */
    private DownloadPDFsViewModel vm;
    /**
     * Set by LocaleHelper.setScreen in onCreate and passed to every dialog and progress dialog
     * this activity opens.
     */
    private boolean hideUi = false;

    /**
     * Text for the infotext view; setInfo hides that view while this is empty.
     */
    private String fileInfo = "";
    /**
     * Created lazily by the first notifyDataChanged call; later calls only refresh it.
     */
    private DownloadPDFsAdapter adapter = null;
    private RecyclerView recyclerView = null;
    /**
     * An array so the same flag object can be handed to the download and unzip helpers and flipped
     * by the progress dialog's cancel button; true means stop. downloadAsync resets it to false
     * before each run.
     */
    private volatile boolean[] isImportFinished = new boolean[1];
    /**
     * Read from shared preferences in loadPreferences; when true, back closes the activity instead
     * of climbing one folder.
     */
    private boolean closeOnBackPressed = false;

    // STATIC ----------------------------------------------------------------------------------------------------------------------------------
    private static final int MENUITEM_DELETE_COUNTRY = 10001;
    /**
     * Context-menu item ids, dispatched by onContextMenuItemPressed.
     */
    private static final int MENUITEM_SHOW_URL = 10002;

    /**
     * Values of ListItem.type: ZIP_FILE is a document row, FOLDER a path segment to enter, BACK
     * the row that climbs one level.
     */
    static final int ZIP_FILE = 1;
    static final int FOLDER = 2;
    static final int BACK = 3;

    /**
     * initialized stops onCreate from fetching the info list again after recreation, because the
     * fetched records and rows already live here.
     */
    public static class DownloadPDFsViewModel extends ViewModel {
        boolean initialized = false;

        /**
         * Slash-separated folder path of the level being shown, such as "EU/CZ"; "" is the root.
         */
        String currentPath = "";
        /**
         * The same list instance is handed to the adapter, so it is cleared and refilled, never
         * replaced.
         */
        ArrayList<ListItem> list = new ArrayList<>(20);
        /**
         * Document records; rows point into its list through ListItem.mapInfoPos.
         */
        PDFInfoList pdfFInfo = new PDFInfoList();
    }

    /**
     * mapInfoPos is an index into pdfFInfo's list for ZIP_FILE rows and stays -1 for others; name
     * is used only by FOLDER rows.
     */
    static class ListItem {
        int type = ZIP_FILE;
        int mapInfoPos = -1;
        String name = "";
    }

    // INTERFACE IMPLEMENTATION ----------------------------------------------------------------------------------------------------------------

    class CompareListItem implements Comparator<ListItem> {
        @Override
        public int compare(ListItem o1, ListItem o2) {
            return compareListItems(o1, o2);
        }
    }

    // CONSTRUCTOR OR CLASS METHODS ------------------------------------------------------------------------------------------------------------

    private void addBackPressCallback() {
        // Registered with the activity as lifecycle owner and created enabled, so every back press
        // goes through handleOnBackPressed while the activity lives.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Below the root, back climbs one folder unless the preference says to close; at
                // the root it always closes with result 0.
                if (!closeOnBackPressed && !vm.currentPath.isEmpty())
                    onGoBack();
                else
                    finishActivity();
            }
        });
    }

    /**
     * BACK rows go first; everything else is ordered by getName, case-insensitively, so folders
     * and documents are interleaved alphabetically. Example: folder "cz" and document "Austria
     * charts" sort as "Austria charts", then "cz".
     */
    private int compareListItems(ListItem o1, ListItem o2) {
        boolean o1Up = (o1.type == BACK);
        if (o1Up)
            return -1;

        boolean o2Up = (o2.type == BACK);
        if (o2Up)
            return 1;

        return getName(o1).compareToIgnoreCase(getName(o2));
    }

    /**
     * Runs on a worker thread. The position is an index into the displayed list, which is mapped
     * through mapInfoPos to the document record. Files on disk are removed first, then the country's
     * entries are marked as not imported; they stay in the info list, so the rows' indexes hold.
     */
    private void deleteCountry(int pos) {
        DocumentInfo mapInfo = vm.pdfFInfo.getList().get(vm.list.get(pos).mapInfoPos);

        // Same folder layout, doc directory 2 plus the country code, that importPDFs unzips into.
        String mapDir = DataLocation.getDocDirectory(2) + "/" + mapInfo.countryCode;
        AppUtils.deleteRecursive(new File(mapDir));

        vm.pdfFInfo.removeCountry(mapInfo.countryCode);
    }

    /**
     * pos is a row index into vm.list. Deletion starts only when OK is pressed; cancel does
     * nothing.
     */
    private void deleteCountryDialog(final int pos) {
        DocumentInfo mapInfo = vm.pdfFInfo.getList().get(vm.list.get(pos).mapInfoPos);

        final MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener() {
            @Override
            public void cancelPressed() {

            }
        }, new MessageDlg.OkListener() {
            @Override
            public void okPressed(String tag) {
                deleteCountryThread(pos);
            }
        }, hideUi);
        dlg.setTitle(R.string.dialogs_Delete);
        dlg.setMessage(getString(R.string.dialogs_Delete) + " " + mapInfo.countryCode);
        dlg.setTitleIcon(R.drawable.icon_question_white);

        // The dialog is skipped when the activity is already finishing.
        if (!isFinishing())
            dlg.show();
    }

    /**
     * Shows the progress dialog on the UI thread, deletes on a worker thread, then refreshes the
     * screen and closes the dialog back on the UI thread.
     */
    private void deleteCountryThread(final int pos) {
        final ProgressDlg progressDlg = ProgressDlg.showProgressDlg(this,
                getString(R.string.dialogs_Deleting),
                getString(R.string.dialogs_PleaseWait),
                hideUi);

        new Thread() {
            public void run() {
                deleteCountry(pos);

                dismissProgressAsyncWithDisplayingData(progressDlg);
            }
        }.start();
    }

    /**
     * Safe to call from any thread because all view work is posted with runOnUiThread. It
     * refreshes the info text, the download availability, and the list before it closes the
     * progress dialog.
     */
    private void dismissProgressAsyncWithDisplayingData(final ProgressDlg progressDlg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setInfo();
                enableDownload();
                notifyDataChanged();
                ProgressDlg.dismissProgress(progressDlg, DownloadPDFs.this);
            }
        });
    }

    /**
     * Called from worker threads, so it hops to the UI thread. The Tools helper shows the message
     * and finishes the activity.
     */
    private void displayNoInternetAndFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tools.displayNoInternetAndFinish(DownloadPDFs.this, 0, hideUi);
            }
        });
    }

    /**
     * Returns 0 on success or the string resource id of the error, which downloadAsync shows. The
     * folders of every country code the info list reports are deleted first, not only the ticked
     * ones. Ticked entries are then imported in list order, and the first nonzero result stops the
     * run. Example: with three ticked entries where the second download fails, this returns
     * error_Downloading, the third is never tried, and the imported-information file is not saved.
     */
    private int download(ProgressDlg progressDlg) {
        ArrayList<String> countryCodes = vm.pdfFInfo.getAllCountryCodes();
        int countryCodesNum = countryCodes.size();
        if (countryCodesNum == 0)
            return R.string.downloadPDFs_NoDoc;

        // remove the folders of all countries
        for (int ix = 0; ix < countryCodesNum; ix++) {
            String mapDir = DataLocation.getDocDirectory(2) + "/" + countryCodes.get(ix);
            AppUtils.deleteRecursive(new File(mapDir));
        }

        // import maps
        if (isImportFinished[0])
            return R.string.FIFActivity_CanceledByUser;

        // Iterates all records, including those hidden from the list or in other folders, since
        // ticks are stored on the records.
        int num = vm.pdfFInfo.getList().size();
        for (int ix = 0; ix < num; ix++) {
            DocumentInfo mapInfo = vm.pdfFInfo.getList().get(ix);
            if (!mapInfo.isChecked)
                continue;

            // Cancel is checked before each entry; importPDFs also checks it between download and
            // unzip, and passes it to both helpers.
            if (isImportFinished[0])
                return R.string.FIFActivity_CanceledByUser;

            int result = importPDFs(progressDlg, mapInfo.wwwPath, mapInfo.fileName, mapInfo.countryCode);
            if (result != 0)
                return result;
        }

        // Reached only when every ticked entry imported with result 0.
        vm.pdfFInfo.saveImportedInformationFile();

        return 0;
    }

    /**
     * Clears the cancel flag, shows a linear progress dialog whose cancel button sets the flag,
     * and does the rest on a worker thread.
     */
    private void downloadAsync() {
        isImportFinished[0] = false;

        final ProgressDlg progressDlg = ProgressDlg.showLinearProgressDlg(this,
                getString(R.string.dialogs_Importing),
                getString(R.string.dialogs_PleaseWait),
                new ProgressDlg.OnCancelPressedListener() {
            @Override
            public void cancelPressed() {
                isImportFinished[0] = true;
            }
        }, hideUi);

        new Thread() {
            public void run() {
                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // When the connection check returns 1, the screen is refreshed and the no-internet
                // message is shown, which finishes the activity; otherwise download runs.
                boolean isInternetOn = Tools.CheckInternetConnection(conMgr, true) == 1;
                if (isInternetOn) {
                    dismissProgressAsyncWithDisplayingData(progressDlg);

                    displayNoInternetAndFinish();
                }
                else {
                    final int result = download(progressDlg);
                    // Both posts go to the main thread's queue in this order, so the progress
                    // dialog is closed before the result dialog opens.
                    dismissProgressAsyncWithDisplayingData(progressDlg);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 0 opens the success dialog, whose OK returns RESULT_OK; any other
                            // value is treated as a string resource id for the error dialog.
                            if (result == 0)
                                openImportDlgLastInfo("");
                            else
                                openImportDlgBadInfo(getString(result));
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Builds a comma-separated list of the ticked descriptions and an estimated needed size, then
     * shows the download layout only if something is ticked and the estimate is not above free
     * space. The result is visible to prepareOptionsMenu through the layout's visibility.
     */
    private void enableDownload() {
        boolean enable = false;

        String filesDownload = "";
        float downloadSize = 0;
        int num = vm.pdfFInfo.getList().size();
        for (int ix = 0; ix < num; ix++) {
            DocumentInfo mapInfo = vm.pdfFInfo.getList().get(ix);
            if (mapInfo.isChecked) {
                enable = true;
                if (!filesDownload.isEmpty())
                    filesDownload += ", ";
                filesDownload += mapInfo.description;

                try {
                    // Each parsable fileSize is multiplied by 2.2 and added. Example: sizes "0.4"
                    // and "1.1" give (0.4 + 1.1) × 2.2 = 3.3, printed as "3.3 GB". Sizes that fail
                    // to parse add nothing.
                    downloadSize += Float.valueOf(mapInfo.fileSize) * 2.2f;
                }
                catch (NumberFormatException e) {};
            }
        }

        float freeSpace = AppUtils.getFreeStorageBytes();
        // Bytes are divided by 10^9 before printing with the GB label. Example: 12,500,000,000
        // bytes becomes 12.5.
        freeSpace = freeSpace / 1000000000;

        TextView tv = (TextView)findViewById(R.id.sizeInfo);
        if (freeSpace == -1) {
            tv.setText(R.string.rmpasDownload_ImpossibleCalculate);
            tv.setTextColor(Color.rgb(255, 165, 0));
        }
        else {
            tv.setText(String.format("%s %.1f GB, %s %.1f GB", getString(R.string.rmpasDownload_AvailableSpace), freeSpace, getString(R.string.rmpasDownload_Needed), downloadSize));
            // An estimate above free space turns the text the error colour and hides the download
            // layout, even though entries are ticked.
            if (downloadSize > freeSpace) {
                int color = OpenGLLabel.getErrorTextColor();
                tv.setTextColor(color);
                enable = false;
            }
            else
                tv.setTextColor(Color.GREEN);
        }

        // This layout's visibility doubles as the enabled state of the download menu item in
        // prepareOptionsMenu.
        LinearLayout llay = (LinearLayout) findViewById(R.id.layoutDownload);
        if (enable)
            llay.setVisibility(View.VISIBLE);
        else
            llay.setVisibility(View.GONE);

        TextView downloadInfoTv = findViewById(R.id.pdfToDownload);
        downloadInfoTv.setText(filesDownload);
        // The list of ticked descriptions is hidden when nothing is ticked.
        if (filesDownload.isEmpty())
            downloadInfoTv.setVisibility(View.GONE);
        else
            downloadInfoTv.setVisibility(View.VISIBLE);
    }

    /**
     * First-load path. The worker fetches the info list and builds rows only when the connection
     * check does not return 1 and downloadInfo succeeds. In every other case it shows the
     * no-internet message and finishes.
     */
    private void fillInfoAndListBoxAsync() {
        // Text info
        final ProgressDlg progressDlg = ProgressDlg.showProgressDlg(this,
                getString(R.string.dialogs_FillingListBox),
                getString(R.string.dialogs_PleaseWait),
                hideUi);

        new Thread() {
            public void run() {
                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean isInternetOn = Tools.CheckInternetConnection(conMgr, true) == 1;
                // && short-circuits, so downloadInfo is not called when the connection check
                // returns 1.
                if (!isInternetOn && vm.pdfFInfo.downloadInfo(DownloadPDFs.this, true)) {
                    // file can be downloaded
                    fillListBox();
                    dismissProgressAsyncWithDisplayingData(progressDlg);
                }
                else {
                    dismissProgressAsyncWithDisplayingData(progressDlg);

                    displayNoInternetAndFinish();
                }
            };
        }.start();
    }

    /**
     * Rebuilds vm.list for the current path. Documents whose listBoxPath equals the path become
     * file entries, and deeper paths contribute their next folder name once each. For example,
     * with a path of "EU" and a listBoxPath of "EU/CZ/Prague", the folder "CZ" is added. Runs on a
     * worker thread, so the rows are built into a local list and swapped into vm.list, which the
     * adapter reads, on the UI thread.
     */
    private void fillListBox() {
        // Built off the UI thread in a local list so the adapter never sees vm.list change outside
        // the UI thread.
        final ArrayList<ListItem> list = new ArrayList<>(20);

        ListItem item;
        // The BACK row exists only below the root.
        if (!vm.currentPath.isEmpty()) {
            // back
            item = new ListItem();
            item.type = BACK;
            list.add(item);
        }

        ArrayList<DocumentInfo> records = vm.pdfFInfo.getList();
        ArrayList<String> contains = new ArrayList<>();

        int num = records.size();
        for (int ix = 0; ix < num; ix++) {
            DocumentInfo info = records.get(ix);

            if (!info.show)
                continue;

            // A record whose path equals the current path, ignoring case, is a document at this
            // level and becomes a file row.
            if (info.listBoxPath.toLowerCase().equalsIgnoreCase(vm.currentPath.toLowerCase())) {
                item = new ListItem();
                item.mapInfoPos = ix;
                list.add(item);
            }
            else if (vm.currentPath.isEmpty() || info.listBoxPath.toLowerCase().startsWith(vm.currentPath.toLowerCase() + "/")) {
                String[] items;
                // At the root, substring(0) keeps the whole path, so "EU/CZ" yields "EU". Below
                // the root, the extra 1 skips the separator slash.
                if (!info.listBoxPath.contains("/") || vm.currentPath.isEmpty())
                    items = info.listBoxPath.substring(vm.currentPath.length()).split("[/]");
                else
                    items = info.listBoxPath.substring(vm.currentPath.length() + 1).split("[/]");

                // Empty segments are skipped, and each folder name is added once; the duplicate
                // check is case-sensitive.
                if (!items[0].isEmpty() && !contains.contains(items[0]))
                    contains.add(items[0]);
            }
        }

        num = contains.size();
        for (int ix = 0; ix < num; ix++) {
            item = new ListItem();
            item.type = FOLDER;
            item.name = contains.get(ix);
            list.add(item);
        }

        // The swap, sort and refresh happen together on the UI thread, which is the only place
        // vm.list is changed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vm.list.clear();
                vm.list.addAll(list);
                sortList();
                notifyDataChanged();
            }
        });
    }

    /**
     * Used after the path changes. It rebuilds the rows from the records already held, without
     * fetching the info list again.
     */
    private void fillListBoxAsync() {
        LocaleHelper.fixCurrentOrientation(this);

        final ProgressDlg progressDlg = ProgressDlg.showProgressDlg(this,
                getString(R.string.dialogs_FillingListBox),
                getString(R.string.dialogs_PleaseWait),
                hideUi);

        new Thread() {
            public void run() {
                fillListBox();

                dismissProgressAsyncWithDisplayingData(progressDlg);
            }
        }.start();
    }

    private void finishActivity() {
        // 0 is RESULT_CANCELED.
        setResult(0, new Intent());
        finish();
    }

    private void finishActivityWithResult(int result) {
        setResult(result, new Intent());
        finish();
    }

    /**
     * Supplies the sort key. BACK rows get "", but the comparator returns before asking for their
     * names.
     */
    private String getName(ListItem item) {
        String name;

        switch (item.type) {
            case ZIP_FILE:
                DocumentInfo mapInfo = vm.pdfFInfo.getList().get(item.mapInfoPos);
                name = mapInfo.description;
                break;

            case FOLDER:
                name = item.name;
                break;

            default:
                name = "";
        }

        return name;
    }

    /**
     * Returns 0 or a string resource id. The file is downloaded from wwwPath into the temp
     * directory with the shared cancel flag, then unzipped with subfolders into doc directory 2
     * plus the country code. The text the unzip helper puts in list[0] is saved next to the files
     * as fileName + ".txt". Failures in unzipping and in writing that text both map to UnzipError.
     */
    private int importPDFs(ProgressDlg progressDlg, String wwwPath, String fileName, String countryCode) {
        if (!DownloadNavDatabase.downloadFileHttps(this, progressDlg, DataLocation.getTempDirectory(), fileName, wwwPath, fileName, 0, 100, true, false, isImportFinished))
            return R.string.error_Downloading;

        if (isImportFinished[0])
            return R.string.FIFActivity_CanceledByUser;

        String importDir = DataLocation.getTempDirectory();
        String mapsDir = DataLocation.getDocDirectory(2) + "/" + countryCode;

        // One-element out parameter filled by the unzip helper.
        String[] list = new String[1];
        if (!Tools.unzipFileWithSubfolders(this, progressDlg, AppUtils.joinPath(importDir, fileName), mapsDir, true, isImportFinished, list))
            return R.string.FIFActivity_UnzipError;

        if (!AppUtils.writeTextFile(mapsDir, fileName + ".txt", list[0]))
            return R.string.FIFActivity_UnzipError;

        return 0;
    }

    private void loadPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, so back climbs folders unless the user changed this setting.
        closeOnBackPressed = sharedPref.getBoolean("closeOnBackPressed", false);
    }

    /**
     * The first call creates the adapter over vm.list and the records and attaches it; later calls
     * only refresh every row.
     */
    private void notifyDataChanged() {
        if (adapter == null) {
            adapter = new DownloadPDFsAdapter(vm.list, vm.pdfFInfo, new DownloadPDFsAdapter.OnAdapterListener() {
                @Override
                public void onCheckboxChanged(int pos, boolean checked) {
                    // Here pos indexes the record list directly, whereas onItemClick and
                    // onItemLongClick receive a row index into vm.list.
                    vm.pdfFInfo.getList().get(pos).isChecked = checked;
                    enableDownload();
                }

                @Override
                public void onItemClick(int pos) {
                    DownloadPDFs.this.onItemClicked(pos);
                }

                @Override
                public void onItemLongClick(int pos) {
                    DownloadPDFs.this.onCreateCustomContextMenu(pos);
                }
            });

            recyclerView.setAdapter(adapter);
        }
        else
            adapter.notifyDataSetChanged();
    }

    /**
     * data is the row position given when the context menu was opened.
     */
    private void onContextMenuItemPressed(int id, int data) {
        switch (id) {
            case MENUITEM_DELETE_COUNTRY:
                deleteCountryDialog(data);
                break;

            case MENUITEM_SHOW_URL:
                showSourceUrl(data);
                break;
        }
    }

    /**
     * Ids come from R.menu.download_pdfs, the options menu built in prepareOptionsMenu.
     */
    private void onCustomMenuItemPressed(int id, int data) {
        switch (id) {
            case R.id.downloadPDFs:
                downloadAsync();
                break;

            case R.id.uncheckAll:
                uncheckAll();
                break;
        }
    }

    private void onGoBack() {
        // A single-segment path such as "EU" returns to the root; deeper ones such as "EU/CZ" go
        // through FIFDatabase.removeLastFolderFromPath.
        if (!vm.currentPath.contains("/"))
            vm.currentPath = "";
        else
            vm.currentPath = FIFDatabase.removeLastFolderFromPath(vm.currentPath, null);

        fillListBoxAsync();
    }

    private void onGoInside(ListItem item) {
        // At the root no leading slash is added: "" plus "CZ" gives "CZ", while "EU" plus "CZ"
        // gives "EU/CZ".
        if (vm.currentPath.isEmpty())
            vm.currentPath = vm.currentPath + item.name;
        else
            vm.currentPath = vm.currentPath + "/" + item.name;

        fillListBoxAsync();
    }

    private void onItemClicked(int pos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeInfo();
            }
        });

        // Tapping a document row does nothing here; documents are selected only through their
        // checkbox.
        final ListItem item = vm.list.get(pos);

        switch (item.type) {
            case FOLDER:
                onGoInside(item);
                break;

            case BACK:
                onGoBack();
                break;

            case ZIP_FILE:
                break;
        }
    }

    /**
     * data is the row position, passed back to onContextMenuItemPressed. A second menu is not
     * opened while one is already showing.
     */
    private void openCustomContextCustomMenu(CustomMenu customMenu, final int data) {
        if (CustomMenuDlg.isAlreadyOpened())
            return;

        CustomMenuDlg menuDlg = new CustomMenuDlg(this, customMenu, data, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int id, int data) {
                onContextMenuItemPressed(id, data);
            }
        },
        new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {

            }
        }, hideUi);
        menuDlg.setTitleBarVisibility(1);

        if (!isFinishing())
            menuDlg.show();
    }

    /**
     * Shown after a failed or cancelled download. OK only closes the dialog, so the user stays on
     * the list.
     */
    private void openImportDlgBadInfo(String message) {
        try {
            FIFActivity.playSound(this, R.raw.downloading_finished, false);

            MessageDlg dlg = new MessageDlg(this, null, new MessageDlg.OkListener() {
                @Override
                public void okPressed(String tag) {
                }
            }, hideUi);
            dlg.setTitle(R.string.FIFActivity_ImportWDError);
            dlg.setMessage(message);
            dlg.setTitleIcon(R.drawable.icon_circle_info_white);

            if (!isFinishing())
                dlg.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shown after a successful download. OK returns RESULT_OK and closes the activity;
     * downloadAsync passes an empty message.
     */
    private void openImportDlgLastInfo(String message) {
        try {
            FIFActivity.playSound(this, R.raw.downloading_finished, false);

            MessageDlg dlg = new MessageDlg(this, null, new MessageDlg.OkListener() {
                @Override
                public void okPressed(String tag) {
                    DownloadPDFs.this.setResult(RESULT_OK, new Intent());
                    DownloadPDFs.this.finish();
                }
            }, hideUi);
            dlg.setTitle(R.string.FIFActivity_ImportOK);
            dlg.setMessage(message);
            dlg.setTitleIcon(R.drawable.icon_circle_info_white);

            if (!isFinishing())
                dlg.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openOptionsCustomMenu(CustomMenu menu) {
        if (CustomMenuDlg.isAlreadyOpened())
            return;

        // -1 as data because the options menu is not tied to a row.
        CustomMenuDlg dlg = new CustomMenuDlg(this,
                menu,
                -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int id, int data) {
                        onCustomMenuItemPressed(id, data);
                    }
                },
                new CustomMenuDlg.OnDetachedFromWindow() {
                    @Override
                    public void detachedFromWindow() {
                    }
                }, hideUi);
        dlg.setTitleBarVisibility(1);
        if (!isFinishing())
            dlg.show();
    }

    private void prepareOptionsMenu(boolean isIgnoreLongTapNeedToOpenMenu) {
        // true only when called from onPrepareOptionsMenu, which adds long-tap feedback first.
        if (isIgnoreLongTapNeedToOpenMenu)
            Tools.longTapAction(100, this);

        CustomMenu customMenu = new CustomMenu(this);
        customMenu.setType(1);
        customMenu.setColumnNum(2, 2);

        if (!customMenu.createMenu(R.menu.download_pdfs))
            return;
        if (customMenu.getItemNum() <= 0)
            return;

        LinearLayout llay = (LinearLayout) findViewById(R.id.layoutDownload);
        // Download is enabled only when enableDownload left the download layout visible.
        customMenu.findItem(R.id.downloadPDFs).setEnabled(llay.getVisibility() == View.VISIBLE);

        openOptionsCustomMenu(customMenu);
    }

    private void removeInfo() {
        fileInfo = "";
        setInfo();
    }

    private void setInfo() {
        TextView tvInfo = (TextView)findViewById(R.id.infotext);

        if (fileInfo.isEmpty()) {
            tvInfo.setVisibility(View.GONE);
            return;
        }

        tvInfo.setVisibility(View.VISIBLE);
        tvInfo.setText(fileInfo);
    }

    private void showSourceUrl(int mapInfoPos) {
        // The parameter is a row index into vm.list despite its name; it is mapped through
        // mapInfoPos to the record. On OK the URL goes through Tools.getFileNameFromURL before a
        // browser is asked to open it. An empty URL does nothing, and a failed launch is only
        // printed.
        final DocumentInfo mapInfo = vm.pdfFInfo.getList().get(vm.list.get(mapInfoPos).mapInfoPos);

        MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener() {
            @Override
            public void cancelPressed() {

            }
                }, new MessageDlg.OkListener() {
                    @Override
                    public void okPressed(String tag) {
                        String url = mapInfo.sourceUrl.trim();
                        if (url.isEmpty())
                            return;

                        url = Tools.getFileNameFromURL(url);
                        try {
                            // Open URL in a browser
                            Uri uri = Uri.parse(url);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, hideUi);
        dlg.setTitle(R.string.dialogs_SourceURL);
        dlg.setEdit(mapInfo.sourceUrl);
        dlg.setTitleIcon(R.drawable.icon_circle_info_white);
        dlg.setOKIcon(R.drawable.icon_open_link_in_browser_black);

        if (!isFinishing())
            dlg.show();
    }

    /**
     * Sorts vm.list in place; if sorting throws, the exception is printed and the rows keep their
     * previous order.
     */
    private void sortList() {
        CompareListItem comparator = new CompareListItem();

        try {
            Collections.sort(vm.list, comparator);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the tick on every record, including those hidden or in other folders, and refreshes
     * the list and download state.
     */
    private void uncheckAll() {
        int num = vm.pdfFInfo.getList().size();
        for (int ix = 0; ix < num; ix++) {
            DocumentInfo docInfo = vm.pdfFInfo.getList().get(ix);
            docInfo.isChecked = false;

            notifyDataChanged();
            enableDownload();
        }
    }

    // OVERRIDDEN METHODS FROM BASE CLASS ------------------------------------------------------------------------------------------------------
    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the app's language to the base context before anything else uses resources.
        super.attachBaseContext(LocaleHelper.setLanguage(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before the back callback is registered, which reads closeOnBackPressed.
        loadPreferences();

        // Set user Interface  and Keep Screen On
        hideUi = LocaleHelper.setScreen(this.getClass().getName(), this, R.layout.activity_download_pdfs, R.id.mainLayout);
        // Keeps the screen on while this activity is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));  // Needed
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Manager
        vm = new ViewModelProvider(this).get(DownloadPDFsViewModel.class);
        // Only the first creation fetches the info list; after recreation the rows and records
        // held by the ViewModel are rebound to the new views.
        if (!vm.initialized) {
            vm.initialized = true;
            fillInfoAndListBoxAsync();
        }
        else {
            setInfo();
            notifyDataChanged();
        }

        // Runs on every creation so the space text and download layout match the restored ticks.
        // On first creation the records are still empty, so download stays hidden until a later
        // refresh.
        enableDownload();

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
        titleBar.setListener(new TitleBarActions() {
            @Override
            public void onBackClick() {
                finishActivity();
            }

            @Override
            public void onRightClick() {
                prepareOptionsMenu(false);
            }
        });

        addBackPressCallback();

        // When the licence check fails, OK on the stop dialog closes the activity with
        // RESULT_CANCELED.
        boolean isOk = FIFLicence.isNewFeaturesOk();
        if (!isOk)
            MessageDlg.showOkDlg(this, R.string.newFeatures_title, R.string.newFeatures_text, R.drawable.icon_stop_red, hideUi, new MessageDlg.OkListener() {
                @Override
                public void okPressed(String tag) {
                    finishActivityWithResult(RESULT_CANCELED);
                }
            });
    }

    /**
     * Only document rows get a context menu. Show URL is enabled only for a non-empty sourceUrl,
     * and delete only when PDFInfoList.isDownloaded accepts the record's downloaded value. pos is
     * passed as the menu data.
     */
    public void onCreateCustomContextMenu(int pos) {
        final ListItem item = vm.list.get(pos);
        if (item.type != ZIP_FILE)
            return;

        Tools.longTapAction(100, this);

        CustomMenu customMenu = new CustomMenu(this);
        customMenu.setType(1);
        customMenu.setInteligentLandscape(true);

        DocumentInfo mapInfo = vm.pdfFInfo.getList().get(item.mapInfoPos);

        // Show source url
        customMenu.addMenuItem(MENUITEM_SHOW_URL, -1, getString(R.string.TopoMapDownload_ShowURL) + " " + mapInfo.countryCode, "", R.drawable.icon_url_white)
                .setEnabled(!mapInfo.sourceUrl.isEmpty());

        // Delete country
        customMenu.addMenuItem(MENUITEM_DELETE_COUNTRY, -1, getString(R.string.ContextMenu_Delete) + " " + mapInfo.countryCode, "", R.drawable.icon_delete_red)
                .setEnabled(PDFInfoList.isDownloaded(mapInfo.downloaded));

        if (customMenu.getItemNum() <= 0)
            return;

        openCustomContextCustomMenu(customMenu, pos);
    }

    public void onDownloadPressed(View view) {
        // Same action as the download item of the options menu.
        downloadAsync();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        prepareOptionsMenu(true);
        // Returning false keeps the system options menu from showing; the custom menu is opened
        // instead.
        return false;
    }
}
