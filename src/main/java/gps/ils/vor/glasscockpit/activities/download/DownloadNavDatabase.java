/*
 * Lets the user choose countries and data types for a navigation database import, restores those
 * choices from shared preferences, and starts background threads to fill the country list, import,
 * delete, or mark countries already in the database. The country list and AIRAC version info live
 * in a DownloadViewModel, so they survive activity recreation. The static helpers take the
 * activity as a parameter, which lets the worker threads and listener classes read and change its
 * private state. Progress dialogs are opened before each thread starts and are closed through
 * dismissProgressDialog on the UI thread. The volatile finishImportThread flag is polled by the
 * refresh download loop to cancel it.
 */
package gps.ils.vor.glasscockpit.activities.download;

import androidx.recyclerview.widget.DividerItemDecoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.DoNotShowAgainDialog;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AiracImportOptions;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.HttpHelper;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.NavDatabaseVersion;
import gps.ils.vor.glasscockpit.tools.ResultCloseListener;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import geo.CountryRecord;
import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.TextHelper;
import androidx.lifecycle.ViewModelProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

/**
 * Activity for downloading navigation database.
 */

public class DownloadNavDatabase extends BaseActivity {
     /**
      * Asset file read by loadCountries, one "code;name" pair per line; several codes may share
      * one name.
      */
     public static final String COUNTRIES_FILENAME = "countrycodes.txt";
     /**
      * Import files whose presence checkFiles tests, each looked up as "/" plus the name through
      * TextHelper.appendPath.
      */
     public static final String WPT_IMPORT_FILE_NAME = "waypoints.csv";
     public static final String WPT_IMPORT_FILE_NAME1 = "waypoints1.csv";
     public static final String MB_IMPORT_FILE_NAME = "markers.csv";
     public static final String NAVAIDS_IMPORT_FILE_NAME = "navaids.csv";
     public static final String MERGED_AIRPORT_FILE_NAME="merged_airports_utf.csv";
     public static final String DEF_VHF_FILE_NAME = "defaultvhfs.csv";
     public static final String OBSTACLE_IMPORT_FILE_NAME = "obstacles.csv";
     public static final String HP_IMPORT_FILE_NAME = "holdingpatterns.csv";
     /**
      * Key of the boolean extra in the result intent built by finishWithResult, carrying
      * wasImported.
      */
     public static final String WAS_IMPORTED_KEY = "ImportNavDatabase.WAS_IMPORTED_KEY";

     /**
      * Volatile so that a write from another thread is seen by the download loop, which checks it
      * after every buffer read and then deletes the partial refresh.xml.
      */
     public static volatile boolean finishImportThread = false;

     /**
      * Numeric import result codes; zero is success and each other value names one failure kind.
      */
     public static final int I_ERROR_OK = 0;
     public static final int I_ERROR_FILE_NOT_FOUND = 1;
     public static final int I_ERROR_IO_EXCEPTION = 2;
     public static final int I_ERROR_XML_PARSE = 3;
     public static final int I_ERROR_REOPEN = 4;
     public static final int I_ERROR_CANCELED = 5;
     public static final int I_ERROR_DATABASE_OPEN = 6;
     public static final int I_ERROR_KML = 7;

     /**
      * Shared preference keys; the checkbox keys are written by saveImportPrefs and read back in
      * onCreate, and the country list key is read in onCreate as the preselection string.
      */
     public static final String WD_IMPORT_COUNTRY_LIST = "ImportWD_Countries";
     public static final String WD_IMPORT_WPT_CB = "ImportWD_WP_CB";
     public static final String WD_IMPORT_NAVAID_CB = "ImportWD_Navaid_CB";
     public static final String WD_IMPORT_AIRPORT_CB = "ImportWD_Airport_CB";
     public static final String WD_IMPORT_AIRPORT_HELI_CB = "ImportWD_AirportHeli_CB";
     public static final String WD_IMPORT_IFR_TWPT_CB = "ImportWD_IFR_TWPT_CB";
     public static final String WD_IMPORT_VFR_TWPT_CB = "ImportWD_VFR_TWPT_CB";
     public static final String WD_IMPORT_IFR_HP_CB = "ImportWD_IFR_HP";
     public static final String WD_USE_ALREADY_DOWN_CB = "ImportWD_UseAlreadyDownloaded";
     public static final String WD_IMPORT_AIRSPACES = "ImportWD_Airspaces";
     public static final String WD_IMPORT_OBSTACLES_CB = "ImportWD_Obstacles";

     /**
      * Created lazily by the first refreshCountryList call and reused afterwards.
      */
     NavDatabaseAdapter adapter = null;

    /**
     * One list row: a country name with every code that maps to it in the asset file, whether it
     * is selected for import, and whether markImportedCountries found it in the database.
     */
    public static class CountryEntry
     {
         String name;
         ArrayList<String> codes;
         boolean isSelected;
         boolean isImported;

