/*
 * Sends one byte array to a Bluetooth Low Energy device by connecting, discovering services and
 * writing to the first writable characteristic found. sendBytesToBLEDevice stores the data, arms a
 * 5000 ms timeout on the main looper and starts the connection; the GATT callback then steps
 * through connection, discovery and write, closing the connection at each end point. The shared
 * flag operationComplete decides whether the timeout still reports. The GATT handle, data and flag
 * hold one operation at a time, so a new call replaces them.
 */
package gps.ils.vor.glasscockpit.externaldata;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class BLEManager {
    private static final long MESSAGE_TIMEOUT = 500;    	/// Default timeout of sending/receiving BLE messages
    private static final long CONNECTION_TIMEOUT = 5000;	/// Default timeout of receiving BLE connection
    private BluetoothGatt bluetoothGatt;					/// Bluetooth GATT
    private BLECallback currentCallback;					/// Callback for the result message after sending/receiving data from a Bluetooth device
    private byte[] dataToSend;								/// Data to send to the BLE device
    private Handler timeoutHandler;							/// Handler for timing out a connection
    /**
     * Set true by each failure and write-result path in the GATT callback, so a timeout firing
     * afterwards stays silent.
     */
    private boolean operationComplete = false;				/// Operation complete
    private Context context;								/// Context
    /**
     * Each cause has a fixed code: 1 null input, 2 timeout, 3 connection error, 4 no services, 5
     * write could not start, 6 no writable characteristic, 7 discovery failed, 8 write reported
     * failure.
     */
    public interface BLECallback
    {
        void onSuccess();               						/// Success on sending or callback receiving bytes successfully
        void onFailure(String error, int errorCode);	/// Error on sending or receiving bytes
    }
    public BLEManager(Context context)
    {
        this.context = context;
        this.timeoutHandler = new Handler(Looper.getMainLooper());
    }
    /**
     * Scans services in getServices order and each one's characteristics in order, returning the
     * first that allows writing with or without response; a read-only characteristic followed by a
     * write-without-response one yields the second. Returns null when nothing qualifies.
     */
    private BluetoothGattCharacteristic findWritableCharacteristic(BluetoothGatt gatt)
    {	// Try to find a suitable characteristic from services
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                final int properties = characteristic.getProperties();
                if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 || (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)
                    return characteristic;
            }
        }
        return null;
    }
    public void closeConnection()
    {	// Close an open Bluetooth connection
        // Blocks whichever thread calls it, a GATT callback or the main thread, for 100 ms;
        // interruption is ignored.
        try { Thread.sleep(100); } catch (InterruptedException e) {}
        if (bluetoothGatt != null)
        {
            bluetoothGatt.close();
            // Clearing the field makes a repeated call, such as the timeout after a failure, close
            // nothing further.
            bluetoothGatt = null;
        }
    }
    public void sendBytesToBLEDevice(byte[] data, BluetoothDevice device, BLECallback callback)
    {
        if (data == null || device == null) {
            // Only this failure runs directly on the caller's thread; every later result is posted
            // to the main looper.
            callback.onFailure("Data or device is null", 1);
            return;
        }
        operationComplete = false;
        dataToSend = data;
        currentCallback = callback;
        // A timeout left over from an earlier send is cancelled here; otherwise the timeout fires
        // after 5000 ms and reports failure only while operationComplete is still false, which
        // is why every completion path sets that flag first.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(()->{ // Set timeout
            if (!operationComplete) { closeConnection(); callback.onFailure("Connection timeout", 2); }
        }, CONNECTION_TIMEOUT);
        // autoConnect is false, so a direct connection is attempted; the handle is kept so
        // closeConnection can close it.
        bluetoothGatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_CONNECTED)
                        g.discoverServices();
                    else if (newState == BluetoothProfile.STATE_DISCONNECTED)
                        closeConnection();
                }
                else // Connection failed
                {
                    // The flag is set before closing and posting so the pending timeout reports no
                    // second failure.
                    operationComplete = true;
                    closeConnection();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> callback.onFailure("Connection error: " + status, 3));
                }
            }
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    // An empty service list is reported apart from a list with no writable
                    // characteristic, code 4 rather than 6.
                    if (gatt.getServices().isEmpty())
                    {
                        operationComplete = true;
                        closeConnection();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> callback.onFailure("No services found on device", 4));
                        return;
                    }
                    BluetoothGattCharacteristic writeCharacteristic = findWritableCharacteristic(gatt);
                    if (writeCharacteristic != null)
                    {
                        // From API 33 the write call takes the value and write type and returns a
                        // status code; older versions set the value on the characteristic and get
                        // a boolean. Both use the characteristic's own write type.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        {
                            if (gatt.writeCharacteristic(writeCharacteristic, dataToSend, writeCharacteristic.getWriteType()) != BluetoothStatusCodes.SUCCESS)
                            {
                                operationComplete = true;
                                closeConnection();
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> callback.onFailure("Failed to write characteristic", 5));
                            }
                        }
                        else
                        {
                            writeCharacteristic.setValue(dataToSend);
                            if (!gatt.writeCharacteristic(writeCharacteristic))
                            {
                                operationComplete = true;
                                closeConnection();
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> callback.onFailure("Failed to write characteristic", 5));
                            }
                        }
                    } else
                    {
                        operationComplete = true;
                        closeConnection();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> callback.onFailure("No writable characteristic found", 6));
                    }
                }
                else
                {
                    operationComplete = true;
                    closeConnection();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> callback.onFailure("Service discovery failed: " + status, 7));
                }
            }
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Set before either result is posted, so a timeout firing after this point reports
                // nothing.
                operationComplete = true;
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> callback.onSuccess());
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> callback.onFailure("Write failed: " + status, 8));
                }
                // Closing happens after the result is posted, so the 100 ms sleep runs on this
                // callback thread and does not delay the result's posting.
                closeConnection();
            }
        });
    }
}
