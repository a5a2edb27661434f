/*
 * Shows a document catalog as a folder tree, lets the user check documents and download and unzip
 * them, delete downloaded ones, or in selection mode return the keys of the checked documents
 * instead. The current path, the row list and the catalog live in DocsViewModel, so they survive
 * activity recreation. fillList builds rows for the current folder from the catalog, updateAdapter
 * pushes them to the RecyclerView, and updateSizeInfo compares the checked documents' estimated
 * size against free storage. Long work such as loading, folder navigation, downloading and
 * deleting runs on separate thread classes behind a ProgressDlg, and UI refreshes are posted back
 * with runOnUiThread. Listener and thread classes reach the activity's private state through the
 * static methods that take a DownloadDocs argument.
 */
package gps.ils.vor.glasscockpit.activities.download;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.MapFileInfo;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.DocCatalog;
import gps.ils.vor.glasscockpit.tools.FileDownloader;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.ActivityActions;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Most behaviour is exposed as static methods taking the activity, so collaborating classes can
 * call them with a reference instead of reaching into private fields.
 */
public class DownloadDocs extends AppCompatActivity
{
    /**
     * Set to true in the result intent only when a map document was downloaded or deleted; the
     * result code is then RESULT_OK.
     */
    public static final String EXTRA_MAP_CHANGED = "mapChanged";

    // When true, the activity returns the keys of the checked docs in EXTRA_SELECTED_KEYS
    // instead of downloading them.
    public static final String EXTRA_SELECTION_MODE = "DownloadDocs.SelectionMode";

    // Keys (see keyOf) of docs to check initially in selection mode.
    public static final String EXTRA_PRESELECT_KEYS = "DownloadDocs.PreselectKeys";
    // Keys of the checked docs returned in selection mode.
    public static final String EXTRA_SELECTED_KEYS = "DownloadDocs.SelectedKeys";

    // Initial folder to show.
    public static final String EXTRA_START_PATH = "DownloadDocs.StartPath";

    /**
     * Ids for the per-row context menu, given to ContextMenuBuilder.addItem and matched again in
     * onItemMenuSelected.
     */
    private static final int MENUITEM_DELETE_COUNTRY = 10001;
    private static final int MENUITEM_SHOW_URL = 10002;

    /**
     * Row types stored in DocRow.type; ZIP_FILE is also DocRow's default, so a row created without
     * setting a type is a document row.
     */
    static final int ZIP_FILE = 1;
    static final int FOLDER = 2;
    static final int BACK = 3;


    /**
     * Obtained in onCreate from ViewModelProvider, so a recreated activity gets the same instance
     * and its loaded data.
     */
    private DocsViewModel vm;

    /** Currently displayed info text (import/error messages). */
    private String fileInfo = "";
    private RecyclerView recyclerView;
    private DocListAdapter adapter;
    private boolean hideUi = false;

    /**
     * A one-element array so one shared flag object can be passed as the cancel argument to the
     * downloader and unzip calls; true means stop. startImport resets it to false, and
     * downloadChecked checks it before each document.
     */
    private volatile boolean[] isImportFinished = new boolean[1];

    /**
     * Read from the "closeOnBackPressed" preference in onCreate, defaulting to false.
     */
    private boolean closeOnBackPressed = false;
    private boolean mapChanged = false;
    private boolean selectionMode = false;

    /**
     * Keys from EXTRA_PRESELECT_KEYS in the format of keyOf; null when the caller passed none.
     */
    private ArrayList<String> preselectKeys = null;

    public static boolean isCloseOnBackPressed(DownloadDocs a)
    {
        return a.closeOnBackPressed;
    }

    public static boolean isHideUi(DownloadDocs a)
    {
        return a.hideUi;
    }

    /**
     * Returns the array itself rather than its value, so a write through it is seen by every
     * holder of the same array.
     */
    public static boolean[] getImportFinished(DownloadDocs a)
    {
        return a.isImportFinished;
    }

    public static boolean isMapChanged(DownloadDocs a)
    {
        return a.mapChanged;
    }

    public static boolean isSelectionMode(DownloadDocs a)
    {
        return a.selectionMode;
    }

    public static DocsViewModel getViewModel(DownloadDocs a)
    {
        return a.vm;
    }

    // ================================================================
    // Key identifying a doc: country code and file name
    // ================================================================
    public static String keyOf(MapFileInfo m)
    {
        // Documents are identified by country code and file name together, e.g. "AT" and "a.zip"
        // give "AT#a.zip". applyPreselection and returnSelection both use this format, so the
        // caller must build preselect keys the same way.
        return m.countryCode + "#" + m.fileName;
    }

