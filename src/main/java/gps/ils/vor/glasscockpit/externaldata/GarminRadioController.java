/*
 * Turns a VHF station into a radio command and hands it to a Bluetooth writer. sendRadioCommand
 * reloads the static settings from the default SharedPreferences on every call, then checks the
 * feature switch, the in-progress flag and the Bluetooth permissions. It then switches on
 * radioType to build the payload: a 13-byte binary frame for type 0, or for the other types an
 * ASCII sentence closed by nmeaChecksum and CR LF, whose frequency characters come from
 * parseFrequency. BLE types look the radio up among bonded devices and send through
 * RadioSocketWriter; the other types go to RadioWriterThread by device name. The static fields are
 * shared by all instances and are overwritten by each loadPreferences call.
 */
package gps.ils.vor.glasscockpit.externaldata;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.preferences.EditPreferences;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import gps.ils.vor.glasscockpit.tools.StringUtils;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Builds and sends frequency-setting commands to a Bluetooth VHF radio. The radio model comes from
 * the "bluetoothRadioType" preference and picks both the message format and the transport.
 */
public class GarminRadioController {
    /**
     * Appended after the frequency in every ASCII sentence, and also the default of the radio type
     * preference, so a missing preference selects type 0.
     */
    public static final String DEF_GARMIN_FUNCTION = "0";
    /**
     * Radio type codes as stored in the radio type preference; codes 1 to 4 take the bonded-device
     * socket path in sendRadioCommand, codes 0 and 5 to 8 the RadioWriterThread path.
     */
    public static final int KRT2_BT = 0;
    public static final int GARMIN_GTR_200_BLE  = 1;
    public static final int GARMIN_GTR_225_BLE  = 2;
    public static final int GARMIN_SL_30_BLE = 3;
    public static final int GARMIN_SL_40_BLE = 4;
    public static final int GARMIN_GTR_200_BT = 5;
    public static final int GARMIN_GTR_225_BT = 6;
    public static final int GARMIN_SL_30_BT = 7;
    public static final int GARMIN_SL_40_BT = 8;



    /**
     * Standard Serial Port Profile UUID, used for classic Bluetooth RFCOMM links.
     */
    public static final UUID DEFAULT_SPP_UUID =  UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Feature switch read from the preferences; sendRadioCommand returns at once while it is
     * false.
     */
    private static boolean useIt =true;
    /**
     * Configured device name; empty means no radio is selected, which makes isAvailable false.
     */
    private static String radioName = "";

    /**
     * Selected radio type code, type 0 until loadPreferences runs.
     */
    private static int radioType = KRT2_BT;
    /**
     * Volatile so a flag set by the writer thread is seen by the UI thread. While it is true,
     * sendRadioCommand drops new requests instead of queuing them.
     */
    private static volatile boolean isSending = false;

    public static boolean isSending() {
        return isSending;
    }

    public static void setSending(boolean sending) {
        isSending = sending;
    }
    /**
     * Checksum over every character after the six-character header, for example after "$PGRMC".
     * The sum wraps at 256. Throws on null or empty input; a string of six characters or fewer
     * yields "00".
     */
    public static String nmeaChecksum(String nmeaSentence) {
        if (nmeaSentence == null || nmeaSentence.isEmpty()) {
            throw new IllegalArgumentException("Input string cannot be null or empty");
        }
        // Example: for "$PGRMC1" only the "1" (49, 0x31) is summed, so the result is "31".
        int checksum = 0;

        // Sum the characters after the 6-character sentence header
        for (int i = 6; i < nmeaSentence.length(); i++) {
            char character = nmeaSentence.charAt(i);
            checksum += character;
            // Masking after every addition keeps the running sum in 0..255, which gives the same
            // low byte as masking once at the end.
            checksum = checksum & 0xFF;
        }

        // Each nibble is encoded as an offset from '0'
        char hex1 = (char) (((checksum >> 4) & 0xF) + '0');
        char hex2 = (char) ((checksum & 0xF) + '0');

        return String.valueOf(hex1) + String.valueOf(hex2);

     }


