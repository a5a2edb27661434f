/*
 * Lets the user pick a Bluetooth receiver name and save it under a preference key chosen by the
 * caller. onCreate shows the saved name on the receiver button. Tapping the button leads to
 * searchDevices, which shows a progress dialog and starts BluetoothScanThread. showFoundDevices
 * splits a ';'-separated list of names into menu items and opens a ListDialog on the UI thread,
 * with the current name preselected. The OK button leads to saveAndDismiss. Static accessors give
 * the helper listener classes access to the private fields.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;

public final class BluetoothReceiverDialog extends Dialog{
    private Activity activity;
    private String nameKey;
    /**
     * Passed to the progress dialog and the device list dialog.
     */
    private boolean hideUi = false;

    /**
     * An empty title keeps the layout's own title. The title is applied only in onCreate, so
     * setDialogTitle has to be called before the dialog is first shown.
     */
    private String title = "";

    /**
     * Null until onCreate finds it; the static helpers that read it depend on onCreate having run.
     */
    private Button receiverName = null;

    public BluetoothReceiverDialog(Context context, FragmentActivity activity, String nameKey) {
        super(context);

        this.nameKey = nameKey;
        this.activity = activity;

        // Touches outside the dialog do not close it.
        this.setCanceledOnTouchOutside(false);
        Log.d("AAA", "BluetoothReceiverSelectNewDlg - "+this.nameKey);
    }

    public final void setDialogTitle(String title)
    {
        this.title = title;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.dlg_bluetooth_receiver_select);


        if(!this.title.isEmpty()) {
            ((AppCompatTextView) this.findViewById(R.id.title)).setText(this.title);
        }

        // With an empty key there is nothing to load or save, so the dialog dismisses itself
        // before any button is wired up.
        if(this.nameKey.isEmpty()) {
            try {
                this.dismiss();
            } catch (Exception ignored) {
            }
            return;
        }

        findViewById(R.id.buttonCancel).setOnClickListener(new ReceiverCancelListener(this));
        findViewById(R.id.buttonOK).setOnClickListener(new ReceiverSaveClickListener(this));

        this.receiverName = findViewById(R.id.receiverName);
        this.receiverName.setOnClickListener(new SearchDevicesClickListener(this));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        String bluetoothName = prefs.getString(this.nameKey, "");
        // If no name is stored, the button keeps its text from the layout.
        if(bluetoothName.length()!=0) {
            this.receiverName.setText(bluetoothName);
        }
    }

    public static void showDeviceList(BluetoothReceiverDialog btDiaDialog, ContextMenuBuilder menuData, String[] bluetoothDevices) {
        // SplitTextListener receives the raw names array alongside the menu built from it.
        ListDialog select = new ListDialog(btDiaDialog.getContext(), menuData, -1, new SplitTextListener(btDiaDialog, bluetoothDevices), new ReceiverListNoOpCallback(btDiaDialog), btDiaDialog.hideUi);
        select.setMode(ListDialog.SHOW_ALWAYS);
        select.show();
    }

    public static Activity getDialogActivity(BluetoothReceiverDialog btDiaDialog) {
        return btDiaDialog.activity;
    }

    public static Button getReceiverNameButton(BluetoothReceiverDialog btDiaDialog) {
        return btDiaDialog.receiverName;
    }

    public static void searchDevices(BluetoothReceiverDialog btDiaDialog) {
        ProgressDlg progressDlg = ProgressDlg.showWithoutListener(btDiaDialog.getContext(), btDiaDialog.getContext().getString(R.string.bluetoothReceiverSelect_Searching),
                btDiaDialog.getContext().getString(R.string.dialogs_PleaseWait), btDiaDialog.hideUi);
        // The scan runs on its own thread, which is handed the progress dialog.
        new BluetoothScanThread(btDiaDialog, progressDlg).start();
    }

    public static void showFoundDevices(BluetoothReceiverDialog btDiaDialog, String devices) {
        // Device names are separated by ';'
        String[] bluetoothDevices = devices.split("[;]");
        ContextMenuBuilder menuData = new ContextMenuBuilder(btDiaDialog.getContext());
        menuData.setColumns(1, 2);
        menuData.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        menuData.setRootTitleRes(R.string.OtherMenuHeaders_SelectBluetoothReceiver);
        menuData.addItems(bluetoothDevices);
        // Any exception while marking the current name as selected is ignored, and then nothing is
        // preselected.
        try {
            menuData.findItemByTitle(btDiaDialog.receiverName.getText().toString()).selected = true;
        } catch (Exception ignored) {
        }
        // The list dialog is posted to the activity's UI thread, so this method can be called from
        // a thread other than the main one.
        btDiaDialog.activity.runOnUiThread(() -> showDeviceList(btDiaDialog, menuData, bluetoothDevices));
    }

    public static void saveAndDismiss(BluetoothReceiverDialog btDiaDialog) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(btDiaDialog.getContext()).edit();
        editor.putString(btDiaDialog.nameKey, btDiaDialog.receiverName.getText().toString());
        // commit writes synchronously, so the name is stored before the dialog closes.
        editor.commit();
        try {
            btDiaDialog.dismiss();
        } catch (Exception ignored) {
        }
    }
}
