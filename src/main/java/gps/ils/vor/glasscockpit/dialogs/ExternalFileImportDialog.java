/*
 * Dialog offering the import targets for an external file: the navigation item list, the route
 * list and the airspace list. Only targets whose code appears in the caller's allowed types are
 * shown. Choosing one sends the matching FIFActivity constant to the listener, if there is one,
 * and closes the dialog. A static helper renames a file so that its name carries a given
 * extension.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.FileImportConfirmListener;

import java.io.File;

public final class ExternalFileImportDialog
   extends Dialog
   implements View.OnClickListener
   {
   public static final int
      NONE = 0;
   /**
    * Holds the FileImportConfirmListener passed in.
    */
   FileImportCallback
      listener = null;
   public ExternalFileImportDialog(
      FIFActivity
         activity,
      String
         externalFilePath,
      int[]
         allowedTypes,
      FileImportConfirmListener
         listener )
      {
      // The title feature is removed before setContentView because Android rejects window features
      // after content is added.
      super(activity);

      // remove the title area
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      // layout
      setContentView(R.layout.dlg_external_file_import);

      this.listener = listener;

      // handlers to cancel buttons
      ((ImageButton)findViewById(R.id.cancelButton)).setOnClickListener(this);

      // handlers to action buttons
      setupButton(R.id.navItemList,allowedTypes,
         10005);
      setupButton(R.id.routeList,allowedTypes,
         10011);
      setupButton(R.id.airspaceList,allowedTypes,
         10116);

      // file name display
      File f = new File(externalFilePath);
      ((TextView)findViewById(R.id.fileToImport)).setText(
         activity.getString(R.string.ExternalFileImportDlg_FileName) +
            " " + f.getName());
      }

   /**
    * Appends the extension to the held path and renames the file to it.
    */
   public static boolean addExtensionAndRename(
      PathHolder ph,
      String extension )
      {
      try {
         String oldName = ph.path;
         // A path that already ends in a dot gets no second dot. "track." becomes "track.gpx" and
         // "track" also becomes "track.gpx". ph.path is updated before the rename is attempted and
         // keeps the new value even if renameTo returns false.
         ph.path += ph.path.endsWith(".") ? extension : "." + extension;
         File oldFile = new File(oldName);
         File renamed = new File(ph.path);
         // Any existing file at the target name is deleted first, so the rename replaces it.
         if ( renamed.exists() ) renamed.delete();
         return oldFile.renameTo(renamed);
         }
      catch (Exception e)
         {
         e.printStackTrace();
         // Any exception is printed and turned into false, so callers only ever see a boolean.
         return false;
         }
      }

   public final void setupButton( int id, int[] allowedTypes, int code )
      {
      boolean enabled = false;
      Button btn = (Button)findViewById(id);
      for ( int type : allowedTypes )
         {
         if ( type == code )
            {
            enabled = true;
            break;
            }
         }
      // A button that is not allowed is set to GONE, not disabled, so it takes no space and can
      // never be clicked.
      if ( enabled )
         btn.setOnClickListener(this);
      else
         btn.setVisibility(View.GONE);
      }

   @Override
   public void onClick( View v )
      {
      switch ( v.getId() )
         {
         case R.id.cancelButton:
            try { dismiss(); } catch (Exception e) {}
            break;
         case R.id.navItemList:
            // A null listener still lets the button close the dialog without reporting a choice.
            if ( listener != null ) listener.
               onFileImportConfirmed(FIFActivity.NAV_ITEM_LIST_ACTIVITY);
            try { dismiss(); } catch (Exception e) {}
            break;
         case R.id.routeList:
            if ( listener != null ) listener.
               onFileImportConfirmed(FIFActivity.ROUTE_LIST_ACTIVITY);
            try { dismiss(); } catch (Exception e) {}
            break;
         case R.id.airspaceList:
            if ( listener != null ) listener.
               onFileImportConfirmed(FIFActivity.AIRSPACE_LIST_ACTIVITY);
            try { dismiss(); } catch (Exception e) {}
            break;
         default: break;
         }
      }
   }