    /**
     * Finds a paired device whose name contains the given name
     * @return device, null if none
     */
    public static BluetoothDevice findBondedDevice(String name, BluetoothAdapter mBluetoothAdapter) {
        // The first match in the iteration order of the bonded set wins, so when two paired
        // devices both contain the name, either may be returned.
        BluetoothDevice res = null;
        try {
            Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            if (devices != null) {
                for (BluetoothDevice btDevice : devices) {
                    if (btDevice.getName() != null && btDevice.getName().contains(name)) {
                        res = btDevice;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing Bluetooth permission or a null name passed to
            // contains, is reported as no device found.
            res = null;
        }
        return res;
    }
    public static boolean isUseIt() {
        return useIt;
    }

    /** A radio can be set: the feature is on and a radio is selected */
    public static boolean isAvailable() {
        // Looks only at the stored settings, not at whether the radio can be reached.
        return useIt && !radioName.isEmpty();
    }

    public static boolean isConnected() {
        // Same result as isAvailable; no link state is checked.
        return isAvailable();
    }

    public static void loadPreferences(SharedPreferences preferences){
        // Defaults: the feature is on and no radio is selected.
        useIt = preferences.getBoolean("useBluetoothRadioAdjusting1", true);
        radioName = preferences.getString("BluetoothDeviceNameVhfRadio", "");
        // The preference is stored as a string. A non-numeric value throws NumberFormatException
        // here.
        radioType = Integer.valueOf(preferences.getString("bluetoothRadioType", DEF_GARMIN_FUNCTION));
    }
    /**
     * Terminates the array with CR LF
     * The array is modified, and returned. No new array is created
     */
    public static byte[] terminateWithCrlf(byte[] array) {
        // Null and arrays shorter than two bytes give null, which sendRadioCommand treats as no
        // payload and answers with the internal-error toast.
        if (array == null)
            return null;
        if (array.length < 2)
            return null;
        // Replace the last 2 elements with the specified values
        array[array.length - 2] = '\r';
        array[array.length - 1] = '\n';
        return array;
    }
    /**
     * Sends the station's frequency and ident to the selected Bluetooth radio
     */
    public final void sendRadioCommand(Activity activity, VhfStation station, boolean setIt) {
        // Preferences are read again on every call, so a change of radio type or device applies to
        // the next command.
        loadPreferences(PreferenceManager.getDefaultSharedPreferences(activity));
        if (!useIt)
            return;
        // A write still running is not interrupted; this command is dropped and not retried.
        if (isSending)
            return;
        if (station ==null)
            return;
        // Without the permissions the user is asked for them and this command is not sent; it has
        // to be issued again after granting.
        if (!EditPreferences.hasBluetoothPermissions(activity)) {
            InfoDialogManager.showToastResource(activity, R.string.FIFActivity_AllowPermission, Toast.LENGTH_LONG);
            EditPreferences.requestBluetoothPermissions(activity);
            return;
        }

        // Stays null for an unknown radio type or a frequency that cannot be parsed; the one check
        // after the switch handles both.
        byte[] data = null;
        // Adjust the frequency
        switch (radioType) {
            case KRT2_BT: {

                // A null frequency makes split throw, which the catch below turns into freq null.
                String sFrequency = station.frequency;
                byte[] freq = null;
                try {
                    // A frequency like "122.505" gives hi=122 and lo=505/5=101. Only a single
                    // separator is accepted, and any parse failure leaves freq null.
                    String[] ss = sFrequency.split("[,.]");
                    if (ss.length == 2) {
                        // Values above 127 wrap when cast, 136 becomes -120, but only the low
                        // eight bits reach the frame, so the radio still gets 136.
                        byte hi = (byte) Integer.parseInt(ss[0]);
                        // The kHz part must be three digits. "122.5" would give 5/5=1 and not 100.
                        byte lo = (byte) (Integer.parseInt(ss[1]) / 5);
                        freq = new byte[2];
                        freq[0] = hi;
                        freq[1] = lo;
                    }
                }
                catch (Exception e) {
                    freq = null;
                }

                if (freq != null) {
                    // Eight bytes pre-filled with spaces (0x20), so an ident shorter than eight is
                    // space-padded in the frame.
                    byte[] ident = new byte[8];
                    for (int i = 0; i < 8; i++) {
                        ident[i] = 0x20;
                    }
                    String sIdent = station.icaoCode.toUpperCase();
                    // Only the part of the ident before the first '.' is kept.
                    if (sIdent.contains(".")) {
                        String[] ss = sIdent.split("[.]");
                        sIdent = ss[0];
                    }
                    // Short idents get the type abbreviation appended, separated by a space if the
                    // total stays under 8 characters. The result is then cut to 8 and
                    // space-padded.
                    if (sIdent.length() <= 4) {
                        String sAbbrev = VhfStation.getAbbreviation(station.type);
                        int len = sIdent.length() + sAbbrev.length();
                        if (len < 8)
                            sIdent = StringUtils.joinWithSeparator(sIdent, " ", sAbbrev);
                        else
                            sIdent = sIdent + sAbbrev;
                    }
                    if (sIdent.length() > 8)
                        sIdent = sIdent.substring(0, 8);
                    for (int i = 0; i < sIdent.length(); i++) {
                        ident[i] = (byte) sIdent.charAt(i);
                    }
                    // STX, command, frequency MHz, kHz / 5, 8-char ident, checksum
                    int bCode = 0x52;
                    // The command byte is 0x55 when setIt is true and 0x52 otherwise; it follows
                    // STX in the frame.
                    if (setIt) {
                        bCode = 0x55;
                    }
                    // Frame layout is 13 bytes: STX, command, 2 frequency bytes, 8 ident bytes,
                    // checksum.
                    byte[] buf = new byte[13];
                    int icx = 0;
                    buf[icx++] = 2;
                    buf[icx++] = (byte) bCode;
                    buf[icx++] = freq[0];
                    buf[icx++] = freq[1];
                    for (int i = 0; i < 8; i++) {
                        buf[icx++] = ident[i];
                    }
                    // The checksum covers only the two frequency bytes: for 122.505 it is 122 ^
                    // 101 = 0x7A ^ 0x65 = 0x1F.
                    buf[icx++] = (byte) (freq[0]  ^ freq[1]);
                    data = buf;
                }
                break;
            }

            case GARMIN_GTR_200_BLE:
            case  GARMIN_GTR_200_BT:
            {
                // Three one-character strings; null (outside 118 to 136 MHz or unparsable) ends
                // the case with data still null.
                String[] freq = parseFrequency(station.frequency);
                if (freq == null)
                    break;

                // ID
                String sIdent = station.icaoCode;
                // A null or empty ident is sent as four spaces so the sentence keeps its length.
                String sIdent4 = "";
                if (AppUtils.isNullOrEmpty(sIdent)) {
                    sIdent4 = "    ";
                } else {
                    // Normalize the string to remove diacritics
                    String normalized = Normalizer.normalize(sIdent, Normalizer.Form.NFD);
                    // Remove diacritics using a regular expression
                    String withoutDiacritics = Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(normalized).replaceAll("");

                    StringBuilder filtered = new StringBuilder();

                    for (char ch : withoutDiacritics.toCharArray()) {
                        // Only ASCII letters and digits survive after diacritics are stripped, and
                        // the result is cut or space-padded to exactly 4 characters.
                        if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
                            filtered.append(Character.toUpperCase(ch));
                        }
                    }

                    sIdent4 = filtered.toString();
                    if (sIdent4.length() > 4) {
                        sIdent4 = sIdent4.substring(0, 4);
                    } else {
                        if (sIdent4.length() < 4) {
                            StringBuilder paddedString = new StringBuilder(sIdent4);
                            while (paddedString.length() < 4) {
                                paddedString.append(" ");
                            }
                            sIdent4 = paddedString.toString();
                        }
                    }
                }
                // Type
                String sType = ">";
                // Maps the station type code to one character; codes not listed keep '>'.
                switch (station.type) {
                    case 1:
                        sType = "@";
                        break;
                    case 3:
                        sType = "3";
                        break;
                    case 4:
                        sType = "4";
                        break;
                    case 5:
                        sType = "5";
                        break;
                    case 6:
                        sType = "A";
                        break;
                    case 7:
                        sType = "2";
                        break;
                    case 9:
                        sType = "6";
                        break;
                    case 11:
                        sType = "7";
                        break;
                    case 13:
                        sType = "K";
                        break;
                    case 15:
                        sType = "9";
                        break;
                    case 17:
                        sType = "F";
                        break;
                    case 19:
                        sType = ":";
                        break;
                    case 21:
                        sType = "1";
                        break;
                    case 22:
                        sType = "G";
                        break;
                    case 23:
                        sType = "H";
                        break;
                    case 24:
                        sType = "I";
                        break;
                    case 26:
                        sType = "M";
                        break;
                    case 27:
                        sType = "O";
                        break;
                    case 28:
                        sType = "L";
                        break;
                    case 29:
                        sType = "D";
                        break;
                    case 30:
                        sType = "N";
                        break;
                    case 31:
                        sType = ";";
                        break;
                    case 32:
                        sType = "P";
                        break;
                    case 39:
                        sType = "0";
                        break;
                    case 41:
                        sType = "<";
                        break;
                    case 45:
                        sType = "8";
                        break;
                }


                // Prepare result
                StringBuffer msg = new StringBuffer(30);
                // For 122.505 with setIt and ident "OKL", the text before the checksum is
                // "$PGRMC15JD01OKL " followed by the type character.
                msg.append("$PGRMC");
                if (setIt)
                    msg.append("15");
                else
                    msg.append("16");
                msg.append(freq[0]);
                msg.append(freq[1]);
                msg.append(DEF_GARMIN_FUNCTION);
                msg.append(freq[2]);
                msg.append(sIdent4);
                msg.append(sType);

                // The checksum is taken over everything appended so far, so it must follow the
                // last field and precede the CR LF.
                msg.append(nmeaChecksum(msg.toString()));
                // The CRLF appended here is what terminateWithCrlf overwrites. Without it, the
                // last two message characters would be lost.
                msg.append("\r\n");
                String sMsg = msg.toString();
                Log.i("AAA","GTR200: " +sMsg);

                // Every character is ASCII here, so UTF-8 yields one byte per character and the
                // byte count equals the sentence length.
                data = sMsg.getBytes(StandardCharsets.UTF_8);
                data = terminateWithCrlf(data);

            } break;

            case GARMIN_GTR_225_BLE:
            case  GARMIN_GTR_225_BT:
            {
                // Like the previous case without ident and type; codes 00 and 01 take the place of
                // 15 and 16.
                String[] freq = parseFrequency(station.frequency);
                if (freq == null)
                    break;

                // Prepare result
                StringBuffer msg = new StringBuffer(30);
                msg.append("$PGRMC");
                if (setIt)
                    msg.append("00");
                else
                    msg.append("01");
                msg.append(freq[0]);
                msg.append(freq[1]);
                msg.append(DEF_GARMIN_FUNCTION);
                msg.append(freq[2]);

                msg.append(nmeaChecksum(msg.toString()));
                msg.append("\r\n");
                String sMsg = msg.toString();
                Log.i("AAA","GTR225: " +sMsg);
                data = sMsg.getBytes(StandardCharsets.UTF_8);
                data = terminateWithCrlf(data);
            } break;
            case GARMIN_SL_30_BLE:
            case  GARMIN_SL_30_BT:
            {
                String[] freq = parseFrequency(station.frequency);
                if (freq == null)
                    break;

                StringBuffer msg = new StringBuffer(30);
                msg.append("$PMRRV");
                if (setIt)
                    msg.append("42");
                else
                    msg.append("29");
                // Only the MHz and kHz characters are sent; freq[2], the 5 kHz step digit, is not
                // part of this sentence or the SL40 one below.
                msg.append(freq[0]);
                msg.append(freq[1]);
                msg.append(DEF_GARMIN_FUNCTION);
                msg.append(nmeaChecksum(msg.toString()));
                msg.append("\r\n");
                String sMsg = msg.toString();
                Log.i("AAA","SL30: " +sMsg);
                data = sMsg.getBytes(StandardCharsets.UTF_8);
                data = terminateWithCrlf(data);
            } break;
            case GARMIN_SL_40_BLE:
            case  GARMIN_SL_40_BT:
            {
                String[] freq = parseFrequency(station.frequency);
                if (freq == null)
                    break;
                StringBuffer msg = new StringBuffer(30);
                msg.append("$PMRRC");
                if (setIt)
                    msg.append("00");
                else
                    msg.append("01");
                msg.append(freq[0]);
                msg.append(freq[1]);
                msg.append(DEF_GARMIN_FUNCTION);
                msg.append(nmeaChecksum(msg.toString()));
                msg.append("\r\n");
                String sMsg = msg.toString();
                Log.i("AAA","SL40: " +sMsg);
                data = sMsg.getBytes(StandardCharsets.UTF_8);
                data = terminateWithCrlf(data);

            }
            break;


        }

        // A null payload here means the frequency could not be parsed or the radio type is
        // unknown, and the user sees an internal-error toast.
        if (data != null) {
            // Adjust the radio
            String radioName = (PreferenceManager.getDefaultSharedPreferences(activity)).getString("BluetoothDeviceNameVhfRadio", "");

            // The local radioName read just above shadows the static field but reads the same key,
            // so it holds the value loadPreferences stored.
            if (radioName.isEmpty()) {
                InfoDialogManager.showToastResource(activity, R.string.FIFActivity_NoRadioSelected, Toast.LENGTH_LONG);
                return;
            }
            // BLE radio types go through a bonded-device lookup and a socket writer. All other
            // types use RadioWriterThread with the device name.
            if (radioType == GARMIN_GTR_200_BLE
                ||
                radioType == GARMIN_GTR_225_BLE
                ||
                  radioType == GARMIN_SL_30_BLE
                ||
                radioType == GARMIN_SL_40_BLE
            ) {
                BluetoothAdapter mBluetoothAdapter;
                try {
                    // A null adapter means no Bluetooth hardware; an exception here is treated the
                    // same way.
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                } catch (Exception e1) {
                    mBluetoothAdapter = null;
                }
                if (mBluetoothAdapter == null) {
                    String s = activity.getString(R.string.PositionSource_NoBluetooth);
                    InfoDialogManager.showToast(Toast.LENGTH_LONG, activity, s);
                } else if (!mBluetoothAdapter.isEnabled()) {
                    String s = activity.getString(R.string.FIFActivity_BluetoothDisabled);
                    InfoDialogManager.showToast(Toast.LENGTH_LONG, activity, s);
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Asks the user to enable Bluetooth but does not send; the command must be
                    // repeated once Bluetooth is on.
                    activity.startActivityForResult(enableIntent, 10125);
                } else {
                    // The radio is found by the configured name being contained in the device
                    // name, not by equality.
                    BluetoothDevice btDevice = findBondedDevice(radioName, mBluetoothAdapter);
                    if (btDevice == null) {
                        String s = activity.getString(R.string.FIFActivity_PairedRadioNotFound);
                        InfoDialogManager.showToast(Toast.LENGTH_LONG, activity, s);
                    } else {
                        // A new BLEManager and writer are made for every command; nothing is
                        // reused between sends.
                        BLEManager socketProvider = new BLEManager(activity);
                        RadioSocketWriter writer = new RadioSocketWriter(socketProvider, data, btDevice, activity);
                        writer.start();
                    }
                }


                // BLE types return here whatever branch above ran, so they never reach
                // RadioWriterThread.
                return;
            }
            // The writer gets this controller, the device name and the finished payload.
            new RadioWriterThread(this, activity, radioName, data).start();
        } else{
            InfoDialogManager.showToastResource(activity, R.string.error_Internal, Toast.LENGTH_LONG);;
        }


    }

    /**
     * Parse a VHF COM frequency to GTR200 parameter array
     * @param frequency
     * @return array, null if failed
     */
    public static String[] parseFrequency(String frequency){
        String[] result = null;
        try {
            String[] ss = frequency.split("[,.]");
            if (ss.length == 2) {
                int hi = Integer.parseInt(ss[0]);
                int lo = (Integer.parseInt(ss[1]));
                // Outside 118 to 136 MHz the result stays null.
                if (hi >= 118 && hi <= 136){
                    // Example "122.505": 122 - '0' gives 'J', 505 / 25 = 20 gives '0' + 20 = 'D',
                    // and 505 % 25 = 5 gives "1", so the result is {"J", "D", "1"}. The MHz range
                    // 118 to 136 maps to 'F' to 'X'.
                    String sHi = String.valueOf((char)(hi -'0'));
                    int iLo = lo / 25;
                    String sLo = String.valueOf((char)(iLo +'0'));
                    lo = lo % 25;
                    iLo = 0;
                    // Only remainders 5, 10 and 15 map to 1, 2 and 3; any other remainder becomes
                    // 0. This assumes three-digit kHz on a 5 kHz grid.
                    switch (lo){
                        case 5: iLo = 1; break;
                        case 10: iLo = 2; break;
                        case 15: iLo = 3; break;
                    }
                    String res="";
                    // Always one digit, 0 to 3.
                    res = String.format("%d",iLo);
                    result = new String[3];
                    result[0] = sHi;
                    result[1] = sLo;
                    result[2] = res;

                }

            }
        }
        catch (Exception e) {
            // A null frequency or a non-numeric part ends here with null.
            result = null;
        }
        return result;
    }

    /** Sends the station to the radio, as active (true) or standby frequency */
    public final void sendStation(Activity activity, VhfStation station, boolean setIt) {
        sendRadioCommand(activity, station, setIt);
    }
}
