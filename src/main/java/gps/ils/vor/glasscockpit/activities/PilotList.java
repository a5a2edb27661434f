/*
 * Shows the pilots stored in the logbook database and lets the user add and edit them through
 * PilotEdit, delete one or all selected pilots, import and export them as XML, send them by
 * e-mail, and make a pilot one of two active pilots with a seat position. A caller can also pick a
 * pilot here and get it back as the result. Slow logbook and file work runs on worker threads
 * behind a ProgressDialog with the screen orientation locked. Those threads report through
 * handlerProgress, where message 2 refreshes the adapter, closes the dialog and unlocks the
 * orientation. mPilotList is the shared state that PilotAdapter draws, and the SwipeDetector's
 * selection count decides whether the bottom selection bar shows.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.logbook.Logbook;
import gps.ils.vor.glasscockpit.data.logbook.PilotItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class PilotList extends ListActivity
{
	/**
	 * Intent extra keys that onCreate reads to pick which pilot to highlight when the list first
	 * loads.
	 */
	public final static String SELECTED_NAME_KEY = "selectedPilotName";
	public final static String SELECTED_SURNAME_KEY = "selectedPilotSurname";
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them.
	 */
	private final static int EDIT_ACTIVITY = 10101;
	private final static int EXPORT_ACTIVITY = 10102;
	private final static int IMPORT_ACTIVITY = 10103;

	/**
	 * Context menu item ids. MENUITEM_SHARE_ROOT is a parent entry with MENUITEM_EXPORT and
	 * MENUITEM_SEND as its children, so its own case in onContextMenuItemPressed does nothing.
	 */
	private final static int MENUITEM_DELETE = 10000;
	private final static int MENUITEM_EDIT = 10001;
	private final static int MENUITEM_SET_ACTIVE1 = 10002;
	private final static int MENUITEM_SET_ACTIVE2 = 10003;
	private final static int MENUITEM_DELETE_SEL = 10004;
	private final static int MENUITEM_EXPORT_SEL = 10005;
	private final static int MENUITEM_EXPORT = 10006;
	private final static int MENUITEM_SHARE_ROOT = 10008;
	private final static int MENUITEM_SELECT_ALL = 10009;
	private final static int MENUITEM_SEND = 10010;
	private final static int MENUITEM_SEND_SEL = 10011;

	/**
	 * Each *Thread method assigns this, and handlerProgress message 2 dismisses it and sets it
	 * back to null.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * Filled by FillActivePilot from the stored active pilots. IsActive and getPilotPosition match
	 * rows against them by name and surname, ignoring case.
	 */
	private PilotItem mActivePilot1 = new PilotItem();
	private PilotItem mActivePilot2 = new PilotItem();
	/**
	 * Index of the row sent to PilotEdit; AddOrUpdatePilotInList removes this index when an edit
	 * comes back.
	 */
	private int mEditedPos = -1;
	/**
	 * ID of the row that getView draws highlighted; it is set after an add or edit, or by the name
	 * match in FillListBox.
	 */
	private long mHighlightID = -1;
	/**
	 * Export scope for Export: a row index exports that one pilot, -1 comes from the options menu,
	 * and -2 keeps only rows with mSelected == 1.
	 */
	private int mExportSelected = -1;
	/**
	 * Set when the caller passes "SelectItemPossible"; then a plain tap returns the tapped pilot
	 * and finishes.
	 */
	private boolean mSelectItemPossible = false;
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	/**
	 * Passed to every dialog created here; this class does not change it from false.
	 */
	private boolean mHideUI = false;
	PilotAdapter mAdapter = null;
	ArrayList<PilotItem> mPilotList = new ArrayList<PilotItem>();

	/**
	 * Holds the list and the swipe detector, with its selection count, across a configuration
	 * change. The same objects are handed over, so selection flags survive the rotation.
	 */
	class SavedState
	{
		SwipeDetector mSwipeDetector = null;
		ArrayList<PilotItem> mPilotList = null;
	}

	/**
	 * An id of -1 asks PilotEdit for a new pilot. The result comes back to onActivityResult under
	 * EDIT_ACTIVITY.
	 */
	private void AddItemDlg(long id)
	{
		Intent i = new Intent(this, PilotEdit.class);
		i.putExtra("PilotID", id);
		startActivityForResult(i, EDIT_ACTIVITY);
	}
	
	/**
	 * Runs on a worker thread. It reads the saved pilot back from the logbook by id, swaps it in
	 * for the old entry when updating, re-sorts, and returns the pilot's new index. It returns -1
	 * when the logbook cannot be opened.
	 */
	private int AddOrUpdatePilotInList(long id, boolean update)
	{
		int ret = -1;
		Logbook l = new Logbook();
		if (!l.Open(false))
			return ret;
		PilotItem item = l.GetPilot(id);
		l.Close();
		if (update)
		{
			// If mEditedPos is not a valid index (for example still -1), the remove throws, the
			// exception is printed, and the pilot is only appended.
			try
			{
				mPilotList.remove(mEditedPos);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		mPilotList.add(item);
		// Marks the saved pilot so getView highlights it after the refresh.
		mHighlightID = item.mID;
		SortArray();
		// The index is found by surname and name, so with two equal names the first match wins.
		ret = FindPilotInList(item);
		return ret;
	}

	private void AddOrUpdatePilotInListThread(final long id, final boolean update)
	{
		// Locks the current orientation; handlerProgress message 2 restores it after the thread
		// finishes.
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Adding),
				getString(R.string.dialogs_PleaseWait), true);
		new Thread()
		{
			public void run()
			{
				int ret = AddOrUpdatePilotInList(id, update);
				// Only an index above 0 is sent with message 7, whose handler reads it back from
				// "total" and scrolls to it. A pilot that sorts to index 0, or a failed open, goes
				// through message 2, which refreshes without scrolling.
				if (ret > 0)
					Tools.SendMessage(7, ret, handlerProgress, "");
				else
					Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}
	
	/**
	 * Orders by surname, then by name, both ignoring case. For example, surname "ab" sorts before
	 * "AC", and two "ab" rows are then ordered by name.
	 */
	private int ComparePilot(PilotItem i1, PilotItem i2)
	{
		int ret = i1.mSurname.compareToIgnoreCase(i2.mSurname);
		if (ret != 0)
			return ret;
		ret = i1.mName.compareToIgnoreCase(i2.mName);
		return ret;
	}

	/**
	 * Returns the logbook's delete result for the row at pos, or -1 when the logbook cannot be
	 * opened; the caller treats above zero as success.
	 */
	private int DeleteItem(final int pos)
	{
		Logbook l = new Logbook();
		if (!l.Open(false))
			return -1;
		int ret = l.DeletePilot(mPilotList.get(pos).mID);
		l.Close();
		return ret;
	}

	/**
	 * The list entry is removed only after the logbook delete reports more than zero, on the UI
	 * thread together with the adapter refresh.
	 */
	private void DeleteItemThread(final int pos)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting),
				getString(R.string.dialogs_PleaseWait), true);
		new Thread()
		{
			public void run()
			{
				// The list is read by the adapter on the UI thread, so the removal and refresh are
				// posted there instead of being done on this thread.
				if (DeleteItem(pos) > 0)
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							mPilotList.remove(pos);
							notifyDataChanged();
						}
					});
				else
					Tools.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");
				// Sent whether or not the delete worked, so the progress dialog always closes.
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}

	/**
	 * Walks from the end of the list so that each posted removal by index leaves the lower indexes
	 * still queued unchanged. With rows 1 and 3 selected, 3 is removed first and then 1. It stops
	 * at the first failed delete and returns the count so far, or -1 when the logbook cannot be
	 * opened.
	 */
	private int DeleteSelectedItem()
	{
		Logbook l = new Logbook();
		int n_deleted = 0;
		if (!l.Open(false))
			return -1;
		for (int pos = mPilotList.size() - 1; pos >= 0; pos--)
		{
			PilotItem item = mPilotList.get(pos);
			if (item.mSelected == 1)
			{
				if (l.DeletePilot(item.mID) > 0)
				{
					n_deleted++;
					// Keeps the detector's selection count in step with the selected rows that are
					// gone, so the bottom bar hides when the count reaches zero.
					mSwipeDetector.DecreaseSelectedNum();
					// The row goes on the UI thread together with the adapter refresh.
					final int removedPos = pos;
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							mPilotList.remove(removedPos);
							notifyDataChanged();
						}
					});
				}
				else
				{
					Tools.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");
					break;
				}
			}
		}
		l.Close();
		return n_deleted;
	}

	private void DeleteSelectedItemThread()
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting),
				getString(R.string.dialogs_PleaseWait), true);
		new Thread()
		{
			public void run()
			{
				// Zero deletions or a failed open both give the error toast; message 2 then closes
				// the dialog.
				if (DeleteSelectedItem() <= 0)
					Tools.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}

	/**
	 * Asks for confirmation before deleting every selected row. With one selection it uses the
	 * singular question; with three it builds the question around the number 3 from the swipe
	 * detector's count.
	 */
	private void DeleteSelectedItems()
	{
		String question = getResources().getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
		if (mSwipeDetector.GetSelectedNum() > 1)
		{
			question = getResources().getString(R.string.dialogs_DoYouReallyWantToDelete) + " "
					+ mSwipeDetector.GetSelectedNum() + " " + getResources().getString(R.string.dialogs_SelectedItems)
					+ "?";
		}
		MessageDlg msg = new MessageDlg(this, new MessageDlg.CancelListener()
		{
			public void cancelPressed()
			{
			}
		}, new MessageDlg.OKListener()
		{
			public void okPressed(String msg)
			{
				DeleteSelectedItemThread();
			}
		}, mHideUI);
		msg.setTitle(R.string.dialogs_Delete);
		msg.setMessage(question);
		msg.setTitleIcon(R.drawable.stop);
		if (!isFinishing())
			msg.show();
	}
	
	/**
	 * Records the row so the edit result can replace it in place.
	 */
	private void EditItem(final PilotItem item, int pos)
	{
		mEditedPos = pos;
		AddItemDlg(item.mID);
	}

	/**
	 * Wraps ExportPilots in a UTF-8 "Document" root element and returns the number of pilots
	 * written. Any serializer error is printed and gives 0. The stream is left open for the caller
	 * to close.
	 */
	private static int Export(ArrayList<PilotItem> list, FileOutputStream fileos)
	{
		XmlSerializer serializer = Xml.newSerializer();
		try
		{
			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument("UTF-8", true);
			// Turns on indented output so the exported file has one element per line.
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag("", "Document");
			int items = ExportPilots(serializer, list);
			serializer.endTag("", "Document");
			serializer.endDocument();
			return items;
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
	 * Runs on the export worker or, for sending, on the UI thread. It overwrites the target file,
	 * gathers the rows chosen by mExportSelected and writes them. It returns false with a toast
	 * when the file cannot be opened or written, and true once the stream closes.
	 */
	private boolean Export(final String dir_name, final String file_name, int type)
	{
		boolean ret = false;
		File file = new File(FileOpenActivity.GetPath(dir_name, file_name, type));
		FileOutputStream fileos;
		try
		{
			fileos = new FileOutputStream(file, false);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
			return false;
		}
		try
		{
			ArrayList<PilotItem> ai = new ArrayList<PilotItem>();
			// The inclusive row range comes from LogbookList for the current mExportSelected and
			// the list size; the loop below then applies the -2 filter.
			int start_item = LogbookList.GetExportStartItem(mExportSelected, mPilotList.size());
			int end_item = LogbookList.GetExportEndItem(mExportSelected, mPilotList.size());
			for (int i = start_item; i <= end_item; i++)
			{
				PilotItem item = mPilotList.get(i);
				// -2 exports only the selected items
				if ((mExportSelected != -2)
						|| ((mExportSelected == -2) && (item.mSelected == 1)))
				{
					ai.add(item);
				}
			}
			Export(ai, fileos);
			fileos.close();
			ret = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Tools.SendMessage(47, R.string.dialogs_FileWriteError, handlerProgress, "");
		}
		return ret;
	}

	/**
	 * Writes a "Pilots" element with one "pilot" element per list entry. Each field is an
	 * attribute, stripped of characters that XML cannot hold. GetPilot reads the same attribute
	 * names back. Returns the list size.
	 */
	public static int ExportPilots(XmlSerializer serializer, ArrayList<PilotItem> list) throws IllegalArgumentException,
			IllegalStateException, IOException
	{
		serializer.startTag("", "Pilots");
		int items = list.size();
		for (int i = 0; i < items; i++)
		{
			PilotItem item = list.get(i);
			serializer.startTag("", "pilot");
			serializer.attribute("", "name", Tools.RemoveInvalidXMLCharacters(item.mName));
			serializer.attribute("", "surname", Tools.RemoveInvalidXMLCharacters(item.mSurname));
			serializer.attribute("", "airportCode", Tools.RemoveInvalidXMLCharacters(item.mAirportCode));
			serializer.attribute("", "telephone", Tools.RemoveInvalidXMLCharacters(item.mTelephone));
			serializer.attribute("", "email", Tools.RemoveInvalidXMLCharacters(item.mEmail));
			serializer.attribute("", "www", Tools.RemoveInvalidXMLCharacters(item.mWww));
			serializer.attribute("", "address", Tools.RemoveInvalidXMLCharacters(item.mAddress));
			serializer.endTag("", "pilot");
		}
		serializer.endTag("", "Pilots");
		return items;
	}

	/**
	 * Background wrapper for the file export; message 2 closes the dialog whether or not the
	 * export succeeded.
	 */
	private void ExportThread(final String dir_name, final String file_name, final int type)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Exporting),
				getString(R.string.dialogs_PleaseWait), true);
		new Thread()
		{
			public void run()
			{
				Export(dir_name, file_name, type);
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}

	/**
	 * Loads the stored active pilot for slot 1, or for slot 2 when order is any other value, into
	 * the matching field and shows its name, surname and position. Message 28 then redraws the
	 * rows so the IsActive colouring follows the change.
	 */
	private void FillActivePilot(int order)
	{
		if (order == 1)
		{
			PilotItem.GetActivePilot(mActivePilot1, this, order);
			TextView tv = (TextView) findViewById(R.id.activeName1);
			tv.setText(mActivePilot1.mName);
			tv = (TextView) findViewById(R.id.activeSurname1);
			tv.setText(mActivePilot1.mSurname);
			tv = (TextView) findViewById(R.id.activePosition1);
			tv.setText(PilotItem.GetPositionString(mActivePilot1.mPosition));
		}
		else
		{
			PilotItem.GetActivePilot(mActivePilot2, this, order);
			TextView tv = (TextView) findViewById(R.id.activeName2);
			tv.setText(mActivePilot2.mName);
			tv = (TextView) findViewById(R.id.activeSurname2);
			tv.setText(mActivePilot2.mSurname);
			tv = (TextView) findViewById(R.id.activePosition2);
			tv.setText(PilotItem.GetPositionString(mActivePilot2.mPosition));
		}
		Tools.SendMessage(28, 0, handlerProgress, "");
	}

	/**
	 * Runs on a worker thread and rebuilds mPilotList from the logbook cursor, in the order the
	 * cursor returns; the new rows are swapped into mPilotList on the UI thread, which the adapter
	 * reads. The selection count is reset because every new item starts unselected. If the
	 * logbook cannot be opened, the list is left empty.
	 */
	private void FillListBox(String pilotName, String pilotSurname)
	{
		// A fresh list is built off the UI thread and copied into mPilotList in place. The adapter
		// keeps a reference to mPilotList, so replacing the object would leave the adapter drawing
		// the old list.
		final ArrayList<PilotItem> list = new ArrayList<PilotItem>();
		Runnable swap = new Runnable()
		{
			public void run()
			{
				mPilotList.clear();
				mPilotList.addAll(list);
				mSwipeDetector.ResetSelectedNum();
				notifyDataChanged();
			}
		};
		Logbook l = new Logbook();
		if (!l.Open(false))
		{
			// Even on a failed open the swap runs, so the view ends up empty rather than showing
			// stale rows.
			runOnUiThread(swap);
			return;
		}
		Cursor c = l.GetPilotCursor();
		if (c != null)
		{
			c.moveToFirst();
			while (!c.isAfterLast())
			{
				PilotItem item = new PilotItem();
				l.FillPilotItem(item, c);
				list.add(item);
				// Highlighting is tried only when a name or surname was asked for. Both must
				// match, ignoring case, and a later match overwrites an earlier one.
				if (!pilotName.isEmpty() || !pilotSurname.isEmpty())
				{
					if (item.mName.equalsIgnoreCase(pilotName) && item.mSurname.equalsIgnoreCase(pilotSurname))
						mHighlightID = item.mID;
				}
				c.moveToNext();
			}
			c.close();
		}
		l.Close();
		runOnUiThread(swap);
	}

	/**
	 * Background wrapper for FillListBox; the dialog closes through message 2 after the swap has
	 * been posted.
	 */
	private void FillListBoxThread(final String pilotName, final String pilotSurname)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox),
				getString(R.string.dialogs_PleaseWait), true);
		new Thread()
		{
			public void run()
			{
				FillListBox(pilotName, pilotSurname);
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}

	/**
	 * Linear search by ComparePilot; returns -1 when no row has the same surname and name.
	 */
	private int FindPilotInList(PilotItem item)
	{
		for (int i = 0; i < mPilotList.size(); i++)
		{
			if (ComparePilot(item, mPilotList.get(i)) == 0)
				return i;
		}
		return -1;
	}
	
	/**
	 * Builds a pilot from the attributes of the current "pilot" start tag. Attribute names are
	 * matched ignoring case, values are trimmed, and unknown attributes are skipped. Returns null
	 * when PilotItem.Validate rejects the result.
	 */
	public static PilotItem GetPilot(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		PilotItem item = null;
		int n_att = parser.getAttributeCount();
		item = new PilotItem();
		for (int i_att = 0; i_att < n_att; i_att++)
		{
			if (parser.getAttributeName(i_att).equalsIgnoreCase("name"))
				item.mName = parser.getAttributeValue(i_att).trim();
			if (parser.getAttributeName(i_att).equalsIgnoreCase("surname"))
				item.mSurname = parser.getAttributeValue(i_att).trim();
			if (parser.getAttributeName(i_att).equalsIgnoreCase("airportCode"))
				item.mAirportCode = parser.getAttributeValue(i_att).trim();
			if (parser.getAttributeName(i_att).equalsIgnoreCase("telephone"))
				item.mTelephone = parser.getAttributeValue(i_att).trim();
			if (parser.getAttributeName(i_att).equalsIgnoreCase("email"))
				item.mEmail = parser.getAttributeValue(i_att).trim();
			if (parser.getAttributeName(i_att).equalsIgnoreCase("www"))
				item.mWww = parser.getAttributeValue(i_att).trim();
			if (parser.getAttributeName(i_att).equalsIgnoreCase("address"))
				item.mAddress = parser.getAttributeValue(i_att).trim();
		}
		if (item != null && item.Validate())
			return item;
		return null;
	}
	
	/**
	 * Streams the file at dir_name/file_name and imports every "pilot" start tag it meets,
	 * counting only those the logbook accepted. A missing file gives 0; any read or parse error
	 * stops reading, closes the stream and returns the count reached so far.
	 */
	private int Import(Logbook l, String dir_name, String file_name, boolean overwrite) throws IOException,
			XmlPullParserException
	{
		int num_imported = 0;
		File file = new File(dir_name + "/" + file_name);
		InputStream is = null;
		try
		{
			is = new FileInputStream(file);
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			// A null encoding lets the parser work out the encoding from the XML declaration.
			parser.setInput(is, null);
			int event_type = parser.getEventType();
			while (event_type != XmlPullParser.END_DOCUMENT)
			{
				if (event_type == XmlPullParser.START_TAG)
					if (parser.getName().equals("pilot"))
					{
						if (ImportPilot(parser, l, overwrite))
							num_imported++;
					}
				event_type = parser.next();
			}
			is.close();
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
			if (is != null)
				try
				{
					is.close();
				}
				catch (IOException e1)
				{
				}
		}
		catch (XmlPullParserException e)
		{
			if (is != null)
				try
				{
					is.close();
				}
				catch (IOException e1)
				{
				}
		}
		catch (Exception e)
		{
			if (is != null)
				try
				{
					is.close();
				}
				catch (IOException e1)
				{
				}
		}
		return num_imported;
	}

	/**
	 * With overwrite set and a pilot of the same name and surname already stored, that record is
	 * updated through its id, which ExistPilot fills into the one-element array. Otherwise the
	 * pilot is saved as a new record. Returns true only when the logbook call returns 0.
	 */
	public static boolean ImportPilot(XmlPullParser parser, Logbook l, boolean overwrite) throws IOException,
			XmlPullParserException
	{
		PilotItem item = GetPilot(parser);
		if (item != null)
		{
			long id[] = new long[1];
			if (overwrite && l.ExistPilot(item.mName, item.mSurname, -1, id))
			{
				if (l.UpdatePilotWithCheck(item, id[0]) == 0)
					return true;
			}
			else if (l.SavePilot(item) == 0)
				return true;
		}
		return false;
	}

	/**
	 * Imports on a worker thread, then reloads the whole list from the logbook, even when the open
	 * failed. It shows a toast such as "Imported 4 items" built from the count before message 2
	 * closes the dialog.
	 */
	private void ImportThread(final String dir_name, final String file_name, final boolean overwrite)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Importing),
				getString(R.string.dialogs_PleaseWait), true);
		new Thread()
		{
			public void run()
			{
				int num_imported = 0;
				Logbook l = new Logbook();
				if (l.Open(false))
				{
					try
					{
						num_imported = Import(l, dir_name, file_name, overwrite);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					catch (XmlPullParserException e)
					{
						e.printStackTrace();
					}
					l.Close();
				}
				// FillListBox is called directly here because this is already a worker thread; it
				// posts its own swap to the UI thread.
				FillListBox("", "");
				Tools.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_Imported) + " " + num_imported
						+ " " + getString(R.string.dialogs_Items));
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}
	
	/**
	 * Returns the pilot to the caller under "PilotName" and "PilotSurname", keys that differ from
	 * the SELECTED_* keys this activity receives.
	 */
	private void SelectPilotAndFinish(PilotItem table)
	{
		Intent i = new Intent();
		i.putExtra("PilotName", table.mName);
		i.putExtra("PilotSurname", table.mSurname);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Offers the seat positions PilotItem allows for the slot; a null list means slot 1 must be
	 * filled first, and a toast says so. Choosing a position stores the pilot in that slot.
	 * Filling slot 1 also clears slot 2, then both slots are reloaded and recoloured.
	 */
	private void SetActivePilotDlg(final PilotItem pilot, final int order)
	{
		final String items[] = PilotItem.GetAvailablePositions(order, this);
		if (items == null)
		{
			InfoEngine.Toast(this, R.string.pilotList_SelectPilot1First, Toast.LENGTH_LONG);
			return;
		}
		CustomMenu menu = new CustomMenu(this);
		menu.setColumnNum(1, 2);
		menu.setType(3);
		menu.setRootTitle(R.string.OtherMenuHeaders_SelectPilotPosition);
		menu.setItems(items);
		CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
				new CustomMenuDlg.OnMenuItemClickListener()
				{
					public void menuItemPressed(int id, int position)
					{
						pilot.mPosition = PilotItem.GetPositionFromString(items[id]);
						pilot.SetActivePilot(PilotList.this, order);
						if (order == 1)
							PilotItem.RemoveActivePilot(PilotList.this, 2);
						FillActivePilot(1);
						FillActivePilot(2);
						SetPilotsColor();
					}
				}, new CustomMenuDlg.OnDetachedFromWindow()
				{
					@Override
					public void detachedFromWindow()
					{
					}
				}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();
	}

	/**
	 * Names and positions are checked and coloured separately, so a valid name pair can show green
	 * while a clashing position pair shows the error colour.
	 */
	private void SetPilotsColor()
	{
		boolean color = PilotItem.CheckPilotsName(mActivePilot1, mActivePilot2);
		SetPilotsNameColor(color);
		color = PilotItem.CheckPilotsPosition(mActivePilot1, mActivePilot2);
		SetPilotsPositionColor(color);
	}

	/**
	 * Green when the check passed, otherwise the error colour from OpenGLLabel, applied to both
	 * slots' name and surname views.
	 */
	private void SetPilotsNameColor(boolean ok)
	{
		int color;
		if (ok)
			color = Color.GREEN;
		else
			color = OpenGLLabel.getErrorTextColor();
		TextView tv = (TextView) findViewById(R.id.activeName1);
		tv.setTextColor(color);
		tv = (TextView) findViewById(R.id.activeSurname1);
		tv.setTextColor(color);
		tv = (TextView) findViewById(R.id.activeName2);
		tv.setTextColor(color);
		tv = (TextView) findViewById(R.id.activeSurname2);
		tv.setTextColor(color);
	}

	private void SetPilotsPositionColor(boolean ok)
	{
		int color;
		if (ok)
			color = Color.GREEN;
		else
			color = OpenGLLabel.getErrorTextColor();
		TextView tv = (TextView) findViewById(R.id.activeLine1);
		tv.setTextColor(color);
		tv = (TextView) findViewById(R.id.activePosition1);
		tv.setTextColor(color);
		tv = (TextView) findViewById(R.id.activeLine2);
		tv.setTextColor(color);
		tv = (TextView) findViewById(R.id.activePosition2);
		tv.setTextColor(color);
	}

	/**
	 * Sorts mPilotList in place by surname then name; any exception from the sort is printed and
	 * the list is used as it stands.
	 */
	private void SortArray()
	{
		ComparePilots compPilots = new ComparePilots();
		try
		{
			Collections.sort(mPilotList, compPilots);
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

	/**
	 * Opens the file picker in export mode (type 15) and remembers the scope for Export. A single
	 * row with a surname suggests "name surname" as the file name; -1 and -2 suggest the list
	 * heading.
	 */
	private void StartExportActivity(int selection)
	{
		mExportSelected = selection;
		Intent i = new Intent(this, FileOpenActivity.class);
		i.putExtra("Type", 15);
		if (selection >= 0 && selection < mPilotList.size())
		{
			PilotItem item = mPilotList.get(selection);
			if (!item.mSurname.isEmpty())
			{
				String name_hint = item.mName + " " + item.mSurname;
				i.putExtra("NameHint", name_hint);
			}
		}
		else
			i.putExtra("NameHint", getString(R.string.pilotList_Heading));
		startActivityForResult(i, EXPORT_ACTIVITY);
	}

	/**
	 * Opens the file picker in import mode (type 16); the chosen file arrives in onActivityResult
	 * under IMPORT_ACTIVITY.
	 */
	private void StartImportActivity()
	{
		Intent i = new Intent(this, FileOpenActivity.class);
		i.putExtra("Type", 16);
		startActivityForResult(i, IMPORT_ACTIVITY);
	}

	/**
	 * The selection bar is shown exactly when the detector counts at least one selected row.
	 */
	private void displayBottomMenu()
	{
		if (mSwipeDetector.GetSelectedNum() == 0)
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.layoutSelection);
			layout.setVisibility(View.GONE);
		}
		else
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.layoutSelection);
			layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Creates the adapter on the first call and only notifies it afterwards; all list changes must
	 * therefore happen on the UI thread before this is called.
	 */
	private void notifyDataChanged()
	{
		if (mAdapter == null)
		{
			mAdapter = new PilotAdapter();
			setListAdapter(mAdapter);
		}
		else
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * pos is the row the menu was opened on; the item is looked up even for the actions that work
	 * on the whole selection.
	 */
	private void onContextMenuItemPressed(int id, final int pos)
	{
		PilotItem item = mPilotList.get(pos);
		switch (id)
		{
		case MENUITEM_DELETE:
			MessageDlg msg = new MessageDlg(this, new MessageDlg.CancelListener()
			{
				public void cancelPressed()
				{
				}
			}, new MessageDlg.OKListener()
			{
				public void okPressed(String msg)
				{
					DeleteItemThread(pos);
				}
			}, mHideUI);
			msg.setTitle(R.string.dialogs_Delete);
			msg.setMessage(getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + item.mName + " "
					+ item.mSurname + "?");
			msg.setTitleIcon(R.drawable.stop);
			if (!isFinishing())
				msg.show();
			break;
		case MENUITEM_EDIT:
			EditItem(item, pos);
			break;
		case MENUITEM_EXPORT:
			StartExportActivity(pos);
			break;
		case MENUITEM_DELETE_SEL:
			DeleteSelectedItems();
			break;
		case MENUITEM_EXPORT_SEL:
			StartExportActivity(-2);
			break;
		case MENUITEM_SHARE_ROOT:
			break;
		case MENUITEM_SEND:
			sendItems(pos);
			break;
		case MENUITEM_SEND_SEL:
			sendItems(-2);
			break;
		case MENUITEM_SET_ACTIVE1:
			SetActivePilotDlg(item, 1);
			break;
		case MENUITEM_SET_ACTIVE2:
			SetActivePilotDlg(item, 2);
			break;
		case MENUITEM_SELECT_ALL:
			selectAll();
			break;
		}
	}

	private void onCustomMenuItemPressed(int itemID, int position)
	{
		switch (itemID)
		{
		case R.id.importPilot:
			StartImportActivity();
			break;
		case R.id.exportPilot:
			StartExportActivity(-1);
			break;
		case R.id.addItem:
			AddItemDlg(-1);
			break;
		}
	}

	/**
	 * Returns without opening anything if a custom menu is already showing, so repeated long taps
	 * do not stack dialogs.
	 */
	private void openCustomContextCustomMenu(CustomMenu menu, final int pos)
	{
		if (CustomMenuDlg.isAlreadyOpened())
			return;
		CustomMenuDlg dlg = new CustomMenuDlg(this, menu, pos, new CustomMenuDlg.OnMenuItemClickListener()
		{
			public void menuItemPressed(int id, int position)
			{
				onContextMenuItemPressed(id, position);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow()
			{
			}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();
	}

	private void openOptionsCustomMenu(CustomMenu menu)
	{
		if (CustomMenuDlg.isAlreadyOpened())
			return;
		CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1,
				new CustomMenuDlg.OnMenuItemClickListener()
				{
					public void menuItemPressed(int itemID, int position)
					{
						onCustomMenuItemPressed(itemID, position);
					}
				}, new CustomMenuDlg.OnDetachedFromWindow()
				{
					@Override
					public void detachedFromWindow()
					{
					}
				}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();
	}

	/**
	 * Builds the menu from R.menu.pilotmenu and shows nothing if that fails or leaves no items. A
	 * long tap on the menu key also triggers the long-tap feedback.
	 */
	private void prepareOptionsMenu(boolean fromLongTap)
	{
		if (fromLongTap)
			FIFActivity.LongTapAction(100, this);
		CustomMenu menu = new CustomMenu(this);
		menu.setType(1);
		menu.setColumnNum(2, 2);
		menu.setInteligentLandscape(true);
		if (!menu.createMenu(R.menu.pilotmenu))
			return;
		if (menu.getItemNum() <= 0)
			return;
		openOptionsCustomMenu(menu);
	}

	/**
	 * Marks every row and sets the count to the list size, so four rows give a count of 4 and the
	 * bar appears. Any exception is swallowed.
	 */
	private void selectAll()
	{
		try
		{
			Iterator<PilotItem> it = mPilotList.iterator();
			int selected_num = 0;
			while (it.hasNext())
			{
				PilotItem item = (PilotItem) it.next();
				item.mSelected = 1;
				selected_num++;
			}
			mSwipeDetector.SetSelectedNum(selected_num);
			notifyDataChanged();
			displayBottomMenu();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Exports on the calling thread into the temporary directory as type 11, then message 91
	 * attaches the file to an e-mail. A single row is named "name surname"; -2 and other values
	 * use the list heading.
	 */
	private void sendItems(int selection)
	{
		mExportSelected = selection;
		String dir_name = DataFolderDlg.GetTempDirectory();
		String file_name = getString(R.string.pilotList_Heading);
		if (selection >= 0 && selection < mPilotList.size())
		{
			PilotItem item = mPilotList.get(selection);
			file_name = item.mName + " " + item.mSurname;
		}
		if (Export(dir_name, file_name, 11))
			Tools.SendMessage(91, 0, handlerProgress,
					FileOpenActivity.GetPath(dir_name, file_name, 11), file_name);
	}

	/**
	 * Receives results from the worker threads on the UI thread. The second argument of
	 * Tools.SendMessage is read back as "total" and the string as "message".
	 */
	Handler handlerProgress = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int position = -1; // no Selection
			String msg_string = msg.getData().getString("message");
			if (msg_string == null)
				msg_string = "";
			switch (msg.what)
			{
			// Falls through into case 2 after taking the row index, so message 7 closes the dialog
			// and also scrolls to that row.
			case 7: // close progress dialog and select
				position = msg.getData().getInt("total");
			case 2: // close progress dialog
				notifyDataChanged();
				if (position >= 0)
					setSelection(position);
				if (mProgressDialog != null)
					if (mProgressDialog.isShowing())
						try
						{
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						catch (Exception e)
						{
						}
				// Undoes the orientation lock set by FIFActivity.FixCurrentOrientation when the
				// thread started.
				FIFActivity.SetRequestOrientation(PilotList.this);
				displayBottomMenu();
				break;
			case 6: // select item
				position = msg.getData().getInt("total");
				setSelection(position);
				break;
			case 28:
				notifyDataChanged();
				break;
			case 3: // toast text
				InfoEngine.Toast(PilotList.this, msg_string, Toast.LENGTH_LONG);
				break;
			case 4: // progress dialog text
				mProgressDialog.setMessage(msg_string);
				break;
			case 48: // progress dialog text from resource
				if (mProgressDialog != null)
				{
					String msg_id = getString(msg.getData().getInt("total"));
					mProgressDialog.setMessage(msg_id);
				}
				break;
			case 47: // toast text from resource
				msg_string = getString(msg.getData().getInt("total"));
				InfoEngine.Toast(PilotList.this, msg_string, Toast.LENGTH_LONG);
				break;
			case 19: // refill list
				FillListBoxThread("", "");
				break;
			case 91: // send file by e-mail
				String file_fullname = msg_string;
				String item_name = msg.getData().getString("message2");
				Tools.SendFileByEmail(PilotList.this, file_fullname, item_name);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Backed directly by mPilotList, so any change to that list is visible to the adapter without
	 * copying.
	 */
	class PilotAdapter extends ArrayAdapter<PilotItem>
	{
		PilotAdapter()
		{
			super(PilotList.this, R.layout.pilotrow, mPilotList);
		}

		/**
		 * A tap on the checkable area opens the menu that only sets an active pilot, rather than
		 * the list item click.
		 */
		private void setOnClickListener(RelativeLayout targetView, final int position)
		{
			targetView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onCreateCustomContextMenuSetActiveOnly(position);
				}
			});
		}

		/**
		 * Reuses convertView when given. Highlight and selection drive the row background, and
		 * active pilots get green text, a checked button and their position abbreviation.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.pilotrow, parent, false);
			}
			PilotItem item = mPilotList.get(position);
			boolean highlighted = false;
			if (item.mID == mHighlightID)
				highlighted = true;
			SwipeDetector.setBackgroundResource(row, item.mSelected, highlighted);
			RelativeLayout targetView = (RelativeLayout) row.findViewById(R.id.checkableLayout);
			setOnClickListener(targetView, position);
			int color;
			if (IsActive(item))
			{
				TextView tv = (TextView) row.findViewById(R.id.positionText);
				tv.setText(PilotItem.GetPositionStringAbbreviation(getPilotPosition(item)));
				color = Color.GREEN;
				targetView.setBackgroundResource(R.drawable.clickable_two_state_list_button_checked);
			}
			else
			{
				color = Color.WHITE;
				targetView.setBackgroundResource(R.drawable.clickable_two_state_list_button);
			}
			TextView tv = (TextView) row.findViewById(R.id.labelName);
			tv.setText(item.mName);
			tv.setTextColor(color);
			tv = (TextView) row.findViewById(R.id.labelSurname);
			tv.setText(item.mSurname);
			tv.setTextColor(color);
			return (row);
		}
	}

	class ComparePilots implements Comparator<PilotItem>
	{
		public int compare(PilotItem obj1, PilotItem obj2)
		{
			return ComparePilot(obj1, obj2);
		}
	}

	// ***************************************************************
	// Activity part
	// ***************************************************************

	boolean IsActive(PilotItem pilot)
	{
		// A row counts as active when its name and surname, ignoring case, match either active
		// slot.
		if ((mActivePilot1.mName.equalsIgnoreCase(pilot.mName) && mActivePilot1.mSurname.equalsIgnoreCase(pilot.mSurname))
				|| (mActivePilot2.mName.equalsIgnoreCase(pilot.mName) && mActivePilot2.mSurname.equalsIgnoreCase(pilot.mSurname)))
			return true;
		return false;
	}

	int getPilotPosition(PilotItem pilot)
	{
		// Slot 1 is checked first, so a pilot stored in both slots reports slot 1's position; 0
		// means not active.
		if (mActivePilot1.mName.equalsIgnoreCase(pilot.mName) && mActivePilot1.mSurname.equalsIgnoreCase(pilot.mSurname))
			return mActivePilot1.mPosition;
		if (mActivePilot2.mName.equalsIgnoreCase(pilot.mName) && mActivePilot2.mSurname.equalsIgnoreCase(pilot.mSurname))
			return mActivePilot2.mPosition;
		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		// The presence of the "Edit" extra, not its value, marks an update of the row at
		// mEditedPos rather than a new entry.
		case EDIT_ACTIVITY:
			if (resultCode == RESULT_OK)
			{
				long id = data.getExtras().getLong("PilotID");
				boolean update = false;
				if (data.hasExtra("Edit"))
					update = true;
				AddOrUpdatePilotInListThread(id, update);
			}
			break;
		case IMPORT_ACTIVITY:
			// Import and export run only when the picker returned a "FileName"; for import, the
			// mere presence of "Overwrite" turns on updating existing pilots.
			if (resultCode == RESULT_OK)
			{
				String file_name = "";
				String dir_name = "";
				if (data.hasExtra("FileName"))
				{
					boolean overwrite = false;
					if (data.hasExtra("Overwrite"))
						overwrite = true;
					dir_name = data.getExtras().getString("Directory");
					file_name = data.getExtras().getString("FileName");
					ImportThread(dir_name, file_name, overwrite);
				}
			}
			break;
		case EXPORT_ACTIVITY:
			if (resultCode == RESULT_OK)
			{
				int type = 0;
				String file_name = "";
				String dir_name = "";
				if (data.hasExtra("FileName"))
				{
					dir_name = data.getExtras().getString("Directory");
					file_name = data.getExtras().getString("FileName");
					type = data.getExtras().getInt("FileType");
					ExportThread(dir_name, file_name, type);
				}
			}
			break;
		}
	}

	public void onCancelPressed(View view)
	{
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FIFActivity.SetScreen(this);
		setContentView(R.layout.pilotlist);
		Tools.SetListDivider(this, getListView());
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				FIFActivity.LongTapAction(100, PilotList.this);
				onCreateCustomContextMenu(position);
				return true;
			}
		});
		Intent intent = getIntent();
		String name = "";
		String surname = "";
		if (intent.hasExtra("SelectItemPossible"))
			mSelectItemPossible = true;
		if (intent.hasExtra(SELECTED_NAME_KEY))
			name = intent.getExtras().getString(SELECTED_NAME_KEY, "");
		if (intent.hasExtra(SELECTED_SURNAME_KEY))
			surname = intent.getExtras().getString(SELECTED_SURNAME_KEY, "");
		// After a rotation the retained list and detector are reused instead of reloading from the
		// logbook.
		SavedState ss = (SavedState) getLastNonConfigurationInstance();
		if (ss == null)
			FillListBoxThread(name, surname);
		else
		{
			mSwipeDetector = ss.mSwipeDetector;
			mPilotList = ss.mPilotList;
			displayBottomMenu();
		}
		ListView list = getListView();
		// Set after the restore so that the detector attached to the list is the one that carries
		// the selection count.
		list.setOnTouchListener(mSwipeDetector);
		list.setBackgroundColor(Color.TRANSPARENT);
		// Needs the content view set above, because FillActivePilot writes into its text views.
		FillActivePilot(1);
		FillActivePilot(2);
		SetPilotsColor();
	}

	/**
	 * With nothing selected, it offers the per-row actions, grouping Export and Send under Share.
	 * With a selection, it offers actions on the selected set, titled with the selected count.
	 */
	public void onCreateCustomContextMenu(int position)
	{
		PilotItem item = mPilotList.get(position);
		CustomMenu menu = new CustomMenu(this);
		menu.setType(1);
		menu.setInteligentLandscape(true);
		if (mSwipeDetector.GetSelectedNum() == 0)
		{
			menu.setRootTitle(item.mName + " " + item.mSurname);
			menu.addMenuItem(MENUITEM_SET_ACTIVE1, -1, getString(R.string.PilotList_SetInUse1), "",
					R.drawable.icon_ok_green);
			menu.addMenuItem(MENUITEM_SET_ACTIVE2, -1, getString(R.string.PilotList_SetInUse2), "",
					R.drawable.icon_ok_green);
			menu.addMenuItem(MENUITEM_EDIT, -1, getString(R.string.ContextMenu_Edit), "",
					R.drawable.icon_edit_white);
			menu.addMenuItem(MENUITEM_SELECT_ALL, -1, getString(R.string.ContextMenu_SelectAll), "",
					R.drawable.icon_select_all_white);
			menu.addMenuItem(MENUITEM_SHARE_ROOT, -1, getString(R.string.ContextMenu_Share), "",
					R.drawable.icon_share_filled_white);
			menu.addMenuItem(MENUITEM_EXPORT, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Export), "",
					R.drawable.icon_export_white);
			menu.addMenuItem(MENUITEM_SEND, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Send), "",
					R.drawable.icon_share_white);
			menu.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "",
					R.drawable.icon_delete_red);
		}
		else
		{
			if (mSwipeDetector.GetSelectedNum() == 1)
				menu.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
			else
				menu.setRootTitle(Tools.GetSelectedItemsMenu(this, -1, mSwipeDetector.GetSelectedNum()));
			menu.addMenuItem(MENUITEM_EXPORT_SEL, -1, getString(R.string.ContextMenu_Export), "",
					R.drawable.icon_export_white);
			menu.addMenuItem(MENUITEM_SEND_SEL, -1, getString(R.string.ContextMenu_Send), "",
					R.drawable.icon_export_white);
			menu.addMenuItem(MENUITEM_SELECT_ALL, -1, getString(R.string.ContextMenu_SelectAll), "",
					R.drawable.icon_select_all_white);
			menu.addMenuItem(MENUITEM_DELETE_SEL, -1, getString(R.string.ContextMenu_Delete), "",
					R.drawable.icon_delete_red);
		}
		if (menu.getItemNum() <= 0)
			return;
		openCustomContextCustomMenu(menu, position);
	}

	/**
	 * Opened by a tap on a row's checkable area; it offers only the two active-pilot slots.
	 */
	public void onCreateCustomContextMenuSetActiveOnly(int position)
	{
		PilotItem item = mPilotList.get(position);
		CustomMenu menu = new CustomMenu(this);
		menu.setType(1);
		menu.setInteligentLandscape(true);
		menu.setRootTitle(item.mName + " " + item.mSurname);
		menu.addMenuItem(MENUITEM_SET_ACTIVE1, -1, getString(R.string.PilotList_SetInUse1), "",
				R.drawable.icon_ok_green);
		menu.addMenuItem(MENUITEM_SET_ACTIVE2, -1, getString(R.string.PilotList_SetInUse2), "",
				R.drawable.icon_ok_green);
		if (menu.getItemNum() <= 0)
			return;
		openCustomContextCustomMenu(menu, position);
	}

	public void onDeleteSelectedPressed(View view)
	{
		DeleteSelectedItems();
	}

	public void onExportSelectedPressed(View view)
	{
		StartExportActivity(-2);
	}

	/**
	 * A left-to-right swipe clears a selected row or, on an unselected row, opens it for editing.
	 * A right-to-left swipe selects an unselected row. A plain tap returns the pilot only when the
	 * caller asked for selection. Calling getView with v redraws the tapped row in place.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		PilotItem item = mPilotList.get(position);
		if (mSwipeDetector.getAction() == SwipeDetector.Action.LR)
		{
			if (item.mSelected == 1)
			{
				item.mSelected = 0;
				ListAdapter adapter = l.getAdapter();
				adapter.getView(position, v, l);
				mSwipeDetector.DecreaseSelectedNum();
				displayBottomMenu();
			}
			else
				EditItem(item, position);

		}
		else if (mSwipeDetector.getAction() == SwipeDetector.Action.RL)
		{
			if (item.mSelected == 0)
			{
				item.mSelected = 1;
				ListAdapter adapter = l.getAdapter();
				adapter.getView(position, v, l);
				mSwipeDetector.IncreaseSelectedNum();
				displayBottomMenu();
			}
		}
		else
		{
			if (mSelectItemPossible)
				SelectPilotAndFinish(item);
		}
	}

	
	public void onOptionMenuPressed(View source)
	{
		prepareOptionsMenu(false);
	}

	/**
	 * Returns false so the system menu stays hidden; the custom menu is opened instead.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		prepareOptionsMenu(true);
		return false;
	}

	/**
	 * Passes the current list and detector to the recreated activity, which reads them in
	 * onCreate.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		final SavedState ss = new SavedState();
		ss.mSwipeDetector = mSwipeDetector;
		ss.mPilotList = mPilotList;
		return ss;
	}

	public void onSendSelectedPressed(View view)
	{
		sendItems(-2);
	}
}