    // ================================================================
    // In selection mode check the docs whose keys were passed by the caller
    // ================================================================
    public static void applyPreselection(DownloadDocs a)
    {
        // Only checks matching documents; documents not in the key list keep whatever check state
        // they already have. Does nothing outside selection mode or without keys.
        if (a.selectionMode == false || a.preselectKeys == null) return;

        int size = a.vm.docInfo.getDocs().size();
        for (int i = 0; i < size; i++)
        {
            MapFileInfo mif = a.vm.docInfo.getDocs().get(i);
            if (a.preselectKeys.contains(keyOf(mif))) mif.isChecked = true;
        }
    }

    // ================================================================
    // Returns the display title for a list row.
    // ================================================================
    public final String getItemTitle(DocRow row)
    {
        String title = "";

        // BACK rows and any other type fall through and get an empty title.
        switch (row.type)
        {
            case FOLDER: title = row.name; break;
            // Document rows take the catalog description at mapInfoPos, so mapInfoPos must still
            // index the current catalog list.
            case ZIP_FILE: title = vm.docInfo.getDocs().get(row.mapInfoPos).description; break;
        }

        return title;
    }

    // ================================================================
    // Create the adapter or refresh it
    // ================================================================
    public final void updateAdapter()
    {
        // The first call binds the adapter to vm.list and vm.docInfo; later calls only notify.
        // fillList clears and refills the same list object rather than replacing it, which keeps
        // the adapter's reference valid.
        if (adapter == null)
        {
            adapter = new DocListAdapter(vm.list, vm.docInfo, new DocsItemCallback(this));
            recyclerView.setAdapter(adapter);
        }
        else
            adapter.notifyDataSetChanged();
    }

    // ================================================================
    // Update size info
    // ================================================================
    public final void updateSizeInfo()
    {
        // Walks the whole catalog, not just the current folder, so checked documents in other
        // folders count toward the needed size and the name list.
        int size = vm.docInfo.getDocs().size();
        float toBeDownloadedGB = 0;
        boolean enabled = false;
        String pdfToDownload = "";

        // Run through docs and count which is checked
        for (int i = 0; i < size; i++)
        {
            MapFileInfo mif = vm.docInfo.getDocs().get(i);

            if (mif.isChecked == true)
            {
                enabled = true;

                // Add to string all names of checked docs
                if (pdfToDownload.isEmpty() == false) pdfToDownload += ", ";
                pdfToDownload += mif.description;

                // Correction factor for the unpacked size
                float correction = 2.2f;

                // Sum up sizes of checked docs
                try
                {
                    // fileSize is parsed as gigabytes and multiplied by the unpack factor, e.g.
                    // "1.5" gives 1.5 * 2.2 = 3.3 GB. A size that does not parse as a number adds
                    // nothing, but the document still enables the download.
                    float gbs = (float)Float.valueOf(mif.fileSize);
                    toBeDownloadedGB += gbs * correction;
                }
                catch (NumberFormatException e){}
            }
        }

        // Get the free space
        float free = (float)AppUtils.getFreeStorageBytes() / 1000000000.0f;

        // Get the size info widget
        TextView tvSizeInfo = findViewById(R.id.sizeInfo);

        // If free space is invalid
        if (free == -1)
        {
            // The free space is unknown here, so a warning is shown in orange and enabled keeps
            // its value: the download row still appears if anything is checked.
            tvSizeInfo.setText(R.string.rmpasDownload_ImpossibleCalculate);
            tvSizeInfo.setTextColor(Color.rgb(255, 165, 0));
        }
        else // Display the bar
        {
            // Produces text like "<available> 12.3 GB, <needed> 3.3 GB"; String.format uses the
            // default locale, so the decimal separator may be a comma.
            String s = String.format("%s %.1f GB, %s %.1f GB",
                    getString(R.string.rmpasDownload_AvailableSpace), free,
                    getString(R.string.rmpasDownload_Needed), toBeDownloadedGB);
            tvSizeInfo.setText(s);

            // When the estimate exceeds free space, e.g. 3.3 GB needed with 2.0 GB free, the
            // download is disabled and the text takes the error colour.
            if (toBeDownloadedGB > free)
            {
                enabled = false;
                tvSizeInfo.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
            }
            else
            {
                tvSizeInfo.setTextColor(Color.GREEN);
            }
        }

        // Hide download button in selection mode
        if (enabled && selectionMode == false)
            ((LinearLayout)findViewById(R.id.layoutDownload)).setVisibility(View.VISIBLE);
        else
            ((LinearLayout)findViewById(R.id.layoutDownload)).setVisibility(View.GONE);

        // Display names of doc to download
        TextView pdfToDownloadView = findViewById(R.id.pdfToDownload);
        // Descriptions of all checked documents, joined with ", "; the view is hidden when nothing
        // is checked.
        pdfToDownloadView.setText(pdfToDownload);

        // Show it?
        if (pdfToDownload.isEmpty()) pdfToDownloadView.setVisibility(View.GONE);
        else pdfToDownloadView.setVisibility(View.VISIBLE);
    }

