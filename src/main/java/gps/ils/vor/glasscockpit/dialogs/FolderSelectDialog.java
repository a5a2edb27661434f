/*
 * Lets the user browse the file system one directory at a time and hands the chosen path to a
 * StringResultListener. currentDirectory and directoryLevel are the shared state: setDirectory,
 * navigateInto and navigateUp change them and then call refreshList, which rebuilds list from the
 * subdirectories and notifies the FolderListAdapter. Row clicks go to FolderItemClickListener, and
 * buttons go to onClick, where the new-folder button opens a ConfirmDialog asking for a name. OK
 * returns the current path unless it is the root.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.data.DataFolders;

import geo.NavItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Simple Dialog with ListView, built-in directory navigator.
 */
public final class FolderSelectDialog extends Dialog implements android.view.View.OnClickListener {
    private Context appContext;
    private StringResultListener listener;

    /**
     * Depth below the root; while above zero refreshList puts a "[..]" entry first.
     */
    private int directoryLevel;
    private String currentDirectory;
    private ArrayList<String> list = new ArrayList<String>();
    private FolderListAdapter adapter;
    private Activity activity;
	/**
	 * Besides changing show, this flag is passed on to the new-folder ConfirmDialog.
	 */
	private boolean hideUi; 

    public FolderSelectDialog(Context context, String startFolder, String title, StringResultListener listener, boolean hideUi) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_folder_select);

        this.listener = listener;
        this.appContext = getContext();

		this.hideUi = hideUi; 

        // Must come after setContentView, because refreshList looks up the list and path views.
        setDirectory(startFolder);

        // find views
        ((TextView) findViewById(R.id.headingInfo)).setText(title);
        ((ImageButton) findViewById(R.id.buttonCancel)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.newFolder)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.buttonOK)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.internalPath)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.externalPath)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.rootPath)).setOnClickListener(this);
        ((ListView) findViewById(R.id.list)).setOnItemClickListener(new FolderItemClickListener(this));
        // Shortcut buttons are disabled when their data root is empty.
        if (DataFolders.getInternalDataRoot().isEmpty())
        	((ImageButton) findViewById(R.id.internalPath)).setEnabled(false);
        if (DataFolders.getExternalDataRoot().isEmpty())
        	((ImageButton) findViewById(R.id.externalPath)).setEnabled(false);
    }

	@Override
	public void show() {
		if (hideUi) {
			// Set the dialog to not focusable.
			getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, 
				LayoutParams.FLAG_NOT_FOCUSABLE);

			super.show();

			// Hide the navigation bar (and perhaps status)
			FIFActivity.hideSystemUi(getWindow().getDecorView());

			// Clear the not focusable flag from the window.
			// This does not affect the Dialog nor its buttons.
			getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
		} else {
			super.show();
		}
	}

    /* 
     * Utility functions
     */ 

    public static ArrayList<String> getFolderList(FolderSelectDialog dialog) {
        // Returns the field itself, so callers see every later refreshList change.
        return dialog.list;
    }

    public static Context getAppContext(FolderSelectDialog dialog) {
        return dialog.appContext;
    }

    /**
     * Examples: null or "" gives "/", "/sdcard/" gives "/sdcard"; only one trailing slash is
     * removed.
     */
    public static String normalizePath(String path) {
        // clean lousy path input
        if (path == null) return "/";
        if (path.equalsIgnoreCase("")) return "/";
        if (path.equalsIgnoreCase("/")) return "/";
        if (path.endsWith("/")) return path.substring(0, path.length() - 1); 
        return path;
    }

    /**
     * Avoids a double slash at the root: ("/", "data") gives "/data", ("/sdcard", "x") gives
     * "/sdcard/x".
     */
    public static String joinPath(String folder1, String folder2) {
        if (folder1.equalsIgnoreCase("/"))
            return folder1 + folder2;
        return folder1 + "/" + folder2;
    }

    public void navigateInto(String folder) {
        currentDirectory = joinPath(currentDirectory, folder);
        directoryLevel = directoryLevel + 1;
        // Passing 0 selects the first row, which is "[..]" since the level is now above zero.
        refreshList(0);
    }

    /**
     * Cuts at the last slash: "/sdcard/x" becomes "/sdcard", and "/sdcard" becomes "" and then
     * "/". A path without any slash is left as is. -1 leaves the list selection alone.
     */
    public void navigateUp() {
        int suffixPos = -1;
        for (int i = 0; i < currentDirectory.length(); i++) {
            if (currentDirectory.charAt(i) == '/')
                suffixPos = i;
        }
        if (suffixPos != -1) {
        	// Strip the last path segment
            currentDirectory = currentDirectory.substring(0, suffixPos);
            if (currentDirectory.length() == 0)
                currentDirectory = "/";
            directoryLevel = directoryLevel - 1;
            refreshList(-1);
        }
    }

    public void createFolder(String name) {
        // Names with forbidden characters are rejected before touching the file system.
        if (NavItem.containsBadChar(name)) {
        	InfoDialogManager.showToast(Toast.LENGTH_LONG, appContext, 
        		appContext.getString(R.string.navItemList_BadFolderName) + " " + NavItem.joinBadCharacters());
        	return;
        }
    	File mf = new File(joinPath(currentDirectory, name));
		if (mf.exists()) {
			InfoDialogManager.showToastResource(appContext, R.string.FolderSelectDlg_FolderExists, Toast.LENGTH_LONG);
			return;
		}
    	// mkdirs also creates missing parents; success is judged by the exists check below, not by
    	// its return value.
    	mf.mkdirs();
    	if (mf.exists()) {
	        refreshList(-1);
	        // Select the new folder in the list
	        // Search by name
	        int selectIndex = list.size();
	        for (int i = 0; i < selectIndex; i++)
				if (list.get(i).equalsIgnoreCase(name)) {
					((ListView)findViewById(R.id.list)).setSelection(i);
					break;
				}
    	}
        else {
        	if (!DataFolderDialog.isWritable(joinPath(currentDirectory, name))) {
    			InfoDialogManager.showToastResource(appContext, R.string.FolderSelectDlg_CannotCreateFolder, Toast.LENGTH_LONG);
                return;
            }
        	else {
        		InfoDialogManager.showToastResource(appContext, R.string.FolderSelectDlg_CannotCreateFolder, Toast.LENGTH_LONG);
                return;
        	}
        }
    }

    /**
     * Falls back to "/" at level 0 when the path is null, empty or not a directory. listFiles
     * returns null for an unreadable folder, which leaves only "[..]" if the level is above zero.
     * Sorting happens before "[..]" is inserted, so it stays first. A selectIndex outside the
     * list, such as -1, keeps the current selection.
     */
    public void refreshList(int selectIndex) { 
        // Validate path
        if (currentDirectory == null) {
            currentDirectory = "/";
            directoryLevel = 0;
        }
        if (currentDirectory.length() == 0) {
            currentDirectory = "/";
            directoryLevel = 0;
        }
        File checker = new File(currentDirectory);
        if (!checker.isDirectory()) {
            currentDirectory = "/";
            directoryLevel = 0;
        }
        File currentLocation = new File(currentDirectory);

        if (currentLocation.isDirectory()) {
            ((TextView)findViewById(R.id.currentPath)).setText(currentDirectory);

            list.clear();
            File[] files = currentLocation.listFiles();
            if (files != null) {
                for (File file :files) {
                    if (file.isDirectory()) {
                        list.add(file.getName());
                    }
                }
                // sort them
                Collections.sort(list, new CaseInsensitiveComparator(this));
            }
            if (directoryLevel > 0)
                list.add(0, "[..]");
            // The adapter is created once, on the first refresh; later refreshes only notify it.
            if (null == adapter) {
                adapter = new FolderListAdapter(this);
                ((ListView)findViewById(R.id.list)).setAdapter(adapter);
            } 
            else
                adapter.notifyDataSetChanged();

            if (selectIndex >=0 && selectIndex < list.size())
                ((ListView)findViewById(R.id.list)).setSelection(selectIndex);
        }
    }

    /* 
     * Getters and setters
     */ 

    public void setDirectory(String path) {
        currentDirectory = normalizePath(path);
        directoryLevel = FileOpenActivity.countDirectoryLevels(path);
        refreshList(0);
    }

    /*
     * Event listeners
     */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.buttonCancel:
            try {
                dismiss();
            } catch (Exception e) {
            }
            break;
        case R.id.buttonOK:
            // OK button clicked
            // return current directory
        	if (currentDirectory.length() <= 1) {
        		InfoDialogManager.showToastResource(appContext, R.string.DataFolderDlg_BadFolder, Toast.LENGTH_SHORT);
        		break;
        	}
            listener.onResult(currentDirectory);
            try {
                dismiss();
            } catch (Exception e) {
            }
            break;

        case R.id.newFolder:
        	// The folder name typed into the EditText is delivered through StringCallbackAdapter,
        	// built on this dialog.
        	ConfirmDialog dlg = new ConfirmDialog(getContext(), new EmptyDoneCallback(this), new StringCallbackAdapter(this), hideUi);
        	dlg.setTitle(R.string.FolderSelectDlg_NewFolderTitle);
        	String sTitle = dlg.getContext().getString(R.string.FolderSelectDlg_NewFolderName);
        	EditText edit = (EditText)dlg.findViewById(R.id.editText);
        	edit.setHint(sTitle);
			edit.setVisibility(View.VISIBLE);
        	dlg.setIconResource(R.drawable.foldericon);
        	dlg.show();
            break;
            
        // These buttons were disabled in the constructor when their root is empty, so an empty
        // path is not expected here.
        case R.id.internalPath:
            setDirectory(DataFolders.getInternalDataRoot());
        	break;
            
        case R.id.externalPath:
            setDirectory(DataFolders.getExternalDataRoot());
        	break;

        case R.id.rootPath:
            setDirectory("/");
        	break;
        }
    }

	
	
}