        /**
         * Country entry initialization.
         */

        public CountryEntry() {
        name = "";
        codes = null;
        isSelected = false;
        isImported = false;
    }
}

    /**
     * Obtained through ViewModelProvider, so it outlives configuration changes; initialized stops
     * onCreate from refilling the list a second time.
     */
    public static class DownloadViewModel extends ViewModel
    {
        boolean initialized;
        ArrayList<CountryEntry> list;
        /** NavDatabase info from latest check. */
        NavDatabaseVersion info;
        public DownloadViewModel()
        {
            initialized=false;
            list=new ArrayList<CountryEntry>();
            info=new NavDatabaseVersion();
        }
    }

    private DownloadViewModel viewModel;
    /**
     * Flag returned by ActivityHelper.setupActivity and passed to every dialog this activity
     * opens.
     */
    private boolean hideUi=false;

    private RecyclerView recyclerView;

    /** True, if one of import operations updated the database. */
    private boolean wasImported = false;

    /** True, if all previously downloaded import files are present. */
    private boolean checkFilesOK = false;


    /**
     * Static accessors let the helper classes read private state without widening its visibility.
     */
    public static boolean isCheckFilesOK(DownloadNavDatabase activity) {
        return activity.checkFilesOK;
    }

    public static DownloadViewModel getViewModel(DownloadNavDatabase activity) {
        return activity.viewModel;
    }

    /**
     * Handles the two import menu items; any other id is ignored.
     */
    public static void handleMenuAction(DownloadNavDatabase activity, int id) {
        if (id == R.id.selectPreviouslyImported) {

                // Shows a progress dialog, then hands it to NavDatabaseThread, which checks the
                // imported countries off the UI thread.
                ProgressDlg dlg=ProgressDlg.showWithoutListener(activity,
                        activity.getString(R.string.databaseImport_CheckingCountry),
                        activity.getString(R.string.dialogs_PleaseWait),
                        activity.hideUi);

                // Check imported countries in another thread
                new NavDatabaseThread(activity,dlg).start();
        } else if (id == R.id.uncheckAllCountries) {
                // Clears every selection before redrawing the list, then updates the summary text
                // and the import button state from the new selection.
                for(int i=0;i<activity.viewModel.list.size();i++)
                    activity.viewModel.list.get(i).isSelected=false;
                activity.refreshCountryList();
                activity.updateSelectedCountries();
        }
    }


    /**
     * Locks the orientation through ActivityHelper and opens a progress dialog, then runs the
     * deletion in NavImportThread with the given database size.
     */
    public static void startDelete(DownloadNavDatabase activity,int dbsize)
    {
        ActivityHelper.lockOrientation(activity);

        ProgressDlg dlg=ProgressDlg.showWithoutListener(activity,
                activity.getString(R.string.dialogs_Deleting),
                activity.getString(R.string.dialogs_PleaseWait),
                activity.hideUi);

        // Start deletion in another thread
        new NavImportThread(activity,dlg,dbsize).start();
    }


     /**
      * Sets checkFilesOK only when all eight CSV files and airspaces.kml exist; the flag is reset
      * first and each early return leaves it false.
      */
     public static void checkFiles(DownloadNavDatabase activity)
     {
        activity.checkFilesOK = false;

         File file = null;

         file = new File(TextHelper.appendPath(new StringBuilder(),"/"+DownloadNavDatabase.MERGED_AIRPORT_FILE_NAME));
         if (file.exists() == false)
             return;

         file = new File(TextHelper.appendPath(new StringBuilder(),"/"+DownloadNavDatabase.DEF_VHF_FILE_NAME));
         if (file.exists() == false)
             return;

         file = new File(TextHelper.appendPath(new StringBuilder(),"/"+DownloadNavDatabase.HP_IMPORT_FILE_NAME));
         if (file.exists() == false)
             return;

         file = new File(TextHelper.appendPath(new StringBuilder(),"/"+DownloadNavDatabase.MB_IMPORT_FILE_NAME));
         if (file.exists() == false)
             return;

         file = new File(TextHelper.appendPath(new StringBuilder(),"/"+DownloadNavDatabase.NAVAIDS_IMPORT_FILE_NAME));
         if (file.exists() == false)
             return;

         file = new File(TextHelper.appendPath(new StringBuilder(),"/"+DownloadNavDatabase.OBSTACLE_IMPORT_FILE_NAME));
         if (file.exists() == false)
             return;

         file = new File(TextHelper.appendPath(new StringBuilder(),"/"+DownloadNavDatabase.WPT_IMPORT_FILE_NAME));
         if (file.exists() == false)
             return;

         file = new File(TextHelper.appendPath(new StringBuilder(),"/"+DownloadNavDatabase.WPT_IMPORT_FILE_NAME1));
         if (file.exists() == false)
             return;

         file = new File(TextHelper.appendPath(new StringBuilder(),"/airspaces.kml"));
         // Last of the nine checks; reaching it means every earlier file was found.
         if (file.exists() == true)
            activity.checkFilesOK = true;
     }

