/*
 * Dialog for browsing the device file system and picking a directory, which is passed to
 * FolderSelectedListener.folderSelected when OK is pressed. The current path is kept in
 * mCurrentDirectory together with a depth counter. setNewPath, goInside and goBack change them and
 * then call fillListBox, which lists the subdirectories into mList. mList is the adapter's backing
 * list, so refilling it and calling notifyDataChanged updates the ListView. Shortcut buttons jump
 * to internal storage, external storage or the root, and a new-folder button creates a
 * subdirectory through a MessageDlg.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/* Select folder.
 * The chosen path is returned in FolderSelectedListener.folderSelected ()
*/

public class FolderSelectDlg extends Dialog implements View.OnClickListener
{
	public  interface FolderSelectedListener
	{
		void folderSelected (String chosenFolder);
	};

	//---------------------------------------------------
	// Variable
	private FolderSelectedListener mListener;
	/**
	 * Absolute path with no trailing slash, except the root itself, which is "/".
	 */
	private String mCurrentDirectory;
	/**
	 * Sorted subdirectory names of mCurrentDirectory, preceded by "[..]" when the depth is above
	 * zero; the adapter shows this same list.
	 */
	private ArrayList<String> mList = new ArrayList<String> ();
	/**
	 * Depth below the root; it decides whether the "[..]" entry is shown.
	 */
	private int mDirectoryLevel;
	private Context mContext;
	private FolderSelectAdapter mAdapter;
	private boolean	mHideUI = false;
	private Activity mActivity;
	
	//---------------------------------------------------
	public FolderSelectDlg (final Context context, String Path, 
			final String title, FolderSelectedListener Listener, boolean HideUI)
	{
		super (context);

		// The layout is built in the constructor rather than in onCreate, so the views exist for
		// setNewPath and for the listeners attached below.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.folder_select_dlg);

		mListener = Listener;
		mContext = getContext();

		mHideUI = HideUI;

		// Set the path
		setNewPath (Path);
		
		// Title
		TextView tw = findViewById (R.id.headingInfo);
		tw.setText (title);
		
		// Listeners
		ImageButton button =  findViewById (R.id.buttonCancel);
		button.setOnClickListener (this);

		button =  findViewById (R.id.newFolder);
		button.setOnClickListener (this);
		
		button = findViewById (R.id.buttonOK);
		button.setOnClickListener (this);
		
		button = findViewById (R.id.internalPath);
		button.setOnClickListener (this);

		button = findViewById (R.id.externalPath);
		button.setOnClickListener (this);
		
		button = findViewById (R.id.rootPath);
		button.setOnClickListener (this);
		
		// List
		ListView lw = findViewById (R.id.list);
		lw.setOnItemClickListener (new AdapterView.OnItemClickListener ()
		{
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id)
			{
				String folder = mList.get (position);
				// The position indexes mList directly because the adapter shows that list in the
				// same order.
				if (folder.equalsIgnoreCase ("[..]"))				// Backward
					goBack ();
				else													// Forward
					goInside (folder);
			}
		});
		
