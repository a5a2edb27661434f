/*
 * Lists the aircraft stored in the logbook database and lets the user pick the one in use, add,
 * edit, duplicate, delete, import, export and e-mail aircraft. Database and file work runs on
 * worker threads started by the methods ending in Thread. Each of these locks the screen
 * orientation, shows a progress dialog and finally posts numbered messages to handlerProgress,
 * where code 2 or 7 refreshes the rows, closes the dialog and restores orientation. mAircraftList
 * is the one list the adapter reads, so reloads change its contents in place. Editing, import and
 * export go through other activities started for a result and continue in onActivityResult.
 * Aircraft are written to and read from XML "aircraft" elements by the public static
 * ExportAircrafts and GetAircraft.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.FIFActivity;
import gps.ils.vor.glasscockpit.InfoEngine;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.AircraftItem;
import gps.ils.vor.glasscockpit.data.FlightPlanAircraft;
import gps.ils.vor.glasscockpit.data.Logbook;
import gps.ils.vor.glasscockpit.data.Radar;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.externaldata.StratuxReceiver;
import gps.ils.vor.glasscockpit.tools.CabinBaroAltCorrection;
import gps.ils.vor.glasscockpit.tools.MyPrefs;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class AircraftList extends ListActivity
{
    /**
     * Intent extra key; when present, onCreate passes true to FillListBoxThread, which then asks
     * the handler to open AircraftEdit for a new aircraft if the loaded list turns out empty.
     */
    public static final String OPEN_NEW_KEY = "OpenNew";
    /**
     * Intent extra key holding a registration; FillListBox compares it, ignoring case, with every
     * loaded row and highlights the match through mHighlightID.
     */
    public static final String SELECTED_REG_KEY = "selectedRegistration";
    /**
     * Created on the first notifyDataChanged call and null until then, including just after a
     * restore from a configuration change.
     */
    AircraftAdapter mAdapter = null;
    /**
     * The adapter is built over this very list object, so reloads change its contents in place
     * with clear and addAll instead of assigning a new list; onCreate replaces it only on restore,
     * before any adapter exists.
     */
    ArrayList<AircraftItem> mAircraftList = new ArrayList<AircraftItem>();
    private AircraftItem mActiveAircraft = new AircraftItem(); // must be not null
    /**
     * Row position being edited in AircraftEdit; AddOrUpdateAircraftInList removes the entry at
     * this position when the result is an edit, so it must still point at that row when the result
     * comes back.
     */
    private int mEditedPos = -1;
    /**
     * Database ID of the row the adapter draws highlighted: the row added or updated last, or the
     * row matching the registration passed in the intent.
     */
    private long mHighlightID = -1;
    /**
     * A value of -2 exports only rows whose mSelected is 1, and a value of 0 or more exports that
     * single row; Export(String, String, int) reads it after the file dialog returns.
     */
    private int mExportSelected = -1; // -1 all
    /**
     * ID remembered by Copy or Duplicate; PasteItemThread reads that aircraft back from the
     * database, so the copy reflects what is stored, not the row on screen.
     */
    private long mCopyID = -1;
    /**
     * Set when the intent carries "SelectItemPossible"; a plain tap on a row then returns that
     * aircraft's ID to the caller and closes the list.
     */
    private boolean mSelectItemPossible = false;
    /**
     * Touch listener on the list that reports whether a tap was a left-to-right or right-to-left
     * swipe and keeps the number of selected rows; kept across configuration changes together with
     * the list.
     */
    private SwipeDetector mSwipeDetector = new SwipeDetector();
    /**
     * Passed to every dialog this activity creates; nothing in this class assigns it, so it stays
     * false.
     */
    private boolean mHideUI = false;

    /**
     * Context menu item IDs given to CustomMenu.addMenuItem in onCreateCustomContextMenu and
     * dispatched in onContextMenuItemPressed; each is derived from the one before it.
     */
    private static final int MENUITEM_DELETE = 10000;
    private static final int MENUITEM_EDIT = MENUITEM_DELETE + 1;
    private static final int MENUITEM_SET_IN_USE = MENUITEM_EDIT + 1;
    private static final int MENUITEM_COPY = MENUITEM_SET_IN_USE + 1;
    private static final int MENUITEM_PASTE = MENUITEM_COPY + 1;
    private static final int MENUITEM_DELETE_SEL = MENUITEM_PASTE + 1;
    private static final int MENUITEM_EXPORT = MENUITEM_DELETE_SEL + 1;
    private static final int MENUITEM_EXPORT_SEL = MENUITEM_EXPORT + 1;
    private static final int MENUITEM_SHARE_ROOT = MENUITEM_EXPORT_SEL + 2;
    private static final int MENUITEM_SELECT_ALL = MENUITEM_SHARE_ROOT + 1;
    private static final int MENUITEM_DUPLICATE = MENUITEM_SELECT_ALL + 1;
    private static final int MENUITEM_SEND = MENUITEM_DUPLICATE + 1;
    private static final int MENUITEM_SEND_SEL = MENUITEM_SEND + 1;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int EDIT_ACTIVITY = 10101;
    private static final int EXPORT_ACTIVITY = EDIT_ACTIVITY + 1;
    private static final int IMPORT_ACTIVITY = EXPORT_ACTIVITY + 1;

    /**
     * Shown by each worker-thread method and dismissed in the handler on message 2 or 7; starting
     * a new worker overwrites the reference.
     */
    ProgressDialog mProgressDialog;

    /**
     * Object handed back through onRetainNonConfigurationInstance, so a rotation keeps the loaded
     * rows and the selection count without reading the database again.
     */
    class SavedState
    {
        ArrayList<AircraftItem> mAircraftList = null;
        SwipeDetector mSwipeDetector = null;
    }

    /**
     * Opens AircraftEdit for the given database ID, with -1 used here for a new aircraft; the
     * result returns to onActivityResult under EDIT_ACTIVITY.
     */
    private void AddItemDlg(long id)
    {
        Intent myIntent = new Intent(this, AircraftEdit.class);
        myIntent.putExtra("AircraftID", id);
        startActivityForResult(myIntent, EDIT_ACTIVITY);
    }

    /**
     * Reads the saved aircraft back by ID, drops the old entry at mEditedPos when editing, appends
     * the new one, highlights it and re-sorts by registration, then returns its position, or -1 if
     * the database will not open or no row compares equal. Example: editing row 2 of ["A1", "B1",
     * "C1"] into "AB" leaves ["A1", "B1", "AB"], which sorts to ["A1", "AB", "B1"], so 1 is
     * returned.
     */
    private int AddOrUpdateAircraftInList(long id, boolean edit)
    {
        Logbook logbook = new Logbook();
        if (!logbook.Open(false))
        {
            return -1;
        }

        AircraftItem aircraft = logbook.GetAircraft(id);
        // The database is closed right after the read; the list work below does not use it.
        logbook.Close();
        // delete old
        if (edit)
        {
            mAircraftList.remove(mEditedPos);
        }
        mAircraftList.add(aircraft); // add new
        mHighlightID = aircraft.mID;
        SortArray();
        // find position of update item
        int pos = FindAircraftInList(aircraft);

        return pos;
    }

    /**
     * Runs AddOrUpdateAircraftInList off the UI thread and hands the handler the resulting
     * position.
     */
    private void  AddOrUpdateAircraftInListThread(final long id, final boolean edit)
    {
        // fix current orientation
        FIFActivity.FixCurrentOrientation(this);

        // Indeterminate progress dialog that stays up until the handler dismisses it on message 2
        // or 7.
        mProgressDialog = ProgressDialog.show(AircraftList.this, getString(R.string.dialogs_Adding), getString(R.string.dialogs_PleaseWait), true);
        new Thread()
        {
            public void run()
            {
                int pos = AddOrUpdateAircraftInList(id, edit);
                // A position above 0 goes with message 7 so the handler scrolls to it; 0 or -1
                // goes with message 2, which refreshes without scrolling. Example: an aircraft
                // that sorts to the top returns 0 and takes the message 2 path.
                if (pos > 0) {
                    MyPrefs.SendMessage(7, pos, handlerProgress, "");
                }
                else {
                    MyPrefs.SendMessage(2, 0, handlerProgress, "");
                }
            }
        }.start();
    }

    ///////////////////////////////////////////////////////////////////////////////////
    private int CompareAircraft(AircraftItem aircraft1, AircraftItem aircraft2)
    {
        // Case-insensitive registration order shared by sorting and FindAircraftInList; "ab1" and
        // "AB1" compare as 0.
        return aircraft1.mRegistration.compareToIgnoreCase(aircraft2.mRegistration);
    }

    /**
     * Deletes the aircraft at list position pos from the database by its ID and returns what
     * DeleteAircraft reports, or -1 when the database will not open; removing the row from the
     * list is left to the caller.
     */
    private int DeleteItem(int pos)
    {
        Logbook logbook = new Logbook();
        if (!logbook.Open(false))
        {
            return -1;
        }
        AircraftItem aircraft = mAircraftList.get(pos);
        int num = logbook.DeleteAircraft(aircraft.mID);
        logbook.Close();

        return num;
    }

    /**
     * Confirmed single-row delete on a worker thread; afterwards message 29 re-reads the aircraft
     * in use, so the header shows what GetActiveAircraft returns after the delete.
     */
    private void DeleteItemThread(final int pos)
    {
        // fix current orientation
        FIFActivity.FixCurrentOrientation(this);

        mProgressDialog = ProgressDialog.show(AircraftList.this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true);
        new Thread()
        {
            public void run()
            {
                // The list entry is removed only after the database reports a deletion, on the UI
                // thread together with the adapter refresh, so a failed delete leaves the row visible.
                int num = DeleteItem(pos);
                if (num > 0) {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // delete old item from array of aircrafts
                            mAircraftList.remove(pos);
                            notifyDataChanged();
                        }
                    });
                }
                else {
                    MyPrefs.SendMessage(47, R.string.dialogs_ErrorDeleting, handlerProgress, "");
                }
                // Both messages are queued after the removal posted above on the same main thread,
                // so the refresh runs on the shortened list.
                MyPrefs.SendMessage(2, 0, handlerProgress, "");
                MyPrefs.SendMessage(29, 0, handlerProgress, "");
            }
        }.start();
    }

    /**
     * Deletes every row with mSelected 1, lowering the selection count per delete; stops at the
     * first failed delete, posts an error and returns the count reached, or -1 when the database
     * will not open.
     */
    private int DeleteSelectedItem()
    {
        Logbook logbook = new Logbook();
        if (!logbook.Open(false))
        {
            return -1;
        }

        int num = 0;
        // Walking from the end queues the UI-thread removals in descending position order, so each
        // queued index is still valid when it runs. Example: with rows 1 and 3 of five selected,
        // row 3 is removed first, then row 1.
        for (int pos = mAircraftList.size() - 1; pos >= 0; pos--)
        {
            AircraftItem item = mAircraftList.get(pos);

            if (item.mSelected != 1)
            {
                continue;
            }

            // delete from DB
            int deleted = logbook.DeleteAircraft(item.mID);
            if (deleted > 0)
            {
                num++;
                mSwipeDetector.DecreaseSelectedNum();
                // delete old item from array of aircrafts, on the UI thread together with the
                // adapter refresh
                final int removedPos = pos;
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        mAircraftList.remove(removedPos);
                        notifyDataChanged();
                    }
                });
            }
            else
            {
                // handle error which occurred
                MyPrefs.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");
                logbook.Close();
                return num;
            }
        }

        logbook.Close();

        return num;
    }

    /**
     * Runs DeleteSelectedItem in the background; a result of 0 or less also shows a delete error,
     * then message 2 refreshes and closes the dialog.
     */
    private void DeleteSelectedItemThread()
    {
        // fix current orientation
        FIFActivity.FixCurrentOrientation(this);

        mProgressDialog = ProgressDialog.show(AircraftList.this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true);
        new Thread()
        {
            public void run()
            {
                int num = DeleteSelectedItem();
                if (num <= 0) {
                    MyPrefs.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");
                }
                MyPrefs.SendMessage(2, 0, handlerProgress, "");
            }
        }.start();
    }

    /**
     * Asks for confirmation before deleting the selected rows: a count of 0 or 1 uses the
     * single-item wording, a larger count builds the DoYouReallyWantToDelete text, the number, the
     * SelectedItems text and "?". OK starts DeleteSelectedItemThread; cancel does nothing.
     */
    private void DeleteSelectedItems()
    {
        String dlgMessage = getResources().getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
        if (mSwipeDetector.GetSelectedNum() > 1)
        {
            dlgMessage = getResources().getString(R.string.dialogs_DoYouReallyWantToDelete) + " " +
                    mSwipeDetector.GetSelectedNum() + " " + getResources().getString(R.string.dialogs_SelectedItems) + "?";
        }

        MessageDlg dlg = new MessageDlg(this,
                new MessageDlg.CancelListener()
                {
                    public void cancelPressed()
                    {
                    }
                },
                new MessageDlg.OKListener()
                {
                    public void okPressed(String text)
                    {
                        DeleteSelectedItemThread();
                    }
                }, mHideUI);
        dlg.setTitle(R.string.dialogs_Delete);
        dlg.setMessage(dlgMessage);
        dlg.setTitleIcon(R.drawable.stop);
        // No dialog is shown once the activity is finishing, since its window is going away.
        if (!isFinishing())
            dlg.show();
    }

    /**
     * The row position is stored before opening the editor because AddOrUpdateAircraftInList
     * removes the old entry by that position when the edit comes back.
     */
    private void EditItem(AircraftItem aircraft, int pos)
    {
        mEditedPos = pos;
        AddItemDlg(aircraft.mID);
    }

    ////////////////////////////////////////////////////////////////////////
    private static int Export(ArrayList<AircraftItem> itemList, FileOutputStream stream)
    {
        // Writes a UTF-8 XML document whose Document root wraps the Aircrafts element from
        // ExportAircrafts and returns the number of aircraft written; any serializer or I/O error
        // is printed and gives 0. The stream is left open for the caller to close.
        XmlSerializer serializer = Xml.newSerializer();
        try
        {
            serializer.setOutput(stream, "UTF-8");
            serializer.startDocument("UTF-8", true);
            // indented output
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag("", "Document");

            int num = ExportAircrafts(serializer, itemList);

            serializer.endTag("", "Document");
            serializer.endDocument();
            return num;
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Builds the file path through FileOpenActivity.GetPath, opens it for overwriting (append is
     * false), collects the rows chosen by mExportSelected and writes them. Returns false after
     * posting a toast when the file cannot be opened or the write or close fails; the count from
     * the static Export is not checked.
     */
    private boolean Export(String dir, String fileName, int fileType)
    {
        boolean append = false;

        File file = new File(FileOpenActivity.GetPath(dir, fileName, fileType));

        FileOutputStream stream;
        try
        {
            stream = new FileOutputStream(file, append);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
            return false;
        }

        try
        {
            ArrayList<AircraftItem> itemList = new ArrayList<AircraftItem>();
            // The position range comes from the LogbookList helpers given mExportSelected and the
            // list size; for -2 the loop below also skips rows whose mSelected is not 1.
            int start = LogbookList.GetExportStartItem(mExportSelected, mAircraftList.size());
            int end = LogbookList.GetExportEndItem(mExportSelected, mAircraftList.size());
            for (int pos = start; pos <= end; pos++)
            {
                AircraftItem aircraft = mAircraftList.get(pos);
                if ((mExportSelected == -2) && (aircraft.mSelected != 1))
                {
                    continue;
                }
                itemList.add(aircraft);
            }

            Export(itemList, stream);
            stream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // error occurred
            MyPrefs.SendMessage(47, R.string.dialogs_FileWriteError, handlerProgress, "");
            return false;
        }

        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////
    public static int ExportAircrafts(XmlSerializer serializer, ArrayList<AircraftItem> itemList) throws IllegalArgumentException,
            IllegalStateException, IOException
    {
        // Writes one "aircraft" element per item inside an "Aircrafts" element and returns the
        // item count; text fields pass through RemoveInvalidXMLCharacters and numbers are written
        // as their string form. It takes a serializer already inside an open element and neither
        // starts nor ends the document itself.
        serializer.startTag("", "Aircrafts");
        int num = itemList.size();

        for (int pos = 0; pos < num; pos++)
        {
            AircraftItem aircraft = itemList.get(pos);
            serializer.startTag("", "aircraft");
            serializer.attribute("", "registration", MyPrefs.RemoveInvalidXMLCharacters(aircraft.mRegistration));
            // The attribute names here, including "mame", "mnoengines" and "mnoenginevs", are the
            // ones GetAircraft looks up when reading a file back, so renaming one on only one side
            // breaks the round trip.
            serializer.attribute("", "mame", MyPrefs.RemoveInvalidXMLCharacters(aircraft.mName));
            serializer.attribute("", "designator", MyPrefs.RemoveInvalidXMLCharacters(aircraft.mDesignator));
            serializer.attribute("", "notes", MyPrefs.RemoveInvalidXMLCharacters(aircraft.mNotes));
            serializer.attribute("", "checkList", MyPrefs.RemoveInvalidXMLCharacters(aircraft.mCheckList));
            serializer.attribute("", "baroCorrCruise", MyPrefs.RemoveInvalidXMLCharacters(aircraft.mBaroCalibration));
            serializer.attribute("", "planetype", "" + aircraft.mPlaneType);
            serializer.attribute("", "enginetype", "" + aircraft.mEngineType);
            serializer.attribute("", "enginenum", "" + aircraft.mEngineNum);
            serializer.attribute("", "cruises", "" + aircraft.mCruiseS);
            serializer.attribute("", "cruisevs", "" + aircraft.mCruiseVS);
            serializer.attribute("", "cruisec", "" + aircraft.mCruiseC);
            serializer.attribute("", "climbs", "" + aircraft.mClimbS);
            serializer.attribute("", "climbvs", "" + aircraft.mClimbVS);
            serializer.attribute("", "climbc", "" + aircraft.mClimbC);
            serializer.attribute("", "descends", "" + aircraft.mDescendS);
            serializer.attribute("", "descendvs", "" + aircraft.mDescendVS);
            serializer.attribute("", "descendc", "" + aircraft.mDescendC);
            serializer.attribute("", "mnoengines", "" + aircraft.mNoEngineS);
            serializer.attribute("", "mnoenginevs", "" + aircraft.mNoEngineVS);
            serializer.attribute("", "noenginec", "" + aircraft.mNoEngineC);
            serializer.attribute("", "fuelTankCapacity", "" + aircraft.mFuelTankCapacity);
            serializer.attribute("", "fuelTankUnusable", "" + aircraft.mFuelUnusable);
            serializer.attribute("", "fuelTankTaxi", "" + aircraft.mFuelTaxi);

            // The flight plan block is written inside the aircraft element only when the aircraft
            // has one.
            if (aircraft.mFPL_AFCT != null)
            {
                aircraft.mFPL_AFCT.serializeXML(serializer);
            }
            serializer.endTag("", "aircraft");
        }

        serializer.endTag("", "Aircrafts");

        return num;
    }

    /**
     * Background export after the file dialog; Export's success flag is not used, and its errors
     * arrive as toasts it posts itself.
     */
    private void ExportThread(final String dir, final String fileName, final int fileType)
    {
        // fix current orientation
        FIFActivity.FixCurrentOrientation(this);

        mProgressDialog = ProgressDialog.show(AircraftList.this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);
        new Thread()
        {
            public void run()
            {
                Export(dir, fileName, fileType);
                MyPrefs.SendMessage(2, 0, handlerProgress, "");
            }
        }.start();
    }

    /**
     * Re-reads the aircraft marked in use and keeps mActiveAircraft non-null by falling back to an
     * empty AircraftItem. The aircraft, or null, becomes the default for Radar and
     * StratuxReceiver, its registration and name fill the header, and the cabin baro correction is
     * reloaded for it.
     */
    private void FillActiveAircraft()
    {
        // could be null
        AircraftItem aircraft = AircraftItem.GetActiveAircraft(this);

        mActiveAircraft = aircraft;
        if (mActiveAircraft == null)
        {
            mActiveAircraft = new AircraftItem();
            // fill default aircraft for Radar
            Radar.FillDefaultAircraft(null);
            StratuxReceiver.fillDefaultAircraft(null);
        }
        else
        {
            // fill default aircraft for Radar
            Radar.FillDefaultAircraft(aircraft);
            StratuxReceiver.fillDefaultAircraft(mActiveAircraft);
        }

        TextView infoText = (TextView) findViewById(R.id.activeRegistration);
        infoText.setText(mActiveAircraft.mRegistration);

        infoText = (TextView) findViewById(R.id.activeName);
        infoText.setText(mActiveAircraft.mName);

        CabinBaroAltCorrection.loadActiveAircraft(this);

        // refresh the list
        MyPrefs.SendMessage(28, 0, handlerProgress, "");
    }

    /**
     * Runs on a worker thread: reads every aircraft row through the logbook cursor into a fresh
     * list and sets mHighlightID for the row whose registration equals selectedRegistration
     * ignoring case; an empty selectedRegistration skips the match.
     */
    private void FillListBox(String selectedRegistration)
    {
        // The rows are read into a local list and swapped into mAircraftList, which the adapter
        // reads, on the UI thread; a failed open swaps in an empty list.
        final ArrayList<AircraftItem> list = new ArrayList<AircraftItem>();
        Runnable swap = new Runnable()
        {
            public void run()
            {
                mAircraftList.clear();
                mAircraftList.addAll(list);
                // The old count referred to the replaced rows, so it is cleared along with them.
                mSwipeDetector.ResetSelectedNum();
                notifyDataChanged();
            }
        };

        Logbook logbook = new Logbook();
        if (!logbook.Open(false))
        {
            runOnUiThread(swap);
            return;
        }

        Cursor albumsCursor = logbook.GetAircraftCursor();
        // A null cursor still leads to the swap below, which clears the rows shown.
        if (albumsCursor != null)
        {
            albumsCursor.moveToFirst();
            while (!albumsCursor.isAfterLast())
            {
                AircraftItem aircraft = new AircraftItem();
                logbook.FillAircraftItem(aircraft, albumsCursor);
                list.add(aircraft);

                if (!selectedRegistration.isEmpty())
                {
                    if (aircraft.mRegistration.equalsIgnoreCase(selectedRegistration))
                        mHighlightID = aircraft.mID;
                }
                albumsCursor.moveToNext();
            }
            albumsCursor.close();
        }

        logbook.Close();
        runOnUiThread(swap);
    }

    /**
     * openNew comes from the OPEN_NEW_KEY extra, selectedRegistration from SELECTED_REG_KEY or
     * empty.
     */
    private void FillListBoxThread(final boolean openNew, final String selectedRegistration)
    {
        // fix current orientation
        FIFActivity.FixCurrentOrientation(this);

        mProgressDialog = ProgressDialog.show(AircraftList.this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
        new Thread()
        {
            public void run()
            {
                FillListBox(selectedRegistration);

                MyPrefs.SendMessage(2, 0, handlerProgress, "");
                // Message 2 is posted before 63, so the list is shown and the dialog is closed
                // before AircraftEdit opens; message 63 checks the swapped-in list.
                if (openNew)
                {
                    // open AircraftEdit dialog
                    MyPrefs.SendMessage(63, 0, handlerProgress, "");
                }
            }
        }.start();
    }

    /**
     * Returns the first position whose registration equals the aircraft's ignoring case, or -1;
     * with registrations that differ only in case, the earliest row wins.
     */
    private int FindAircraftInList(AircraftItem aircraft)
    {
        for (int pos = 0; pos < mAircraftList.size(); pos++)
        {
            if (CompareAircraft(aircraft, mAircraftList.get(pos)) == 0)
            {
                return pos;
            }
        }

        return -1;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    public static AircraftItem GetAircraft(XmlPullParser parser) throws IOException, XmlPullParserException, Exception
    {
        // Builds an aircraft from the attributes of the current "aircraft" start tag, matching
        // names ignoring case and trimming values; unknown attributes are skipped and missing ones
        // keep the AircraftItem defaults. A number that does not parse throws
        // NumberFormatException out of this method. FlightPlanAircraft.parseXML then reads from
        // the same parser, and an aircraft failing Validate yields null.
        int num = parser.getAttributeCount();
        AircraftItem aircraft = new AircraftItem();
        for (int pos = 0; pos < num; pos++)
        {
            if (parser.getAttributeName(pos).equalsIgnoreCase("registration"))
            {
                aircraft.mRegistration = parser.getAttributeValue(pos).trim();
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("mame"))
            {
                aircraft.mName = parser.getAttributeValue(pos).trim();
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("designator"))
            {
                aircraft.mDesignator = parser.getAttributeValue(pos).trim();
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("notes"))
            {
                aircraft.mNotes = parser.getAttributeValue(pos).trim();
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("checkList"))
            {
                aircraft.mCheckList = parser.getAttributeValue(pos).trim();
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("baroCorrCruise"))
            {
                aircraft.mBaroCalibration = parser.getAttributeValue(pos).trim();
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("planetype"))
            {
                // Values are trimmed before parsing, so " 2 " reads as 2, while "x" throws and
                // ends the import in the caller.
                aircraft.mPlaneType = Integer.valueOf(parser.getAttributeValue(pos).trim());
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("enginetype"))
            {
                aircraft.mEngineType = Integer.valueOf(parser.getAttributeValue(pos).trim());
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("enginenum"))
            {
                aircraft.mEngineNum = Integer.valueOf(parser.getAttributeValue(pos).trim());
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("cruises"))
            {
                aircraft.mCruiseS = Float.valueOf(parser.getAttributeValue(pos).trim());
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("cruisec"))
            {
                aircraft.mCruiseC = Float.valueOf(parser.getAttributeValue(pos).trim());
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("climbs"))
            {
                aircraft.mClimbS = Float.valueOf(parser.getAttributeValue(pos).trim());
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("climbvs"))
            {
                aircraft.mClimbVS = Float.valueOf(parser.getAttributeValue(pos).trim());
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("climbc"))
            {
                aircraft.mClimbC = Float.valueOf(parser.getAttributeValue(pos).trim());
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("descends"))
            {
                aircraft.mDescendS = Float.valueOf(parser.getAttributeValue(pos).trim());
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("descendvs"))
            {
                aircraft.mDescendVS = Float.valueOf(parser.getAttributeValue(pos).trim());
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("descendc"))
            {
                aircraft.mDescendC = Float.valueOf(parser.getAttributeValue(pos).trim());
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("mnoengines"))
            {
                aircraft.mNoEngineS = Float.valueOf(parser.getAttributeValue(pos).trim());
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("mnoenginevs"))
            {
                aircraft.mNoEngineVS = Float.valueOf(parser.getAttributeValue(pos).trim());
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("fuelTankCapacity"))
            {
                aircraft.mFuelTankCapacity = Float.valueOf(parser.getAttributeValue(pos).trim());
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("fuelTankUnusable"))
            {
                aircraft.mFuelUnusable = Float.valueOf(parser.getAttributeValue(pos).trim());
            }
            if (parser.getAttributeName(pos).equalsIgnoreCase("fuelTankTaxi"))
            {
                aircraft.mFuelTaxi = Float.valueOf(parser.getAttributeValue(pos).trim());
            }
        }

        // A new FlightPlanAircraft is attached to each parsed aircraft and filled by parseXML from
        // the current parser position.
        aircraft.mFPL_AFCT = new FlightPlanAircraft();
        aircraft.mFPL_AFCT.parseXML(parser);

        if (aircraft.Validate())
            return aircraft;
        else
            return null;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    private int Import(Logbook logbook, String dir, String fileName, boolean overwrite) throws IOException, XmlPullParserException
    {
        // Streams the file through a pull parser and passes each "aircraft" start tag to
        // ImportAircraft, counting only those stored. Any exception stops the loop, closes the
        // stream and returns the count reached; a missing file returns 0. Example: in a file of
        // three aircraft whose second has planetype "x", the first is stored and the second
        // throws, so 1 is returned.
        File file = new File(dir + "/" + fileName);
        InputStream stream = null;

        int num = 0;
        try
        {
            stream = new FileInputStream(file);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // A null encoding lets the parser detect the encoding from the document.
            parser.setInput(stream, null);

            while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
            {
                if (parser.getEventType() == XmlPullParser.START_TAG)
                {
                    // The tag name is compared case-sensitively here, so only tags named exactly
                    // "aircraft" start an import.
                    if (parser.getName().equals("aircraft"))
                    {
                        if (ImportAircraft(parser, logbook, overwrite))
                            num++;
                    }
                }
                parser.next();
            }
            stream.close();

        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e1)
                {
                }
            }
        }
        catch (XmlPullParserException e)
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e1)
                {
                }
            }
        }
        catch (Exception e)
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e1)
                {
                }
            }
        }

        return num;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    public static boolean ImportAircraft(XmlPullParser parser, Logbook logbook, boolean overwrite) throws Exception
    {
        // Parses one aircraft and stores it: with overwrite set and an existing registration,
        // whose ID ExistAircraft writes into the one-element array, the stored row is updated;
        // otherwise a new row is saved. Returns true only when the database call returns 0; an
        // invalid aircraft returns false.
        AircraftItem newAircraft = GetAircraft(parser);
        if (newAircraft == null)
        {
            return false;
        }

        int error;
        long[] aircraftID = new long[1];
        if (overwrite && logbook.ExistAircraft(newAircraft.mRegistration, -1, aircraftID))
        {
            error = logbook.UpdateAircraftWithCheck(newAircraft, aircraftID[0]);
        }
        else
        {
            error = logbook.SaveAircraft(newAircraft);
        }

        if (error == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Imports on a worker thread, then reloads the rows without highlight through FillListBox,
     * toasts the number imported (message 3) and closes the dialog (message 2). A database that
     * will not open still reloads and reports 0 items.
     */
    private void ImportThread(final String dir, final String fileName, final boolean overwrite)
    {
        // fix current orientation
        FIFActivity.FixCurrentOrientation(this);

        mProgressDialog = ProgressDialog.show(AircraftList.this, getString(R.string.dialogs_Importing), getString(R.string.dialogs_PleaseWait), true);
        new Thread()
        {
            public void run()
            {
                int num = 0;

                Logbook logbook = new Logbook();
                if (logbook.Open(false))
                {
                    try
                    {
                        num = Import(logbook, dir, fileName, overwrite);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (XmlPullParserException e)
                    {
                        e.printStackTrace();
                    }
                    logbook.Close();
                }

                FillListBox("");

                String msg = getString(R.string.dialogs_Imported) + " " + num + " " + getString(R.string.dialogs_Items);
                MyPrefs.SendMessage(3, 0, handlerProgress, msg);
                MyPrefs.SendMessage(2, 0, handlerProgress, "");
            }
        }.start();
    }

    /**
     * Compares registrations ignoring case with mActiveAircraft, which FillActiveAircraft keeps
     * non-null; the adapter uses the result to color the row in use.
     */
    private boolean IsActive(AircraftItem aircraft)
    {
        if (aircraft.mRegistration.equalsIgnoreCase(mActiveAircraft.mRegistration))
            return true;
        else
            return false;
    }

    /**
     * Reads the remembered aircraft by mCopyID, renames it, saves it as a new row and adds it to
     * the list, then scrolls to it with message 7 when its position is above 0. Save errors go to
     * ShowDBError and end with message 2.
     */
    private void PasteItemThread()
    {
        // fix current orientation
        FIFActivity.FixCurrentOrientation(this);

        mProgressDialog = ProgressDialog.show(AircraftList.this, getString(R.string.dialogs_Pasting), getString(R.string.dialogs_PleaseWait), true);
        new Thread()
        {
            public void run()
            {
                Logbook logbook = new Logbook();
                if (!logbook.Open(false))
                {
                    // Closes the progress dialog and frees the orientation before giving up.
                    MyPrefs.SendMessage(2, 0, handlerProgress, "");
                    return;
                }
                AircraftItem aircraft = logbook.GetAircraft(mCopyID);
                // An unknown copy id posts the finishing message without adding a row.
                if (aircraft != null)
                {
                    // Example: "AB1" is saved as the Copy text, a space and "AB1", so the copy's
                    // registration differs from the original's.
                    aircraft.mRegistration = getString(R.string.dialogs_Copy) + " " + aircraft.mRegistration;
                    int error = logbook.SaveAircraft(aircraft);
                    if (error != 0)
                    {
                        Logbook.ShowDBError(handlerProgress, error);
                        MyPrefs.SendMessage(2, 0, handlerProgress, "");
                    }
                    else
                    {
                        int pos = AddOrUpdateAircraftInList(aircraft.mID, false);
                        if (pos > 0)
                            MyPrefs.SendMessage(7, pos, handlerProgress, "");
                        else
                            MyPrefs.SendMessage(2, 0, handlerProgress, "");
                    }
                }
                else
                {
                    MyPrefs.SendMessage(2, 0, handlerProgress, "");
                }

                logbook.Close();
            }
        }.start();
    }

    /**
     * Returns the aircraft's database ID to the caller as "AircraftID" with RESULT_OK and closes
     * the list.
     */
    private void SelectAircraftAndFinish(AircraftItem aircraft)
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("AircraftID", aircraft.mID);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Sorts mAircraftList in place by registration ignoring case; any exception from the sort is
     * printed and the list keeps whatever order it has.
     */
    private void SortArray()
    {
        CompareAircraft compare = new CompareAircraft();
        try
        {
            Collections.sort(mAircraftList, compare);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // pos >= 0 exports one item, -2 the selected items
    private void StartExportActivity(int pos)
    {
        mExportSelected = pos;

        // A value of -1, from the options menu, exports every row. The file dialog gets type 17
        // and a name hint: the trimmed registration for a single row that has one, nothing for a
        // single row with an empty registration, and the list header text otherwise.
        Intent myIntent = new Intent(this, FileOpenActivity.class);
        myIntent.putExtra("Type", 17);

        if ((pos >= 0) && (pos < mAircraftList.size()))
        {
            AircraftItem aircraft = mAircraftList.get(pos);
            if (!aircraft.mRegistration.isEmpty())
                myIntent.putExtra("NameHint", aircraft.mRegistration.trim());
        }
        else
        {
            myIntent.putExtra("NameHint", getString(R.string.aircraftList_Header));
        }
        startActivityForResult(myIntent, EXPORT_ACTIVITY);
    }

    private void StartImportActivity()
    {
        // Type 18 opens the file dialog for import; the chosen file comes back to onActivityResult
        // under IMPORT_ACTIVITY.
        Intent myIntent = new Intent(this, FileOpenActivity.class);
        myIntent.putExtra("Type", 18);
        startActivityForResult(myIntent, IMPORT_ACTIVITY);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void displayBottomMenu()
    {
        // The selection bar is visible exactly while the swipe detector's count is not zero.
        if (mSwipeDetector.GetSelectedNum() == 0)
        {
            LinearLayout rowLayout = (LinearLayout) findViewById(R.id.layoutSelection);
            rowLayout.setVisibility(View.GONE);
        }
        else
        {
            LinearLayout rowLayout = (LinearLayout) findViewById(R.id.layoutSelection);
            rowLayout.setVisibility(View.VISIBLE);
        }
    }

    private void notifyDataChanged()
    {
        // The first call creates the adapter over mAircraftList and attaches it; later calls only
        // tell it the list changed. A list restored after rotation gets its adapter this way,
        // through message 28 from FillActiveAircraft.
        if (mAdapter == null)
        {
            mAdapter = new AircraftAdapter();
            setListAdapter(mAdapter);
        }
        else
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void onContextMenuItemPressed(int id, final int pos)
    {
        // Receives the menu item ID and the row the menu was opened for; the row is fetched before
        // the switch, so pos must be a valid position even for choices acting on the selection.
        AircraftItem item = mAircraftList.get(pos);
        selection:
        switch (id)
        {
            case MENUITEM_EDIT:
                EditItem(item, pos);
                break selection;

            case MENUITEM_DELETE:
            {
                MessageDlg dlg = new MessageDlg(AircraftList.this,
                        new MessageDlg.CancelListener()
                        {
                            public void cancelPressed()
                            {
                            }
                        },
                        new MessageDlg.OKListener()
                        {
                            public void okPressed(String text)
                            {
                                DeleteItemThread(pos);
                            }
                        }, mHideUI);
                dlg.setTitle(R.string.dialogs_Delete);
                String itemInfo = getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + item.mRegistration + "?";
                dlg.setMessage(itemInfo);
                dlg.setTitleIcon(R.drawable.stop);
                if (!isFinishing())
                    dlg.show();
            }
            break selection;

            case MENUITEM_SET_IN_USE:
                setActiveAircraft(item);
                break selection;

            case MENUITEM_COPY:
                // Copy only records the ID for a later Paste, while Duplicate below records it and
                // pastes at once.
                mCopyID = item.mID;
                break selection;

            case MENUITEM_PASTE:
                PasteItemThread();
                break selection;

            case MENUITEM_DUPLICATE:
                mCopyID = item.mID;
                PasteItemThread();
                break selection;

            case MENUITEM_EXPORT:
                StartExportActivity(pos);
                break selection;

            case MENUITEM_DELETE_SEL:
                DeleteSelectedItems();
                break selection;

            case MENUITEM_EXPORT_SEL:
                StartExportActivity(-2);
                break selection;

            // The share entry only groups Export and Send under it in the menu, so choosing it
            // needs no action here.
            case MENUITEM_SHARE_ROOT:
                break selection;

            case MENUITEM_SEND:
                sendItems(pos);
                break selection;

            case MENUITEM_SEND_SEL:
                sendItems(-2);
                break selection;

            case MENUITEM_SELECT_ALL:
                selectAll();
                break selection;
        }
    }

    private void onCustomMenuItemPressed(int groupPos, int childPos)
    {
        // Options menu choices arrive as resource IDs from R.menu.aircraftmenu: add opens
        // AircraftEdit with -1, import and export start FileOpenActivity, export with -1 for every
        // row.
        selection:
        switch (groupPos)
        {
            case R.id.additem:
                AddItemDlg(-1);
                break selection;

            case R.id.importAircraft:
                StartImportActivity();
                break selection;

            case R.id.exportAircraft:
                StartExportActivity(-1);
                break selection;
        }
    }

    private void openCustomContextCustomMenu(final CustomMenu menu, int pos)
    {
        // A menu dialog already on screen blocks a second one, so repeated long taps do not stack
        // dialogs; the item callback routes the choice and the row position to
        // onContextMenuItemPressed.
        if (CustomMenuDlg.isAlreadyOpened())
        {
            return;
        }
        CustomMenuDlg dlg = new CustomMenuDlg(this, menu, pos,
                new CustomMenuDlg.OnMenuItemClickListener()
                {
                    public void menuItemPressed(int groupPos, int childPos)
                    {
                        onContextMenuItemPressed(groupPos, childPos);
                    }
                },
                new CustomMenuDlg.OnDetachedFromWindow()
                {
                    @Override
                    public void detachedFromWindow()
                    {}
                }, mHideUI);
        dlg.setTitleBarVisibility(1);
        if (!isFinishing())
            dlg.show();
    }

    private void openOptionsCustomMenu(final CustomMenu menu)
    {
        // Same guard as the context menu; the options menu is not tied to a row, so -1 is passed
        // as its position.
        if (CustomMenuDlg.isAlreadyOpened())
        {
            return;
        }
        CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener()
                {
                    public void menuItemPressed(int groupPos, int childPos)
                    {
                        onCustomMenuItemPressed(groupPos, childPos);
                    }
                },
                new CustomMenuDlg.OnDetachedFromWindow()
                {
                    @Override
                    public void detachedFromWindow()
                    {}
                }, mHideUI);
        dlg.setTitleBarVisibility(1);
        if (!isFinishing())
            dlg.show();
    }

    private void prepareOptionsMenu(boolean prepareClick)
    {
        // prepareClick is true only when called from onPrepareOptionsMenu; the menu is built from
        // R.menu.aircraftmenu in two columns and nothing opens when it fails to build or has no
        // items.
        if (prepareClick)
            FIFActivity.LongTapAction(100, this);

        CustomMenu menu = new CustomMenu(this);
        menu.setType(1);

        menu.setColumnNum(2, 2);
        menu.setInteligentLandscape(true);

        if (!menu.createMenu(R.menu.aircraftmenu))
            return;

        if (menu.getItemNum() <= 0)
            return;

        openOptionsCustomMenu(menu);
    }

    private void selectAll()
    {
        // Marks every row selected and sets the count to the list size, so four rows give a count
        // of 4 even if two were selected before; then redraws the rows and the selection bar. Any
        // exception is ignored.
        try
        {
            int num = 0;
            for (AircraftItem aircraft : mAircraftList)
            {
                aircraft.mSelected = 1;
                num++;
            }
            mSwipeDetector.SetSelectedNum(num);
            notifyDataChanged();
            displayBottomMenu();
        }
        catch (Exception e)
        {}
    }

    private void sendItems(int pos)
    {
        // Exports on the calling thread to the temporary directory as file type 12, named after
        // the row's registration for a single row or the list header otherwise. On success,
        // message 91 carries the full path and the name to the handler, which sends the file by
        // e-mail.
        mExportSelected = pos;
        String dir = DataFolderDlg.GetTempDirectory();

        String fileName = this.getString(R.string.aircraftList_Header);
        if ((pos >= 0) && (pos < mAircraftList.size()))
        {
            AircraftItem aircraft = mAircraftList.get(pos);
            if (!aircraft.mRegistration.isEmpty())
            {
                fileName = aircraft.mRegistration;
            }
        }

        if (Export(dir, fileName, 12))
        {
            MyPrefs.SendMessage(91, 0, handlerProgress, FileOpenActivity.GetPath(dir, fileName, 12), fileName);
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////
    // starts UI dialogs
    Handler handlerProgress = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            // Each message's data is read for the string "message", empty when absent, and the int
            // "total", whose meaning depends on the code in what.
            String info = message.getData().getString("message");
            if (info == null)
                info = "";
            int selection = message.getData().getInt("total");

            switch (message.what)
            {
                // finish progress
                case 2:
                    // Code 2 sets selection to -1 and falls through into 7, so both refresh the
                    // rows and the aircraft in use, close the progress dialog, restore orientation
                    // and update the selection bar; only 7 scrolls to the position it carries.
                    selection = -1;
                // finish progress and select item
                case 7:
                    notifyDataChanged();
                    FillActiveAircraft();

                    if (selection >= 0)
                    {
                        setSelection(selection);
                    }

                    if (mProgressDialog != null && mProgressDialog.isShowing())
                    {
                        // A failing dismiss is ignored; the reference is cleared only after a
                        // successful one.
                        try
                        {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        catch (Exception e)
                        {}
                    }
                    // set requested orientation to defined by application
                    FIFActivity.SetRequestOrientation(AircraftList.this);
                    displayBottomMenu();
                    break;

                // Sent after a load requested with OPEN_NEW_KEY; an empty list opens AircraftEdit
                // for a new aircraft.
                case 63:
                    if (mAircraftList.size() == 0)
                        AddItemDlg(-1);
                    break;

                // Code 19 reloads from the database with no highlight and without opening the
                // editor.
                case 19:
                    FillListBoxThread(false, "");
                    break;

                case 3:
                    InfoEngine.Toast(AircraftList.this, info, Toast.LENGTH_LONG);
                    break;

                // Code 48 replaces the progress text with the string resource whose ID is in
                // "total", and is ignored when no dialog is showing.
                case 48:
                    if (mProgressDialog == null)
                    {
                        break;
                    }
                    mProgressDialog.setMessage(getString(message.getData().getInt("total")));
                    break;

                // Code 47 toasts the string resource whose ID is in "total"; the workers use it to
                // report errors.
                case 47:
                    InfoEngine.Toast(AircraftList.this, getString(message.getData().getInt("total")), Toast.LENGTH_LONG);
                    break;

                case 28:
                    notifyDataChanged();
                    break;

                case 29:
                    FillActiveAircraft();
                    break;

                case 6:
                    setSelection(message.getData().getInt("total"));
                    break;

                // Code 4 sets the progress text directly from the "message" string.
                case 4:
                    mProgressDialog.setMessage(info);
                    break;

                // Code 91 comes from sendItems: "message" holds the full file path and "message2"
                // the file name.
                case 91:
                {
                    String fileName = message.getData().getString("message2");
                    MyPrefs.SendFileByEmail(AircraftList.this, info, fileName);
                }
                break;
            }
        }
    };

    /**
     * Comparator wrapper that lets Collections.sort use the outer registration order.
     */
    class CompareAircraft implements Comparator<AircraftItem>
    {
        public int compare(AircraftItem item1, AircraftItem item2)
        {
            return CompareAircraft(item1, item2);
        }
    }

    /**
     * Array adapter over mAircraftList using the aircraftrow layout; getView fills each row from
     * the list entry at its position.
     */
    class AircraftAdapter extends ArrayAdapter<AircraftItem>
    {
        AircraftAdapter()
        {
            super(AircraftList.this, R.layout.aircraftrow, mAircraftList);
        }

        /**
         * Rebound on every draw because recycled row views are reused at other positions; a tap
         * reads the row at pos and makes it the aircraft in use.
         */
        private void setOnClickListener(RelativeLayout clickable, final int pos)
        {
            clickable.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AircraftItem aircraft = mAircraftList.get(pos);
                    setActiveAircraft(aircraft);
                }
            });
        }

        public View getView(int pos, View convertView, ViewGroup parent)
        {
            View row = convertView;
            // A recycled view is reused; a new row is inflated only when none is given.
            if (row == null)
            {
                LayoutInflater inflater = getLayoutInflater();

                row = inflater.inflate(R.layout.aircraftrow, parent, false);
            }

            AircraftItem aircraft = mAircraftList.get(pos);

            boolean highlight = false;
            // Only the row whose ID equals mHighlightID is drawn highlighted.
            if (aircraft.mID == mHighlightID) highlight = true;

            // set background
            SwipeDetector.setBackgroundResource(row, aircraft.mSelected, highlight);

            RelativeLayout clickable = (RelativeLayout) row.findViewById(R.id.checkableLayout);
            setOnClickListener(clickable, pos);

            // The aircraft in use gets the checked background and green text; every other row gets
            // the plain background and white text.
            int textColor = Color.WHITE;
            if (IsActive(aircraft))
            {
                clickable.setBackgroundResource(R.drawable.clickable_two_state_list_button_checked);
                textColor = Color.GREEN;
            }
            else
            {
                clickable.setBackgroundResource(R.drawable.clickable_two_state_list_button);
            }

            TextView labelRegistration = (TextView) row.findViewById(R.id.labelRegistration);
            labelRegistration.setText(aircraft.mRegistration);
            labelRegistration.setTextColor(textColor);

            TextView labelName = (TextView) row.findViewById(R.id.labelName);
            labelName.setText(aircraft.mName);
            labelName.setTextColor(textColor);

            return (row);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // An edit result carries "AircraftID", and the presence of "Edit" marks an update of the
        // row at mEditedPos instead of a new row. Export and import go ahead only when the file
        // dialog returned a "FileName"; import overwrites existing registrations when "Overwrite"
        // is present.
        switch (requestCode)
        {
            case EDIT_ACTIVITY:
                if (resultCode == RESULT_OK)
                {
                    AddOrUpdateAircraftInListThread(data.getExtras().getLong("AircraftID"), data.hasExtra("Edit"));
                    // the edit may have changed the active aircraft
                    FillActiveAircraft();
                }
                break;

            case EXPORT_ACTIVITY:
                if (resultCode == RESULT_OK)
                {
                    if (data.hasExtra("FileName"))
                    {
                        ExportThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"),
                                data.getExtras().getInt("FileType"));
                    }
                }
                break;

            case IMPORT_ACTIVITY:
                if (resultCode == RESULT_OK)
                {
                    if (data.hasExtra("FileName"))
                    {
                        boolean overwrite = data.hasExtra("Overwrite");
                        ImportThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), overwrite);
                    }
                }
                break;
        }
    }

    /**
     * Button handler that acts like the back key.
     */
    public void onCancelPressed(View view)
    {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // On a first start the rows load on a worker thread; after a rotation the retained list
        // and swipe detector are reused instead, and the adapter is created later by
        // FillActiveAircraft's refresh message.
        super.onCreate(savedInstanceState);

        FIFActivity.SetScreen(this);
        setContentView(R.layout.aircraftlist);
        MyPrefs.SetListDivider(getListView());

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id)
            {
                FIFActivity.LongTapAction(100, AircraftList.this);
                onCreateCustomContextMenu(position);
                return true;
            }
        });

        // get selected registration from intent
        Intent intent = getIntent();
        // Only the presence of the extra matters, not its value.
        if (intent.hasExtra("SelectItemPossible"))
            mSelectItemPossible = true;

        String selectedRegistration = "";
        if (intent.hasExtra(SELECTED_REG_KEY))
        {
            Bundle extras = intent.getExtras();
            selectedRegistration = extras.getString(SELECTED_REG_KEY, "");
        }

        SavedState savedState = (SavedState) getLastNonConfigurationInstance();
        if (savedState == null)
        {
            FillListBoxThread(intent.hasExtra(OPEN_NEW_KEY), selectedRegistration);
        }
        else
        {
            mSwipeDetector = savedState.mSwipeDetector;
            mAircraftList = savedState.mAircraftList;
            displayBottomMenu();
        }

        ListView lv = getListView();
        // Attached after the restore branch, so the listener is the retained detector whose
        // selection count matches the retained rows.
        lv.setOnTouchListener(mSwipeDetector);
        lv.setBackgroundColor(Color.TRANSPARENT);

        TextView infoText = (TextView) findViewById(R.id.activeRegistration);
        infoText.setTextColor(Color.GREEN);
        infoText = (TextView) findViewById(R.id.activeName);
        infoText.setTextColor(Color.GREEN);
        FillActiveAircraft();
    }

    public void onCreateCustomContextMenu(int pos)
    {
        // With no selected rows the menu acts on the long-tapped row, titled by its designator,
        // with Share holding Export and Send as children; with a selection it offers export, send,
        // select all and delete for the selected rows, titled by their count.
        AircraftItem item = mAircraftList.get(pos);
        CustomMenu menu = new CustomMenu(this);
        menu.setType(1);
        menu.setInteligentLandscape(true);

        if (mSwipeDetector.GetSelectedNum() == 0)
        {
            menu.setRootTitle(item.mDesignator);
            // add menu items one by one
            menu.addMenuItem(MENUITEM_SET_IN_USE, -1, getString(R.string.AircraftList_SetInUse), "", R.drawable.icon_ok_green);
            menu.addMenuItem(MENUITEM_EDIT, -1, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_white);
            menu.addMenuItem(MENUITEM_DUPLICATE, -1, getString(R.string.ContextMenu_Duplicate), "", R.drawable.icon_copy_white);
            menu.addMenuItem(MENUITEM_SELECT_ALL, -1, getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white);
            // Share
            menu.addMenuItem(MENUITEM_SHARE_ROOT, -1, getString(R.string.ContextMenu_Share), "",
                    R.drawable.icon_share_filled_white);
            menu.addMenuItem(MENUITEM_EXPORT, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
            menu.addMenuItem(MENUITEM_SEND, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
            menu.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
        }
        else // selected item/s
        {
            if (mSwipeDetector.GetSelectedNum() == 1)
                menu.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
            else
                menu.setRootTitle(MyPrefs.GetSelectedItemsMenu(this, -1, mSwipeDetector.GetSelectedNum()));

            // add menu items one by one
            menu.addMenuItem(MENUITEM_EXPORT_SEL, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
            menu.addMenuItem(MENUITEM_SEND_SEL, -1, getString(R.string.ContextMenu_Send), "", R.drawable.icon_export_white);
            menu.addMenuItem(MENUITEM_SELECT_ALL, -1, getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white);
            menu.addMenuItem(MENUITEM_DELETE_SEL, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
        }

        if (menu.getItemNum() <= 0)
            return;

        openCustomContextCustomMenu(menu, pos);
    }

    public void onDeleteSelectedPressed(View view)
    {
        DeleteSelectedItems();
    }

    public void onExportSelectedPressed(View view)
    {
        StartExportActivity(-2);
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id)
    {
        // The swipe direction decides the tap: left-to-right clears a selected row or otherwise
        // opens the editor, right-to-left selects an unselected row, and a plain tap returns the
        // aircraft only when the list was opened for choosing.
        AircraftItem aircraft = mAircraftList.get(position);
        if (mSwipeDetector.getAction() == SwipeDetector.Action.LR)
        {
            // remove selection
            if (aircraft.mSelected == 1)
            {
                aircraft.mSelected = 0;
                // reset row background
                list.getAdapter().getView(position, view, list);

                mSwipeDetector.DecreaseSelectedNum();
                // refresh bottom bar
                displayBottomMenu();
            }
            else
            {
                EditItem(aircraft, position);
            }
        }

        else if (mSwipeDetector.getAction() == SwipeDetector.Action.RL)
        {
            // mark as selected
            if (aircraft.mSelected == 0)
            {
                // Only an unselected row changes, so a repeated right-to-left swipe leaves the
                // count unchanged.
                aircraft.mSelected = 1;
                // reset row background
                list.getAdapter().getView(position, view, list);

                mSwipeDetector.IncreaseSelectedNum();
                // refresh bottom bar
                displayBottomMenu();
            }
        }
        else // RL or LR not detected
        {
            // select item if dialog for it
            if (mSelectItemPossible)
                SelectAircraftAndFinish(aircraft);
        }
    }

    public void onOptionMenuPressed(View view)
    {
        prepareOptionsMenu(false);
    }

    /**
     * Returning false keeps the platform menu from showing; the custom menu dialog opens instead.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        prepareOptionsMenu(true);
        return false;
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Only the rows and the swipe detector are kept; the adapter, dialogs and other fields
        // start fresh in the new instance.
        SavedState savedState = new SavedState();
        savedState.mSwipeDetector = mSwipeDetector;
        savedState.mAircraftList = mAircraftList;

        return savedState;
    }

    public void onSendSelectedPressed(View view)
    {
        sendItems(-2);
    }

    /**
     * Stores the choice through AircraftItem.SetActiveAircraft and then re-reads it, so the
     * header, radar defaults and row colors follow what was stored.
     */
    public void setActiveAircraft(AircraftItem aircraft)
    {
        aircraft.SetActiveAircraft(this);
        FillActiveAircraft();
    }
}