    /**
     * Builds viewModel.list from the asset file, splitting each line at its first ';' into code
     * and name and merging codes under one entry when names match ignoring case. For example,
     * lines "A1;Alpha" then "A2;alpha" give one entry "Alpha" with codes [A1, A2]. An IOException
     * is swallowed, so the list keeps whatever was read up to that point.
     */
    public static void loadCountries(DownloadNavDatabase activity, String listOfSelectedCountries) {
        BufferedReader reader;        InputStream inputStream;        InputStreamReader inputStreamReader;        String line;        int index;        String[] name;
        boolean selected;

        name = new String[2];

        try {
            inputStream = activity.getResources().getAssets().open(COUNTRIES_FILENAME);

            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            while ((line = reader.readLine()) != null) {
                index = line.indexOf(";", 0);
                if (index != -1) {
                    name[0] = line.substring(0, index);
                    name[1] = line.substring(index + 1, line.length());
                }

                // Linear search by name; index ends equal to the list size when no entry matches.
                for (index = 0; index < activity.viewModel.list.size(); index++) {
                    CountryEntry entry = activity.viewModel.list.get(index);
                    if (entry.name.equalsIgnoreCase(name[1])) {
                        break;
                    }
                }
                if (index == activity.viewModel.list.size()) {
                    CountryEntry entry = new CountryEntry();
                    entry.codes = new ArrayList<String>();
                    entry.name = name[1];
                    entry.codes.add(name[0]);
                    // Preselection is a substring test on the saved string, so a name contained in
                    // a longer stored name also counts as selected.
                    if (listOfSelectedCountries.contains(entry.name)) {
                        selected = true;
                    } else {
                        selected = false;
                    }
                    entry.isSelected = selected;
                    activity.viewModel.list.add(entry);
                } else {
                    activity.viewModel.list.get(index).codes.add(name[0]);
                }
            }
            // Closed only on the success path.
            inputStream.close();
        } catch (IOException e) {
        }
    }


    /**
     * The adapter wraps viewModel.list itself, so edits made to the list elsewhere appear after
     * notifyDataSetChanged. Later calls also clear any delete state armed in the adapter before
     * redrawing every row.
     */
    public final void refreshCountryList()
    {
        if (adapter == null) {
            adapter = new NavDatabaseAdapter(viewModel.list, new NavDatabaseListener(this));
            recyclerView.setAdapter(adapter);
        }
        else {
            adapter.clearDeleteArmed();
            adapter.notifyDataSetChanged();
        }
    }




     /**
      * Plays the finished sound and shows a confirmation whose listener is
      * NavDatabaseInputListener; the dialog is skipped when the activity is finishing, and any
      * exception is only printed.
      */
     public static void showImportSuccess(DownloadNavDatabase activity, String text)
     {
         try
         {
             FIFActivity.playSound(activity, R.raw.downloading_finished, false);

             ConfirmDialog dlg = new ConfirmDialog(activity, null, new NavDatabaseInputListener(activity),
                     activity.hideUi);
             dlg.setTitle(R.string.FIFActivity_ImportOK);
             dlg.setMessage(text);
             dlg.setIcon(R.drawable.icon_circle_info_white);
             if (activity.isFinishing() == false)
                 dlg.show();
         }
         catch (Exception e)
         {
             e.printStackTrace();
         }
     }

     /**
      * Same flow as showImportSuccess but with the error title and NavDatabaseNoOpListener.
      */
     public static void showImportError(DownloadNavDatabase activity, String text)
     {
         try
         {
             FIFActivity.playSound(activity, R.raw.downloading_finished, false);

             ConfirmDialog dlg = new ConfirmDialog(activity, null, new NavDatabaseNoOpListener(activity),
                     activity.hideUi);
             dlg.setTitle(R.string.FIFActivity_ImportWDError);
             dlg.setMessage(text);
             dlg.setIcon(R.drawable.icon_circle_info_white);
             if (activity.isFinishing() == false)
                 dlg.show();
         }
         catch (Exception e)
         {
             e.printStackTrace();
         }
     }

    /**
     * Dismiss progress dialog in UI thread.
     */
    public final void dismissProgressDialog(final ProgressDlg dlg) {
        // Posts to the UI thread so worker threads can call this; NavDatabaseRefreshRunnable gets
        // both the activity and the dialog.
        runOnUiThread(new NavDatabaseRefreshRunnable(this, dlg));
    }


