/*
 * Builds radio-tuning messages for a VHF station and sends them to a paired Bluetooth radio.
 * Radios use either classic RFCOMM serial sockets or BLEManager. setFrequencyAsync is the entry
 * point: it checks the switches, permissions and the selected device name, then has getBytesToSend
 * choose a per-model encoder. The result goes to a background thread on the BLE or classic path,
 * and each path reports back with toasts. The static useIt and radioType come from
 * loadPreferences, so that must run first or the defaults are used: sending enabled, with KRT2_BT.
 * The volatile isSending flag keeps a second classic send from starting while one is in flight.
 */
package gps.ils.vor.glasscockpit.externaldata;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;
import gps.ils.vor.glasscockpit.data.Vhf;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class BluetoothRadioSet {
    /**
     * Radio model codes 0 to 8, stored as a string under the "bluetoothRadioType" preference. Each
     * Garmin model has a _BLE and a _BT code that share one encoder; the two differ only in
     * transport.
     */
    public static final int KRT2_BT = 0;
    public static final int GARMIN_GTR_200_BLE = 1;
    public static final int GARMIN_GTR_225_BLE = 2;
    public static final int GARMIN_SL_30_BLE = 3;
    public static final int GARMIN_SL_40_BLE = 4;
    public static final int GARMIN_GTR_200_BT = 5;
    public static final int GARMIN_GTR_225_BT = 6;
    public static final int GARMIN_SL_30_BT = 7;
    public static final int GARMIN_SL_40_BT = 8;
    /**
     * Function digit placed after the MHz and kHz characters in every Garmin sentence built here.
     */
    public static final String DEF_GARMIN_FUNCTION = "0";

    /**
     * Standard Serial Port Profile UUID, used to open the RFCOMM socket for classic radios.
     */
    public static final UUID DEFAULT_SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Master switch read from "useBluetoothRadioAdjusting1". While false, setFrequencyAsync does
     * nothing.
     */
    private static boolean useIt = true;
    private static int radioType = 0;
    /**
     * Set and cleared by the classic worker thread and read on the UI thread, hence volatile.
     */
    private static volatile boolean isSending = false;

    /**
     * Adds the chars from startIndex to the end, keeps the low 8 bits and encodes each nibble as a
     * character. The callers pass 6, which skips the six-character sentence prefix. Empty or null
     * input throws. A startIndex at or past the end gives "00".
     */
    public static String calculateChecksum(String data, int startIndex) {
        if (data == null || data.isEmpty())
            throw new IllegalArgumentException("Input string cannot be null or empty");
        int sum = 0;
        for (int i = startIndex; i < data.length(); i++) {
            sum += data.charAt(i);
        }
        sum = sum & 0xFF; // 8-bitový checksum (orezanie na 2 cifry)
        int high = (sum >> 4) & 0x0F; // Vyšší nibble (horné 4 bity)
        int low = sum & 0x0F; // Nižší nibble (dolné 4 bity)
        // Adding 0x30 maps nibbles 0 to 9 to digits and 10 to 15 to ':' through '?', not hex
        // letters. For example, a sum of 0x1AB becomes 0xAB, which encodes as ":;".
        char highChar = (char) (high + 0x30);
        char lowChar = (char) (low + 0x30);
        return String.valueOf(highChar) + String.valueOf(lowChar);
    }

    /**
     * Returns null when the device has no adapter or the lookup throws; callers treat null as "no
     * Bluetooth".
     */
    private static BluetoothAdapter getBluetoothAdapter() {
        try {
            return BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Both transport variants of a model share one encoder. An unknown type code returns null,
     * which setFrequencyAsync reports as an internal error.
     */
    private byte[] getBytesToSend(int radioType, Vhf vhf, boolean activeOn) {
        switch (radioType) {
            case KRT2_BT:
                return getBytesToSend_KRT2(vhf, activeOn);
            case GARMIN_GTR_200_BLE:
            case GARMIN_GTR_200_BT:
                return getBytesToSend_GTR200(vhf, activeOn);
            case GARMIN_GTR_225_BLE:
            case GARMIN_GTR_225_BT:
                return getBytesToSend_GTR225(vhf, activeOn);
            case GARMIN_SL_30_BLE:
            case GARMIN_SL_30_BT:
                return getBytesToSend_SL30(vhf, activeOn);
            case GARMIN_SL_40_BLE:
            case GARMIN_SL_40_BT:
                return getBytesToSend_SL40(vhf, activeOn);
        }
        return null;
    }

    /**
     * Sentence layout: "$PGRMC", "15" or "16", MHz char, kHz char, function digit, remainder
     * digit, four-character ICAO, type char, two checksum chars, CR LF. It returns null when
     * getMKO rejects the frequency.
     */
    public static byte[] getBytesToSend_GTR200(Vhf vhf, boolean activeOn) {
        String[] mko = getMKO(vhf.frequency);
        if (mko == null)
            return null;
        String icao = getIcaoFormattedForGarmin(vhf.icaoCode);
        // The true flag allows the second, letter-coded set of type mappings.
        String frqType = getGarminFrqType(vhf.type, true);
        // Create the final sentence without the checksum
        StringBuffer sentence = new StringBuffer(30);
        sentence.append("$PGRMC");
        sentence.append(activeOn ? "15" : "16");    //  15=active 16=standby
        sentence.append(mko[0]);                    //  M char
        sentence.append(mko[1]);                    //  KO char
        sentence.append(DEF_GARMIN_FUNCTION);
        sentence.append(mko[2]);
        sentence.append(icao);
        sentence.append(frqType);
        // The checksum covers everything after "$PGRMC" and is taken before CR LF is appended.
        String checksum = calculateChecksum(sentence.toString(), 6);
        sentence.append(checksum);
        sentence.append("\r\n");
        Log.i("AAA", "GTR200: " + sentence);
        byte[] arr = sentence.toString().getBytes(StandardCharsets.UTF_8);
        return makeCorrectMessageEnd(arr);
    }

    /**
     * Same frame as the GTR200 encoder but with selector "00" or "01". It has no ICAO or type
     * fields, so the checksum covers only the selector and the frequency characters.
     */
    public static byte[] getBytesToSend_GTR225(Vhf vhf, boolean activeOn) {
        String[] mko = getMKO(vhf.frequency);
        if (mko == null)
            return null;

        // Create the final sentence without the checksum
        StringBuffer sentence = new StringBuffer(30);
        sentence.append("$PGRMC");
        sentence.append(activeOn ? "00" : "01");    //  0=active 1=standby
        sentence.append(mko[0]);                    //  M char
        sentence.append(mko[1]);                    //  KO char
        sentence.append(DEF_GARMIN_FUNCTION);
        sentence.append(mko[2]);                    
        String checksum = calculateChecksum(sentence.toString(), 6);
        sentence.append(checksum);
        sentence.append("\r\n");
        Log.i("AAA", "GTR225: " + sentence);
        byte[] arr = sentence.toString().getBytes(StandardCharsets.UTF_8);
        return makeCorrectMessageEnd(arr);
    }

    /**
     * Builds a fixed 13-byte binary frame: start byte, 0x55 active or 0x52 standby, MHz byte,
     * kHz/5 byte, eight name bytes, and an XOR check byte. For 121.500 the frequency bytes are 121
     * and 100, and the check byte is 121 ^ 100 = 29.
     */
    private static byte[] getBytesToSend_KRT2(Vhf vhf, boolean active) {
        byte[] freqBytes = getFrequencyBytesKRT2(vhf.frequency);
        if (freqBytes == null)
            return null;
        byte[] nameBytes = getStationNameBytesKRT2(vhf);
        // Two command bytes, two frequency bytes, eight name bytes and one checksum byte.
        int arraySize = 2 + 2 + 8 + 1;
        byte[] arr = new byte[arraySize];
        arr[0] = 0x02;                  // Vždy 0x02 = Start bajt
        arr[1] = active ? (byte) 0x55 : (byte) 0x52;   // 0x55 = Active frekvencia 0x52 = Standby frekvencia
        arr[2] = freqBytes[0];          // Mhz bajt najprv
        arr[3] = freqBytes[1];          // Khz/5 Druhý bajt
        arr[4] = nameBytes[0];          // Bajty pre názov stanice
        arr[5] = nameBytes[1];
        arr[6] = nameBytes[2];
        arr[7] = nameBytes[3];
        arr[8] = nameBytes[4];
        arr[9] = nameBytes[5];
        arr[10] = nameBytes[6];
        arr[11] = nameBytes[7];
        arr[12] = (byte) (arr[2] ^ arr[3]);  // Checksum = XOR of the two frequency bytes
        return arr;
    }

    /**
     * Uses the "$PMRRV" prefix with selector "42" for active or "29" for standby. The frame ends
     * after the function digit, so the remainder digit from getMKO is not sent.
     */
    public static byte[] getBytesToSend_SL30(Vhf vhf, boolean activeOn) {
        String[] mko = getMKO(vhf.frequency);
        if (mko == null)
            return null;

        // Create the final sentence without the checksum
        StringBuffer sentence = new StringBuffer(30);
        sentence.append("$PMRRV");
        sentence.append(activeOn ? "42" : "29");        //  42 / 29
        sentence.append(mko[0]);                        //  M char
        sentence.append(mko[1]);                        //  KO char
        sentence.append(DEF_GARMIN_FUNCTION);
        String checksum = calculateChecksum(sentence.toString(), 6);
        sentence.append(checksum);
        sentence.append("\r\n");
        Log.i("AAA", "SL30: " + sentence);
        byte[] arr = sentence.toString().getBytes(StandardCharsets.UTF_8);
        return makeCorrectMessageEnd(arr);
    }

    /**
     * Uses the "$PMRRC" prefix with "00" or "01"; like the SL30 frame, it omits the remainder
     * digit, ICAO and type.
     */
    public static byte[] getBytesToSend_SL40(Vhf vhf, boolean activeOn) {
        String[] mko = getMKO(vhf.frequency);
        if (mko == null)
            return null;

        // Create the final sentence without the checksum
        StringBuffer sentence = new StringBuffer(30);
        sentence.append("$PMRRC");
        sentence.append(activeOn ? "00" : "01");        //  00 / 01
        sentence.append(mko[0]);                        //  M char
        sentence.append(mko[1]);                        //  KO char
        sentence.append(DEF_GARMIN_FUNCTION);   
        String checksum = calculateChecksum(sentence.toString(), 6);
        sentence.append(checksum);
        sentence.append("\r\n");
        Log.i("AAA", "SL40: " + sentence);
        byte[] arr = sentence.toString().getBytes(StandardCharsets.UTF_8);
        return makeCorrectMessageEnd(arr);
    }

    /**
     * Splits on either '.' or ',' so "121.500" and "121,500" both work. Anything other than
     * exactly two numeric parts returns null. No range check is made here, and the byte casts keep
     * only the low 8 bits.
     */
    private static byte[] getFrequencyBytesKRT2(String sfrequency) {
        try {
            String[] parts = sfrequency.split("[,.]");
            if (parts.length != 2)
                return null;
            int mhzWhole = Integer.parseInt(parts[0]);
            int kHz = Integer.parseInt(parts[1]);
            byte[] arr = new byte[2];
            arr[0] = (byte) mhzWhole;
            // The kHz part is read literally as an integer: "500" gives 100, but "5" gives 1, so
            // callers need the full three-digit form.
            arr[1] = (byte) ((kHz / 5));
            return arr;
        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * Maps Vhf type codes to one-character Garmin type codes. The first switch applies whatever
     * the flag is. Codes it does not match fall to ">" unless isGarminText is true, in which case
     * the second switch is tried first.
     */
    private static String getGarminFrqType(int vhfType, boolean isGarminText) {
        switch (vhfType) {
            case 3:
                return "3";
            case 4:
                return "4";
            case 5:
                return "5";
            case 7:
                return "2";
            case 9:
                return "6";
            case 11:
                return "7";
            case 15:
                return "9";
            case 19:
                return ":";
            case 21:
                return "1";
            case 31:
                return ";";
            case 39:
                return "0";
            case 41:
                return "<";
            case 45:
                return "8";
        }
        if (!isGarminText)
            return ">";
        switch (vhfType) {
            case 1:
                return "@";
            case 6:
                return "A";
            case 13:
                return "K";
            case 17:
                return "F";
            case 22:
                return "G";
            case 23:
                return "H";
            case 24:
                return "I";
            case 26:
                return "M";
            case 27:
                return "O";
            case 28:
                return "L";
            case 29:
                return "D";
            case 30:
                return "N";
            case 32:
                return "P";
        }
        return ">";
    }

    /**
     * Always returns exactly four uppercase ASCII letters or digits. Null or empty input gives
     * four spaces. Longer values are cut to their first four characters and shorter ones are
     * padded with spaces, so "lzib-x" gives "LZIB" and "e1" gives "E1" plus two spaces.
     */
    public static String getIcaoFormattedForGarmin(String icao) {
        if (AppUtils.isNullOrEmpty(icao))
            return "    ";
        // Normalize the ICAO string by removing diacritics and special characters
        icao = Normalizer.normalize(icao, Normalizer.Form.NFD);
        // NFD splits accented letters into base letter plus combining mark; removing the marks
        // turns, for example, "Ž" into "Z" instead of dropping the letter.
        icao = Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(icao).replaceAll("");
        StringBuilder filteredICAO = new StringBuilder();
        for (char c : icao.toCharArray())
            if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z')
                filteredICAO.append(Character.toUpperCase(c));
        icao = filteredICAO.toString();
        // If > 4 get first 4 letters
        if (icao.length() > 4) {
            icao = icao.substring(0, 4);
        } else {
            // If < 4 fill missing letters with space
            if (icao.length() < 4) {
                StringBuilder filledICAO = new StringBuilder(icao);
                while (filledICAO.length() < 4)
                    filledICAO.append(" ");
                icao = filledICAO.toString();
            }
        }
        return icao;
    }

    /**
     * Encodes a frequency as three strings: MHz minus 0x30 as a char, kHz/25 plus 0x30 as a char,
     * and a digit for the kHz left over after whole 25 kHz steps. For "121.500" that gives 'I'
     * (121 - 48 = 73), 'D' (20 + 48 = 68) and "0". Input outside 118 to 136 MHz, unparsable input
     * or input without exactly one separator returns null.
     */
    public static String[] getMKO(String frequency) {
        try {
            String[] parts = frequency.split("[,.]");
            if (parts.length != 2)
                return null;
            int mhz = Integer.parseInt(parts[0]);
            int kHz = Integer.parseInt(parts[1]);
            // Get frequency in range 118 - 136 MHz
            if (mhz < 118 || mhz > 136)
                return null;
            int m = mhz - 0x30;
            char mChar = (char) m;
            char koChar = (char) ((kHz / 25) + 0x30);
            // Leftovers of 5, 10 and 15 kHz become 1, 2 and 3; any other leftover becomes 0. For
            // example, 118.280 has 280 % 25 = 5, which gives "1".
            int remainder = kHz % 25;
            switch (remainder) {
                case 5:
                    remainder = 1;
                    break;
                case 10:
                    remainder = 2;
                    break;
                case 15:
                    remainder = 3;
                    break;
                default:
                    remainder = 0;
                    break;
            }
            String remainderString = String.format("%d", remainder);
            return new String[]{String.valueOf(mChar), String.valueOf(koChar), remainderString};
        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * Any exception from the adapter, such as a missing permission, is swallowed and reported as
     * no device found.
     */
    private static BluetoothDevice getPairedRadio(Context context, String deviceNamePart, BluetoothAdapter btAdapter) {
        try {
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
            if (pairedDevices == null)
                return null;
            for (BluetoothDevice device : pairedDevices) {
                // Returns the first bonded device whose name contains the given part, so two
                // paired radios with matching names are picked according to set iteration order. A
                // device with a null name is skipped.
                if (device.getName() != null && device.getName().contains(deviceNamePart))
                    return device;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Creates an RFCOMM socket to the SPP service but does not connect it; the caller connects.
     * Creation errors return null.
     */
    private static BluetoothSocket getSocket(BluetoothDevice device) {
        try {
            return device.createRfcommSocketToServiceRecord(DEFAULT_SPP_UUID);
        } catch (Exception exc) {
            return null;
        }
    }

    /**
     * Produces exactly eight bytes, padded with spaces. The ICAO code is upper-cased and cut at
     * the first '.'.
     */
    private static byte[] getStationNameBytesKRT2(Vhf vhf) {
        byte[] available = new byte[8];
        // Fill the array with space characters
        for (int i = 0; i < available.length; i++) {
            available[i] = (byte) ' ';
        }
        String icao = vhf.icaoCode.toUpperCase();
        if (icao.contains("."))
            icao = icao.split("[.]")[0];
        // A code of up to four characters gets the type abbreviation appended. A space goes
        // between them only while the total stays under eight, so "LZIB" plus "TWR" gives "LZIB
        // TWR".
        if (icao.length() <= 4) {
            String abbr = Vhf.getAbbreviation(vhf.type);
            if ((icao.length() + abbr.length()) < 8)
                icao += " ";
            icao += abbr;
        }
        // Anything past eight characters is dropped so the copy below never overruns the array.
        if (icao.length() > 8)
            icao = icao.substring(0, 8);
        int len = icao.length();
        for (int i = 0; i < len; i++) {
            available[i] = (byte) icao.charAt(i);
        }
        return available;
    }

    /**
     * True only for codes 1 to 4, which select the BLEManager path; every other code uses the
     * classic socket.
     */
    private static boolean isBLE(int radioType) {
        return (radioType == GARMIN_GTR_200_BLE || radioType == GARMIN_GTR_225_BLE ||
                radioType == GARMIN_SL_30_BLE || radioType == GARMIN_SL_40_BLE);
    }

    public static boolean isInUse() {
        return useIt;
    }
    
    /**
     * The stored radio type must parse as an int. A value that matches no model constant leaves
     * getBytesToSend returning null.
     */
    public static void loadPreferences(SharedPreferences prefs) {
        useIt = prefs.getBoolean("useBluetoothRadioAdjusting1", true);
        String sRadioType = prefs.getString("bluetoothRadioType", "0");
        radioType = Integer.valueOf(sRadioType);
    }

    /**
     * Forces the last two bytes to CR and LF. The encoders already end with "\r\n" and encode only
     * ASCII, so those bytes keep the terminator. Null or arrays shorter than two bytes give null.
     */
    private static byte[] makeCorrectMessageEnd(byte[] msgArray) {
        if (msgArray == null)
            return null;
        if (msgArray.length < 2)
            return null;
        msgArray[msgArray.length - 2] = '\r';
        msgArray[msgArray.length - 1] = '\n';
        return msgArray;
    }

    /**
     * The checks run on the caller thread, each showing a toast and returning a failing Result
     * early. Code 13 also launches the system enable-Bluetooth request with request code 10125.
     * The returned code 0 only means the worker was started; delivery is reported later through
     * toasts.
     */
    private static Result sendDataAsync_BLE(Activity activity, Context context, byte[] bytesToSend, String deviceName) {
        Result result = new Result(0);
        BluetoothAdapter btAdapter = BluetoothRadioSet.getBluetoothAdapter();
        if (btAdapter == null) {
            String message = context.getString(R.string.PositionSource_NoBluetooth);
            InfoEngine.toast(context, message, Toast.LENGTH_LONG);
            return new Result(2, message);
        }
        if (!btAdapter.isEnabled()) {
            String message = context.getString(R.string.FIFActivity_BluetoothDisabled);
            InfoEngine.toast(context, message, Toast.LENGTH_LONG);
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBluetoothIntent, 10125);
            return new Result(13, message);
        }
        BluetoothDevice selectedDevice = getPairedRadio(context, deviceName, btAdapter);
        if (selectedDevice == null) {
            String message = context.getString(R.string.FIFActivity_PairedRadioNotFound);
            InfoEngine.toast(context, message, Toast.LENGTH_LONG);
            return new Result(2, message);
        }
        // The message is written twice: the second write starts 150 ms after the first succeeds.
        // The OK toast appears only after the second write succeeds, and a failure at either step
        // shows the error code.
        BLEManager manager = new BLEManager(context);
        new Thread() {
            @Override
            public void run() {
                manager.sendBytesToBLEDevice(bytesToSend, selectedDevice,
                        new BLEManager.BLECallback() {
                            @Override
                            public void onSuccess() {
                                // Message was written
                                try {
                                    Thread.sleep(150);
                                } catch (InterruptedException ignored) {
                                }
                                manager.sendBytesToBLEDevice(bytesToSend, selectedDevice,
                                        new BLEManager.BLECallback() {
                                            @Override
                                            public void onSuccess() {
                                                // Message was written
                                                InfoEngine.toast(context, context.getString(R.string.FIFActivity_RadioDataSentOK) + "\n" +
                                                        selectedDevice.getName(), Toast.LENGTH_LONG);
                                            }

                                            @Override
                                            public void onFailure(String errorMessage, int errorCode) {
                                                Log.e("AAA", "Send Failure: " + errorMessage);
                                                InfoEngine.toast(context, context.getString(R.string.FIFActivity_RadioDataSentError) + "\n" +
                                                        selectedDevice.getName() + "\n\n" +
                                                        context.getString(R.string.FIFActivity_ErrorCode) + ": " + errorCode, Toast.LENGTH_LONG);
                                            }
                                        });
                            }
                            @Override
                            public void onFailure(String errorMessage, int errorCode) {
                                Log.e("AAA", "Send Failure: " + errorMessage);
                                InfoEngine.toast(context, context.getString(R.string.FIFActivity_RadioDataSentError) + "\n" +
                                        selectedDevice.getName() + "\n\n" +
                                        context.getString(R.string.FIFActivity_ErrorCode) + ": " + errorCode, Toast.LENGTH_LONG);
                            }
                        });
            }
        }.start();
        return result;
    }

    /**
     * Runs the blocking socket exchange on a new thread and always returns true. The outcome
     * reaches the user only through the runOnUiThread callback.
     */
    private boolean sendDataAsync_BT(Activity activity, byte[] bytesToSend, String deviceNamePart) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Checked again inside the thread because the UI-side check in setFrequencyAsync
                // happens before this thread runs.
                if (isSending)
                    return;
                isSending = true;
                Result result = setFrequency_BT(activity, deviceNamePart, bytesToSend);
                isSending = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isOK()) {
                            Log.d("AAA", "setFrequencyAsync OK");
                            InfoEngine.toast(activity, result.getMessage(), Toast.LENGTH_LONG);
                        } else {
                            Log.d("AAA", "setFrequencyAsync error: " + result.getMessage());
                            // Code 13, set by setFrequency_BT when Bluetooth is off, opens the
                            // enable-Bluetooth request instead of a toast.
                            if (result.getCode() != 13)        // != Bluetooth is disabled 
                                InfoEngine.toast(activity, result.getMessage(), Toast.LENGTH_LONG);
                            else {
                                Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                activity.startActivityForResult(enableBluetoothIntent, 10125);
                            }
                        }
                    }
                });
            }
        };
        thread.start();
        return true;
    }

    /**
     * Blocking and meant for a worker thread. It returns code 2 for no adapter, no matching paired
     * device, socket creation failure or any I/O exception, and code 13 when Bluetooth is
     * disabled. Success means only that connect and both writes threw nothing; the bytes read back
     * do not decide the result.
     */
    private static Result setFrequency_BT(Context context, String deviceNamePart, byte[] bytesToSend) {
        BluetoothAdapter btAdapter = BluetoothRadioSet.getBluetoothAdapter();
        if (btAdapter == null)
            return new Result(2, context.getString(R.string.PositionSource_NoBluetooth));
        if (!btAdapter.isEnabled())
            return new Result(13, context.getString(R.string.FIFActivity_BluetoothDisabled));
        BluetoothDevice selectedDevice = BluetoothRadioSet.getPairedRadio(context, deviceNamePart, btAdapter);
        if (selectedDevice == null)
            return new Result(2, context.getString(R.string.FIFActivity_PairedRadioNotFound));
        BluetoothSocket socket = getSocket(selectedDevice);
        if (socket == null)
            return new Result(2, context.getString(R.string.error_Internal));
        Result result = new Result(0);
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // Blocks until the RFCOMM link is up or throws, and a throw lands in the catch below.
            socket.connect();   
            outputStream = socket.getOutputStream();
            // 1) Write the first time
            outputStream.write(bytesToSend);
            outputStream.flush();
            // Sequence: write, wait 200 ms, read any pending bytes into the buffer, wait 100 ms,
            // write the same frame again, wait 100 ms, read once more. The reads only take what
            // available() reports, so they never block waiting for the radio.
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            byte[] buffer = new byte[1024];        
            // 2) Read current radio response
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            inputStream = socket.getInputStream();
            if (inputStream.available() > 0) {
                inputStream.read(buffer);
            }
            // 3) Write Again
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            outputStream.write(bytesToSend);
            outputStream.flush();
            int read = 0;
            // 4) Read the response
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            if (inputStream.available() > 0)
                read = inputStream.read(buffer);
            if (read > 0) {
                byte b = buffer[0];
            }
            result = new Result(0, context.getString(R.string.FIFActivity_RadioDataSentOK) + "\n" +
                    selectedDevice.getName(), 1);      
        } catch (Exception exc) {
            exc.printStackTrace();
            result = new Result(2, context.getString(R.string.vhfList_VhfWasNotSet) + "\n" +
                    exc.getMessage());
        } finally {
            // Each close has its own try, so if connect failed the streams are still null and
            // their close throws. That throw is absorbed and the socket is still closed.
            try {
                outputStream.close();
            } catch (Exception ignored) {
            }
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Returns false, without a toast, when sending is off, a classic send is running or vhf is
     * null. It returns false with a toast for missing permissions, frames that cannot be encoded
     * or no selected radio. Permissions are requested here, so the user must trigger the send
     * again after granting them.
     */
    public boolean setFrequencyAsync(Activity activity, Vhf vhf, boolean activeOn) {
        if (!useIt)
            return false;
        if (isSending)
            return false;
        if (vhf == null)
            return false;
        if (!EditPreferences.isBluetoothPermissionsGranted(activity)) {
            InfoEngine.toast(activity, R.string.FIFActivity_AllowPermission, Toast.LENGTH_LONG);
            EditPreferences.requestBluetoothPermissions(activity);
            return false;
        }
        // Encoding happens before the device lookup, so a frequency outside 118 to 136 MHz on a
        // Garmin type is rejected without touching Bluetooth.
        byte[] bytesToSend = getBytesToSend(radioType, vhf, activeOn);
        if (bytesToSend == null) {
            InfoEngine.toast(activity, R.string.error_Internal, Toast.LENGTH_LONG);
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The stored name is a substring matched against paired device names, not an address.
        String deviceName = prefs.getString("BluetoothDeviceNameVhfRadio", "");
        if (deviceName.isEmpty()) {
            InfoEngine.toast(activity, R.string.FIFActivity_NoRadioSelected, Toast.LENGTH_LONG);
            return false;
        }
        // For BLE the return value only shows whether the background send was started. For classic
        // sockets the method returns true as soon as the worker thread is launched.
        boolean isBLE = isBLE(radioType);
        if (isBLE)
            return sendDataAsync_BLE(activity, activity, bytesToSend, deviceName).isOK();
        else
            sendDataAsync_BT(activity, bytesToSend, deviceName);
        return true;
    }
}