    // ================================================================
    // Show options menu with download and check/uncheck items
    // ================================================================
    public final void showOptionsMenu(boolean playSound)
    {
        // onPrepareOptionsMenu passes true, so opening the menu from the system gives long-tap
        // feedback.
        if (playSound == true) AppUtils.playLongTapFeedback(this, 100);

        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setType(ContextMenuBuilder.ICON_TOP);
        menu.setColumns(2, 2);
        // Returns silently, showing nothing, if the menu resource fails to load or has no items.
        if (menu.loadMenu(R.menu.download_pdfs) == false) return;
        if (menu.getItemCount() <= 0) return;

        // Download item is enabled only when download is possible
        MenuItem downloadItem = menu.findItemById(R.id.downloadPDFs);
        // Enabled state is read from the download row's visibility, which updateSizeInfo sets, so
        // updateSizeInfo must have run for the current checks before the menu opens.
        downloadItem.enabled = ((LinearLayout)findViewById(R.id.layoutDownload)).getVisibility() == View.VISIBLE;

        // Avoids stacking a second list dialog on one that is already open.
        if (ListDialog.isOpen()) return;

        // Show dialog
        ListDialog dlg = new ListDialog(this, menu, -1,
                new DocsItemClickListener(this), new DocsDismissListener(this), hideUi);
        dlg.setLayout(1);
        if (isFinishing() == false) dlg.show();
    }

    // ================================================================
    // Handle a selected options menu item
    // ================================================================
    public static void onOptionsItemChosen(DownloadDocs a, int id)
    {
        // Download starts the same import as the on-screen button.
        if (id == R.id.downloadPDFs)
        {
            a.startImport();
            return;
        }

        // Clears every document's check. The refresh calls run inside the loop, so with an empty
        // catalog no refresh happens.
        if (id == R.id.uncheckAll)
        {
            int size = a.vm.docInfo.getDocs().size();
            for (int i = 0; i < size; i++)
            {
                a.vm.docInfo.getDocs().get(i).isChecked = false;
                a.updateAdapter();
                a.updateSizeInfo();
            }
        }
    }

    // ================================================================
    // Update doc info text according vm info text variable
    // ================================================================
    public final void updateInfoText()
    {
        // Get the text view
        TextView tv = findViewById(R.id.infotext);

        // If we don't have any info text
        if (fileInfo.isEmpty())
        {
            // Hide the text view
            tv.setVisibility(View.GONE);
        }
        else // Info text is defined, we show it
        {
            // Show the text view
            tv.setVisibility(View.VISIBLE);

            // Update it's content
            tv.setText(fileInfo);
        }
    }

    /**
     * Empties the info text and hides its view through updateInfoText.
     */
    public static void clearFileInfo(DownloadDocs a)
    {
        a.fileInfo = "";
        a.updateInfoText();
    }

    /**
     * One list row. mapInfoPos is used only by ZIP_FILE rows, name only by FOLDER rows, and
     * hasDownloadedInside only for folders; BACK rows use none of them.
     */
    static public class DocRow
    {
        int type = ZIP_FILE;
        int mapInfoPos = -1;  // Position in vm.docInfo
        String name = "";
        boolean hasDownloadedInside = false;
    }

    // ================================================================
    // View model keeping activity data across orientation changes
    // ================================================================
    static public class DocsViewModel extends ViewModel
    {
        /**
         * Set once the first load has been started, so a recreated activity reuses the data
         * instead of loading again.
         */
        boolean initialized = false;
        /**
         * Folder path with "/" between segments, e.g. "Austria/Airports"; the empty string is the
         * root.
         */
        String currentPath = "";
        ArrayList<DocRow> list = new ArrayList<>(20);
        DocCatalog docInfo = new DocCatalog();
    }

