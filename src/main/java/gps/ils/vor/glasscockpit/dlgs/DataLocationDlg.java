/*
 * Lets the user choose where the app keeps its data: internal storage, external storage or a
 * user-defined folder. Building the view runs bindDialogView, which wires the controls and then
 * loadData, which shows each radio with its free space and checks the saved choice. Each radio
 * click goes through onSwitch, which fills the path field and enables folder editing only for the
 * user-defined case. OK checks the chosen path, saves it to the default shared preferences and
 * dismisses. The static helpers are also used by DataLocationIsNotWritableDlg.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataLocationDlg extends Dialog
  {
    // parameters

    private boolean enableUserDefined = true;
    private boolean hideUI = false; // hide UI buttons (using in FolderDialog)

    // components

    private EditText pathEdit;
    private ImageButton pathButton;
    private TextView deleteInfo;

    /**
     * Package-private, unlike the other components, and only valid after bindDialogView has run.
     */
    RadioButton internalRadio, externalRadio, userDefinedRadio;

    // view

    private View dlgView;

    // constructor

    public DataLocationDlg(Context context)
      {
      super(context);
      setCanceledOnTouchOutside (false);
      }

    /**
     * Probes write access by creating and deleting a temporary file in dir; any exception while
     * creating it returns false.
     */
    public static boolean canWrite(String dir) 
      {
      try
        {  
        File file = new File(dir + "/" + "__test__.tmp");  
        FileOutputStream fos = new FileOutputStream(file, false);
        try { fos.close(); } catch (IOException e) { }
        file.delete();
        }
      catch (Exception exp)
        {
        // Reached when the file cannot be opened for writing, e.g. a missing folder or no rights.
        return false;
        }
      return true;
      }
    
    /**
     * An empty path fails at once; otherwise the folder is created if absent, and the result
     * depends only on whether a directory exists afterwards.
     */
    public static boolean isStorageOK (String directory)
      {
      if (directory.isEmpty ())
        return false;
      try
        {  
        File file = new File (directory);  
        
        // The mkdirs result is not used; the exists/isDirectory test below decides the result
        // instead.
        if (!file.exists ())
          file.mkdirs ();
        if (file.exists () && file.isDirectory ())
          return true;
        }
      catch (Exception e) { }
      return false;
      }

    /**
     * Sets the radio label to the name plus free and total space in GB, falling back to the bare
     * name for an empty path, an unknown size or any exception.
     */
    public static void displayFreeSpace (Context context, RadioButton radio, int nameId, String storage, boolean crop)
      {
      String name = context.getString (nameId);
      if (storage.length () <= 0)
        radio.setText(name);
      else
        {
        try
          {
          if (crop)
            {
            int index = storage.indexOf (DataLocation.ANDROID_DATA_FOLDER);
            // A return of -1 (marker absent) or a match in the first few characters shows the bare
            // name.
            if (index <= 3)
              {
              radio.setText(name);
              return;
              }
            // Keeps the path before the separator preceding the marker: if the marker starts at
            // index 10, characters 0 to 8 remain.
            storage = storage.substring(0, index - 1 );
            }
          float free = AppUtils.getAvailableBytes (storage);
          float whole = Tools.getWholeSpace (storage);

          // Sizes are divided by 1.024E9, so 32,768,000,000 free bytes prints as 32.0.
          if (free > 0 && whole > 0)
            radio.setText(String.format("%s  (%.1f / %.1f GB)",
              name, free / 1.024E9F, whole / 1.024E9F));
          else
            radio.setText(name);
          }
        catch (Exception e)
          {
          radio.setText(name);
          }
        }
      }

    // enable user defined folder edit

    private void enableFolderEdit (boolean enable)
      {
      pathEdit.setEnabled(enable);
      pathButton.setEnabled(enable);
      }

    // getPathType

    private int getPathType()
      {
      if (internalRadio.isChecked())
        return DataLocation.INTERNAL;
      else if (externalRadio.isChecked())
        return DataLocation.EXTERNAL;
      else if (userDefinedRadio.isChecked())
        return DataLocation.USER_DEFINED;
      // Fallback when no radio is checked.
      return DataLocation.INTERNAL;
      }

    // load data

    private void loadData(SharedPreferences pref)
      {
      // Running all three cases fills every state once and disables the internal or external radio
      // when its storage fails isStorageOK; the saved type below then sets the final field text.
      onSwitch (DataLocation.USER_DEFINED); // De-initialization, initialization needed
      onSwitch (DataLocation.INTERNAL);
      onSwitch (DataLocation.EXTERNAL);

      displayFreeSpace(getContext(), internalRadio, R.string.DataFolderDlg_Internal,
        DataLocation.getRootDataLocation(DataLocation.INTERNAL), true);
      displayFreeSpace(getContext(), externalRadio, R.string.DataFolderDlg_External,
        DataLocation.getRootDataLocation(DataLocation.EXTERNAL), true);

      // A saved type outside these cases leaves the field text from the EXTERNAL call above and no
      // radio checked.
      switch (DataLocation.getDataLocationType(pref))
        {
        case DataLocation.INTERNAL:
          internalRadio.setChecked(true); // It delete the previous state (not need to set other)
          onSwitch (DataLocation.INTERNAL);
          break;

        case DataLocation.EXTERNAL:
          externalRadio.setChecked(true);
          onSwitch (DataLocation.EXTERNAL);
          break;

        case DataLocation.USER_DEFINED:
          userDefinedRadio.setChecked(true); // It delete the previous state (not need to set other)
          onSwitch (DataLocation.USER_DEFINED);
          break;
       
        // A type of 0 is treated like the user-defined choice.
        case 0:
          userDefinedRadio.setChecked(true);
          onSwitch (DataLocation.USER_DEFINED);
        }
      }

    // ok click

    private void onOKClick()
      {
      String path = pathEdit.getText().toString();
      int type = getPathType ();
      // An empty field falls back to the default data directory; any other text is normalised by
      // FolderSelectDlg before the storage check.
      if (path.length() == 0)
          path = DataLocation.getDataDefaultDirectory();
      else
          path = FolderSelectDlg.getCheckedPath(path);
      // The check runs for every type, since onSwitch also fills the field for internal and
      // external; the dialog stays open on failure.
      if (!isStorageOK (path))
        {
        InfoEngine.toast (getContext(),  R.string.DataFolderDlg_error, Toast.LENGTH_LONG);
        return;
        }
      switch (type)
        {
        case DataLocation.USER_DEFINED:
          Log.d("AAA", "isDevLicence() = " + FIFLicence.isPetrLicence());
          // Write access is tested only for a user-defined folder, and a licence check can let an
          // unwritable folder through.
          if (!canWrite (path) && !FIFLicence.isPetrLicence())
            {
            InfoEngine.toast (getContext(),  R.string.DataFolderDlg_noWriteRights, Toast.LENGTH_LONG);
            return;
            }
          DataLocation.saveDataLocationWithPathToPref (PreferenceManager.getDefaultSharedPreferences(getContext()), path, type);
          break;
        case DataLocation.INTERNAL:
          // Internal and external are saved with an empty path, so only the type is kept for them.
          DataLocation.saveDataLocationWithPathToPref (PreferenceManager.getDefaultSharedPreferences(getContext()), "", type);
          break;
        case DataLocation.EXTERNAL:
          DataLocation.saveDataLocationWithPathToPref (PreferenceManager.getDefaultSharedPreferences(getContext()), "", type);
          break;
        }
      try
        {
        dismiss();
        }
      catch (Exception e)
        {
        }
      }

    // onSelectFolder

    private void onSelectFolder()
      {
      // The chosen folder replaces the field text, and hideUI is passed on to control the folder
      // dialog's buttons.
      FolderSelectDlg folderSelectDlg = new FolderSelectDlg(
          getContext(),
          pathEdit.getText().toString(),
          getContext().getString(R.string.FolderSelectDlg_Header),
          new FolderSelectDlg.FolderSelectedListener()
            {
            @Override
            public void folderSelected(String folder)
              {
              pathEdit.setText(folder);
              }
            },
            hideUI);
      folderSelectDlg.show();
      }

    // switch data location

    private void onSwitch (int type)
      {
      // Switching to user-defined resets the field to the stored user-defined root, dropping any
      // unsaved text.
      switch (type)
        {
        case DataLocation.USER_DEFINED:
          pathEdit.setText(DataLocation.getRootDataLocation(DataLocation.USER_DEFINED));
          deleteInfo.setText(R.string.DataFolderDlg_UserDefinedInfo);
          enableFolderEdit(true);
          break;

        case DataLocation.INTERNAL:
          pathEdit.setText(DataLocation.getRootDataLocation(DataLocation.INTERNAL));
          deleteInfo.setText(R.string.DataFolderDlg_InternalInfo);
          // The radio is disabled but stays checked when the folder fails the check.
          if (!isStorageOK (DataLocation.getRootDataLocation(DataLocation.INTERNAL)))
            internalRadio.setEnabled(false);
          enableFolderEdit(false);
        break;

        case DataLocation.EXTERNAL:
            pathEdit.setText(DataLocation.getRootDataLocation(DataLocation.EXTERNAL));
            deleteInfo.setText(R.string.DataFolderDlg_InternalInfo);
            if (!isStorageOK (DataLocation.getRootDataLocation(DataLocation.EXTERNAL)))
              externalRadio.setEnabled(false);
            enableFolderEdit(false);
        break;
        }
      }

    // binds OnClickEvent

    public void bindDialogView()
      {
      pathEdit = findViewById (R.id.userDefinedPath);
      pathButton = findViewById (R.id.selectFolder);
      deleteInfo = findViewById (R.id.delete_info);
      internalRadio = findViewById (R.id.internal);
      externalRadio = findViewById (R.id.external);
      userDefinedRadio = findViewById (R.id.usedDefined);

      ImageButton cancelButton = findViewById (R.id.cancelButton);
      cancelButton.setOnClickListener (new View.OnClickListener()
        {
        @Override
        public void onClick (View v)
          {
          try
            {
            dismiss ();
            }
          catch (Exception e)
            {
            }
          };
        });

      ImageButton okButton = findViewById (R.id.okButton);
      okButton.setOnClickListener (new View.OnClickListener()
        {
        @Override
        public void onClick (View v)
          {
          onOKClick ();
          }
        }
      );

      ImageButton selectFolder = findViewById (R.id.selectFolder);
      selectFolder.setOnClickListener (new View.OnClickListener()
        {
        @Override
        public void onClick (View v)
          {
          onSelectFolder ();
          }
        }
      );

      internalRadio.setOnClickListener (new View.OnClickListener()
        {
        @Override
        public void onClick (View v)
          {
          onSwitch (DataLocation.INTERNAL);
          }
        }
      );

      externalRadio.setOnClickListener (new View.OnClickListener()
        {
          @Override
          public void onClick (View v)
          {
          onSwitch (DataLocation.EXTERNAL);
          }
        }
      );

      userDefinedRadio.setOnClickListener (new View.OnClickListener()
        {
        @Override
        public void onClick (View v)
          {
          onSwitch (DataLocation.USER_DEFINED);
          }
        }
      );

      // With user-defined disabled, its radio is greyed out and the folder button hidden.
      if (!enableUserDefined)
        {
        userDefinedRadio.setEnabled (false);
        ImageButton selectBtn = (ImageButton) findViewById (R.id.selectFolder);
        selectBtn.setVisibility (View.GONE);
        }

      // Must come after the lookups above, since loadData and onSwitch use all the view fields.
      loadData(PreferenceManager.getDefaultSharedPreferences(getContext()));
      }

    @Override
    public void onCreate (Bundle savedInstanceState)
      {
      super.onCreate (savedInstanceState);
      requestWindowFeature (Window.FEATURE_NO_TITLE);
      setContentView (R.layout.dlg_data_folder);
      // The layout must be set before bindDialogView looks up its views.
      bindDialogView ();
      }
  }
