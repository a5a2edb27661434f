/*
 * Lets the user choose where the app keeps its data: a user-defined path, or the internal or
 * external location that DataFolders supplies. onCreate wires the buttons and radios to helper
 * listener classes, adds free and total space to the two storage labels, and restores the saved
 * choice from the "DataFolderType" preference. applyFolderType fills the path field and locks or
 * unlocks editing for the chosen type. The static helpers take the dialog as a parameter so code
 * outside the class can reach its widgets. saveSettings checks the path, stores the choice through
 * DataFolders and closes the dialog only when that succeeds.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StatFs;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.LicenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A dialog for adjusting root data folder. It contains a text edit where
 * root folder is written, and an open folder button which allows choosing
 * the folder via a dialog.
 * Folder types: 1 = user defined, 2 = internal, 3 = external.
 */

public final class DataFolderDialog extends Dialog
{
    private View dlgView;
    private EditText pathEdit;
    private ImageButton pathButton;
    private TextView deleteInfo;
    /**
     * Package-visible so the static helpers and listener classes can read which radio is checked.
     */
    RadioButton internalRadio, externalRadio, userDefinedRadio;
    /**
     * Read only in onCreate: when false, the user-defined radio is disabled and the folder button
     * is hidden.
     */
    private boolean enableUserDefined = true;
    /**
     * Passed unchanged to the folder picker's constructor.
     */
    private boolean hideUI = false;

    public DataFolderDialog(Context context)
    {
        super(context);
        // A touch outside the window does not cancel this dialog.
        setCanceledOnTouchOutside(false);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_data_folder);

        pathEdit = (EditText)findViewById(R.id.userDefinedPath);
        pathButton = (ImageButton)findViewById(R.id.selectFolder);
        deleteInfo = (TextView)findViewById(R.id.delete_info);
        internalRadio = (RadioButton)findViewById(R.id.internal);
        externalRadio = (RadioButton)findViewById(R.id.external);
        userDefinedRadio = (RadioButton)findViewById(R.id.usedDefined);