     @Override
     public final void attachBaseContext(Context newBase) {
         // Wraps the base context with the app's locale before the activity uses it.
         Context con= ActivityHelper.applyLocale(newBase);
         super.attachBaseContext(con);
     }

     @Override
     public final void onCreate(Bundle saved)
    {
        super.onCreate(saved);

        int landscape = R.layout.activity_download_nav_database;
        hideUi = ActivityHelper.setupActivity(this.getClass().getName(), this, landscape,
                R.id.mainLayout, true);

         // Keeps the screen on while this activity is visible, so the display does not sleep
         // during long imports.
         getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Returns the existing DownloadViewModel after recreation, or a new one with initialized
        // false.
        ViewModelProvider provider = new ViewModelProvider(this);
        viewModel = (DownloadViewModel) provider.get(DownloadViewModel.class);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);


        // Back presses go to NavDatabaseBackCallback instead of the default finish.
        getOnBackPressedDispatcher().addCallback(this, new NavDatabaseBackCallback(this));

        // Restore last import options and selected countries
        SharedPreferences sharedPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults when nothing is stored yet: waypoints, navaids, airports, VFR transitions,
        // airspaces and obstacles are on; heliports, IFR transitions, IFR holdings and
        // use-already-downloaded are off.
        boolean isChecked = false;
        boolean im = sharedPref.getBoolean(WD_IMPORT_WPT_CB, true);
        ((CheckBox) findViewById(R.id.importfix)).setChecked(im);
        im = sharedPref.getBoolean(WD_IMPORT_NAVAID_CB, true);
        ((CheckBox) findViewById(R.id.importnavaid)).setChecked(im);
        im = sharedPref.getBoolean(WD_IMPORT_AIRPORT_CB, true);
        ((CheckBox) findViewById(R.id.importairport)).setChecked(im);
        im = sharedPref.getBoolean(WD_IMPORT_AIRPORT_HELI_CB, false);
        ((CheckBox) findViewById(R.id.importairportHeli)).setChecked(im);
        im = sharedPref.getBoolean(WD_IMPORT_IFR_TWPT_CB,false);
        ((CheckBox) findViewById(R.id.importIFRtwpt)).setChecked(im);
        im = sharedPref.getBoolean(WD_IMPORT_VFR_TWPT_CB, true);
        ((CheckBox) findViewById(R.id.importVFRtwpt)).setChecked(im);
        im = sharedPref.getBoolean(WD_IMPORT_IFR_HP_CB, false);
        ((CheckBox) findViewById(R.id.importIFR_HP)).setChecked(im);
        im = sharedPref.getBoolean(WD_USE_ALREADY_DOWN_CB, isChecked);
        ((CheckBox) findViewById(R.id.useAlreadyDownloaded)).setChecked(im);
        im = sharedPref.getBoolean(WD_IMPORT_AIRSPACES, true);
        ((CheckBox) findViewById(R.id.importAirspaces)).setChecked(im);


        im = sharedPref.getBoolean(WD_IMPORT_OBSTACLES_CB, true);
        (((CheckBox) findViewById(R.id.importObstacles))).setChecked(im);

        // Empty when no selection was saved, so no country starts selected.
        String editText = sharedPref.getString(WD_IMPORT_COUNTRY_LIST, "");
        // On first creation the list is filled by CountryDownloadThread. After recreation the list
        // and version info are already in the view model, so only the version status and list
        // views are redrawn.
        if (viewModel.initialized == false)
         {
             viewModel.initialized = true;


             ProgressDlg dlg=ProgressDlg.showWithoutListener(this,
                     getString(R.string.dialogs_FillingListBox),
                     getString(R.string.dialogs_PleaseWait),
                     hideUi);

             // Fill country list in another thread
             new CountryDownloadThread(this, editText,dlg).start();
         }
         else
         {
             showVersionStatus();
             refreshCountryList();
         }
        // On first creation the list may still be empty here, so the summary is blank and the
        // import button disabled at this point.
        updateSelectedCountries();
        updateCheckBoxes();

        //only for whitelisted
         if (LicenceManager.isWhitelisted() == false)
         {
             // Hidden and unchecked for non-whitelisted users, so onImportPressed always reads
             // false for this option.
             CheckBox useDown = findViewById(R.id.useAlreadyDownloaded);
             useDown.setVisibility(View.GONE);
             useDown.setChecked(false);
         }

        ((CheckBox) findViewById(R.id.importfix)).setOnClickListener(new NavDatabaseClickListener(this));
        ((CheckBox) findViewById(R.id.importnavaid)).setOnClickListener(new NavDbUpdateClickListener(this));
        ((CheckBox) findViewById(R.id.importairport)).setOnClickListener(new NavDbUpdateRetryClickListener(this));
        ((CheckBox) findViewById(R.id.importAirspaces)).setOnClickListener(new AirspaceImportClickListener(this));

