/*
 * Asks the user to pick internal or external storage when the current data location is not
 * writable. The dialog shows the current path, both candidate paths and their free space, using
 * the static helpers of DataLocationDlg. OK passes the chosen location index to the listener and
 * Cancel reports cancellation; both then dismiss. The back key and outside touches do not close
 * it.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataLocation;

public class DataLocationIsNotWritableDlg extends Dialog implements View.OnClickListener
	{
  	public interface OkListener
  		{
  		public void okPressed (int rootNameIx);
  		public void cancelPressed ();
  		}

  	private RadioButton internalRadio, externalRadio;
    private OkListener listener;

    public DataLocationIsNotWritableDlg(Context context, OkListener listener)
      {
      super(context);
      this.listener = listener;
      setCancelable (false);
      setCanceledOnTouchOutside (false);
   	  }

  	private void dismissDlg ()
  		{
  		try { dismiss (); } catch (Exception e) { }
  		}

  	private void onOk ()
  		{
  		// Internal is the default even when neither radio is checked.
  		int rootNameIx = DataLocation.DATA_LOCATION_INTERNAL;
  		if (internalRadio.isChecked ())
  		  rootNameIx = DataLocation.DATA_LOCATION_INTERNAL;
  		// Tested last, so a checked external radio decides the result.
  		if (externalRadio.isChecked ())
        rootNameIx = DataLocation.DATA_LOCATION_EXTERNAL;
  		listener.okPressed (rootNameIx);
  		dismissDlg ();
  		}

  	private void onCancel ()
  		{
  		listener.cancelPressed ();
  		dismissDlg ();
  		}
		
    @Override
    public void onClick (View v)
      {
      switch (v.getId ())
        {
        case R.id.cancelButton: onCancel (); break;
        case R.id.okButton: onOk (); break;
        }
      }
		
    @Override
    public void onCreate(Bundle savedInstanceState) 
    	{
        super.onCreate(savedInstanceState);
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView (R.layout.dlg_data_location_is_not_writable);

        internalRadio = findViewById (R.id.internal);
        externalRadio = findViewById (R.id.external);

        // External is offered only when its folder exists or can be created; internal is never
        // disabled here.
        if (!DataLocationDlg.isStorageOK (DataLocation.getRootDataLocation(DataLocation.DATA_LOCATION_EXTERNAL)))
          externalRadio.setEnabled (false);

        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);

        // Internal starts checked, so OK without a click picks internal.
        internalRadio.setChecked (true);

        ((TextView) findViewById (R.id.currentPath))
          .setText (DataLocation.getRootDataLocation ());
        ((TextView) findViewById (R.id.internalPath))
          .setText (DataLocation.getRootDataLocation (DataLocation.DATA_LOCATION_INTERNAL));
        ((TextView) findViewById (R.id.externalPath))
          .setText (DataLocation.getRootDataLocation (DataLocation.DATA_LOCATION_EXTERNAL));
        
        // Both labels are trimmed to the storage root before reading free space; see
        // displayFreeSpace.
        DataLocationDlg.displayFreeSpace(
          getContext(), internalRadio, R.string.DataFolderDlg_Internal,
          DataLocation.getRootDataLocation(DataLocation.DATA_LOCATION_INTERNAL), true);
        DataLocationDlg.displayFreeSpace(
          getContext(), externalRadio, R.string.DataFolderDlg_External,
          DataLocation.getRootDataLocation(DataLocation.DATA_LOCATION_EXTERNAL), true);
	    }
	}
