/*
 * Asks the user to choose the internal or the external storage root for private data and reports
 * the choice to a RestartDialogListener. onCreate fills the layout and shows the current data
 * root, both candidate paths and their free space. It disables the external option when that
 * directory cannot be ensured. onClick then reports either onCancel or the chosen location code
 * through onLocationSelected, and dismisses the dialog in both cases.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RestartDialogListener;
import gps.ils.vor.glasscockpit.data.DataFolders;

/**
 * Dialog for selecting internal or external folder for user private data.
 */

public final class DataLocationDialog extends Dialog implements View.OnClickListener
{
	//======================================================================================
	// Fields
	//======================================================================================
	/** Receiver of the user's choice */
	private DataLocationListener listener;
	private RadioButton internalRadio;
	private RadioButton externalRadio;

	//======================================================================================
	// Constructor
	//======================================================================================

	/**
	 * Constructor
	 * @param context  host activity
	 * @param aListener  receiver of the user's choice
	 */
	public DataLocationDialog(FIFActivity context, RestartDialogListener aListener)
	{
		super(context);
		listener = aListener;
		// Back and outside touches cannot close the dialog, so it closes only through the two
		// buttons, and each of them notifies the listener.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	//======================================================================================
	// Overrides
	//======================================================================================

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.cancelButton:
				((RestartDialogListener) listener).onCancel();
				// The listener is notified before dismissing, and any failure of dismiss is
				// swallowed, so it does not propagate after the choice has been reported.
				try
				{
					dismiss();
				}
				catch (Exception e)
				{
				}
				break;

			case R.id.okButton:
				// Only the external radio decides the result; any state other than external
				// checked maps to 2, so internal checked gives onLocationSelected(2).
				boolean internal = internalRadio.isChecked();
				boolean external = externalRadio.isChecked();
				// 3 = external storage root, 2 = internal storage root
				int dataSource = (external) ? 3 : 2;
				((RestartDialogListener) listener).onLocationSelected(dataSource);
				try
				{
					dismiss();
				}
				catch (Exception e)
				{
				}
				break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_data_location_is_not_writable);

		// Controls
		internalRadio = (RadioButton) findViewById(R.id.internal);
		externalRadio = (RadioButton) findViewById(R.id.external);

		// Disable external if not available
		String external = DataFolders.getRootLocation(3);
		boolean externalAvailable = DataFolderDialog.ensureDirectory(external);
		// When the external root cannot be ensured its radio is disabled, and because internal is
		// checked by default below, OK then reports 2.
		if (!externalAvailable)
			externalRadio.setEnabled(false);

		// Button listeners
		findViewById(R.id.cancelButton).setOnClickListener(this);
		findViewById(R.id.okButton).setOnClickListener(this);

		// Show panes
		internalRadio.setChecked(true);
		TextView currentPath = (TextView) findViewById(R.id.currentPath);
		currentPath.setText(DataFolders.getDataRoot());

		TextView internal = (TextView) findViewById(R.id.internalPath);
		internal.setText(DataFolders.getRootLocation(2));
		TextView external2 = (TextView) findViewById(R.id.externalPath);
		external2.setText(DataFolders.getRootLocation(3));

		// Free storage space report
		DataFolderDialog.setFreeSpaceLabel(getContext(), internalRadio, R.string.DataFolderDlg_Internal, DataFolders.getRootLocation(2));
		DataFolderDialog.setFreeSpaceLabel(getContext(), externalRadio, R.string.DataFolderDlg_External, DataFolders.getRootLocation(3));
	}


}