        ((CheckBox) findViewById(R.id.importIFRtwpt)).setOnClickListener(new NavDatabaseUpdateClickListener(this));
        ((TitleBarView) findViewById(R.id.titleBar)).setListener(new NavDatabaseDialogListener(this));
    }

    /**
     * Maps viewModel.info.checkVersionStatus to the UI. Status 1 fills the version views and may
     * show a do-not-show-again tip with id 3, ignoring any exception. Statuses 2, 3 and 4 show
     * specific error messages, and any other value shows the unknown-error dialog.
     */
    public final void showVersionStatus()
    {
        switch (viewModel.info.checkVersionStatus)
        {
            case 1:
                updateInfoViews();
                try
                {
                    DoNotShowAgainDialog dlg = new DoNotShowAgainDialog(this, this,
                            3, hideUi);
                    if ((isFinishing() == false) && (dlg.shouldShow()))
                        dlg.show();
                }
                catch (Exception e)
                {
                }
                break;
            case 3:
                showErrorDialog(R.string.dialogs_InternetError);
                break;
            case 2:
                showErrorDialog(R.string.databaseImport_FileDamaged);
                break;
            case 4:
                showErrorDialog(R.string.databaseImport_NoData);
                break;
            default:
                showErrorDialog(R.string.dialogs_UnknownError);
                break;
        }
    }

    /**
     * False when there is no ConnectivityManager, no active network, or the active network is
     * unavailable or not connected.
     */
    static public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) {
            return false;
        }
        return true;
    }

     /**
      * Downloads the URL given in filename into path/refresh.xml, overwriting any older copy.
      * Returns false if the folder cannot be created, the URL is malformed, the file cannot be
      * opened, an IOException or timeout occurs, or cancellation is seen. Returns true once the
      * stream is fully copied, even if closing the file fails.
      */
     static public boolean downloadRefreshFile(String path, String filename)
     {
         URL addr;         FileOutputStream outputStream;         InputStream inputStream;         byte[] buf;
         // 64 KiB copy buffer, reused for every read.
         buf = new byte[65536];
         File folder = new File(path);
         folder.mkdirs();
         if (folder.exists() == false)
             return false;

         File fileName = new File(path + "/refresh.xml");
         try
         {
             addr = new URL(filename);
         }
         catch (MalformedURLException e)
         {
             e.printStackTrace();
             return false;
         }

         // Open file
         outputStream = null;
         try
         {
             outputStream = new FileOutputStream(fileName, false);
         }
         catch (FileNotFoundException e)
         {
             e.printStackTrace();
             return false;
         }

         // Read contents to file
         try
         {
             HttpsURLConnection urlConnection = (HttpsURLConnection) addr.openConnection();
             HttpHelper.configureSsl(urlConnection,false);
             urlConnection.setRequestMethod("GET");
             urlConnection.setDoOutput(true);
             // Connect and read timeouts are 20 seconds each; a stall longer than that raises
             // SocketTimeoutException and the method returns false.
             urlConnection.setConnectTimeout(20000); //set timeout to 20 seconds
             urlConnection.setReadTimeout(20000);
             urlConnection.connect();

             long file_size = 0;
             inputStream = urlConnection.getInputStream();
             try
             {
                 // A missing or non-numeric Content-Length leaves file_size at 0.
                 file_size = Long.parseLong(urlConnection.getHeaderField("Content-Length"));
             } catch (Exception e)
             {
             }

             int count;
             for (; ; )
             {
                 count = inputStream.read(buf);
                 // read returns -1 at end of stream, and a zero count also ends the loop.
                 if (count<=0)
                     break;

                 // Test if cancel button was pressed
                 if (finishImportThread)
                 {
                     // On cancel, the partly written file is closed and deleted so no truncated
                     // refresh.xml remains.
                     outputStream.close();
                     File tmpFile = new File(path + "/refresh.xml");
                     tmpFile.delete();
                     return false;
                 }

                 // Write to file
                 outputStream.write(buf,0,count);
             }
             inputStream.close();
             urlConnection.disconnect();
         }
         catch (SocketTimeoutException e)
         {
             e.printStackTrace();
             Log.e("AAA", "Download error "+e.getMessage());
             return false;
         } catch (IOException e)
         {
             e.printStackTrace();
             Log.e("AAA", "Download error "+e.getMessage());
             return false;
         }

         try
         {
             // A close failure is only printed; the download still counts as successful.
             outputStream.close();
         }
         catch (IOException e)
         {
             e.printStackTrace();
         }
         return true;
     }

    /**
     * Opens NavDatabase and joins the names of all countries under "World database" with
     * delimiter; for example, names Alpha and Beta with ";" give "Alpha;Beta". Returns "" when the
     * query gives no cursor or no rows. Returns null when the database cannot be opened, showing a
     * toast only if an activity was passed.
     */
    static public String getImportedCountries(DownloadNavDatabase activity, String delimiter)
     {
         String countryNames;
         NavDatabase database = new NavDatabase();
         if (database.open(null,false) == false)
         {
             if (activity != null)
                 InfoDialogManager.showToastOnUi(android.widget.Toast.LENGTH_LONG, activity, activity.getString(R.string.dialogs_DatabaseOpeningError));
             return null;
         }

         countryNames = "";
         Cursor cursor = database.queryCountries("World database");
         if (cursor != null)
         {
             cursor.moveToFirst();
             while (cursor.isAfterLast() == false)
             {
                 if (countryNames.length() > 0 )
                     countryNames = countryNames.concat(delimiter);
                 CountryRecord rec = new CountryRecord();
                 NavDatabase.readCountry(rec,cursor);
                 countryNames = countryNames + rec.name;
                 cursor.moveToNext();
             }
             cursor.close();
         }
         database.close();

         return countryNames;
     }

    public static void markWasImported(DownloadNavDatabase anActivity) {
        // Sets the flag that finishWithResult later reports in the result intent.
        anActivity.wasImported = true;
    }


    /**
     * Adds wasImported under WAS_IMPORTED_KEY to the result intent and finishes the activity.
     */
    public final void finishWithResult(int result) {
        Intent intent = new Intent();
        setResult(result, intent);
        intent.putExtra(WAS_IMPORTED_KEY, wasImported);
        finish();
    }

     /**
      * First clears every selection. It then selects and marks imported each entry whose name
      * occurs as a substring of the imported list, and clears isImported on the rest. If the
      * database cannot be read, all entries end deselected and isImported keeps its old values.
      */
     public static void markImportedCountries(DownloadNavDatabase activity)
     {
         for(int i=0;i<activity.viewModel.list.size();i++)
             activity.viewModel.list.get(i).isSelected=false;

         String importededCountryList = getImportedCountries(activity,";");
         if (importededCountryList != null)
         {
             for(int i=0;i<activity.viewModel.list.size();i++)
             {
                 CountryEntry entry = activity.viewModel.list.get(i);
                 if (importededCountryList.contains(entry.name))
                 {
                     entry.isSelected = true;
                     entry.isImported = true;
                 }
                 else
                    entry.isImported = false;
             }
         }
     }


    /**
     * Builds the country list as repeated "name;code;" pairs, one pair per code of each selected
     * entry. For example, a selected Alpha with codes [A1, A2] adds "Alpha;A1;Alpha;A2;".
     */
    public void onImportPressed(@SuppressWarnings("unused") View v) {
        String listOfSelectedCountries;

        listOfSelectedCountries="";
        for(int i=0;i<viewModel.list.size();i++)
        {
            CountryEntry entry=viewModel.list.get(i);
            if(entry.isSelected)
            {
                for(int j=0;j<entry.codes.size();j++)
                {
                    listOfSelectedCountries = listOfSelectedCountries + entry.name + ";";
                    listOfSelectedCountries = listOfSelectedCountries + entry.codes.get(j) + ";";
                }
            }
        }

        // Option flags are read from the checkboxes as they are now; the build number and AIRAC
        // cycle come from the version entry selected in the view model.
        AiracImportOptions importOptions = new AiracImportOptions();
        importOptions.countryList=listOfSelectedCountries ;
        importOptions.useDownloaded = ((CheckBox) findViewById(R.id.useAlreadyDownloaded)).isChecked();
        importOptions.importObstacles = ((CheckBox) findViewById(R.id.importObstacles)).isChecked();
        importOptions.importAirspaces = ((CheckBox) findViewById(R.id.importAirspaces)).isChecked();
        importOptions.importFIX = ((CheckBox) findViewById(R.id.importfix)).isChecked();
        importOptions.importNavAid = ((CheckBox) findViewById(R.id.importnavaid)).isChecked();
        importOptions.importAirport = ((CheckBox) findViewById(R.id.importairport)).isChecked();
        importOptions.importAirportHeli = ((CheckBox) findViewById(R.id.importairportHeli)).isChecked();
        importOptions.importIFRTWPT = ((CheckBox) findViewById(R.id.importIFRtwpt)).isChecked();
        importOptions.importVFRTWPT = ((CheckBox) findViewById(R.id.importVFRtwpt)).isChecked();
        importOptions.importIFR_HP = ((CheckBox) findViewById(R.id.importIFR_HP)).isChecked();
        importOptions.builtNum = viewModel.info.getSelectedBuiltNum();
        importOptions.airacCycle = viewModel.info.getSelectedAiracCycle();


        // Unlike the other progress dialogs this one has a cancel listener, and it shows at most
        // four text lines.
        ProgressDlg dlg= ProgressDlg.showWithListener(this,
                getString(R.string.dialogs_Importing),
                getString(R.string.dialogs_PleaseWait),
                new NavDatabaseCancelListener(this),
                hideUi);
        dlg.setTextLinesLimit(4);
        // Locks the orientation through ActivityHelper before the import thread starts.
        ActivityHelper.lockOrientation(this);

        // Start import in another thread
        new NavDatabaseImportThread(this,dlg,importOptions).start();
    }

    /**
     * The airport box enables the IFR transition, VFR transition and heliport boxes. IFR holdings
     * is enabled only when airports, waypoints, navaids and IFR transitions are all checked; for
     * example, with IFR transitions unchecked it stays disabled even when the other three are on.
     */
    public final void updateCheckBoxes() {
        boolean enabled;
        CheckBox checkBox;

        // Depending on which data types are checked, some of the other checkboxes get enabled or disabled
        checkBox = (CheckBox) findViewById(R.id.importairport);
        enabled = checkBox.isChecked();
        checkBox = (CheckBox) findViewById(R.id.importIFRtwpt);
        checkBox.setEnabled(enabled);
        checkBox = (CheckBox) findViewById(R.id.importVFRtwpt);
        checkBox.setEnabled(enabled);
        checkBox = (CheckBox) findViewById(R.id.importairportHeli);
        checkBox.setEnabled(enabled);
        checkBox = (CheckBox) findViewById(R.id.importfix);
        enabled = enabled && checkBox.isChecked();
        checkBox = (CheckBox) findViewById(R.id.importnavaid);
        enabled = enabled && checkBox.isChecked();
        checkBox = (CheckBox) findViewById(R.id.importIFRtwpt);
        enabled = enabled && checkBox.isChecked();
        checkBox = (CheckBox) findViewById(R.id.importIFR_HP);
        checkBox.setEnabled(enabled);
    }

    /**
     * Lists the selected names as "A, B, " with a trailing separator. Above 20 selections it
     * switches to a count text, so 21 selections show the selected label, 21 and the countries
     * label.
     */
    public final void updateSelectedCountries() {
        int selectedCount;
        String selectedCountryNames = "";

        selectedCount = 0;
        for(int i = 0; i < viewModel.list.size(); i++)
        {
            CountryEntry entry=viewModel.list.get(i);
            if(entry.isSelected)
            {
                selectedCount++;
                selectedCountryNames = selectedCountryNames + entry.name + ", ";
            }
        }

        if (selectedCount > 20){
            selectedCountryNames = getString(R.string.databaseImport_Selected) + " " + selectedCount + " " + getString(R.string.databaseImport_Countries);
        }
        ((TextView) findViewById(R.id.selectedCountry)).setText(selectedCountryNames);

        // Set import button state
        ImageButton importButton = findViewById(R.id.importwd);
        // Import is enabled only with at least one country and at least one of waypoints, navaids,
        // airports or airspaces; obstacles alone does not enable it.
        boolean enabled = ((CheckBox) findViewById(R.id.importfix)).isChecked();
        enabled |= ((CheckBox) findViewById(R.id.importnavaid)).isChecked();
        enabled |= ((CheckBox) findViewById(R.id.importairport)).isChecked();
        enabled |= ((CheckBox) findViewById(R.id.importAirspaces)).isChecked();

        if ((selectedCount > 0) && enabled)
            importButton.setEnabled(true);
        else
            importButton.setEnabled(false);
    }

    /**
     * Stores every checkbox option but not the country list; commit writes synchronously on the
     * calling thread.
     */
    public final void saveImportPrefs(AiracImportOptions result) {
        SharedPreferences sharedPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(WD_IMPORT_WPT_CB, result.importFIX);
        editor.putBoolean(WD_IMPORT_NAVAID_CB, result.importNavAid);
        editor.putBoolean(WD_IMPORT_AIRPORT_CB, result.importAirport);
        editor.putBoolean(WD_IMPORT_AIRPORT_HELI_CB, result.importAirportHeli);
        editor.putBoolean(WD_IMPORT_IFR_TWPT_CB, result.importIFRTWPT);
        editor.putBoolean(WD_IMPORT_VFR_TWPT_CB, result.importVFRTWPT);
        editor.putBoolean(WD_IMPORT_IFR_HP_CB, result.importIFR_HP);
        editor.putBoolean(WD_USE_ALREADY_DOWN_CB, result.useDownloaded);
        editor.putBoolean(WD_IMPORT_AIRSPACES, result.importAirspaces);
        editor.putBoolean(WD_IMPORT_OBSTACLES_CB, result.importObstacles);
        editor.commit();
    }

    public final void updateInfoViews()
    {
        ((Button) findViewById(R.id.airacCycle)).setText(viewModel.info.getSelectedAiracCycle());
        TextView effectiveDate = findViewById(R.id.effectiveDate);
        String dateStr;
        // The parsed value is treated as whole days since 1970-01-01 UTC; 0 means no date could be
        // parsed and shows an empty field.
        int date= NavItem.parseIssueDate(viewModel.info.getSelectedAiracCycle());
        if (date == 0)
            dateStr="";
        else
        {
            Calendar calEffective=Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // The cast to long comes before the multiplication to avoid int overflow; for example,
            // 20000 days gives 1,728,000,000,000 ms, far above the int range.
            calEffective.setTimeInMillis((long)date*86400000L);
            dateStr=AppUtils.formatDate(calEffective);
        }
        effectiveDate.setText(dateStr);
        ((TextView)findViewById(R.id.builtNumber)).setText(""+viewModel.info.getSelectedBuiltNum());
    }

    /**
     * Replaces the cycle, date and build fields with "?" and shows a stop dialog whose
     * ResultCloseListener handles the close.
     */
    public final void showErrorDialog(int msgID)
    {
        ((Button) findViewById(R.id.airacCycle)).setText("?");
        ((TextView) findViewById(R.id.effectiveDate)).setText("?");
        ((TextView) findViewById(R.id.builtNumber)).setText("?");

        ConfirmDialog dlg=new ConfirmDialog(this,null,new ResultCloseListener(this), hideUi);
        dlg.setTitle(R.string.databaseImport_DataError);
        dlg.setMessageRes(msgID);
        dlg.setIcon(R.drawable.icon_stop_red);
        dlg.show();
    }

    /**
     * Offers the available AIRAC cycle labels as a one-column list, with the item index as each
     * item's id. A label is marked selected when it starts with the selected cycle. A null label
     * array shows an internal error toast and opens nothing.
     */
    public void onAiracPressed(@SuppressWarnings("unused") View view) {
        ContextMenuBuilder builder = new ContextMenuBuilder(this);
        builder.setColumns(1, 1);
        builder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        builder.setRootTitleRes(R.string.databaseImport_AvailableAIRACs);

        // Set items from loaded data
        String[] cycles = viewModel.info.getAiracCycleLabels();
        if (cycles == null) {
            InfoDialogManager.showToastOnUi(android.widget.Toast.LENGTH_LONG, this, getString(R.string.error_Internal));
            return;
        }
        for (int i = 0; i < cycles.length; i++)
        {
            MenuItem item = builder.addItem(cycles[i], i, -1, -1, "");
            if (cycles[i].startsWith(viewModel.info.getSelectedAiracCycle()))
                item.selected = true;
        }

        // The labels array goes to NavCycleSelectListener, which receives the chosen index.
        ListDialog dialog = new ListDialog(this, builder, -1,
                new NavCycleSelectListener(this, cycles),
                new NavDatabaseDismissListener(this), hideUi);
        dialog.setStyle(1);

        if (this.isFinishing() == false)
            dialog.show();
    }

    public void onCancelPressed(@SuppressWarnings("unused") View v)
    {
        // Cancel finishes with RESULT_CANCELED; wasImported is still put into the result intent.
        finishWithResult(Activity.RESULT_CANCELED);
    }

     @Override
    public final boolean onPrepareOptionsMenu(Menu menu)
    {
        showImportMenu(true);
        // Returning false stops the system options menu, so only the custom dialog opened by
        // showImportMenu appears.
        return false;
    }
     /**
      * Builds a two-column icon menu from the import_world_nav_database resource and shows it in a
      * ListDialog. It does nothing when the resource fails to load or has no items, or when
      * another ListDialog is already open. Long-tap feedback plays only when allowSuppressedTips
      * is true.
      */
     public final void showImportMenu(boolean allowSuppressedTips) {
        int tutId;
        if(allowSuppressedTips)
            AppUtils.playLongTapFeedback(this, 100);

        ContextMenuBuilder builder = new ContextMenuBuilder(this);
        builder.setType(ContextMenuBuilder.ICON_TOP);
        builder.setColumns(2, 2);
        builder.enableIntelligentLandscape();

        // -1 is passed as the dialog's tutorial id.
        tutId = -1;

        if (builder.loadMenu(R.menu.import_world_nav_database) == false)
            return;
        if ((builder.getItemCount() <= 0) || ListDialog.isOpen())
            return;

        ListDialog dialog = new ListDialog(this, builder, tutId, new NavDatabaseMenuListener(this),
                new NavDatabaseEmptyListener(this), hideUi);
        dialog.setStyle(1);

        if (this.isFinishing() == false)
            dialog.show();
    }



}