        ImageButton cancelButton = (ImageButton)findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new DismissClickListener(this));

        ImageButton okButton = (ImageButton)findViewById(R.id.okButton);
        okButton.setOnClickListener(new ForwardClickListener(this));

        ImageButton selectFolderButton = (ImageButton)findViewById(R.id.selectFolder);
        selectFolderButton.setOnClickListener(new DialogButtonClickListener2(this));

        internalRadio.setOnClickListener(new ModeTwoClickListener(this));
        externalRadio.setOnClickListener(new ModeThreeClickListener(this));
        userDefinedRadio.setOnClickListener(new DefaultSchemeClickListener(this));

        if (!enableUserDefined)
        {
            userDefinedRadio.setEnabled(false);
            pathButton.setVisibility(View.GONE);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Running every type once checks, and creates if needed, the internal and external
        // directories, disabling a radio whose directory fails. The last call leaves the fields
        // showing type 3 until the saved choice below replaces them.
        applyFolderType(1);
        applyFolderType(2);
        applyFolderType(3);
        // Each storage radio's label gets the free and total space of the volume that holds its
        // location.
        setFreeSpaceLabel(getContext(), internalRadio, R.string.DataFolderDlg_Internal, DataFolders.getRootLocation(2));
        setFreeSpaceLabel(getContext(), externalRadio, R.string.DataFolderDlg_External, DataFolders.getRootLocation(3));

        // 0 is the default when nothing was saved and is handled like a user-defined folder; a
        // value outside 0-3 checks no radio and leaves the fields as set for type 3.
        int folderType = prefs.getInt("DataFolderType", 0);
        switch (folderType)
        {
            case 0:
            case 1:
                userDefinedRadio.setChecked(true);
                applyFolderType(1);
                break;

            case 2:
                internalRadio.setChecked(true);
                applyFolderType(2);
                break;

            case 3:
                externalRadio.setChecked(true);
                applyFolderType(3);
                break;
        }
    }


    /**
     * Only type 1 lets the user edit the path or open the picker; types 2 and 3 show their fixed
     * location with both controls locked, and any other value changes nothing.
     */
    public void applyFolderType(int reqFolderType)
    {
        switch (reqFolderType)
        {
            case 1:
                pathEdit.setText(DataFolders.getRootLocation(1));
                deleteInfo.setText(R.string.DataFolderDlg_UserDefinedInfo);
                pathEdit.setEnabled(true);
                pathButton.setEnabled(true);
                break;

            case 2:
                pathEdit.setText(DataFolders.getRootLocation(2));
                deleteInfo.setText(R.string.DataFolderDlg_InternalInfo);
                // If the directory cannot be created, the radio is disabled so that location
                // cannot be chosen, though the field still shows the path.
                if (!ensureDirectory(DataFolders.getRootLocation(2)))
                    internalRadio.setEnabled(false);
                pathEdit.setEnabled(false);
                pathButton.setEnabled(false);
                break;

            case 3:
                pathEdit.setText(DataFolders.getRootLocation(3));
                // External uses the same info text as internal.
                deleteInfo.setText(R.string.DataFolderDlg_InternalInfo);
                if (!ensureDirectory(DataFolders.getRootLocation(3)))
                    externalRadio.setEnabled(false);
                pathEdit.setEnabled(false);
                pathButton.setEnabled(false);
                break;
        }
    }


    /**
     * The label reads the description followed by available and total gigabytes, e.g. "desc  (12.3
     * / 58.1 GB)". On an empty path, a missing data marker, unknown sizes or any exception, it
     * falls back to the plain description.
     */
    public static void setFreeSpaceLabel(Context context, RadioButton radioButton, int descResId, String folderPath)
    {
        String desc = context.getString(descResId);
        if (folderPath.length()<=0)
        {
            radioButton.setText(desc);
            return;
        }

        try
        {
            // The mount point is everything before the character that precedes
            // DataFolders.ANDROID_DATA_FOLDER. A missing marker (-1) or one starting at index 3 or
            // less means no mount point is used. For example, a marker at index 20 gives
            // substring(0, 19), characters 0 to 18.
            int position = folderPath.indexOf(DataFolders.ANDROID_DATA_FOLDER);
            if (position <= 3)
            {
                radioButton.setText(desc);
                return;
            }

            String mountPoint = folderPath.substring(0,position-1);

            // Available space on the mount point:
            float availableBytes = AppUtils.getAvailableBytes(mountPoint);
            // Total space:
            float totalBytes = -1.0f;
            try
            {
                StatFs statFs = new StatFs(mountPoint);
                // Casting the block count to long before multiplying keeps the byte total from
                // overflowing int on large volumes. A StatFs failure leaves -1, which the check
                // below treats as unknown.
                totalBytes = (long) statFs.getBlockCount() * statFs.getBlockSize();
            }
            catch (Exception e)
            {}

            if (availableBytes<=0 || totalBytes<=0)
            {
                radioButton.setText(desc);
                return;
            }

            // Both values are divided by 1.024e9, so 2.048e9 bytes shows as 2.0. The %.1f format
            // follows the default locale, so the decimal separator can be a comma.
            Float avGigs = availableBytes / 1.024E09F;
            Float totalGigs = totalBytes / 1.024E09F;
            radioButton.setText(String.format("%s  (%.1f / %.1f GB)", desc, avGigs, totalGigs));
        }
        catch (Exception e)
        {
            radioButton.setText(desc);
            return;
        }
    }


    /**
     * Make sure given path is a valid directory - especially if user edits
     * it manually. The function ensures a directory is present, or is created
     * based on the passed path.
     * @return false if the path is not valid or is not a directory.
     */
    public static boolean ensureDirectory(String path)
    {
        // A null path throws here, because this check sits outside the try; an empty path returns
        // false.
        if (path.isEmpty())
            return false;

        try
        {
            File file = new File(path);
            // The result of mkdirs is ignored. Success is judged by the re-check below, which also
            // rejects an existing plain file at that path.
            if(!file.exists())
                file.mkdirs();

            return (file.exists() && file.isDirectory());
        }
        catch (Exception e)
        { }

        return false;
    }



    /**
     * Check whether a file can be created in the given directory.
     * @return false if the directory is not writable.
     */
    public static boolean isWritable(String path)
    {
        try
        {
            // The probe is opened with append false, so an existing file of this name is truncated
            // and then deleted. Only a failure to open changes the result; failures to close or
            // delete are ignored.
            String NOMEDIA = "/__test__.tmp";
            File tmpFile = new File(path+NOMEDIA);
            FileOutputStream os = new FileOutputStream(tmpFile, false);
            try { os.close(); } catch (IOException e) {}
            tmpFile.delete();
        }
        catch (Exception e)
        { return false; }

        return true;
    }


    static public void openFolderPicker(DataFolderDialog dialog)
    {
        // The picker starts at whatever is typed in the path field and reports back through a
        // MessageTextListener bound to this dialog.
        FolderSelectDialog folderSelectDialog = new FolderSelectDialog(dialog.getContext(), dialog.pathEdit.getText().toString(),
                dialog.getContext().getString(R.string.FolderSelectDlg_Header), new MessageTextListener(dialog), dialog.hideUI);
        folderSelectDialog.show();
    }


    static public void saveSettings(DataFolderDialog dialog)
    {
        // Get the path:
        String path = dialog.pathEdit.getText().toString();
        // Determine selected mode:
        int folderType = 2;
        // If no radio is checked, the type stays 2, internal.
        if (dialog.internalRadio.isChecked())
            folderType = 2;
        else if (dialog.externalRadio.isChecked())
            folderType = 3;
        else if (dialog.userDefinedRadio.isChecked())
            folderType = 1;

        String fullPath;
        // An empty field falls back to DataFolders.getDefaultDataRoot(); otherwise
        // FolderSelectDialog normalizes the path. For types 2 and 3 the field holds the location
        // applyFolderType showed, so that is the directory checked here.
        if (path.length() == 0)
            fullPath = DataFolders.getDefaultDataRoot();
        else
            fullPath = FolderSelectDialog.normalizePath(path);

        // Each failure shows a toast and returns without dismissing, so the user can change the
        // choice.
        if (!ensureDirectory(fullPath))
        {
            InfoDialogManager.showToastResource(dialog.getContext(), R.string.DataFolderDlg_error, 1);
            return;
        }

        switch (folderType)
        {
            case 1:
                android.util.Log.d("AAA", "isTomLicence() = " + LicenceManager.isWhitelisted());
                // A user-defined folder is saved only if a test file can be written there, or if
                // LicenceManager.isWhitelisted() is true.
                if (isWritable(fullPath) || LicenceManager.isWhitelisted())
                    DataFolders.saveFolderSettings(PreferenceManager.getDefaultSharedPreferences(dialog.getContext()), fullPath, 1);
                else
                {
                    InfoDialogManager.showToastResource(dialog.getContext(), R.string.DataFolderDlg_noWriteRights, 1);
                    return;
                }
                break;

            case 2:
                // Internal and external are stored with an empty path and only their type number.
                DataFolders.saveFolderSettings(PreferenceManager.getDefaultSharedPreferences(dialog.getContext()), "", 2);
                break;

            case 3:
                DataFolders.saveFolderSettings(PreferenceManager.getDefaultSharedPreferences(dialog.getContext()), "", 3);
                break;
        }

        // Exceptions thrown by dismiss are ignored.
        try { dialog.dismiss(); } catch (Exception e) {}
    }


    /**
     * Exposes the path field to code outside the class.
     */
    static public EditText getPathEdit(DataFolderDialog dialog)
    {
        return dialog.pathEdit;
    }
}