    // ================================================================
    // Fill the list with the docs and subfolders of the current folder
    // ================================================================
    public static void fillList(DownloadDocs a)
    {
        // Rebuilds the rows for vm.currentPath from scratch: an optional back row, document rows
        // for the exact folder, then one row per direct subfolder, and finally a sort.
        a.vm.list.clear();

        // Back item when not at top level
        if (a.vm.currentPath.isEmpty() == false)
        {
            // The back row is added only below the root, so the top level has no way further up.
            DocRow back = new DocRow();
            back.type = BACK;
            a.vm.list.add(back);
        }

        ArrayList<MapFileInfo> docs = a.vm.docInfo.getDocs();
        ArrayList<String> folders = new ArrayList<>();
        int size = docs.size();
        for (int i = 0; i < size; i++)
        {
            MapFileInfo mif = docs.get(i);
            // Documents whose show flag is false produce neither a row nor a folder.
            if (mif.show == false) continue;

            // Case-insensitive exact match puts the document directly in this folder; at the root
            // this matches documents with an empty listBoxPath.
            if (mif.listBoxPath.toLowerCase().equalsIgnoreCase(a.vm.currentPath.toLowerCase()))
            {
                // Doc in the current folder
                DocRow row = new DocRow();
                row.mapInfoPos = i;
                a.vm.list.add(row);
            }
            else if (a.vm.currentPath.isEmpty() || mif.listBoxPath.toLowerCase().startsWith(a.vm.currentPath.toLowerCase() + "/"))
            {
                // Doc in a subfolder, remember the subfolder name
                String folder = (mif.listBoxPath.contains("/") && a.vm.currentPath.isEmpty() == false
                        ? mif.listBoxPath.substring(a.vm.currentPath.length() + 1).split("[/]")
                        : mif.listBoxPath.substring(a.vm.currentPath.length()).split("[/]"))[0];
                // Empty segments and repeats are skipped, so each subfolder appears once, named
                // with the letter case of the first document found in it.
                if (folder.isEmpty() == false && folders.contains(folder) == false) folders.add(folder);
            }
        }

        int folderCount = folders.size();
        for (int i = 0; i < folderCount; i++)
        {
            DocRow row = new DocRow();
            row.type = FOLDER;
            row.name = folders.get(i);
            // The full lower-cased path of the subfolder, e.g. "austria/airports", used for prefix
            // matching below.
            String folderPath = (a.vm.currentPath.isEmpty() ? row.name : a.vm.currentPath + "/" + row.name).toLowerCase();

            // Mark folders containing downloaded docs
            boolean downloadedInside = false;
            ArrayList<MapFileInfo> allDocs = a.vm.docInfo.getDocs();
            int docCount = allDocs.size();
            for (int j = 0; j < docCount; j++)
            {
                MapFileInfo mif = allDocs.get(j);
                // Only downloaded values 2 and 3 count, the same values that enable Delete in
                // showItemMenu.
                if (mif.downloaded != 2 && mif.downloaded != 3) continue;

                String path = mif.listBoxPath.toLowerCase();
                // Requires an exact match or a "/" after the folder, so folder "austria" does not
                // match a path such as "austriax".
                if (path.equals(folderPath) || path.startsWith(folderPath + "/"))
                {
                    downloadedInside = true;
                    break;
                }
            }
            row.hasDownloadedInside = downloadedInside;
            a.vm.list.add(row);
        }

        // Ordering is left to DocsComparator. If sorting throws, the exception is printed and the
        // list is kept in whatever order it has at that point.
        DocsComparator comparator = new DocsComparator(a);
        try
        {
            Collections.sort(a.vm.list, comparator);
        }
        catch (ArrayIndexOutOfBoundsException e){e.printStackTrace();}
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * Only document rows get a context menu; folder and back rows return before any feedback is
     * played.
     */
    public final void showItemMenu(int itemPos)
    {
        DocRow row = vm.list.get(itemPos);
        if (row.type != ZIP_FILE) return;

        AppUtils.playLongTapFeedback(this, 100);

        // Show menu with "Delete" item
        ContextMenuBuilder menu = new ContextMenuBuilder(this);
        menu.setType(ContextMenuBuilder.ICON_TOP);
        menu.clearItems();

        MapFileInfo mif = vm.docInfo.getDocs().get(row.mapInfoPos);

        // In the dialog we display "Delete <country name>" or "Delete <doc name>"
        String name = DocCatalog.isMapDoc(mif) ? mif.description : mif.countryCode;

        // Create modified context menu with one item only
        MenuItem mi = menu.addItem(getString(R.string.ContextMenu_Delete) + " " + name, MENUITEM_DELETE_COUNTRY, -1, R.drawable.icon_delete_red, "");
        // Delete stays visible but is disabled unless the document is downloaded with value 2 or
        // 3.
        mi.enabled = (mif.downloaded == 2 || mif.downloaded == 3);

        // Show dialog
        if (menu.getItemCount() <= 0) return;
        if (ListDialog.isOpen()) return;
        // The row position goes into the dialog along with the listener, so the chosen entry can
        // be tied back to the row.
        ListDialog dlg = new ListDialog(this, menu, itemPos,
                new DownloadDocsListener(this), new DownloadDocsDismissListener(this), hideUi);
        dlg.setLayout(1);
        if (isFinishing() == false) dlg.show();
    }

    // ================================================================
    // Handle a selected item menu entry
    // ================================================================
    public static void onItemMenuSelected(DownloadDocs a, int itemId, int pos)
    {
        // Delete only asks for confirmation here; the row position is handed to
        // DocDeleteConfirmListener, and the dialog text uses the same map-or-country naming as the
        // menu.
        if (itemId == MENUITEM_DELETE_COUNTRY)
        {
            MapFileInfo mif = a.vm.docInfo.getDocs().get(a.vm.list.get(pos).mapInfoPos);

            // Ask before deleting
            ConfirmDialog dlg = new ConfirmDialog(a, new DownloadDocsEmptyCallback(a), new DocDeleteConfirmListener(a, pos), a.hideUi);
            dlg.setTitle(R.string.dialogs_Delete);
            dlg.setMessage(a.getString(R.string.dialogs_Delete) + " " + (DocCatalog.isMapDoc(mif) ? mif.description : mif.countryCode));
            dlg.setIconRes(R.drawable.icon_question_white);
            if (a.isFinishing() == false) dlg.show();
        }
        else if (itemId == MENUITEM_SHOW_URL)
        {
            MapFileInfo mif = a.vm.docInfo.getDocs().get(a.vm.list.get(pos).mapInfoPos);

            // Show the source URL
            ConfirmDialog dlg = new ConfirmDialog(a, new DownloadDocsNoopListener(a), new DocsOpenListener(a, mif), a.hideUi);
            dlg.setTitle(R.string.dialogs_SourceURL);
            dlg.setMessage(mif.sourceUrl);
            dlg.setIconRes(R.drawable.icon_circle_info_white);
            dlg.setOkButtonIcon(R.drawable.icon_open_link_in_browser_black);
            if (a.isFinishing() == false) dlg.show();
        }
    }

    // ================================================================
    // Start folder delete thread
    // ================================================================
    public static void startDelete(DownloadDocs a, int pos)
    {
        // Deletion runs on DocDeleteThread behind a progress dialog so file removal stays off the
        // UI thread.
        String message = a.getString(R.string.dialogs_Deleting);
        ProgressDlg pdlg = ProgressDlg.showWithoutListener(a, message, a.getString(R.string.dialogs_PleaseWait), a.hideUi);
        DocDeleteThread t = new DocDeleteThread(a, pos, pdlg);
        t.start();
    }

    // ================================================================
    // Delete the downloaded files of the doc at given list position
    // ================================================================
    public static void deleteDownload(DownloadDocs a, int pos)
    {
        // Resolves the row to its catalog entry; pos must still index the same vm.list that was
        // shown when the menu opened.
        DocRow row = a.vm.list.get(pos);
        MapFileInfo mif = a.vm.docInfo.getDocs().get(row.mapInfoPos);
        if (DocCatalog.isMapDoc(mif))
        {
            File dir = null;
            if (mif.name != null && mif.name.isEmpty() == false)
            {
                // Map documents are looked up by name among the installed documents. With no name
                // or no match, dir stays null and nothing is deleted or changed.
                DocCatalog.InstalledDoc id = (DocCatalog.InstalledDoc) DocCatalog.loadInstalledDocs().get(mif.name);
                if (id != null) dir = id.dir;
            }
            if (dir != null)
            {
                // Never delete the overlay root folder itself
                File mapPictureDir = new File(DataFolders.getMapPictureOverlayDir());
                // After a deletion the document is marked with downloaded value 1 and an empty
                // airac, and mapChanged makes finishWithResult report RESULT_OK.
                if (dir.getAbsolutePath().equals(mapPictureDir.getAbsolutePath()) == false)
                {
                    AppUtils.deleteRecursive(dir);
                    mif.downloaded = 1;
                    mif.airac = "";
                    a.mapChanged = true;
                }
            }
            return;
        }
        // Other documents share a country folder, so the whole folder for that country code is
        // removed. checkCountry then re-evaluates that country in the catalog.
        File dir = new File(DataFolders.getDocDir(2) + "/" + mif.countryCode);
        AppUtils.deleteRecursive(dir);

        a.vm.docInfo.checkCountry(mif.countryCode);
    }

    // ================================================================
    // Dismiss progress dialog
    // ================================================================
    public static void dismissDialog(DownloadDocs a, ProgressDlg pdlg)
    {
        // Delete and worker threads call this from off the UI thread, so the refresh and dialog
        // dismissal are posted to the UI thread.
        a.runOnUiThread(new DownloadDocsRefreshTask(a, pdlg));
    }

    // ================================================================
    // Go through all docs and download and prepare checked ones
    // ================================================================
    public static int downloadChecked(DownloadDocs a, ProgressDlg pdlg, StringBuilder infoText)
    {
        // DocCatalog.deleteFiles receives the checked countries before anything is downloaded.
        DocCatalog.deleteFiles(a.vm.docInfo.getCheckedCountries());

        // Checked once before the loop and again for each checked document, so a cancel takes
        // effect between documents. During a document it is left to the downloader and unzip,
        // which get the same flag.
        if (a.isImportFinished[0]) return R.string.FIFActivity_CanceledByUser;

        int docCount = a.vm.docInfo.getDocs().size();
        boolean oneDocDownloaded = false;
        for (int i = 0; i < docCount; i++)
        {
            MapFileInfo mif = a.vm.docInfo.getDocs().get(i);

            if (mif.isChecked == false) continue;
            if (a.isImportFinished[0]) return R.string.FIFActivity_CanceledByUser;

            // Map documents go to the overlay folder and set mapChanged on success; other
            // documents go to their country folder together with a text file.
            int ret;
            if (DocCatalog.isMapDoc(mif))
            {
                ret = downloadAndUnzip(a, pdlg, mif.wwwPath, mif.fileName, a.isImportFinished);
                if (ret == 0) a.mapChanged = true;
            }
            else
            {
                ret = downloadAndUnzipWithTxt(a, pdlg, mif.wwwPath, mif.fileName, mif.countryCode, a.isImportFinished);
            }
            // The first failure stops the loop and returns its message id. Documents already done
            // stay on disk, but writeImportInfo is skipped.
            if (ret != 0) return ret;

            // Collects one line per downloaded document, in catalog order.
            if (infoText.length() > 0) infoText.append("\n");
            infoText.append(mif.description);

            oneDocDownloaded = true;
        }

        // Reached when no document was checked.
        if (oneDocDownloaded == false) return R.string.downloadPDFs_NoDoc;

        // Store the updated doc info
        a.vm.docInfo.writeImportInfo();

        return 0;
    }

    // ================================================================
    // Download a doc zip file
    // Returns 0 on success, otherwise the error message resource
    // ================================================================
    public static int downloadZip(Activity activity, ActivityActions progress, String wwwPath, String fileName, boolean[] cancel)
    {
        // Saves the file under its own name in the temp folder, fetching it from wwwPath + "/" +
        // fileName; e.g. base path ".../docs" and "AT.zip" give ".../docs/AT.zip".
        OperationResult result = FileDownloader.download(DataFolders.getTempDir(), fileName,
                wwwPath + "/" + fileName, cancel, new DownloadProgressListener(progress, activity, fileName));
        int code = result.getCode();
        if (code != OperationResult.OK)
        {
            // CANCELED from the downloader is reported as a user cancel; every other non-zero code
            // is logged and shown as a download error.
            if (code != OperationResult.CANCELED)
            {
                Log.e("AAA", "Doc zip download failed: " + wwwPath + "/" + fileName + ", " + result.getMessage());
                return R.string.error_Downloading;
            }
            return R.string.FIFActivity_CanceledByUser;
        }
        // Callers treat any non-zero return as a string resource id for the message to show.
        return 0;
    }

    // ================================================================
    // Download a map doc and unzip it to the map picture overlay folder
    // ================================================================
    public static int downloadAndUnzip(AppCompatActivity activity, ActivityActions progress, String wwwPath, String fileName, boolean[] cancel)
    {
        // Returns early with the download's message id on failure.
        int ret = downloadZip(activity, progress, wwwPath, fileName, cancel);
        if (ret != 0) return ret;
        // Checks the cancel flag again between download and unzip, so a cancel arriving at the end
        // of the download stops before extraction.
        if (cancel[0]) return R.string.FIFActivity_CanceledByUser;

        String targetDir = DataFolders.getMapPictureOverlayDir();
        String[] unzipInfo = new String[1];
        // The zip is unpacked from the temp folder into the map overlay folder; a false result
        // from unzip is reported as an unzip error.
        if (AppUtils.unzip(activity, progress, AppUtils.joinPath(DataFolders.getTempDir(), fileName), targetDir, cancel, unzipInfo) == false)
            return R.string.FIFActivity_UnzipError;
        return 0;
    }

    // ================================================================
    // Download a doc, unzip it to the country folder and write its text file
    // ================================================================
    public static int downloadAndUnzipWithTxt(AppCompatActivity activity, ActivityActions progress, String wwwPath, String fileName, String countryCode, boolean[] cancel)
    {
        int ret = downloadZip(activity, progress, wwwPath, fileName, cancel);
        if (ret != 0) return ret;
        if (cancel[0]) return R.string.FIFActivity_CanceledByUser;

        // Each country has its own folder, e.g. country code "AT" extracts into "<doc dir>/AT".
        String targetDir = DataFolders.getDocDir(2) + "/" + countryCode;
        String[] unzipInfo = new String[1];
        // After unzipping, the unzip info text is saved next to the files as fileName + ".txt",
        // e.g. "AT.zip.txt". A failure of either step gives the unzip error.
        if (AppUtils.unzip(activity, progress, AppUtils.joinPath(DataFolders.getTempDir(), fileName), targetDir, cancel, unzipInfo) == false
                || AppUtils.saveTextFile(targetDir, fileName + ".txt", unzipInfo[0]) == false)
            return R.string.FIFActivity_UnzipError;
        return 0;
    }

    // ================================================================
    // Check if there is specific folder, or if given path starts with given folder
    // folder: folder to check, without leading or trailing "/" (e.g. "Austria/Airports")
    // Returns true if path exists somewhere in our database
    // ================================================================
    public static boolean hasFolder(DownloadDocs a, String folder)
    {
        // Comparison is case-insensitive, and the whole catalog is searched, including documents
        // whose show flag is false.
        folder = folder.toLowerCase();

        // Check if there is one doc with "listBoxPath" starting with given folder
        int size = a.vm.docInfo.getDocs().size();
        for (int i = 0; i < size; i++)
        {
            MapFileInfo mif = a.vm.docInfo.getDocs().get(i);

            String path = mif.listBoxPath.toLowerCase();
            // Folder "austria" matches "austria" and "austria/airports" but not "austriax".
            if (path.equals(folder) || path.startsWith(folder + "/")) return true;
        }

        return false;
    }

    /**
     * Plays the finished sound and shows the message; confirming goes to DocsFinishListener. Any
     * exception is printed instead of propagating.
     */
    public static void showImportSuccess(DownloadDocs a, String s)
    {
        try
        {
            FIFActivity.playSound(a, R.raw.downloading_finished, false);
            ConfirmDialog dlg = new ConfirmDialog(a, null, new DocsFinishListener(a), a.hideUi);
            dlg.setTitle(R.string.FIFActivity_ImportOK);
            dlg.setMessage(s);
            dlg.setIconRes(R.drawable.icon_circle_info_white);
            if (a.isFinishing() == false) dlg.show();
        }
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * Same sound as on success, but with the error title and a listener that takes no further
     * action after the dialog.
     */
    public static void showImportError(DownloadDocs a, String s)
    {
        try
        {
            FIFActivity.playSound(a, R.raw.downloading_finished, false);
            ConfirmDialog dlg = new ConfirmDialog(a, null, new DocsNoOpListener(a), a.hideUi);
            dlg.setTitle(R.string.FIFActivity_ImportWDError);
            dlg.setMessage(s);
            dlg.setIconRes(R.drawable.icon_circle_info_white);
            if (a.isFinishing() == false) dlg.show();
        }
        catch (Exception e){e.printStackTrace();}
    }

    // ================================================================
    // Navigate one folder up
    // ================================================================
    public final void navigateUp()
    {
        // If currentPath does not contain "/", we can just clear it
        if (vm.currentPath.contains("/") == false) vm.currentPath = "";
        else vm.currentPath = NavDatabase.parentPath(vm.currentPath, null);

        // The path has already been shortened before the worker starts, so the worker sees the
        // parent folder; a top-level path such as "Austria" becomes the root "". Orientation is
        // locked while the list refills.
        ActivityHelper.lockOrientation(this);
        ProgressDlg pdlg = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), hideUi);
        DownloadDocsWorker dw = new DownloadDocsWorker(this, pdlg);
        dw.start();
    }

