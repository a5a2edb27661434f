/*
 * Runs the phone as a Bluetooth LE peripheral: a GATT server offering one primary service with one
 * notify/read/write characteristic, plus advertising of that service's UUID. The constructor only
 * looks up the adapter and advertiser, and the GATT server is built lazily by the first
 * startAdvertising or sendBytes call. The GATT server callback keeps a set of connected centrals,
 * which the multi-device send, the count and the address lookup read. Each send stores the bytes
 * in the shared characteristic and then pushes them as notifications. close and reinitialize tear
 * down advertising and the server, and reinitialize also re-runs the adapter lookup.
 */
package gps.ils.vor.glasscockpit.externaldata;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class    BluetoothLESender_notUsed {

    private static final String TAG = "AAA";

    // UUIDs for the characteristic (following Nordic UART Service pattern)
    private static final UUID SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID CHARACTERISTIC_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    // Standard Client Characteristic Configuration descriptor
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");



    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeAdvertiser advertiser;
    private BluetoothGattServer gattServer;
    private BluetoothGattService gattService;
    private BluetoothGattCharacteristic dataCharacteristic;
    private BluetoothManager bluetoothManager;
    /**
     * Changed only by connection events in gattServerCallback and emptied by close and
     * reinitialize; as a HashSet its iteration order in the multi-device send is unspecified.
     */
    private Set<BluetoothDevice> connectedDevices = new HashSet<>();

    private Context context;
    /**
     * Set true only in onStartSuccess, not when startAdvertising returns, so a second
     * startAdvertising made before that callback fires reaches the advertiser again.
     */
    private boolean isAdvertising = false;
    /**
     * Becomes true only after addService succeeds; only reinitialize sets it back to false.
     */
    private boolean isGattServerSetup = false;
    private Handler handler = new Handler();

    /**
     * The context is kept for getSystemService and openGattServer. Initialization runs at once, so
     * on a device with Bluetooth off the instance still exists but its advertiser stays null.
     */
    public BluetoothLESender_notUsed(Context context) {
        this.context = context;
        initialize();
    }

    /**
     * Each failed check logs and returns early without throwing, leaving advertiser null, which
     * startAdvertising then reports by returning false. The checks are ordered so that each one
     * needs the adapter found by the one before.
     */
    private void initialize() {
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        if (bluetoothAdapter == null) {
            Log.e(TAG, "Bluetooth not supported on this device");
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "Bluetooth is not enabled");
            return;
        }

        if (!bluetoothAdapter.isMultipleAdvertisementSupported()) {
            Log.e(TAG, "BLE advertising not supported on this device");
            return;
        }

        advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            Log.e(TAG, "BLE advertiser not available");
            return;
        }
    }

    /**
     * Idempotent: a second call with the server already registered returns true without touching
     * it. Returns the result of addService, so false means either no server could be opened or the
     * service was rejected.
     */
    private boolean setupGattServer() {
        // If GATT server is already set up, don't do it again
        if (isGattServerSetup && gattServer != null) {
            Log.d(TAG, "GATT server already set up");
            return true;
        }

        // Close existing GATT server if any (safety check)
        if (gattServer != null) {
            // Reached when a previous attempt opened a server but addService failed, leaving
            // gattServer set and the flag false; that server is closed and a fresh one is opened.
            gattServer.close();
            gattServer = null;
        }

        // Open a new GATT server
        gattServer = bluetoothManager.openGattServer(context, gattServerCallback);
        if (gattServer == null) {
            Log.e(TAG, "Unable to create GATT server");
            return false;
        }

        // Add the UART service
        gattService = new BluetoothGattService(SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);

        // Add a characteristic for sending data (using NOTIFY property)
        dataCharacteristic = new BluetoothGattCharacteristic(
                CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY |
                        BluetoothGattCharacteristic.PROPERTY_WRITE |
                        BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ |
                        BluetoothGattCharacteristic.PERMISSION_WRITE);

        // This is the standard client configuration descriptor that centrals write to enable
        // notifications; without it clients cannot subscribe to the characteristic.
        BluetoothGattDescriptor configDescriptor = new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        dataCharacteristic.addDescriptor(configDescriptor);
        gattService.addCharacteristic(dataCharacteristic);
        // The descriptor and characteristic are attached before addService, because the service is
        // registered with whatever it contains at this point.
        boolean success = gattServer.addService(gattService);

        if (success) {
            isGattServerSetup = true;
            Log.i(TAG, "GATT server setup successful");
        } else {
            Log.e(TAG, "Failed to add service to GATT server");
        }

        return success;
    }

    /**
     * Advertising is stopped before the server closes. isGattServerSetup is left unchanged, so
     * later sends stop at the null check on gattServer and return false until reinitialize runs.
     */
    public void close() {
        stopAdvertising();
        connectedDevices.clear();

        if (gattServer != null) {
            gattServer.close();
            gattServer = null;
        }
    }

    /**
     * Counts only devices reported through connection callbacks since the last close or
     * reinitialize.
     */
    public int getConnectedDevicesCount() {
        return connectedDevices.size();
    }

    /**
     * Linear scan with an exact string match on the address, so letter case must match the
     * platform's format; a null argument matches nothing and returns false.
     */
    public boolean isDeviceConnected(String deviceAddress) {
        for (BluetoothDevice device : connectedDevices) {
            if (device.getAddress().equals(deviceAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true whatever happens, even when initialize bails out and leaves advertiser null;
     * the setup flag is cleared so the next send or advertise rebuilds the server.
     */
    public boolean reinitialize() {
        // Stop any existing advertising
        if (isAdvertising) {
            stopAdvertising();
        }

        // Close existing GATT server
        if (gattServer != null) {
            gattServer.close();
            gattServer = null;
        }

        // Reset state
        isGattServerSetup = false;
        connectedDevices.clear();

        // Re-initialize Bluetooth
        initialize();

        return true;
    }

    /**
     * The same callback object is passed to startAdvertising and stopAdvertising, because the
     * platform identifies the advertising set to stop by its callback.
     */
    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Log.i(TAG, "LE Advertise Started Successfully");
            isAdvertising = true;
        }

        @Override
        public void onStartFailure(int errorCode) {
            String errorMessage;
            // Maps the known failure codes to their names for the log only; any other code is
            // logged as its number.
            switch (errorCode) {
                case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED:
                    errorMessage = "ADVERTISE_FAILED_ALREADY_STARTED";
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                    errorMessage = "ADVERTISE_FAILED_DATA_TOO_LARGE";
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                    errorMessage = "ADVERTISE_FAILED_FEATURE_UNSUPPORTED";
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
                    errorMessage = "ADVERTISE_FAILED_INTERNAL_ERROR";
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                    errorMessage = "ADVERTISE_FAILED_TOO_MANY_ADVERTISERS";
                    break;
                default:
                    errorMessage = "Unknown error code: " + errorCode;
                    break;
            }
            Log.e(TAG, "LE Advertise Failed: " + errorMessage);
            // Every failure, including ALREADY_STARTED, leaves the flag false.
            isAdvertising = false;
        }
    };

    /**
     * A device reconnecting is not added twice, because BluetoothDevice equality is by address. A
     * non-success status removes the device only when it reports a disconnect.
     */
    private final BluetoothGattServerCallback gattServerCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.i(TAG, "Device connected: " + device.getAddress());
                    connectedDevices.add(device);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.i(TAG, "Device disconnected: " + device.getAddress());
                    connectedDevices.remove(device);
                }
            } else {
                Log.e(TAG, "Error with connection state change: " + status);
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    connectedDevices.remove(device);
                }
            }
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId,
                                                int offset, BluetoothGattCharacteristic characteristic) {
            // Answers every read with GATT_SUCCESS and the characteristic's current value, which
            // is the payload of the most recent send.
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS,
                    offset, characteristic.getValue());
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                             BluetoothGattDescriptor descriptor, boolean preparedWrite,
                                             boolean responseNeeded, int offset, byte[] value) {
            // Stores whatever the client wrote, such as its notification-enable bits, and echoes
            // it back only when the client asked for a write with response.
            descriptor.setValue(value);
            if (responseNeeded) {
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS,
                        offset, value);
            }
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            Log.i(TAG, "Notification sent to device: " + device.getAddress() +
                    ", status: " + status);
        }
    };
    /**
     * Sets up the server on demand, then notifies only the given device, whether or not it appears
     * in connectedDevices. The false argument asks for a notification, which the client does not
     * acknowledge, rather than an indication.
     */
    public boolean sendBytes(byte[] bytes, BluetoothDevice device) {
        // Make sure GATT server is set up
        if (!isGattServerSetup) {
            Log.w(TAG, "GATT server not set up, attempting to set up now");
            if (!setupGattServer()) {
                Log.e(TAG, "Failed to set up GATT server");
                return false;
            }
        }


        // Also catches the state after close, where the setup flag is still true but gattServer is
        // null.
        if (gattServer == null || dataCharacteristic == null) {
            Log.e(TAG, "GATT server or characteristic not initialized");
            return false;
        }
                // The value must be set before notifying, because notifyCharacteristicChanged
                // sends the value stored in the characteristic.
                dataCharacteristic.setValue(bytes);
                try {

                    boolean result = gattServer.notifyCharacteristicChanged(device,
                            dataCharacteristic, false);

                    Log.d(TAG, "Notification 2 to " + device.getAddress() +
                            " was " + (result ? "successful" : "unsuccessful"));

                    return result;
                } catch (Exception e) {
                    Log.e(TAG, "Error notifying device " + device.getAddress() +
                            ": " + e.getMessage());
                            return false;
        }
    }
    /**
     * Notifies every device in connectedDevices with the same stored value.
     */
    public boolean sendBytes(byte[] bytes, String wantedDeviceAddress) {
        // Make sure GATT server is set up
        if (!isGattServerSetup) {
            Log.w(TAG, "GATT server not set up, attempting to set up now");
            if (!setupGattServer()) {
                Log.e(TAG, "Failed to set up GATT server");
                return false;
            }
        }

        if (gattServer == null || dataCharacteristic == null) {
            Log.e(TAG, "GATT server or characteristic not initialized");
            return false;
        }

        // Set the value of the characteristic
        dataCharacteristic.setValue(bytes);

        // Notify ALL connected devices
        boolean success = true;
        // The characteristic value was already replaced above, so even with no devices connected a
        // later read request returns these bytes.
        if (connectedDevices.isEmpty()) {
            Log.w(TAG, "No connected devices to send message to");
            return false;
        }

        for (BluetoothDevice device : connectedDevices) {
            try {

                boolean result = gattServer.notifyCharacteristicChanged(device,
                        dataCharacteristic, false);
            Log.d(TAG, "Notification to " + device.getAddress() +
                            " was " + (result ? "successful" : "unsuccessful"));
            // A single failure makes the whole call false even though the others received the
            // data; for three devices giving true, false, true the method returns false.
            success &= result;
        } catch (Exception e) {
            Log.e(TAG, "Error notifying device " + device.getAddress() +
                    ": " + e.getMessage());
            success = false;
        }
        }

        return success;
    }

    /**
     * Encodes the text as UTF-8, so a character like "é" becomes two bytes.
     */
    public boolean sendString(String stringMessage, String wantedDeviceAddress) {
        byte[] bytes = stringMessage.getBytes(StandardCharsets.UTF_8);
        return sendBytes(bytes, wantedDeviceAddress);
    }

    /**
     * Returns true once the request is handed to the advertiser; the real outcome arrives later in
     * advertiseCallback. The GATT server is built first so a central that connects straight away
     * finds the service.
     */
    public boolean startAdvertising() {
        if (advertiser == null) {
            Log.e(TAG, "BLE advertiser not available");
            return false;
        }

        if (isAdvertising) {
            Log.i(TAG, "Already advertising");
            return true;
        }

        // Set up the GATT server if not already done
        if (!isGattServerSetup) {
            if (!setupGattServer()) {
                Log.e(TAG, "Failed to set up GATT server, cannot start advertising");
                return false;
            }
        }

        // Connectable advertising is needed so centrals can open a connection to the GATT server.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                .setConnectable(true)
                .build();

        // Advertise just the service UUID
        AdvertiseData data = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)  // No device name in the advertisement itself
                .addServiceUuid(new ParcelUuid(SERVICE_UUID))
                .build();

        // Include device name in scan response data
        AdvertiseData scanResponse = new AdvertiseData.Builder()
                .setIncludeDeviceName(true)
                .build();

        try {
            advertiser.startAdvertising(settings, data, scanResponse, advertiseCallback);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error starting advertising: " + e.getMessage());
            return false;
        }
    }

    /**
     * Does nothing while isAdvertising is false, including the window between startAdvertising and
     * onStartSuccess.
     */
    public void stopAdvertising() {
        if (advertiser != null && isAdvertising) {
            advertiser.stopAdvertising(advertiseCallback);
            isAdvertising = false;
        }
    }
}
