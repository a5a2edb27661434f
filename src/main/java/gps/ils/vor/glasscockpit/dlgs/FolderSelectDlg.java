package gps.ils.vor.glasscockpit.dlgs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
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

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Dialog for browsing directories and picking one. Only subdirectories are listed, sorted
 * case-insensitively, with "[..]" at the top whenever directoryLevel is above zero. The chosen
 * path goes to the listener only when OK is pressed.
 */
public class FolderSelectDlg extends Dialog implements android.view.View.OnClickListener
{

    private ArrayList<String> list = new ArrayList<>();
    private Activity activity;
    Context appContext;
    private FolderSelectAdapter adapter;
    private String currentDirectory;
    /**
     * Depth counted from the starting path. It decides whether "[..]" is shown, so it has to move
     * up and down together with currentDirectory.
     */
    private int directoryLevel;
    private FolderSelectedListener listener;
    private boolean hideUi;

    /**
     * Create all children controls
     * @param context Activity context
     * @param hideUi Hide Android UI
     */
    public FolderSelectDlg(Context context, String currentPath, String heading,
                           FolderSelectedListener resultListener, boolean hideUi)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_folder_select);

        listener = resultListener;
        appContext = getContext();
        this.hideUi = hideUi;
        // This has to run after appContext is set, because it fills the list and creates the
        // adapter, which uses appContext.
        setNewPath(currentPath);

        ((TextView) findViewById(R.id.headingInfo)).setText(heading);
        ((ImageButton)findViewById(R.id.buttonCancel)).setOnClickListener(this); // Cancel
        ((ImageButton)findViewById(R.id.newFolder)).setOnClickListener(this); // New Folder

        ((ImageButton)findViewById(R.id.buttonOK)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.internalPath)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.externalPath)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.rootPath)).setOnClickListener(this);
        ((ListView)findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // "[..]" is the back entry added by fillListBox. A real folder with that same name
                // would also be treated as going back.
                String item = list.get(position);
                if(item.equalsIgnoreCase("[..]"))
                    goBack();
                else
                    goInside(item);
            }
        });

        // Root buttons whose storage root is empty stay disabled, so their handlers never pass an
        // empty path to setNewPath.
        enableRootButtons();
    }

    /**
     * Check path
     * Remove "/" at the end if needed
     * @param path Path to check
     * @return Normalized path. Never result in empty string or null
     */
    public static String getCheckedPath(String path)
    {
        if(path == null)
            return "/";
        if(path.equalsIgnoreCase(""))
            return "/";
        if(path.equalsIgnoreCase("/"))
            return "/";
        // Only one trailing slash is removed. For example "/sdcard/" becomes "/sdcard", but
        // "/sdcard//" becomes "/sdcard/".
        if(path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        return path;
    }

    /**
     * Get path by adding some folder
     * @param path Initial path that may end with "/"
     * @param folder Folder to add
     * @return Extended path. It never ends with "/"
     */
    private static String addFolderToPath(String path, String folder)
    {
        // This avoids a double slash at the root. For example "/" plus "data" gives "/data", while
        // "/mnt" plus "data" gives "/mnt/data".
        if(path.equalsIgnoreCase("/"))
            return path + folder;
        return path + "/" + folder;
    }

    /**
     * Create a new folder
     * @param folder Folder to create. It is relative to current folder.
     */
    void createFolder(String folder)
    {
        // Test folder name for bad special characters
        if(NavItem.testName(folder))
        {
            InfoEngine.toast(appContext, appContext.getString(R.string.navItemList_BadFolderName)
                            + " " + NavItem.getBadString(),
                    Toast.LENGTH_LONG);
            return;
        }

        File folderFile = new File(addFolderToPath(currentDirectory, folder));
        if(folderFile.exists())
        {
            InfoEngine.toast(appContext, R.string.FolderSelectDlg_FolderExists, Toast.LENGTH_LONG);
            return;
        }
        // The result of mkdirs is ignored. Success is judged by checking exists() again
        // afterwards.
        folderFile.mkdirs();
        if(folderFile.exists())
        {
            // The list is refilled before the selection, so the new folder is already in the list
            // when setItemVisible searches for it.
            fillListBox(-1);
            setItemVisible(folder);
        }
        else
        {
            // Both branches show the same message.
            if(!DataLocationDlg.canWrite(addFolderToPath(currentDirectory, folder)))
            {
                InfoEngine.toast(appContext, R.string.FolderSelectDlg_CannotCreateFolder, Toast.LENGTH_LONG);
            }
            else
                InfoEngine.toast(appContext, R.string.FolderSelectDlg_CannotCreateFolder, Toast.LENGTH_LONG);
        }
    }

    /**
     * Fill the list with content
     */
    private void fillListBox(int selectedItem)
    {
        if(currentDirectory == null || currentDirectory.length() == 0) // If parameter file empty
        {
            currentDirectory = "/";
            directoryLevel = 0;
        }
        // A path that is missing or is not a directory falls back to the root, and the depth is
        // reset to zero to match.
        if(!new File(currentDirectory).isDirectory())
        {
            currentDirectory = "/";
            directoryLevel = 0;
        }

        File f = new File(currentDirectory);
        if(f.isDirectory())
        {
            ((TextView)findViewById(R.id.currentPath)).setText(currentDirectory);

            list.clear();
            File file[] = f.listFiles();
            // listFiles returns null when the directory cannot be read. In that case the list
            // stays empty apart from the back entry.
            if(file != null)
            {
                for(File child: file)
                    if (child.isDirectory())
                        list.add(child.getName()); // That is a folder
                sortArray(); // Sort the items in our "list"
            }

            // Add back arrow at the beginning
            if(directoryLevel > 0)
                list.add(0, "[..]");
            notifyDataChanged();

            // An out-of-range index, such as 0 on an empty list, is ignored.
            if(selectedItem >= 0 && selectedItem < list.size())
                ((ListView)findViewById(R.id.list)).setSelection(selectedItem);
        }
    }

    /**
     * Go Back one folder up
     */
    void goBack()
    {
        // Find position of the last "/" in the string
        int pos = -1;
        // The last '/' marks the end of the parent path. For example "/mnt/sdcard" gives pos 4, so
        // the parent is "/mnt"; "/mnt" gives pos 0, so the parent is "/".
        int i, l = currentDirectory.length();
        for(i = 0; i < l; i++)
            if(currentDirectory.charAt(i) == '/')
                pos = i;

        if(pos != -1)
        {
            currentDirectory = currentDirectory.substring(0, pos);
            if(currentDirectory.length() == 0)
                currentDirectory = "/";
            // directoryLevel is only lowered when a slash was found, so it stays in step with the
            // path.
            directoryLevel--;
            fillListBox(-1);
        }
    }

    /**
     * Go inside folder that is selected
     * @param folder Folder to go inside
     */
    void goInside(String folder)
    {
        currentDirectory = addFolderToPath(currentDirectory, folder);
        directoryLevel++;
        // After entering a folder, the first row is selected, which is "[..]" when the folder is
        // below the start.
        fillListBox(0);
    }

    /**
     * Notify the list box about changes in data
     */
    private void notifyDataChanged()
    {
        if(adapter == null)
        {
            // The adapter wraps the list itself, so later changes only need a notification and no
            // new adapter.
            adapter = new FolderSelectAdapter();
            ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        }
        else
            adapter.notifyDataSetChanged();
    }

    /**
     * Create a new folder?
     */
    private void onNewFolderPressed()
    {
        // Enter a new name to the folder
        MessageDlg msg = new MessageDlg(getContext(),
                new MessageDlg.CancelListener() {
                    public void cancelPressed() {}},
                new MessageDlg.OkListener() {
                    public void okPressed(String enteredName) {
                        createFolder(enteredName);
                    }}, hideUi);
        msg.setTitle(R.string.FolderSelectDlg_NewFolderTitle);
        msg.setEditHint(R.string.FolderSelectDlg_NewFolderName);
        msg.setTitleIcon(R.drawable.foldericon); // Show icon on window heading
        msg.show();
    }

    /**
     * OK has been pressed
     */
    @SuppressWarnings("EmptyCatchBlock")
    private void onOkPressed()
    {
        // Check, if the selected folder is not empty string
        // If it is empty string, then send error message
        if(currentDirectory.length() <= 1)
        {
            InfoEngine.toast(appContext, R.string.DataFolderDlg_BadFolder, Toast.LENGTH_SHORT);
            return;
        }

        // Make callback to the caller
        listener.folderSelected(currentDirectory);

        // If path is correct, then close the dialog
        try
        {dismiss();} catch (Exception e){}
    }

    /**
     * Scroll to desired item
     * @param folder Folder that we want visible
     */
    private void setItemVisible(String folder)
    {
        int i, l = list.size();
        for(i = 0; i < l; i++)
        {
            if(list.get(i).equalsIgnoreCase(folder))
            {
                ((ListView)findViewById(R.id.list)).setSelection(i);
                break;
            }
        }
    }

    /**
     * Set new current directory
     * @param path New current path
     */
    private void setNewPath(String path)
    {
        currentDirectory = getCheckedPath(path);
        // The level is computed from the raw path, but currentDirectory uses the normalized form.
        directoryLevel = FileOpenActivity.countDirectoryLevels(path);
        fillListBox(0);
    }

    /**
     * This function sorts our "list" in increasing way
     */
    private void sortArray()
    {
        // The comparison ignores case. Names that differ only in case keep no guaranteed order
        // relative to each other.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
    }

    /**
     * Enable or disable root path buttons
     */
    public void enableRootButtons()
    {
        if(DataLocation.getInternalStorageRoot().isEmpty())
            ((ImageButton)findViewById(R.id.internalPath)).setEnabled(false);
        if(DataLocation.getExternalStorageRoot().isEmpty())
            ((ImageButton)findViewById(R.id.externalPath)).setEnabled(false);
    }

    /**
     * Some child button has been pressed
     */
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.buttonCancel: // Cancel dialog
                try {dismiss();} catch(Exception e) {}
                break;
            case R.id.newFolder: // Create new folder
                onNewFolderPressed();
                break;
            case R.id.buttonOK: // Accept selected folder
                onOkPressed();
                break;
            case R.id.internalPath: // Go to internal storage root
                setNewPath(DataLocation.getInternalStorageRoot());
                break;
            case R.id.externalPath: // Go to external storage root
                setNewPath(DataLocation.getExternalStorageRoot());
                break;
            case R.id.rootPath: // Go to file system root
                setNewPath("/");
                break;
        }
    }

    /**
     * Show the dialog
     */
    @Override
    public void show()
    {
        if(hideUi) // If we want to hide Android UI
        {
            // The window is made unfocusable while it is shown and the system UI is hidden, then
            // made focusable again. The order of these steps matters.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            View decor = getWindow().getDecorView();
            FIFActivity.hideSystemUi(decor);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }

    /**
     * Abstract listener to get the result
     */
    public interface FolderSelectedListener // Listener for Folder Selected
    {
        void folderSelected(String folder);
    }

    class FolderSelectAdapter extends ArrayAdapter<String>
    {

        FolderSelectAdapter()
        {
            // The adapter is backed by the dialog's own list, so changes to that list appear after
            // notifyDataSetChanged.
            super(appContext, R.layout.row_folder_select, list);
        }

        /**
         * Return child view at the specified row position of the list
         * @param position Row position
         * @param v Previously shown view. Could be null.
         * @param parent Parent viewgroup
         * @return Our view at the specified position in the list
         */
        @Override
        public View getView(int position, View v, ViewGroup parent)
        {
            String item = list.get(position);

            if (v == null)
            {
                LayoutInflater inflater = getLayoutInflater();
                // A new row view is inflated only when no view is being recycled.
                v = inflater.inflate(R.layout.row_folder_select, parent, false);
            }

            TextView text = (TextView)v.findViewById(R.id.name);
            text.setText(item);

            if(item.equalsIgnoreCase("[..]")) // it is back arrow
            {
                ((ImageView) v.findViewById(R.id.icon)).setImageResource(R.drawable.icon_back_arrow_white_small);
                // The back entry is shown only as an arrow icon. Because recycled rows are reused,
                // the else branch has to set the text visible again.
                text.setVisibility(View.GONE);
            }
            else
            {
                ((ImageView)v.findViewById(R.id.icon)).setImageResource(R.drawable.foldericon);
                text.setVisibility(View.VISIBLE);
            }

            return(v);
        }
    }
}