    public static void openListItem(DownloadDocs a, int position)
    {
        // The update runnable is posted to the UI thread first, before the clicked row's type is
        // handled.
        a.runOnUiThread(new DocsUpdateRunnable(a));

        // Document rows match neither case, so opening one does nothing here.
        DocRow item = a.vm.list.get(position);

        switch (item.type)
        {
            // The path is extended before the worker starts: "" plus "Austria" gives "Austria",
            // then "Austria/Airports" on the next level.
            case FOLDER:
            {
                // Add folder name
                if (a.vm.currentPath.isEmpty())
                    a.vm.currentPath += item.name;
                else
                    a.vm.currentPath += "/" + item.name;

                // Start in another thread
                ActivityHelper.lockOrientation(a);
                ProgressDlg pdlg = ProgressDlg.showWithoutListener(a, a.getString(R.string.dialogs_FillingListBox), a.getString(R.string.dialogs_PleaseWait), a.hideUi);
                DownloadDocsWorker dw = new DownloadDocsWorker(a, pdlg);
                dw.start();
            }
            break;

            // The back row behaves the same as navigating up.
            case BACK: a.navigateUp(); break;
        }
    }

    // ================================================================
    // Create intent and finish (return result to caller)
    // ================================================================
    public static void finishWithResult(DownloadDocs a)
    {
        // Returns RESULT_OK with EXTRA_MAP_CHANGED only when a map document was added or removed;
        // otherwise RESULT_CANCELED with an empty intent.
        Intent intent = new Intent();
        if (a.mapChanged)
        {
            intent.putExtra(EXTRA_MAP_CHANGED, true);
            a.setResult(RESULT_OK, intent);
        }
        else
        {
            a.setResult(RESULT_CANCELED, intent);
        }
        a.finish();
    }