		enableRootButtons ();
	}
	
	
	//--------------------------------------------
	public void show ()
	{
		if (mHideUI)
		{
			// Same show sequence as the other dialogs: it stays non-focusable while the system UI
			// is hidden, then becomes focusable again.
			this.getWindow().setFlags (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show ();
			FIFActivity.hideAndroidUI (getWindow().getDecorView());
			this.getWindow().clearFlags (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show ();
	}
	

	//--------------------------------------------
	@Override
	public void onClick (View v)
	{
		switch (v.getId())
		{
		// Cancel
		case R.id.buttonCancel:
			try 	{	dismiss ();		}
			catch (Exception e) 
			{	

			}
			break;
			
		// OK
		case R.id.buttonOK:
			onOKPressed ();
			break;

		// Internal path
		case R.id.internalPath:
			setNewPath (DataFolderDlg.getInternalStorageRoot ());
			break;

		// External path
		case R.id.externalPath:
			setNewPath (DataFolderDlg.getExternalStorageRoot ());
			break;
		
		// Top root path
		case R.id.rootPath:
			setNewPath ("/");
			break;
		
		// New folder
		case R.id.newFolder:
			onNewFolderPressed ();
			break;
		}
	}
	
	
	//----------------------------------------------
	private void setNewPath (String path)
	{
		mCurrentDirectory = getCheckedPath (path);
		// The depth comes from the path as passed in, while the directory uses the normalised
		// form.
		mDirectoryLevel = FileOpenActivity.getPathLevelFromPath (path);
		fillListBox ();
	}
	
	
	//----------------------------------------------
	private void onOKPressed ()
	{
		// A length of 1 or less means the root "/", which cannot be chosen.
		if (mCurrentDirectory.length() <= 1)
			InfoEngine.Toast (mContext, R.string.DataFolderDlg_BadFolder, Toast.LENGTH_SHORT);
		else
		{
			// The listener gets the path without a trailing slash.
			mListener.folderSelected (mCurrentDirectory);

			try 	{	dismiss ();		}
			catch (Exception e) 
			{	

			}
		}
	}


	//----------------------------------------------------------
	public static String getCheckedPath (String path)
	{
		// Null, empty and "/" all become "/". Otherwise a single trailing slash is removed, so
		// "/sdcard/" becomes "/sdcard" and "/a//" becomes "/a/".
		if (path == null)
		{
			path = "/";
		}
		
		else if (path.equalsIgnoreCase (""))
		{
			path = "/";
		}
		else if (path.equalsIgnoreCase ("/"))
		{
			path = "/";
		}
		else if (path.endsWith ("/"))
		{
			path = path.substring (0, path.length() - 1);
		}

		return (path);
	}
	
	
	//-----------------------------------------------
	// Goes back
	private void goBack ()
	{
		// Truncates at the last '/': "/storage/emulated" becomes "/storage", and "/storage"
		// becomes "", which is turned back into "/".
		int LastPos = -1;
		int length = mCurrentDirectory.length();
		
		// Find last '/'
		for (int c = 0; c < length; c++)
			if (mCurrentDirectory.charAt (c) == '/')
				LastPos = c;
		
		// We removing only one level
		if (LastPos != -1)
		{
			mCurrentDirectory = mCurrentDirectory.substring (0, LastPos);

			if (mCurrentDirectory.length() == 0)
				mCurrentDirectory = "/";

			--mDirectoryLevel;
			fillListBox ();
		}
	}
	
	
	//----------------------------------------------------------
	// Appends a folder to the path. No extra '/' is added after the root.
	private static String addFolderToPath (String path, String subDir)
	{
		// Avoids a double slash at the root: "/" plus "data" gives "/data", while "/sdcard" plus
		// "data" gives "/sdcard/data".
		if (path.equalsIgnoreCase ("/"))
			return (path + subDir);
		else
			return (path + "/" + subDir);
	}
	
	
	//----------------------------------------------------------
	private void goInside (String file)
	{
		mCurrentDirectory = addFolderToPath (mCurrentDirectory, file);
		++mDirectoryLevel;
		fillListBox ();
	}
	
	
	//----------------------------------------------
	// The list is a string list of all subfolders in a directory
	
	private void fillListBox ()
	{
		File dir, d;

		// An empty path falls back to the root at depth 0, and so does a path that is not a
		// directory, such as a file or a deleted folder.
		if (mCurrentDirectory == null || mCurrentDirectory.length() == 0)
		{
			mCurrentDirectory = "/";
			mDirectoryLevel = 0;
		}

		// The path must be a directory. If not, go to the root.
		dir = new File (mCurrentDirectory);
		if (!dir.isDirectory ())
		{
			mCurrentDirectory = "/";
			mDirectoryLevel = 0;
		}

		// List the directory
		d = new File (mCurrentDirectory);
		// If even the root is not a directory, the list and the label are left as they were.
		if (d.isDirectory ())
		{
			// Actual directory
			TextView tw = findViewById (R.id.currentPath);			
			tw.setText (mCurrentDirectory);

			// List it
			mList.clear ();				
			File dirlist[] = d.listFiles ();

			// listFiles returns null when the directory cannot be read; the list then holds at
			// most the "[..]" entry.
			if (dirlist != null)
			{
				// List it
				for (int i = 0; i < dirlist.length; i++)
				{
					File f = dirlist[i];
					if (f.isDirectory ())
						mList.add (f.getName ());
				}

				// Sorting happens before "[..]" is inserted, so the back entry always stays at
				// index 0.
				sortArray (); 	// Sorts the list
			}
			
			// Add back
			if (mDirectoryLevel > 0)
				mList.add (0, "[..]");
			
			// Finally, new data to the array
			notifyDataChanged ();
		}
	}

	
	//-----------------------------------------------
	// List changed, update the UI
	private void notifyDataChanged ()
	{
		// The adapter wraps mList by reference, so it is created once and later refills only need
		// notifyDataSetChanged.
		if (mAdapter == null)										// First time, create the adapter
		{
			mAdapter = new FolderSelectAdapter ();
			ListView lw = (ListView) findViewById (R.id.list);
			lw.setAdapter (mAdapter);
		}
		else													// Update the data
			mAdapter.notifyDataSetChanged ();				// Updating data
	}
	
	
	


	//-----------------------------------------------
	private void sortArray ()
	{
		Collections.sort (mList, new Comparator<String>()
		{
			@Override
			public int compare (String lhs, String rhs)
			{
				// Case-insensitive order, so "data" and "Data" sort next to each other ahead of
				// "music".
				return (lhs.compareToIgnoreCase (rhs));
			}
		});
	}
	
	
	//-----------------------------------------------
	// New folder
	private void onNewFolderPressed ()
	{
		// The OK callback passes the typed text to createFolder; cancel does nothing.
		MessageDlg dlg = new MessageDlg (getContext(), 
				new MessageDlg.CancelListener()
		{
			@Override
			public void cancelPressed ()
			{
			}
		},
		new MessageDlg.OKListener()
		{
			@Override
			public void okPressed (String edit)
			{
				createFolder (edit);
			}
		}, mHideUI);

		dlg.setTitle (R.string.FolderSelectDlg_NewFolderTitle);
		dlg.setEditHint (R.string.FolderSelectDlg_NewFolderName);
		dlg.show ();
	}
	
	
	//-----------------------------------------------
	private void createFolder (String folder)
	{
		// Illegal folder name
		if (NavItem.TestName (folder))
		{
			// A true result from NavItem.TestName rejects the name, and the message appends the
			// text from NavItem.GetBadString.
			String error = mContext.getString (R.string.navItemList_BadFolderName) + " " + NavItem.GetBadString ();
			InfoEngine.Toast (mContext, error, Toast.LENGTH_LONG);
		}
		else
		{
			// Existence is checked before and after mkdirs because mkdirs reports failure through
			// its return value, not an exception. On success the list is rebuilt and scrolled to
			// the new entry.
			File dir = new File (addFolderToPath (mCurrentDirectory, folder));

			// File exists
			if (dir.exists ())
				InfoEngine.Toast (mContext, R.string.FolderSelectDlg_FolderExists, Toast.LENGTH_LONG);

			else
			{
				// Create
				dir.mkdirs ();

				// Check if it exists
				if (dir.exists())
				{
					fillListBox ();
					setItemVisible (folder);
				}
				
				else
				{
					if (DataFolderDlg.canWrite (addFolderToPath (mCurrentDirectory, folder)))
						InfoEngine.Toast (mContext, R.string.FolderSelectDlg_CannotCreateFolder, Toast.LENGTH_LONG);
					else
						InfoEngine.Toast (mContext, R.string.FolderSelectDlg_CannotCreateFolder, Toast.LENGTH_LONG);
				}
			}
		}
	}
	
	
	//---------------------------------------------
	// Finds the item and makes it visible.
	private void setItemVisible (String folder)
	{
		// Matches case-insensitively and selects the first hit, which scrolls the list to it.
		int size = mList.size ();
		for (int i = 0; i < size; i++)
			if (mList.get (i).equalsIgnoreCase (folder))
			{
				ListView lw = (ListView) findViewById (R.id.list);
				lw.setSelection (i);
				break;
			}
	}
	
	
	//-----------------------------------------------
	// Enables the buttons that point to internal and external root
	public void enableRootButtons ()
	{
		// Check the internal path
		String path = DataFolderDlg.getInternalStorageRoot ();
		// An empty root path from DataFolderDlg disables the matching shortcut button.
		if (path.isEmpty ())					// Does not exist
		{
			ImageButton button =  findViewById (R.id.internalPath);
			button.setEnabled (false);	
		}
		
		// Check the external path
		path = DataFolderDlg.getExternalStorageRoot ();
		if (path.isEmpty ())					// Does not exist
		{
			ImageButton button =  findViewById (R.id.externalPath);
			button.setEnabled (false);	
		}
	}


	//-----------------------------------------------
	// Adapter. Each folder entry is one entry in the list.
	class FolderSelectAdapter extends ArrayAdapter<String>
	{
		FolderSelectAdapter ()
		{
			// Passing mList makes the adapter read the dialog's list directly.
			super (mContext, R.layout.folder_select_row, mList);
		}
		
		@Override
		public View getView (int position, View row, ViewGroup parent)	
		{
	        // Recycled rows are reused. Text and icon are both set on every call, so a recycled
	        // row never keeps a stale icon.
	        if (row == null)
	            row = getLayoutInflater().inflate (R.layout.folder_select_row, parent, false);
	        
	        // Get the string
	        String folder = (String) mList.get (position);

	        // Set the string to TextView
	        TextView label = (TextView) row.findViewById (R.id.name);
	        label.setText (folder);

	        if (folder.equalsIgnoreCase ("[..]"))
	        {
		        // Set the icon to image view.
		        ImageView icon = (ImageView)row.findViewById (R.id.icon);
		        icon.setImageResource(R.drawable.folderback);
	        }
	        
	        else
	        {
		        // Set the icon to image view.
		        ImageView icon = (ImageView)row.findViewById (R.id.icon);
		        icon.setImageResource(R.drawable.foldericon);
	        }
	        
	        // Done
	        return (row);
	    }
	};
}
