/*
 * Lets the user choose a paired Bluetooth device by name and stores that name in the default
 * SharedPreferences under the key given to the constructor. onCreate sets the layout and optional
 * title, then bindDialog wires Cancel, OK and the name button and shows the saved name. Tapping
 * the name button starts a worker thread that checks the adapter, permissions and enabled state,
 * then collects bonded device names. It builds a menu of them and posts it to the UI thread.
 * Picking an entry only changes the button text; nothing is saved until OK.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;

import java.util.Set;

/**
 * Class creates Bluetooth receiver select dialog
 */
public class BluetoothReceiverSelectDlg extends Dialog {

    private boolean hideUi;

    /**
     * Empty keeps the layout's own title; it must be set through setTitle before onCreate runs to
     * take effect.
     */
    private String title;

    /** Button to show the receiver select dialog */
    private Button receiverName;

    /**
     * Preference key that bindDialog reads to prefill and okClick writes; an empty key makes
     * bindDialog dismiss at once.
     */
    private String nameKey;

    /**
     * Used from the worker thread for runOnUiThread, toasts and the permission check and request.
     */
    private Activity activity;

    /**
     * Ctor
     */
    public BluetoothReceiverSelectDlg(Context context, Activity runningActivity,
                                      String nameKey) {
        super(context);

        hideUi = false;
        title = "";
        receiverName = null;

        this.nameKey = nameKey;
        this.activity = runningActivity;
        // Touches outside the window do not cancel the dialog.
        setCanceledOnTouchOutside(false);

        Log.d("AAA", "BluetoothReceiverSelectNewDlg - " + this.nameKey);
    }

    /**
     * Change receiver name
     */
    private void changeReceiverNameAsync() {
        // Shown on the UI thread before the worker starts. In the permission branch it is closed
        // directly before the early return; every other path reaches dismissProgressAsync at the
        // end.
        final ProgressDlg pd =  ProgressDlg.showProgressDlg(getContext(),
                getContext().getString(R.string.bluetoothReceiverSelect_Searching),
                getContext().getString(R.string.dialogs_PleaseWait),
                hideUi);

        new Thread() {
            @Override public void run() {
                BluetoothAdapter adapter;
                try {
                    // getDefaultAdapter returns null on devices without Bluetooth, and an
                    // exception is treated the same way.
                    adapter = BluetoothAdapter.getDefaultAdapter();
                } catch (Exception e) {
                    adapter = null;
                }

                if(adapter != null) {
                    // Without permissions the worker stops after posting a toast, closing the
                    // progress and requesting permissions; nothing retries, so the user taps the
                    // name button again once they are granted.
                    if (!EditPreferences.isBluetoothPermissionsGranted(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                InfoEngine.toast(activity, R.string.FIFActivity_AllowPermission, Toast.LENGTH_LONG);
                                ProgressDlg.dismissProgress(pd, activity);
                                EditPreferences.requestBluetoothPermissions(activity);
                            }
                        });
                        return;
                    }

                    if (adapter.isEnabled()) {
                        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
                        if (pairedDevices.size() > 0) {
                            // Names are joined with a ';' after each, e.g. devices A and B give
                            // "A;B;"; String.split later drops the trailing empty entry.
                            String deviceNames = "";
                            for (BluetoothDevice device : pairedDevices) {
                                deviceNames += device.getName() + ";";
                            }

                            createReceiverSelectMenuAsync(deviceNames);
                        } else
                            InfoEngine.toastAsync(activity, R.string.bluetoothReceiverSelect_NotFound, Toast.LENGTH_LONG);
                    } else
                        InfoEngine.toastAsync(activity, R.string.bluetoothReceiverSelect_Off, Toast.LENGTH_LONG);
                } else
                    InfoEngine.toastAsync(activity, R.string.bluetoothReceiverSelect_NoBluetooth, Toast.LENGTH_LONG);

                ProgressDlg.dismissProgressAsync(pd, activity);
            }
        }.start();
    }

    /**
     * Creates and shows the receiver select menu
     * @param deviceNames - device names in string
     */
    private void createReceiverSelectMenuAsync(String deviceNames) {
        // Runs on the worker thread: the menu is built and receiverName's text is read here, and
        // only the dialog display is posted to the UI thread.
        final String[] splitted = deviceNames.split("[;]");

        final CustomMenu menu = new CustomMenu(getContext());
        menu.setColumnNum(1, 2);
        menu.setType(3);
        menu.setRootTitle(R.string.OtherMenuHeaders_SelectBluetoothReceiver);
        menu.setItems(splitted);

        // Highlights the entry matching the currently shown name; if none matches, the exception
        // is ignored.
        try {
            String name = receiverName.getText().toString();
            menu.findItemByTitle(name).setSelected(true);
        } catch (Exception e) {}

        activity.runOnUiThread(() -> {
            showReceiverSelectMenu(menu, splitted);
        });
    }

    /**
     * Creates and shows the select menu.
     * @param menu - the menu
     * @param splitted - receiver names in string array
     */
    private void showReceiverSelectMenu(final CustomMenu menu, final String[] splitted) {
        CustomMenuDlg dlg = new CustomMenuDlg(getContext(), menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int index, int value) {
                // The index refers to the same split array given to setItems, so the chosen name
                // becomes the button text; it is not persisted yet.
                receiverName.setText(splitted[index]);
            }
        }, new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {
            }
        }, hideUi);
        dlg.setTitleBarVisibility(1);
        dlg.show();
    }

    /**
     * On ok click.
     */
    private void okClick() {
        // commit writes synchronously before the dialog closes, saving whatever text the button
        // currently shows.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(nameKey, receiverName.getText().toString());
        editor.commit();

        try {
            dismiss();
        } catch (Exception e) {}
    }

    /**
     * Updates the dialog
     */
    public void bindDialog() {
        // With an empty key there is nowhere to store the choice, so the dialog closes without
        // wiring any buttons.
        if(nameKey.isEmpty()) {
            try {
                dismiss();
            } catch(Exception e) {}
            return;
        }

        final ImageButton buttonCancel = (ImageButton) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                dismiss();
                } catch(Exception e) {}
            }
        });

        final ImageButton buttonOK = (ImageButton) findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                okClick();
            }
        });

        receiverName = (Button) findViewById(R.id.receiverName);
        receiverName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeReceiverNameAsync();
            }
        });

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String name = prefs.getString(nameKey, "");
        // A missing or empty saved value leaves the button's layout text unchanged.
        if(name.length() != 0) {
            receiverName.setText(name);
        }
    }

    /*
     * On create
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_bluetooth_receiver_select);

        if(!title.isEmpty())
            ((AppCompatTextView) findViewById(R.id.title)).setText(title);

        // bindDialog looks up views inflated by setContentView, so it must run after it.
        bindDialog();
    }

    /**
     * Sets the title
     * @param title - the title
     */
    public void setTitle(String title) {
        // This String overload only stores the value and does not call Dialog.setTitle; onCreate
        // applies it once, so later calls do not change the displayed title.
        this.title = title;
    }
}