    // ================================================================
    // Return the keys of the checked docs to the caller (selection mode)
    // ================================================================
    public static void returnSelection(DownloadDocs a)
    {
        // Collects checked documents from the whole catalog, including ones in other folders and
        // ones whose show flag is false. The result is always RESULT_OK, even with an empty key
        // list.
        ArrayList<String> keys = new ArrayList<>();
        int size = a.vm.docInfo.getDocs().size();
        for (int i = 0; i < size; i++)
        {
            MapFileInfo mif = a.vm.docInfo.getDocs().get(i);
            if (mif.isChecked) keys.add(keyOf(mif));
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_SELECTED_KEYS, keys);
        a.setResult(RESULT_OK, intent);
        a.finish();
    }

    public DownloadDocs()
    {
    }

    @Override
    public final void attachBaseContext(Context base)
    {
        // The base context is wrapped with the app's locale before the activity uses it, so
        // strings and formats follow that locale.
        Context ctx = ActivityHelper.applyLocale(base);
        super.attachBaseContext(ctx);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read the "close on back pressed" preference
        SharedPreferences p = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        closeOnBackPressed = p.getBoolean("closeOnBackPressed", false);

        // Set up the layout
        hideUi = ActivityHelper.setupActivity(this.getClass().getName(), this, R.layout.activity_download_docs,
                R.id.mainLayout, true);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Setup the recycler view
        recyclerView = findViewById(R.id.recyclerView);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(layoutManager);

        // The divider
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Returns the same view model after a configuration change, so vm.initialized tells a
        // fresh start from a recreation.
        vm = (DocsViewModel) new androidx.lifecycle.ViewModelProvider(this).get(DocsViewModel.class);

        // Read selection-mode toggles before init (used by both fresh and recreated paths)
        selectionMode = getIntent().getBooleanExtra(EXTRA_SELECTION_MODE, false);
        // Selection mode and preselect keys are read from the intent on every onCreate; they are
        // kept in the activity, not in the view model.
        preselectKeys = getIntent().getStringArrayListExtra(EXTRA_PRESELECT_KEYS);

        // Only when new created
        if (vm.initialized == false)
        {
            // Run in another thread
            vm.initialized = true;

            // Initial directory from caller, otherwise keep root.
            String startPath = getIntent().getStringExtra(EXTRA_START_PATH);
            // The start path is applied only on the first creation; after recreation
            // vm.currentPath keeps the folder the user navigated to.
            if (startPath != null) vm.currentPath = startPath;

            // The initial load runs on DocsRefreshThread behind a progress dialog.
            ProgressDlg dlg = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), hideUi);
            DocsRefreshThread refreshThread = new DocsRefreshThread(this, dlg);
            refreshThread.start();
        }

        // Already created
        else
        {
            // On recreation the new activity has no adapter yet, so updateAdapter creates one over
            // the existing view model data.
            updateInfoText();
            updateAdapter();
        }

        // Update sizes
        updateSizeInfo();

        // Title bar
        TitleBarView titleBar = findViewById(R.id.titleBar);
        // In selection mode the title bar shows an OK icon; presses go to
        // DownloadDocsActionListener.
        if (selectionMode) titleBar.setRightIcon(R.drawable.ok);
        titleBar.setListener(new DownloadDocsActionListener(this));

        // Back navigation
        getOnBackPressedDispatcher().addCallback(this, new DocsBackCallback(this));
    }

    /**
     * Takes a View argument so it can be used as a layout click handler; it starts the same import
     * as the menu entry.
     */
    public void onDownloadPressed(View v)
    {
        startImport();
    }

    public final void startImport()
    {
        // Clears any earlier cancel before the new download thread starts, since the same flag
        // array is reused.
        isImportFinished[0] = false;

        // Progress dialog
        String message = getString(R.string.dialogs_Importing);
        String title = getString(R.string.dialogs_PleaseWait);
        // The progress dialog gets DownloadDocsFlagListener, and its text is limited to four
        // lines.
        ProgressDlg dlg = new ProgressDlg(this, message, title, new DownloadDocsFlagListener(this), hideUi, true);
        dlg.show();
        dlg.setTextLinesLimit(4);

        // Run download thread
        DocsDownloadThread t = new DocsDownloadThread(this, dlg);
        t.start();
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu)
    {
        // The custom dialog replaces the system menu; returning false tells the framework not to
        // display its own menu.
        showOptionsMenu(true);

        return false;
    }
}
