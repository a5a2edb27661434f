package gps.ils.vor.glasscockpit.dialogs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

import java.util.Set;

/**
 * Separate working thread, which checks whether Bluetooth is enabled, scan available devices and report
 * them to the requester.
 *
 */

public final class BluetoothScanThread extends Thread
{
	final BluetoothReceiverDialog dialog;
	final ProgressDlg progressDlg;

	//======================================================================================
	// Constructor
	//======================================================================================

	/**
	 * Constructor
	 *
	 * @param aDialog  dialog which requested this scanning function
	 * @param aProgressDlg   progress dialog this thread uses for waiting
	 */
	public BluetoothScanThread(BluetoothReceiverDialog aDialog, ProgressDlg aProgressDlg)
	{
		dialog = aDialog;
		progressDlg = aProgressDlg;
	}

	//======================================================================================
	// Overrides
	//======================================================================================

	public void run()
	{
		// Check whether the device supports Bluetooth
		BluetoothAdapter bluetoothAdapter = null;
		try
		{
			// getDefaultAdapter returns null when the device has no Bluetooth; an exception is
			// treated the same way.
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		catch (Exception e) {}
		if (bluetoothAdapter == null)
		{
			// Each early exit shows a toast and dismisses the progress dialog on the UI thread,
			// because this code runs off the UI thread.
			InfoDialogManager.showToastResourceOnUi(BluetoothReceiverDialog.getDialogActivity(dialog), R.string.bluetoothReceiverSelect_NoBluetooth, Toast.LENGTH_LONG);
			ProgressDlg.dismissOnUiThread(progressDlg, BluetoothReceiverDialog.getDialogActivity(dialog));
			return;
		}

		// Check whether the permission is granted
		if (!EditPreferences.hasBluetoothPermissions(BluetoothReceiverDialog.getDialogActivity(dialog)))
		{
			// The permission request must run on the UI thread; the progress dialog is not
			// dismissed on this path.
			BluetoothReceiverDialog.getDialogActivity(dialog).runOnUiThread(new PermissionRunnable(this));
			return;
		}

		// Check whether Bluetooth is on
		if (!bluetoothAdapter.isEnabled())
		{
			InfoDialogManager.showToastResourceOnUi(BluetoothReceiverDialog.getDialogActivity(dialog), R.string.bluetoothReceiverSelect_Off, Toast.LENGTH_LONG);
			ProgressDlg.dismissOnUiThread(progressDlg, BluetoothReceiverDialog.getDialogActivity(dialog));
			return;
		}

		// Get paired devices
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		// Only bonded devices are listed; no discovery scan is started.
		if (pairedDevices.size() <= 0)
		{
			// Show error toast
			InfoDialogManager.showToastResourceOnUi(BluetoothReceiverDialog.getDialogActivity(dialog), R.string.bluetoothReceiverSelect_NotFound, Toast.LENGTH_LONG);
			ProgressDlg.dismissOnUiThread(progressDlg, BluetoothReceiverDialog.getDialogActivity(dialog));
			return;
		}

		// There are paired devices. Collect the name of each paired device.
		String devices = "";
		for (BluetoothDevice device : pairedDevices)
		{
			// Names are joined with ';' and each one is followed by ';', e.g. "A;B;".
			devices = TextBuilder.startWith(devices).append(device.getName()).append(";").toString();
		}

		// Show menu
		BluetoothReceiverDialog.showFoundDevices(dialog, devices);

		// End
		ProgressDlg.dismissOnUiThread(progressDlg, BluetoothReceiverDialog.getDialogActivity(dialog));
	}
}
