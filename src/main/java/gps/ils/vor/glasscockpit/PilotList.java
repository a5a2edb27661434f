/*
 * Shows the pilots stored in the logbook as a sorted list and lets the user add, edit, delete,
 * import, export, email, select and pick pilots, and choose which two are the active crew.
 * Database and file work runs on short-lived worker threads, each opened after a progress dialog
 * and a fixed screen orientation. When done, each worker posts to handlerProgress by message code;
 * code 2 refreshes the adapter, dismisses the dialog, releases the orientation and updates the
 * selection bar. mPilotList is the one list the adapter, the workers and the retained
 * configuration state all share. Row selection is stored in each item's mSelected flag and counted
 * in mSwipeDetector.
 */
package gps.ils.vor.glasscockpit;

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
	 * Request codes for the three child activities; onActivityResult switches on them.
	 */
	private static final int EDIT_ACTIVITY = 10101;
	private static final int EXPORT_ACTIVITY = 10102;
	private static final int IMPORT_ACTIVITY = 10103;

	/**
	 * Extra keys read in onCreate; a matching pilot gets highlighted once the list loads.
	 */
	public static final String SELECTED_NAME_KEY = "selectedPilotName";
	public static final String SELECTED_SURNAME_KEY = "selectedPilotSurname";

	// ContextMenu
	private static final int MENUITEM_DELETE = 10000;
	private static final int MENUITEM_EDIT = 10001;
	private static final int MENUITEM_SET_ACTIVE1 = 10002;
	private static final int MENUITEM_SET_ACTIVE2 = 10003;
	private static final int MENUITEM_DELETE_SEL = 10004;
	private static final int MENUITEM_EXPORT_SEL = 10005;
	private static final int MENUITEM_EXPORT = 10006;
	/**
	 * Parent id for the share submenu; MENUITEM_EXPORT and MENUITEM_SEND are added under it.
	 */
	private static final int MENUITEM_SHARE_ROOT = 10008;
	private static final int MENUITEM_SELECT_ALL = 10009;
	private static final int MENUITEM_SEND = 10010;
	private static final int MENUITEM_SEND_SEL = 10011;

	/**
	 * The two active crew slots, reloaded by FillActivePilot and matched against rows by
	 * case-insensitive name and surname.
	 */
	private PilotItem mActivePilot1 = new PilotItem();
	private PilotItem mActivePilot2 = new PilotItem();

	/**
	 * AddOrUpdatePilotInList removes the row at this index when an edit result comes back, before
	 * reinserting the reloaded record.
	 */
	private int mEditedPos = -1; // informs position of edited item
	/**
	 * ID of the row drawn highlighted; set by a name match during loading or by the latest add or
	 * edit.
	 */
	private long mHighlightID = -1;
	/**
	 * Export scope read by Export(directory, ...): a row index for one pilot, -1 from the options
	 * menu, or -2 for only the rows whose mSelected is 1.
	 */
	private int mExportSelected = -1;

	/**
	 * Set only when the caller passes the "SelectItemPossible" extra; a plain tap then returns the
	 * tapped pilot and finishes.
	 */
	private boolean mSelectItemPossible = false; // selecting possible
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	
	/**
	 * Passed to every dialog this activity opens; nothing here changes it from false.
	 */
	private boolean mHideUI = false;

	/**
	 * Created on the first notifyDataChanged and bound directly to mPilotList, so that list is
	 * only changed in place, never reassigned after binding.
	 */
	PilotAdapter mAdapter = null;
	ArrayList<PilotItem> mPilotList = new ArrayList<PilotItem>();

	ProgressDialog mProgressDialog;
	/**
	 * Receives progress messages from worker threads. msg.what selects the action; "total" holds a
	 * position or a string resource id, and "message"/"message2" hold text.
	 */
	Handler handlerProgress = new Handler()
	{ 
		@Override
		public void handleMessage(Message msg) 
		{ 
			String message = msg.getData().getString("message");
			// Stays -1 unless case 7 falls through, so case 2 on its own never scrolls.
			int pos = -1;
			if (message == null)
				message = "";
			switch(msg.what)
			{
			// Falls through into case 2. For example, a pilot that sorts to row 5 arrives as
			// what=7 with total=5: the list refreshes, then scrolls to row 5.
			case 7: // FillListBox + scroll
				pos = msg.getData().getInt("total");
				// no break
			case 2: // message 2 - FillListBox
				notifyDataChanged();
				if (pos >= 0)
					setSelection(pos);
				// Dismissal errors are ignored and the field is cleared, so a later code 2 skips
				// this block.
				if (mProgressDialog != null && mProgressDialog.isShowing()) 
				{
					try
					{
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					catch (Exception e) { }
				}
				// Counterpart of the FixCurrentOrientation call made before each worker starts.
				FIFActivity.SetRequestOrientation(PilotList.this);
				displayBottomMenu();
				break;
			case 4:
				mProgressDialog.setMessage(message);
				break;
			case 19: // refill list
				FillListBoxThread("", "");
				break;
			case 3: // Toast
				InfoEngine.Toast(PilotList.this, message, Toast.LENGTH_LONG);
				break; 
			case 28:
				notifyDataChanged();
				break;
			case 6: // scroll to position in list
				setSelection(msg.getData().getInt("total"));
				break;
			// Posted by sendItems: "message" is the written file's full path and "message2" is the
			// name used for it.
			case 91:
				MyPrefs.SendFileByEmail(PilotList.this, message, 
				msg.getData().getString("message2"));
				break;
			case 47: // Toast (string id in total)
				// Here "total" carries a string resource id, not a count.
				InfoEngine.Toast(PilotList.this, getString(msg.getData().getInt("total")), Toast.LENGTH_LONG);
				break; 
			case 48: // change message
				if (mProgressDialog != null)
					mProgressDialog.setMessage(getString(msg.getData().getInt("total")));
				break; 
			}
			
		} 
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		FIFActivity.SetScreen(this);
		setContentView(R.layout.pilotlist);
		MyPrefs.SetListDivider(this.getListView());

		// long tap on item
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> avp, View view, int pos, long id) 
			{
				// A long press vibrates and opens the full context menu for that row.
				FIFActivity.LongTapAction(100, PilotList.this);
				onCreateCustomContextMenu(pos);
				return true;
			}
		});
		
		String SelectedName = "";
		String SelectedSurname = "";
		
		Intent in = getIntent();
		// Only the presence of this extra matters; its value is never read.
		if(in.hasExtra("SelectItemPossible"))
		{
			mSelectItemPossible = true;
		}
		// The literals checked here are the same strings as SELECTED_NAME_KEY and
		// SELECTED_SURNAME_KEY.
		if (in.hasExtra("selectedPilotName"))
		{
			SelectedName = in.getExtras().getString(SELECTED_NAME_KEY, "");
		}
		if (in.hasExtra("selectedPilotSurname"))
		{
			SelectedSurname = in.getExtras().getString(SELECTED_SURNAME_KEY, "");
		}
		// After a configuration change, the retained list and selection counter are reused instead
		// of being read from the database again.
		SavedState sstate = (SavedState)getLastNonConfigurationInstance();
		if (sstate == null)
		{
			FillListBoxThread(SelectedName, SelectedSurname);
		}
		else
		{
			mSwipeDetector = sstate.mSwipeDetector;
			mPilotList = sstate.mPilotList;
			displayBottomMenu();
		}
		
		ListView lv = getListView();
		// The swipe detector sees the touch before the click, so onListItemClick can read the
		// swipe direction.
		lv.setOnTouchListener(mSwipeDetector);
		lv.setBackgroundColor(Color.TRANSPARENT);

		// Both active slots are loaded before SetPilotsColor compares them.
		FillActivePilot(1);
		FillActivePilot(2);
		SetPilotsColor();
	}

	/**
	 * Carries the list and selection counter across a configuration change through
	 * onRetainNonConfigurationInstance.
	 */
	class SavedState
	{
		ArrayList<PilotItem> mPilotList = null;
		SwipeDetector mSwipeDetector = null;
	}

	// Keep swipe detector and pilot list across configuration changes.
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		SavedState sstate = new SavedState();
		sstate.mSwipeDetector = mSwipeDetector;
		sstate.mPilotList = mPilotList;		
		return sstate;
	}

	// Options Menu
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Returning false keeps the standard menu hidden; the custom dialog opened just above
		// takes its place.
		prepareOptionsMenu(true);
		return (false);
	}

	private void prepareOptionsMenu(boolean vibrate) 
	{
		// Only the menu-key path vibrates; the on-screen button calls this with false.
		if (vibrate)
			FIFActivity.LongTapAction(100, this);
		CustomMenu cm = new CustomMenu(this);
		cm.setType(1);
		cm.setColumnNum(2, 2);
		cm.setInteligentLandscape(true);
		if (cm.createMenu(R.menu.pilotmenu) && 
		cm.getItemNum() > 0)
			openOptionsCustomMenu(cm);	
	}

	private void openOptionsCustomMenu(CustomMenu cm) 
	{
		// Prevents a second menu dialog from stacking on one already showing.
		if (!CustomMenuDlg.isAlreadyOpened())
		{
			CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1,
			new CustomMenuDlg.OnMenuItemClickListener()
			{
				public void menuItemPressed(int id, int pos)
				{
					onCustomMenuItemPressed(id, pos);
				}
			},
			(new CustomMenuDlg.OnDetachedFromWindow()
			{
				@Override
				public void detachedFromWindow()
				{
				}				
			}),
			mHideUI);
			dlg.setTitleBarVisibility(1);
			if (!isFinishing())
				dlg.show();
		}
	}

	private void onCustomMenuItemPressed(int id, int pos)
	{
		switch (id)
		{
			// ids here come from R.menu.pilotmenu, not the MENUITEM constants. AddItemDlg(-1)
			// opens the editor for a new pilot.
			case R.id.addItem: 
				AddItemDlg(-1);
				break;
			case R.id.importPilot: 
				StartImportActivity();
				break;
			case R.id.exportPilot: 
				StartExportActivity(-1);
				break;
		}		
	}

	public void onCreateCustomContextMenu(int pos) 
	{
		PilotItem pi = mPilotList.get(pos);
		CustomMenu cm = new CustomMenu(this);
		cm.setType(1);
		cm.setInteligentLandscape(true);	
		// With no rows selected, the menu offers single-row actions for pos. Otherwise it offers
		// bulk actions that work on every row whose mSelected is 1.
		if (mSwipeDetector.GetSelectedNum() == 0)
		{
			cm.setRootTitle(pi.mName+" "+pi.mSurname);
			cm.addMenuItem(MENUITEM_SET_ACTIVE1, -1, 
			getString(R.string.PilotList_SetInUse1), "", R.drawable.icon_ok_green);
			cm.addMenuItem(MENUITEM_SET_ACTIVE2, -1, 
			getString(R.string.PilotList_SetInUse2), "", R.drawable.icon_ok_green);
			cm.addMenuItem(MENUITEM_EDIT, -1, 
			getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_white);
			cm.addMenuItem(MENUITEM_SELECT_ALL, -1, 
			getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white);

			cm.addMenuItem(MENUITEM_SHARE_ROOT, -1, 
			getString(R.string.ContextMenu_Share), "", R.drawable.icon_share_filled_white);
			cm.addMenuItem(MENUITEM_EXPORT, MENUITEM_SHARE_ROOT, 
			getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
			cm.addMenuItem(MENUITEM_SEND, MENUITEM_SHARE_ROOT, 
			getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);

			cm.addMenuItem(MENUITEM_DELETE, -1, 
				getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
		}
		else
		{
			// Singular title for one selected row; for more, MyPrefs builds a counted title.
			if (mSwipeDetector.GetSelectedNum() == 1)
				cm.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
			else
			cm.setRootTitle(MyPrefs.GetSelectedItemsMenu(this,
				-1, mSwipeDetector.GetSelectedNum()));			

			cm.addMenuItem(MENUITEM_EXPORT_SEL, -1, 
			getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
			cm.addMenuItem(MENUITEM_SEND_SEL, -1, 
			getString(R.string.ContextMenu_Send), "", R.drawable.icon_export_white);
			cm.addMenuItem(MENUITEM_SELECT_ALL, -1, 
			getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white);

			cm.addMenuItem(MENUITEM_DELETE_SEL, -1, 
			getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
		}
		if (cm.getItemNum() > 0)
		openCustomContextCustomMenu(cm, pos);	
	}

	/**
	 * Opened by tapping a row's checkable area, so only the two set-active actions appear.
	 */
	public void onCreateCustomContextMenuSetActiveOnly(int pos) 
	{
		PilotItem pi = mPilotList.get(pos);
		CustomMenu cm = new CustomMenu(this);
		cm.setType(1);
		cm.setInteligentLandscape(true);	
		cm.setRootTitle(pi.mName+" "+pi.mSurname);
		cm.addMenuItem(MENUITEM_SET_ACTIVE1, -1, 
		getString(R.string.PilotList_SetInUse1), "", R.drawable.icon_ok_green);
		cm.addMenuItem(MENUITEM_SET_ACTIVE2, -1, 
		getString(R.string.PilotList_SetInUse2), "", R.drawable.icon_ok_green);
		if (cm.getItemNum() > 0)
		openCustomContextCustomMenu(cm, pos);	
	}

	private void openCustomContextCustomMenu(CustomMenu cm, int pos) 
	{
		if (!CustomMenuDlg.isAlreadyOpened())
		{
			CustomMenuDlg dlg = new CustomMenuDlg(this, cm, pos,
			new CustomMenuDlg.OnMenuItemClickListener()
			{
				public void menuItemPressed(int id, int pos)
				{
					onContextMenuItemPressed(id, pos);
				}
			},
			(new CustomMenuDlg.OnDetachedFromWindow()
			{
				@Override
				public void detachedFromWindow()
				{
				}				
			}),
			mHideUI);
			dlg.setTitleBarVisibility(1);
			if (!isFinishing())
				dlg.show();
		}
	}

	private void onContextMenuItemPressed(int id, int pos)
	{
		// The row is read before the switch even for bulk actions, so pos must be a valid index.
		PilotItem pi = mPilotList.get(pos);
		switch (id) 
		{
			case MENUITEM_DELETE:
				MessageDlg dlg = new MessageDlg(this, 
				new MessageDlg.CancelListener()
				{
					public void cancelPressed()
					{            			    
					}
				}, 
				new MessageDlg.OKListener()
				{
					public void okPressed(String edit)
					{            			    
						// Runs only after the user confirms; the delete itself happens on a worker
						// thread.
						DeleteItemThread(pos);
					}
				}, mHideUI);
				dlg.setTitle(R.string.dialogs_Delete);
				dlg.setMessage(getString(R.string.dialogs_DoYouReallyWantToDelete)
				+" "+pi.mName+" "+pi.mSurname+"?");
				dlg.setTitleIcon(R.drawable.stop);	
				if (!isFinishing())
					dlg.show();
            	break;
			case MENUITEM_EDIT: 
				EditItem(pi, pos);
				break;
			case MENUITEM_SET_ACTIVE1:  
				SetActivePilotDlg(pi, 1);
				break;
			case MENUITEM_SET_ACTIVE2:
				SetActivePilotDlg(pi, 2);
				break;
			case MENUITEM_EXPORT_SEL:
				// -2 tells the export step to write only the selected rows.
				StartExportActivity(-2); 
				break;
			case MENUITEM_SELECT_ALL: 
				selectAll();
				break;
			case MENUITEM_DELETE_SEL:
				DeleteSelectedItems(); 
				break;
			case MENUITEM_EXPORT: 
				StartExportActivity(pos);
				break;
			case MENUITEM_SEND:  
				sendItems(pos);
				break;
			case MENUITEM_SEND_SEL:  
				sendItems(-2);
				break;
		}		
	}

	/**
	 * The direction of the last swipe decides the action. Left-to-right deselects a selected row
	 * or opens the editor for an unselected one. Right-to-left selects an unselected row. A plain
	 * tap returns the pilot only in select mode.
	 */
	@Override
	public void onListItemClick(ListView list, View view, int position,
	long id) 
	{
		PilotItem pi = mPilotList.get(position);
		if (mSwipeDetector.getAction() == SwipeDetector.Action.LR)
		{
			if (pi.mSelected == 1)
			{
				pi.mSelected = 0;
				// Rebinds just this row so its background shows the new flag without refreshing
				// the whole list.
				list.getAdapter().getView(position, view, list);
				mSwipeDetector.DecreaseSelectedNum();
				displayBottomMenu();
			}
			else
			{
				EditItem(pi, position);
			}
		}
		else if (mSwipeDetector.getAction() == SwipeDetector.Action.RL)
		{
			if (pi.mSelected == 0)
			{
				pi.mSelected = 1;
				list.getAdapter().getView(position, view, list);
				mSwipeDetector.IncreaseSelectedNum();
				displayBottomMenu();
			}
		}
		else if (mSelectItemPossible)
		{
			SelectPilotAndFinish(pi);
		}
	}

	private void EditItem(PilotItem pi, int position)
	{
		// The position is stored before the editor opens, because the result only returns the
		// pilot ID.
		mEditedPos = position;
		AddItemDlg(pi.mID);
	}

	// returns from pilot edit, export and import activities
	protected void onActivityResult(int requestCode, int resultCode,
	Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
			case EDIT_ACTIVITY:
				if (resultCode == RESULT_OK) 
				{
					Bundle bundle = data.getExtras();
					// The presence of the "Edit" extra marks an update of an existing row rather
					// than a new pilot.
					AddOrUpdatePilotInListThread(bundle.getLong("PilotID"), data.hasExtra("Edit"));
				}
				break;
			case EXPORT_ACTIVITY:
				if (resultCode == RESULT_OK 
				&& data.hasExtra("FileName")) 
				{
					Bundle bun = data.getExtras();
					ExportThread(bun.getString("Directory"), bun.getString("FileName"), 
					bun.getInt("FileType"));
				}
				break;
			case IMPORT_ACTIVITY:	
				// FileOpenActivity returns Directory, FileName and FileType. If "Overwrite" is
				// present, matching existing pilots are updated instead of added.
				if (resultCode == RESULT_OK 
				&& data.hasExtra("FileName")) 
				{
					boolean overWrite = false;
					if (data.hasExtra("Overwrite"))
					overWrite = true;
					Bundle bun = data.getExtras();
					ImportThread(bun.getString("Directory"), bun.getString("FileName"), 
					overWrite);
				}
				break;
		}
	}

	private void StartImportActivity()
	{
		Intent i = new Intent(this, FileOpenActivity.class);
		i.putExtra("Type", 15);
		startActivityForResult(i, IMPORT_ACTIVITY);
	}

	private void StartExportActivity(int sel) 
	{
		mExportSelected = sel;
		Intent i = new Intent(this, FileOpenActivity.class);
		i.putExtra("Type", 14);
		// A single valid row with a non-empty surname gives a name-based file hint; -1 and -2 fall
		// back to the list heading.
		if (sel >= 0 && sel < mPilotList.size())
		{
			PilotItem pi = mPilotList.get(sel);
			if (!pi.mSurname.isEmpty())
			i.putExtra("NameHint", pi.mName+" "+pi.mSurname);
			
		}
		else // export whole list or selected items
			i.putExtra("NameHint", getString(R.string.pilotList_Heading));
		startActivityForResult(i, EXPORT_ACTIVITY);
	}

	private void SetActivePilotDlg(PilotItem pi, final int order)
	{
		// A null result means the slot cannot be set yet; the toast asks for pilot 1 first.
		final String[] positions = PilotItem.GetAvailablePositions(order, this);
		if (positions == null)
		{
			InfoEngine.Toast(this, R.string.pilotList_SelectPilot1First, 
			Toast.LENGTH_LONG);
		}
		else
		{
			CustomMenu cm = new CustomMenu(this);
			cm.setColumnNum(1, 2);
			cm.setType(3);
			cm.setRootTitle(R.string.OtherMenuHeaders_SelectPilotPosition);
			cm.setItems(positions);
			
			CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1,
			new CustomMenuDlg.OnMenuItemClickListener()
			{
				public void menuItemPressed(int id, int pos)
				{
					// id indexes the positions array shown in the menu. Setting slot 1 also clears
					// slot 2, and both panels are then reloaded and recoloured.
					pi.mPosition = PilotItem.GetPositionFromString(positions[id]);
					pi.SetActivePilot(PilotList.this, order);
					if (order == 1)
						PilotItem.RemoveActivePilot(PilotList.this, 2);
					FillActivePilot(1);
					FillActivePilot(2);
					SetPilotsColor();
				}
			},
			(new CustomMenuDlg.OnDetachedFromWindow()
			{
				@Override
				public void detachedFromWindow()
				{
				}				
			}),
			mHideUI);
			dlg.setTitleBarVisibility(1);
			if (!isFinishing())
				dlg.show();
		}
		
	}

	/**
	 * Matches by name and surname ignoring case, not by ID, so two stored pilots with the same
	 * name both show as active.
	 */
	boolean IsActive(PilotItem pi)
	{
		if ((mActivePilot1.mName.equalsIgnoreCase(pi.mName) && 
		mActivePilot1.mSurname.equalsIgnoreCase(pi.mSurname)) ||
		(mActivePilot2.mName.equalsIgnoreCase(pi.mName) && 
		mActivePilot2.mSurname.equalsIgnoreCase(pi.mSurname)))
			return (true);
		return (false);
	}

	/**
	 * Slot 1 is checked first; returns 0 for a pilot in neither slot.
	 */
	int getPilotPosition(PilotItem pi)
	{
		if (mActivePilot1.mName.equalsIgnoreCase(pi.mName) && 
		mActivePilot1.mSurname.equalsIgnoreCase(pi.mSurname))
			return (mActivePilot1.mPosition);
		else if (mActivePilot2.mName.equalsIgnoreCase(pi.mName) && 
		mActivePilot2.mSurname.equalsIgnoreCase(pi.mSurname))
			return (mActivePilot2.mPosition);
		return (0);
	}
	
	private void notifyDataChanged()
	{
		// The first call binds a new adapter; later calls only notify it.
		if (mAdapter == null)
		{
			mAdapter = new PilotAdapter();
			setListAdapter(mAdapter); 
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	// Start progress dialog before fill listBox
	private void FillListBoxThread(final String highlightedName, 
	final String highlightedSurname)
	{
		// The orientation stays fixed until the code-2 handler releases it.
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog =
		ProgressDialog.show(this, 
		getString(R.string.dialogs_FillingListBox), 
		getString(R.string.dialogs_PleaseWait), 
		true);
		Thread CheckFilesThread = new Thread()
		{		
			public void run() 
			{
				FillListBox(highlightedName, highlightedSurname);
				// The list swap inside FillListBox and this message both go to the main thread's
				// queue in posting order, so the list changes before the dialog is dismissed.
				MyPrefs.SendMessage(2, 0, handlerProgress, "");
			}
		};
		CheckFilesThread.start();
	}

	// Fill list view with pilot list
	private void FillListBox(String highlightedName, String highlightedSurname)
	{
		// Runs on a worker thread, so the rows are read into a local list and swapped into the
		// list the adapter is bound to on the UI thread.
		final ArrayList<PilotItem> list = new ArrayList<PilotItem>();
		
		Logbook logBook = new Logbook();
		// If the logbook cannot open, the empty local list replaces the shown list and clears it.
		if (logBook.Open(false))
		{
			Cursor cursor = logBook.GetPilotCursor();
			if (cursor != null)
			{
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) 
				{
					PilotItem pi = new PilotItem();
					logBook.FillPilotItem(pi, cursor);
					list.add(pi);
					// Only a non-empty requested name can highlight a row. The match ignores case,
					// and the last matching row wins.
					if (!(highlightedName.isEmpty() && highlightedSurname.isEmpty()) && 
					pi.mName.equalsIgnoreCase(highlightedName) 
					&& pi.mSurname.equalsIgnoreCase(highlightedSurname))
					mHighlightID = pi.mID;
					cursor.moveToNext();
				}
				cursor.close();
			}
			logBook.Close();
		}
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				mPilotList.clear();
				mPilotList.addAll(list);
				// Selection flags live on the items, so replacing the list also resets the selected count.
				mSwipeDetector.ResetSelectedNum();
				notifyDataChanged();
			}
		});
	}

	private void AddItemDlg(long pilotID)
	{
		Intent i = new Intent(this, PilotEdit.class);
		// -1 asks the editor for a new pilot; otherwise it is the stored pilot's ID.
		i.putExtra("PilotID", pilotID);
		startActivityForResult(i, EDIT_ACTIVITY);
	}

	// Delete selected item from lists box
	private void DeleteItemThread(int position)
	{	
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog =
			ProgressDialog.show(this, 
			getString(R.string.dialogs_Deleting), 
			getString(R.string.dialogs_PleaseWait), 
			true);
		Thread CheckFilesThread = new Thread()
		{		
			public void run() 
			{
				// The row is removed from the list only when the logbook reports at least one
				// deleted record, on the UI thread together with the adapter refresh; otherwise an
				// error toast is queued.
				int result = DeleteItem(position);
				// Only a positive deleted count counts as success.
				if (result > 0) 
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							mPilotList.remove(position);
							notifyDataChanged();
						}
					});
				else
					MyPrefs.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");
				// Code 2 is always sent, so the progress dialog closes on both success and
				// failure.
				MyPrefs.SendMessage(2, 0, handlerProgress, "");
			}
		};
		CheckFilesThread.start();		
	}

	private int DeleteItem(int position)
	{
		int deletedNum = -1;
		Logbook logBook = new Logbook();
		if (logBook.Open(false))
		{
			PilotItem pi = mPilotList.get(position);
			deletedNum = logBook.DeletePilot(pi.mID);
			logBook.Close();
		}
		return (deletedNum);						    			   
	}

	// Start progress dialog before AddOrUpdatePilotInList
	private void AddOrUpdatePilotInListThread(long id, boolean isEdit)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog =
			ProgressDialog.show(this, 
			getString(R.string.dialogs_Adding), 
			getString(R.string.dialogs_PleaseWait), 
			true);
		Thread CheckFilesThread = new Thread()
		{		
			public void run() 
			{
				int pos = AddOrUpdatePilotInList(id, isEdit);
				// Only a row index above 0 triggers the scroll variant; 0 and -1 just refresh.
				if (pos > 0)
				MyPrefs.SendMessage(7, pos, handlerProgress, "");
				else
				MyPrefs.SendMessage(2, 0, handlerProgress, "");
			}
		};
		CheckFilesThread.start();		
	}

	// add to or update in list new pilot. Returns added item position.
	// After insert array is sorted.
	private int AddOrUpdatePilotInList(long id, boolean isEdit)
	{
		// Reloads the saved record and, for edits, drops the old row; a removal failure is printed
		// and ignored. It then appends the record, re-sorts, and returns its new index. Example:
		// [Adams, Brown] with Brown renamed to Aaron removes index 1, appends, sorts to [Aaron,
		// Adams] and returns 0.
		int i = -1;
		Logbook logBook = new Logbook();
		if (logBook.Open(false))
		{
			PilotItem pi = logBook.GetPilot(id);
			logBook.Close();
			if (isEdit)
			{
				try
				{
					mPilotList.remove(mEditedPos);
				}
				catch (Exception exc)
				{
					exc.printStackTrace();
				}
			}
			mPilotList.add(pi);
			mHighlightID = pi.mID;
			SortArray();
			i = FindPilotInList(pi);
		}
		return (i);						    			   
	}

	private int FindPilotInList(PilotItem pi)
	{
		// Returns the first row that compares equal, so among duplicate names the earliest sorted
		// one is found.
		for (int i=0; i<mPilotList.size(); i++)
		{
			PilotItem pil = mPilotList.get(i);
			if (ComparePilot(pi, pil) == 0) // match
				return (i);
		}
		return (-1);
	}
	
	private int ComparePilot(PilotItem pi1, PilotItem pi2)
	{
		// Orders by surname, then by name, both ignoring case. "Jan Novak" versus "Adam Novak"
		// ties on surname, then "Jan" sorts after "Adam".
		int result = pi1.mSurname.compareToIgnoreCase(pi2.mSurname);
		if (result == 0)
			result = pi1.mName.compareToIgnoreCase(pi2.mName);
		return (result);
	}

	class ComparePilots implements Comparator<PilotItem>
	{
		public int compare(PilotItem pi1, PilotItem pi2)
		{
			return (ComparePilot(pi1, pi2));
		}
	}

	private void SortArray()
	{
		ComparePilots cpi = new ComparePilots();
		try
		{
			// Sort failures are printed and swallowed, and the list keeps whatever order it has.
			Collections.sort(mPilotList, cpi);
		}
		catch (ArrayIndexOutOfBoundsException exc)
		{
			exc.printStackTrace();
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}

	private void FillActivePilot(int order)
	{
		TextView textView;
		if (order == 1)
		{
			// Reads the stored slot into the field, then shows it in the panel.
			PilotItem.GetActivePilot(mActivePilot1, this, order);
			textView = (TextView) findViewById(R.id.activeName1);
			textView.setText(mActivePilot1.mName);
			textView = (TextView) findViewById(R.id.activeSurname1);
			textView.setText(mActivePilot1.mSurname);
			textView = (TextView) findViewById(R.id.activePosition1);
			textView.setText(PilotItem.GetPositionString(mActivePilot1.mPosition));
		}
		else
		{
			PilotItem.GetActivePilot(mActivePilot2, this, order);
			textView = (TextView) findViewById(R.id.activeName2);
			textView.setText(mActivePilot2.mName);
			textView = (TextView) findViewById(R.id.activeSurname2);
			textView.setText(mActivePilot2.mSurname);
			textView = (TextView) findViewById(R.id.activePosition2);
			textView.setText(PilotItem.GetPositionString(mActivePilot2.mPosition));
		}
		// Queues an adapter refresh so row colours follow the new active pilots.
		MyPrefs.SendMessage(28, 0, handlerProgress, "");
	}

	// set pilots color in use depending on relation between pilot and copilot
	private void SetPilotsColor()
	{
		// Names turn red when the check fails and green when it passes; positions are handled the
		// same way on their own.
		SetPilotsNameColor(PilotItem.CheckPilotsName(mActivePilot1, 
		mActivePilot2)); // not the same name
		SetPilotsPositionColor(PilotItem.CheckPilotsPosition(mActivePilot1, 
		mActivePilot2)); // correct position combination
	}

	// set pilots names color - if pilots names corresponds or not
	private void SetPilotsNameColor(boolean isOK)
	{
		int color;
		if (isOK)
			color = Color.GREEN;
		else
			color = Color.RED;
		
		TextView textView1 = (TextView) findViewById(R.id.activeName1);
		textView1.setTextColor(color);
		textView1 = (TextView) findViewById(R.id.activeSurname1);
		textView1.setTextColor(color);
		textView1 = (TextView) findViewById(R.id.activeName2);
		textView1.setTextColor(color);
		textView1 = (TextView) findViewById(R.id.activeSurname2);
		textView1.setTextColor(color);
	}

	// set pilots position color - if position combination is correct or not
	private void SetPilotsPositionColor(boolean isOK)
	{
		int color;
		if (isOK)
			color = Color.GREEN;
		else
			color = Color.RED;
		
		TextView textView2 = (TextView) findViewById(R.id.activeLine1);
		textView2.setTextColor(color);
		textView2 = (TextView) findViewById(R.id.activePosition1);
		textView2.setTextColor(color);
		textView2 = (TextView) findViewById(R.id.activeLine2);
		textView2.setTextColor(color);
		textView2 = (TextView) findViewById(R.id.activePosition2);
		textView2.setTextColor(color);
	}

	// returns the chosen pilot to the caller
	private void SelectPilotAndFinish(PilotItem pi)
	{
		// The caller reads the choice under "PilotName" and "PilotSurname".
		Intent data = new Intent();
		data.putExtra("PilotName", pi.mName);
		data.putExtra("PilotSurname", pi.mSurname);
		setResult(RESULT_OK, data);
		finish();
	}

	private void DeleteSelectedItems()
	{
		String msg = getResources().getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
		// One selected row uses a fixed question; more than one puts the count into the message.
		if (mSwipeDetector.GetSelectedNum() > 1)
			msg = getResources().getString(R.string.dialogs_DoYouReallyWantToDelete)+
			" "+mSwipeDetector.GetSelectedNum()+" "+
			getResources().getString(R.string.dialogs_SelectedItems)+"?";
		MessageDlg dlg = new MessageDlg(this, 
		new MessageDlg.CancelListener()
		{
			public void cancelPressed()
			{            			    
			}
		}, 
		new MessageDlg.OKListener()
		{
			public void okPressed(String edit)
			{            			    
				DeleteSelectedItemThread();
			}
		}, mHideUI);
		dlg.setTitle(R.string.dialogs_Delete);
		dlg.setMessage(msg);
		dlg.setTitleIcon(R.drawable.stop);	
		if (!isFinishing())
			dlg.show();
	}

	private void DeleteSelectedItemThread()
	{	
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog =
			ProgressDialog.show(this, 
			getString(R.string.dialogs_Deleting), 
			getString(R.string.dialogs_PleaseWait), 
			true);
		Thread CheckFilesThread = new Thread()
		{		
			public void run() 
			{
				int result = DeleteSelectedItem();
				// 0 means nothing was deleted, which includes a failure on the first row; -1 means
				// the logbook did not open.
				if (result <= 0) 
					MyPrefs.SendMessage(47, R.string.dialogs_DeletingError, 
					handlerProgress, "");
				MyPrefs.SendMessage(2, 0, handlerProgress, "");
			}
		};
		CheckFilesThread.start();		
	}

	private int DeleteSelectedItem()
	{
		int deletedNum = 0;
		Logbook logBook = new Logbook();
		if (logBook.Open(false))
		{
			// Walks from the end so that queued removals run in falling index order. Each captured
			// index therefore still points at its intended row when the UI thread removes it.
			for (int i = mPilotList.size()-1; i >= 0; i--)
			{
				PilotItem pi = mPilotList.get(i);
				if (pi.mSelected == 1)
				{
					if (logBook.DeletePilot(pi.mID) > 0)
					{
						deletedNum++;
						// The counter drops per deleted record so the selection bar stays
						// consistent with the remaining flags.
						mSwipeDetector.DecreaseSelectedNum();
					}
					else
					{
						// Stops at the first failed delete and keeps the rows already removed,
						// returning how many were deleted.
						MyPrefs.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");
						logBook.Close();
						return (deletedNum);
					}
					// The row goes on the UI thread together with the adapter refresh.
					final int pos = i;
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							mPilotList.remove(pos);
							notifyDataChanged();
						}
					});
				}
			}
			logBook.Close();
			return (deletedNum);						    			   
		}
		return (-1);
	}

	private void ExportThread(final String directory, final String fileName, 
	final int format)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog =
			ProgressDialog.show(this, 
			getString(R.string.dialogs_Exporting), 
			getString(R.string.dialogs_PleaseWait), 
			true);
		Thread CheckFilesThread = new Thread()
		{		
			public void run() 
			{
				Export(directory, fileName, format);
				MyPrefs.SendMessage(2, 0, handlerProgress, "");
			}
		};
		CheckFilesThread.start();		
	}

	private void ImportThread(final String directory, final String fileName, 
	final boolean overWrite)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog =
			ProgressDialog.show(this, 
			getString(R.string.dialogs_Importing), 
			getString(R.string.dialogs_PleaseWait), 
			true);
		Thread thread = new Thread()
		{		
			public void run() 
			{
				// Stays 0 if the logbook cannot open. A parse or read error leaves the count of
				// pilots saved before it.
				int imported = 0;
				Logbook logbook = new Logbook();
				if (logbook.Open(false))
				{
					try 
					{
						imported = Import(logbook, directory, fileName, overWrite);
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
				// Reloads the list on this worker thread, then queues the count toast and the
				// dialog dismissal in that order.
				FillListBox("", "");
				MyPrefs.SendMessage(3, 0, handlerProgress, 
				getString(R.string.dialogs_Imported)+" "+imported+" "+
				getString(R.string.dialogs_Items));
				MyPrefs.SendMessage(2, 0, handlerProgress, "");
			}
		};
		thread.start();		
	}

	private boolean Export(final String directory, String fileName, int format) 
	{
		// FileOpenActivity builds the full path from the directory, name and format. The stream
		// truncates any existing file.
		File file = new File(FileOpenActivity.GetPath(directory, fileName, format));
		FileOutputStream fo;
		try 
		{
			fo = new FileOutputStream(file, false);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
			return (false);
		}
		if (fo != null) 
		{
			try 
			{
				ArrayList<PilotItem> list = new ArrayList<PilotItem>();
				// The index range comes from LogbookList for the current export scope and list
				// size.
				int start = LogbookList.GetExportStartItem(mExportSelected, mPilotList.size());
				int end = LogbookList.GetExportEndItem(mExportSelected, mPilotList.size());
				for (int i = start; i <= end; i++)
				{
					PilotItem pi = mPilotList.get(i);
					// With -2 only flagged rows are kept; every other scope keeps each row in the
					// range.
					if (mExportSelected != -2 || pi.mSelected == 1)
						list.add(pi);
				}
				Export(list, fo);
				fo.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				MyPrefs.SendMessage(47, R.string.dialogs_FileWriteError, 
				handlerProgress, "");
				return (false);
			}
		}
		return (true);
	}

	private static int Export(ArrayList<PilotItem> list, FileOutputStream fo) 
	{
		// Writes a UTF-8 standalone document, indented, with a Document root around the Pilots
		// block. Returns the number written, or 0 if serialization throws.
		XmlSerializer serializer = Xml.newSerializer();
		try 
		{
			serializer.setOutput(fo, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag("", "Document");
			int exportedNum = ExportPilots(serializer, list);
			serializer.endTag("", "Document");
			serializer.endDocument();
			return (exportedNum);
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
		return (0);
	}

	/**
	 * Writes into a serializer the caller has already started. Each pilot becomes one empty
	 * element with seven attributes, cleaned by RemoveInvalidXMLCharacters. Returns the list size.
	 */
	public static int ExportPilots(XmlSerializer serializer, ArrayList<PilotItem> list)	
		throws IllegalArgumentException, IllegalStateException, IOException
	{
		serializer.startTag("", "Pilots");
		int size = list.size();
		for (int i = 0; i < size; i++)
		{
			PilotItem pi = list.get(i);
			serializer.startTag("", "pilot");
			serializer.attribute("", "name", MyPrefs.RemoveInvalidXMLCharacters(pi.mName));
			serializer.attribute("", "surname", MyPrefs.RemoveInvalidXMLCharacters(pi.mSurname));
			serializer.attribute("", "airportCode", MyPrefs.RemoveInvalidXMLCharacters(pi.mAirportCode));
			serializer.attribute("", "telephone", MyPrefs.RemoveInvalidXMLCharacters(pi.mTelephone));
			serializer.attribute("", "email", MyPrefs.RemoveInvalidXMLCharacters(pi.mEmail));
			serializer.attribute("", "www", MyPrefs.RemoveInvalidXMLCharacters(pi.mWww));
			serializer.attribute("", "address", MyPrefs.RemoveInvalidXMLCharacters(pi.mAddress));
			serializer.endTag("", "pilot");
		}
		serializer.endTag("", "Pilots");
		return (size);
	}

	public static PilotItem GetPilot(XmlPullParser parser) 
		throws IOException, XmlPullParserException
	{
		// Attribute names match ignoring case and values are trimmed. Unknown attributes are
		// ignored, and missing ones keep PilotItem's defaults.
		int count = parser.getAttributeCount();
		PilotItem pi = new PilotItem();
		for (int i = 0; i < count; i++)
		{
			if (parser.getAttributeName(i).equalsIgnoreCase("name"))
				pi.mName = parser.getAttributeValue(i).trim();
			if (parser.getAttributeName(i).equalsIgnoreCase("surname"))
				pi.mSurname = parser.getAttributeValue(i).trim();
			if (parser.getAttributeName(i).equalsIgnoreCase("airportCode"))
				pi.mAirportCode = parser.getAttributeValue(i).trim();
			if (parser.getAttributeName(i).equalsIgnoreCase("telephone"))
			pi.mTelephone = parser.getAttributeValue(i).trim();
			if (parser.getAttributeName(i).equalsIgnoreCase("email"))
			pi.mEmail = parser.getAttributeValue(i).trim();
			if (parser.getAttributeName(i).equalsIgnoreCase("www"))
			pi.mWww = parser.getAttributeValue(i).trim();
			if (parser.getAttributeName(i).equalsIgnoreCase("address"))
			pi.mAddress = parser.getAttributeValue(i).trim();
		}
		// A record that fails Validate is returned as null, and ImportPilot skips it.
		if (!pi.Validate())
			pi = null;
		return (pi);
	}

	/** @param overWrite if true, an existing pilot with the same name is updated. */
	public static boolean ImportPilot(XmlPullParser parser, Logbook logbook, 
	boolean overWrite) throws IOException, XmlPullParserException
	{
		// With overWrite set, ExistPilot fills pilotID[0] for an update. Otherwise the record is
		// saved as new. Only a return of 0 from the logbook counts as imported.
		PilotItem pi = GetPilot(parser);
		if (pi != null)
		{
			long pilotID[] = new long[1];
			if (overWrite && logbook.ExistPilot(pi.mName, pi.mSurname, -1, pilotID))
			{
				if (logbook.UpdatePilotWithCheck(pi, pilotID[0]) == 0)
					return (true);
			}
			else
			{
				if (logbook.SavePilot(pi) == 0)
					return (true);
			}
		}
		return (false);
	}

	private int Import(Logbook logbook, String directory, String fileName, 
	boolean overWrite)
	throws IOException, XmlPullParserException
	{
		int imported = 0;
		InputStream is = null;
		// The path is the directory and name joined with "/".
		File file = new File(directory+"/"+fileName);
		try 
		{
			is = new FileInputStream(file);
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(is, null);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType) 
				{
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// The tag name must be exactly "pilot" (unlike attribute names, case
						// matters), and it is imported at any nesting depth.
						if (name.equals("pilot"))
						{
							if (ImportPilot(parser, logbook, overWrite))
								imported++;
						}
						break;
				}
				eventType = parser.next();
			}
			is.close();
		}
		catch (FileNotFoundException exc) { }
		catch (IOException exc) 
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException exc2){}
			}
		}
		catch (XmlPullParserException exc)
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException exc2){}
			}
		}
		catch (Exception exc) 
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException exc2){}
			}
		}
		return (imported);
	}

	public void onOptionMenuPressed(View v)
	{
		// Layout button handler; it opens the same menu without vibrating.
		prepareOptionsMenu(false);
	}

	public void onCancelPressed(View v)
	{
		onBackPressed();
	}

	private void selectAll()
	{
		try
		{
			int i = 0;
			Iterator<PilotItem> iterator = mPilotList.iterator();
			while (iterator.hasNext())
			{
				PilotItem pi = iterator.next();
				pi.mSelected = 1;
				i++;
			}
			// The counter is set to the number of rows flagged, which is the list size.
			mSwipeDetector.SetSelectedNum(i);
			notifyDataChanged();
			displayBottomMenu();
		}
		catch (Exception exc) 
		{
		}
	}

	private void displayBottomMenu()
	{
		// The selection bar is shown exactly when at least one row is selected.
		if (mSwipeDetector.GetSelectedNum() == 0)
		{
			LinearLayout ll = (LinearLayout) findViewById(R.id.layoutSelection);
			ll.setVisibility(View.GONE);
		}
		else
		{
			LinearLayout ll = (LinearLayout) findViewById(R.id.layoutSelection);
			ll.setVisibility(View.VISIBLE);
		}
	}

	public void onExportSelectedPressed(View v)	
	{
		StartExportActivity(-2);
	}

	public void onSendSelectedPressed(View v)	
	{
		sendItems(-2);
	}

	public void onDeleteSelectedPressed(View v)		
	{
		DeleteSelectedItems();
	}

	private void sendItems(int sel) 
	{
		// Exports synchronously to the temp folder in format 11, named after the single row or the
		// list heading, then asks the handler to email the file.
		mExportSelected = sel;
		String path = DataFolderDlg.GetTempDirectory();
		String fileName = getString(R.string.pilotList_Heading);
		if (sel >= 0 && sel< mPilotList.size())
		{
			PilotItem pi = mPilotList.get(sel);
			fileName = pi.mName+" "+pi.mSurname;
		}
		if (Export(path, fileName, 11))
		{
			MyPrefs.SendMessage(91, 0, handlerProgress, 
			FileOpenActivity.GetPath(path, fileName, 11), 
			fileName);
		}
	}

	class PilotAdapter extends ArrayAdapter<PilotItem> 
	{
		PilotAdapter() 
		{
			// Backed by mPilotList itself, so changes to that list show after a notify.
			super(PilotList.this, R.layout.pilotrow, mPilotList);
		}
		
		@Override
		public View getView(int position, View convertView,
		ViewGroup parent) 
		{
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.pilotrow, parent, false);
			}

			PilotItem pi =mPilotList.get(position);
			// The background reflects both the selection flag and whether this row is the
			// highlighted one.
			SwipeDetector.setBackgroundResource(row, pi.mSelected, pi.mID == mHighlightID);

			// set active item
			RelativeLayout rl = (RelativeLayout) row.findViewById(R.id.checkableLayout);
			// Rows are recycled, so the click listener is set again on each bind with the current
			// position.
			setOnClickListener(rl, position);
			int textColor;
			// Active rows show their position abbreviation, green text and the checked background;
			// others use white text and the plain background.
			if (IsActive(pi))
			{
				TextView labelName = (TextView) row.findViewById(R.id.positionText);
				labelName.setText(PilotItem.GetPositionStringAbbreviation(
				getPilotPosition(pi)));
				textColor = Color.GREEN;
				rl.setBackgroundResource(R.drawable.clickable_two_state_list_button_checked);

			}
			else
			{
				textColor = Color.WHITE;
				rl.setBackgroundResource(R.drawable.clickable_two_state_list_button);
			}

			TextView labelName = (TextView) row.findViewById(R.id.labelName);
			labelName.setText(pi.mName);
			labelName.setTextColor(textColor);
			TextView labelSurname = (TextView) row.findViewById(R.id.labelSurname);
			labelSurname.setText(pi.mSurname);
			labelSurname.setTextColor(textColor);
			return(row);
		}
		
		private void setOnClickListener(RelativeLayout rl, final int pos)
		{
			rl.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					onCreateCustomContextMenuSetActiveOnly(pos);
				}
			});
		}
	}
}
