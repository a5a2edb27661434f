/*
 * Receives GDL90 UDP datagrams from a Stratux-style device and turns them into traffic targets,
 * attitude, slip and G-load values, and an ownship GPS fix for the listener. Each datagram goes
 * through parsePacket, which splits it into framed messages, restores flag bytes, unescapes them
 * and dispatches on the message id to a parser. Each parser writes shared state that the getters
 * read. Ownship data arrives in two messages: the geometric-altitude message must arrive before
 * the position message, because onGpsChanged only forwards a Location that already has an altitude
 * and clears it afterwards. Filter flags and own-aircraft identity are static, so every instance
 * shares them after loadPreferences and loadActiveAircraft.
 */
package gps.ils.vor.glasscockpit.externaldata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.tools.GeoidCalc;
import gps.ils.vor.glasscockpit.tools.HttpUtils;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.TimeDependentValue;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds per-instance parse state, while the filters and G extremes below are static and shared.
 */
public class Gdl90Receiver
{
	// Local variables
	private Activity activity = null;
	/**
	 * Receives gpsChanged fixes and disableGPS calls when GPS use is enabled.
	 */
	private ExternalDataEngine.OnDataChangedListener listener = null;

	// UDP
	private Gdl90Udp udp = null;

	// Received data
	private int trafficReceivedNum = 0;
	private int messageCounter = 0;

	// loaded traffic items
	private ArrayList<Gdl90Traffic> trafficList = new ArrayList<Gdl90Traffic>();

	// attitude
	private TimeDependentValue pitch = new TimeDependentValue(500);
	private TimeDependentValue roll = new TimeDependentValue(500);
	private TimeDependentValue slip = new TimeDependentValue(500);
	
	/**
	 * Sentinel -1E06 until an AHRS message has been parsed.
	 */
	private double baroAltFeet = -1E06; // barometric altitude

	// GPS
	private boolean isGpsPosValid = false;
	/**
	 * Counts consecutive heartbeats with the position-valid bit set; a long run that breaks
	 * triggers disableGPS.
	 */
	private int gpsValidPosNumInRow = 0;
	/**
	 * Built up across the geo-altitude and ownship messages and set back to null once delivered or
	 * invalidated.
	 */
	private Location gpsLocation = null;

	// G-Meter
	private TimeDependentValue load = new TimeDependentValue(500);
	/**
	 * Static, so the extremes persist across instances until resetMinMaxG puts both back to 1 G.
	 */
	private static float maxG = 1.0f, minG = 1.0f;

	private long lastParsedTime = 0;

	private static final long MAX_ATTITUDE_AGE = 500; // ms
	private static final long MAX_GPS_FIX_AGE = 60000; // ms

	// Used to check traffic age
	private static final long MAX_AGE = 60000;
	
	private int num = 0;

	public static final String PROVIDER = "GDL90";
	
	// filtering
	private static boolean displayAirbornOnly = true;
	/**
	 * Traffic whose decoded altitude in feet exceeds this value is dropped.
	 */
	private static double upperLimit = 1000000.0;
	private static boolean useTraffic = true;
	private static boolean useAttitude = true;
	private static boolean useSlip = true;
	private static boolean useGMeter = true;
	private static boolean useGPS = false;
	
	// own plane data
	private static String activePlaneRegistration = "#####";
	/**
	 * A value of -1 never matches, because the traffic filter only compares positive addresses.
	 */
	private static int activePlaneXpdrAddress = -1;

	private static double bandWidth = 1000000.0;
	
	// Gdl90 constants
	public static final byte GDL90_FLAG_BYTE = 0x7e; // the start/end byte (called as flag byte in GDL90 documentation)
	public static final byte GDL90_ESCAPE_BYTE = 0x7d; // the escape byte

	// --------------------------------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------------------------------
	public Gdl90Receiver(ExternalDataEngine.OnDataChangedListener listener, Activity activity)
	{
		this.listener = listener;
		this.activity = activity;
		
		// Each received datagram bumps the counter and is parsed in the callback itself; a
		// disconnect only disables GPS when GPS use is on.
		udp = new Gdl90Udp(activity, new Gdl90Udp.OnDataReceivedListener()
		{

			@Override
			public void dataReceived(DatagramPacket packet)
			{
				// Data received
				messageCounter++;
				parsePacket(packet);
			}

			@Override
			public void disconnect()
			{
				if (useGPS)
				{
					listener.disableGPS();
				}
			}
			
		});
		
		// Filtering out the own aircraft needs its registration and transponder address loaded
		// before the first traffic report.
		loadActiveAircraft(activity);
	}

	// --------------------------------------------------------------------------------------------
	// Helper methods
	// --------------------------------------------------------------------------------------------
	public void onNetworkChanged()
	{
		udp.onNetworkChanged();
	}
	
	public boolean isConnectionAlive()
	{
		return udp.isConnectionAlive();
	}

	// Used to check if position received is valid to calibrate Stratux
	public boolean isGpsPosValid()
	{
		return isGpsPosValid;
	}

	public long getLastParsedTime()
	{
		return lastParsedTime;
	}

	public void resetMinMaxG()
	{
		maxG = 1.0f;
		minG = 1.0f;
	}

	// --------------------------------------------------------------------------------------------
	// Lifecycle methods
	// --------------------------------------------------------------------------------------------
	public void onCreate()
	{
		udp.onCreate();
	}
	
	public void onDestroy()
	{
		udp.onDestroy();
	}
	
	// --------------------------------------------------------------------------------------------
	// Mandatory methods for any Wireless dongle
	// --------------------------------------------------------------------------------------------
	/**
	 * Calibrate cage gyros
	 */
	public Result calibrate(Context context)
	{
		// Result codes: 0 means the request was started, 7 means no valid GPS position, and 6
		// means not connected. The aircraft is assumed to be stationary.
		if (udp.isConnectionAlive())
		{
			if (isGpsPosValid)
			{
				// Calibrate AHRS, it assumes plane is fixed
				Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						// Calibrate the AHRS
						HttpUtils.httpPost("http://192.168.10.1/calibrateAHRS", "", false, null, false);
						
						// Cage the AHRS
						HttpUtils.httpPost("http://192.168.10.1/cageAHRS", "", false, null, false);
					}
				};
				thread.start();
				
				// OK is returned as soon as the thread starts, before either HTTP post completes;
				// calibrate is posted before cage.
				return new Result(0, "Calibrating Stratux OK");
			}
			else
			{
				// Error calibrating, not valid GPS
				return new Result(7, "Error calibrating Stratux: not valid GPS pos");
			}
		}
		else
		{
			// No connection
			return new Result(6, "Error calibrating Stratux: device not connected");
		}
	}

	public int getTrafficReceivedNum()
	{
		return trafficReceivedNum;
	}


	// --------------------------------------------------------------------------------------------
	// Parsing data methods
	// --------------------------------------------------------------------------------------------
	// Returns pitch only while the GPS position is valid
	public float getPitch()
	{
		if (isGpsPosValid)
		{
			return pitch.getFloat();
		}
		else
		{
			// Same -1E06 sentinel that parseAHRS stores for out-of-range attitude.
			return -1E06f;
		}
	}

	// Returns roll only while the GPS position is valid
	public float getRoll()
	{
		if (isGpsPosValid)
		{
			return roll.getFloat();
		}
		else
		{
			return -1E06f;
		}
	}

	public float getSlip()
	{
		return slip.getFloat();
	}

	public float getG()
	{
		return load.getFloat();
	}

	public float getMaxG()
	{
		return maxG;
	}

	public float getMinG()
	{
		return minG;
	}

	// Get traffic
	public ArrayList<Gdl90Traffic> getTraffic()
	{
		if (useTraffic)
		{
			// Returns the live list rather than a copy; the parser mutates it while synchronized
			// on the list, so readers should lock on it too.
			return trafficList;
		}
		else
		{
			return null;
		}
	}

	private void parsePacket(DatagramPacket packet)
	{
		// The backing buffer can be longer than the datagram, so the split below is limited to
		// packet.getLength().
		byte[] arrayBytes = packet.getData();
		// Buffer can contain multiple messages (not split by messages!), so we need extract them first
		
		if (arrayBytes != null)
		{
			// Two adjacent flag bytes mark the end of one message and the start of the next, so
			// splitting on the pair leaves pieces with a missing leading or trailing flag.
			byte[] delim = { GDL90_FLAG_BYTE, GDL90_FLAG_BYTE };

			List<byte[]> listMessages = Tools.splitByteArray(arrayBytes, delim, packet.getLength());

			for (int i = 0; i < listMessages.size(); i++)
			{
				// Each piece is framed with flags first and then unescaped; the added flags are
				// not escape bytes, so this order does not change the payload.
				byte[] msg = listMessages.get(i);

				// Make sure the message is wrapped in flag bytes
				byte[] newMsg = unescapeGDL90Message(getCorrectGDL90Message(msg));

				parseSingleMessage(newMsg);
			}
		}
	}

	// Restores escaped bytes (escape byte followed by the original value XOR 0x20)
	private static byte[] unescapeGDL90Message(byte[] msg)
	{
		// The output can only shrink, so a buffer of the input length is enough and is trimmed to
		// n at the end. For example, 0x7d 0x5e becomes 0x7e.
		byte[] out = new byte[msg.length];
		int n = 0;
		for (int i = 0; i < msg.length; i++)
		{
			// An escape byte in the last position has no following byte and is copied unchanged.
			if ((msg[i] == GDL90_ESCAPE_BYTE) && (i + 1 < msg.length))
			{
				i++;
				out[n++] = (byte) (msg[i] ^ 0x20);
			}
			else
			{
				out[n++] = msg[i];
			}
		}
		return Arrays.copyOf(out, n);
	}

	private void parseSingleMessage(byte[] arrayBytes)
	{
		if (arrayBytes != null)
		{
			// Index 0 is the flag and index 1 is the message id, so shorter input cannot hold a
			// real message.
			if (arrayBytes.length < 4)
			{
				// Not possible, in a message there should be at least messageId
				Log.d("AAA", "parsePacket() not valid message");
			}
			else
			{
				// Can be bounced to different methods
				byte messageId = arrayBytes[1];
				// Ids that are not listed here are ignored and do not update lastParsedTime.
				if (messageId == 0)
				{
					// Heart message
					parseHeartbeat(arrayBytes, arrayBytes.length);
					setLastParsedTime();
				}
				else if (messageId == 20)
				{
					// Traffic report
					parseTraffic(arrayBytes, arrayBytes.length);
					setLastParsedTime();
				}
				else if (messageId == 76)
				{
					// Attitude and Heading Report (ForeFlight ID 0x4C)
					parseAHRS(arrayBytes, arrayBytes.length);
					setLastParsedTime();
				}
				else if (messageId == 10)
				{
					// Own position
					parseOwnship(arrayBytes, arrayBytes.length);
					setLastParsedTime();
				}
				else if (messageId == 11)
				{
					// Own altitude
					parseOwnshipGeoAlt(arrayBytes, arrayBytes.length);
					setLastParsedTime();
				}
			}
		}
	}

	private void setLastParsedTime()
	{
		lastParsedTime = SystemClock.elapsedRealtime();
	}
	
	/**
	 * Helper method to check if all packets come together, because they do not always. Only check for one format <0x7e> ... <0x7e>
	 */
	public static byte[] getCorrectGDL90Message(byte[] arrayBytes)
	{
		// Check start with 0x7e
		boolean start = (arrayBytes[0] == GDL90_FLAG_BYTE);
		// Expects at least one byte, because it reads index 0 and the last index.
		boolean end = (arrayBytes[arrayBytes.length - 1] == GDL90_FLAG_BYTE);

		if ((start == true) && (end == true))
		{
			// Return full message
			return arrayBytes;
		}
		else
		{
			// Construct new message
			int numberOfFlags = 0;
			if (start == false)
				numberOfFlags++;
			if (end == false)
				numberOfFlags++;
			
			// Grows by one byte for each missing flag. For example, a 30-byte piece with no
			// leading flag becomes 31 bytes with 0x7e at index 0.
			byte[] newMessage = new byte[arrayBytes.length + numberOfFlags];
			int newPosition = 0;

			if (start == false)
			{
				newMessage[0] = GDL90_FLAG_BYTE;
				newPosition++;
			}
			
			// Copies at an offset of 1 when a leading flag was added, otherwise at 0.
			for (int i = 0; i < arrayBytes.length; i++)
			{
				newMessage[newPosition] = arrayBytes[i];
				newPosition++;
			}
			
			if (end == false)
			{
				newMessage[newPosition] = GDL90_FLAG_BYTE;
			}

			return newMessage;
		}
	}

	// Write the data array to containable string
	private String dataToDecString(byte[] data, int begin, int end)
	{
		if (end > data.length - 1)
		{
			end = data.length;
		}
			
		StringBuffer b = new StringBuffer();
		for (int i = begin; i <= end; i++)
		{
			b.append(i + "  " + data[i] + ", " + String.format("%02x", data[i]) + "\n");
		}
		
		return b.toString();
	}
		
	// -- Heartbeat message

	// Heartbeat
	private void parseHeartbeat(byte[] data, int size)
	{
		// Invalid heart beat message (at least 11 bytes)
		if (size < 11)
		{
			// The status bit is read from index 2, the first byte after the flag and the id.
			return;
		}

		// GPS position valid bit
		isGpsPosValid = (data[2] & 0x80) != 0;

		// A valid heartbeat only extends the streak; GPS is not re-enabled here.
		if (isGpsPosValid == true)
		{
			gpsValidPosNumInRow++;
		}
		else
		{
			// For example, three valid heartbeats followed by an invalid one give a count of 3,
			// which is more than 2, so GPS is disabled if it is in use. Shorter streaks reset
			// silently.
			if ((gpsValidPosNumInRow > 2) && (useGPS))
			{
				listener.disableGPS();
			}
			
			gpsValidPosNumInRow = 0;
		}
	}

	// -- Own plane position

	// Parse ownship
	private void parseOwnship(byte[] arrayBytes, int size)
	{
		// Check if we have all data there
		int lastFlag = findNextFlagByte(arrayBytes, 1, size);

		// The ownship layout matches the traffic report, so the closing flag must sit at index 31
		// of the framed, unescaped message, or the report is incomplete and ignored.
		if (lastFlag == 0x1f)
		{
			Gdl90Traffic t = new Gdl90Traffic();

			getTrack(arrayBytes, t);

			// Reuses the traffic helpers, so latitude and longitude come from bytes 6 to 8 and 9
			// to 11, and speed comes from bytes 15 and 16.
			t.latitude = getCoordinates(arrayBytes, 6); // Latitude
			t.longitude = getCoordinates(arrayBytes, 9); // Longitude
			t.speedKt = getSpeed(arrayBytes); // Speed
			t.timeStampMilis = System.currentTimeMillis();

			// Latitude and longitude both being 0 is treated as no position, and any partly built
			// fix is dropped.
			if ((t.latitude != 0) || (t.longitude != 0))
			{
				// Null check
				if (gpsLocation == null)
				{
					gpsLocation = new Location(PROVIDER);
				}

				gpsLocation.setLatitude(t.latitude); // latitude
				gpsLocation.setLongitude(t.longitude); // longitude
				// Knots times 1.85166 gives km/h, and dividing by 3.6 gives m/s. For example, 100
				// kt gives 185.17 km/h, which is 51.44 m/s.
				gpsLocation.setSpeed((float)(t.speedKt * 1.8516600131988525 / 3.6)); // convert speed from knots to m/s
				gpsLocation.setBearing((float) t.getTrk_true()); // Bearing
				gpsLocation.setAccuracy(100000); // Max accuracy 100km
				gpsLocation.setTime(t.timeStampMilis); // set time

				// Only delivers the fix if an earlier geo-altitude message has already set the
				// altitude.
				onGpsChanged();
			}
			else
			{
				// Also discards an altitude that was set but not yet delivered.
				if (gpsLocation != null)
				{
					// Remove
					gpsLocation = null;
				}
			}
		}
	}

	// -- Own plane altitude

	// Parse ownship geo altitude
	private void parseOwnshipGeoAlt(byte[] arrayBytes, int size)
	{
		// Signed 16-bit value at bytes 2 and 3. For example, bytes 0x00 0xC8 give 200, which is
		// 1000 ft.
		int altRaw = getIntegerFrom2BytesSigned(arrayBytes, 2);

		// Both reserved raw values mean no valid altitude, so any fix being built is discarded
		// along with the altitude.
		if ((altRaw == 0x7FFF) || (altRaw == 0x7FFE))
		{
			// Invalid data, need to remove data
			if (gpsLocation != null)
			{
				// Remove
				gpsLocation = null;
			}

			// Invalid data
			return;
		}

		// 5-foot increments
		float altFeet = 5 * altRaw;

		// Creates the Location if needed, so an altitude can arrive before the position and be
		// kept for the next ownship message.
		if (gpsLocation == null)
		{
			gpsLocation = new Location(PROVIDER);
		}

		// Need to set to the geo alt
		gpsLocation.setAltitude(NavigationEngine.convertAlt(altFeet, 0, 1)); // Alt
	}

	// -- Attitude report
	
	// Parse AHRS report
	private void parseAHRS(byte[] arrayBytes, int size)
	{
		// Shorter messages are rejected before any field is read, so the reads below stay within
		// the array.
		if (size < 28)
		{
			// Not valid
			return;
		}

		// Roll and pitch and slip, if valid
		if (useAttitude)
		{
			// Roll is negated relative to the raw value. For example, bytes 0xFF 0x9C give -100,
			// which is -10.0, and the stored roll is 10.0.
			double rollDeg = -getDoubleFromTwoBytes(arrayBytes, 5, 10); // 2 bytes, signed, 0.1 deg precision
			double pitchDeg = getDoubleFromTwoBytes(arrayBytes, 7, 10); // 2 bytes, signed, 0.1 deg precision

			if ((rollDeg > 180) || (pitchDeg > 180) || (rollDeg < -180) || (pitchDeg < -180))
			{
				roll.setFloat(-1E06f);
				pitch.setFloat(-1E06f);
			}
			else
			{
				roll.setFloat((float) rollDeg);
				pitch.setFloat((float) pitchDeg);
			}
		}

		if (useSlip)
		{
			// Slip is negated like roll, and any value outside plus or minus 180 becomes the
			// sentinel.
			double slipDeg = -getDoubleFromTwoBytes(arrayBytes, 11, 10); // signed, 0.1 deg precision
			if ((slipDeg > 180) || (slipDeg < -180))
			{
				slip.setFloat(-1E06f);
			}
			else
			{
				slip.setFloat((float) slipDeg);
			}
		}

		if (useGMeter)
		{
			// Values beyond plus or minus 12 G, including the unknown marker, become the -1E06
			// sentinel.
			double g = getDoubleFromTwoBytes(arrayBytes, 15, 10); // 2 bytes, signed, 0.1 G precision
			if ((g > 12) || (g < -12))
			{
				g = -1E06;
			}

			load.setFloat((float) g);
			// The sentinel is excluded, so an invalid reading never moves the shared min or max.
			if (g != -1E06)
			{
				if (g > maxG)
				{
					maxG = (float) g;
				}

				if (g < minG)
				{
					minG = (float) g;
				}
			}
		}

		// Barometric altitude
		baroAltFeet = getDoubleFromTwoBytes(arrayBytes, 19, 1) - 1000 - 4000.5; // 2 bytes, signed, 1 feet  precision
	}

	// -- Traffic report

	// Parse traffic report
	private void parseTraffic(byte[] arrayBytes, int size)
	{
		// When traffic is disabled, the message is dropped and the counters stay unchanged.
		if (useTraffic == false)
		{
			return;
		}
		
		// Check if we have all data there
		int lastFlag = findNextFlagByte(arrayBytes, 1, size);
		
		// If the flag byte is not at the expected position, this message is not complete
		if (lastFlag != 0x1f)
		{
			return;
		}

		// The closing flag was found at index 31, so the fixed-offset reads below cannot go past
		// it.
		Gdl90Traffic t = new Gdl90Traffic();

		getTrack(arrayBytes, t);

		t.source = 2;
		t.altitudeFeet = getAltitude_feet(arrayBytes);
		t.airborne = getAirborne(arrayBytes);
		t.callSign = getCallSign(arrayBytes);
		t.latitude = getCoordinates(arrayBytes, 6); // Latitude
		t.longitude = getCoordinates(arrayBytes, 9); // Longitude
		t.speedKt = getSpeed(arrayBytes); // Speed
		t.trafficAlert = getAlert(arrayBytes);
		t.addressType = getAddressType(arrayBytes);
		// The 24-bit address from bytes 3 to 5 is combined with addressType to form the key used
		// to deduplicate targets.
		t.address = getIntegerFrom3Bytes(arrayBytes, 3);
		t.timeStampMilis = System.currentTimeMillis(); // Set time stamp
		
		// Set emitter category
		t.emitter = getEmitter(arrayBytes);

		// Empty call signs are replaced before filtering, so the registration check below never
		// matches an empty call sign.
		if (t.callSign.isEmpty())
		{
			// No call sign received
			t.callSign = "UN-KNOWN";
		}

		// Validate values
		if (displayAirbornOnly == true && t.airborne == false)
		{
			// filter by is airborne
			return;
		}
		else if (t.altitudeFeet > upperLimit)
		{
			// filter by upper limit (e.g. not to display planes above 30000 ft)
			return;
		}
		else if ((t.address > 0) && (t.address == activePlaneXpdrAddress))
		{
			// Traffic for my own plane not useful
			return;
		}
		else if ((t.callSign.isEmpty() == false) && (activePlaneRegistration.isEmpty() == false) && (t.callSign.equalsIgnoreCase(activePlaneRegistration)))
		{
			return;
		}
		
		// add item to traffic list
		addItemToList(t); // add unique by address type + address
		// Counts only reports that passed every filter: airborne, altitude limit, own transponder
		// address, and own registration in that order.
		trafficReceivedNum++;

		logTrafficList();
	}

	/**
	 * Walks through the traffic list, nothing is logged at the moment
	 */
	private void logTrafficList()
	{
		System.currentTimeMillis();
		synchronized (trafficList)
		{
			int size = trafficList.size();
			for (int i = 0; i < size; i++)
			{
				Gdl90Traffic item = trafficList.get(i);
			}
		}
	}

	// Add traffic item and overwrite if this address exists
	private void addItemToList(Gdl90Traffic traffic)
	{
		// Lookup, removal and append are done under one lock, so there is never more than one
		// entry per address.
		synchronized (trafficList)
		{
			int index = findItemInList(traffic);
			if (index >= 0)
			{
				// The old entry is removed and the new one appended, so the list stays ordered by
				// last update with the newest at the end.
				trafficList.remove(index);
			}

			trafficList.add(traffic);
		}
	}

	/**
	 * Find item in field trafficList by address type and address
	 */
	private int findItemInList(Gdl90Traffic wantedTraffic)
	{
		synchronized (trafficList)
		{
			int size = trafficList.size();

			for (int i = 0; i < size; i++)
			{
				Gdl90Traffic item = trafficList.get(i);

				if ((item.addressType == wantedTraffic.addressType) && (item.address == wantedTraffic.address))
				{
					return i;
				}
			}
		}

		// Not found
		return -1;
	}

	/**
	 * Helper method to remove traffic items that are older than one minute
	 */
	private void checkAge()
	{
		// Removes entries whose timestamp is more than MAX_AGE older than the current wall-clock
		// time.
		synchronized (trafficList)
		{
			long now = System.currentTimeMillis();
			// Iterates backwards so that removing index i does not shift the entries still to be
			// checked.
			for (int i = trafficList.size() - 1; i >= 0; i--)
			{
				Gdl90Traffic item = trafficList.get(i);
				if (now - item.timeStampMilis > MAX_AGE)
				{
					// Remove old item
					trafficList.remove(i);
				}
			}
		}
	}

	// -- Traffic report parsing helper methods

	// Gets the traffic alert status
	public static int getAlert(byte[] array)
	{
		// Returns the high nibble of byte 2 unshifted, so a status of 1 reads as 0x10.
		return (array[2] & 0xf0);
	}

	// Gets the address type
	public static int getAddressType(byte[] array)
	{
		// The low nibble of the same byte holds the address type.
		return (int) (array[2] & 0x0f);
	}

	/**
	 * Gets emitter category.
	 */
	private int getEmitter(byte[] data)
	{
		int value = unsignedByteToInt(data[19]);
		return value;
	}
	
	// Gets the altitude
	private static double getAltitude_feet(byte[] array)
	{
		// Altitude is 12 bits, stored as 25 ft steps offset by -1000 ft. For example, raw 160
		// gives 160 × 25 - 1000 = 3000 ft, and 0xfff means unknown.
		int raw = get12bitValue8_4(array[12], array[13]);
		if (raw == 0xfff)
		{
			// Unknown
			return -1E06;
		}

		return raw * 25.0 - 1000;
	}

	// Gets the call sign of the aircraft from the message
	private static String getCallSign(byte[] array)
	{
		try
		{
			// 	For missing call sign the '0' (zeros) are transformed to spaces
			for (int i = 0; i < 8; i++)
			{
				// Modifies the message buffer in place, turning NUL padding in bytes 20 to 27 into
				// spaces so that trim removes it.
				if (array[20 + i] == 0)
				{
					array[20 + i] = 0x20;
				}
			}

			// For example, "N123" followed by four NULs becomes "N123", and all-NUL padding
			// becomes an empty string.
			return new String(array, 20, 8, "ASCII").trim();
		}
		catch (UnsupportedEncodingException e)
		{
			// Fallback call sign
			return "ZZZZ";
		}
	}

	// False is on the ground, true otherwise
	private static boolean getAirborne(byte[] array)
	{
		// Bit 3 of byte 13 shares this byte with the track-type bits that getTrack reads.
		return (array[13] & 8) != 0;
	}

	// Latitude and longitude should be in symmetrical form +180 ... -180
	public static double getCoordinates(byte[] array, int pos)
	{
		// The 24-bit unsigned raw value is scaled to the range 0 to 360 degrees.
		int raw = getIntegerFrom3Bytes(array, pos);

		double res = raw * 360.0 / 0xFFFFFF;
		
		// Convert from 0 ... 360 to -180 ... 180
		if (res > 180.0)
		{
			// For example, raw 0x800000 gives 180.00001 degrees, which maps to -179.99999, so
			// values at or below 180 are kept as they are.
			res -= 360.0;
		}
		
		return res;
	}
	
	// Gets speed from the array
	private static double getSpeed(byte[] array)
	{
		// Same 12-bit packing as altitude, in whole knots, with 0xfff meaning unknown.
		int raw = get12bitValue8_4(array[15], array[16]);
		if (raw == 0xfff)
		{
			// Unknown
			return -1E06;
		}

		return raw;
	}

	// Returns track
	private static void getTrack(byte[] arrayBytes, Gdl90Traffic t)
	{
		// Bits 0 and 1 of byte 13 choose which field receives the angle, and the other fields are
		// left at -1E06.
		boolean trackType = (arrayBytes[13] & 1) != 0;
		boolean trueTrack = (arrayBytes[13] & 2) != 0;

		t.trackTrue = -1E06;
		t.headingTrue = -1E06;
		t.headingMag = -1E06;

		// One unsigned byte covers a full circle in steps of 360/256 degrees. For example, 64
		// gives 90 degrees.
		double track = unsignedByteToInt(arrayBytes[18]) * 360.0 / 256;

		track = NavigationEngine.repairBearing(track);

		if (trackType == true && trueTrack == false)
		{
			t.trackTrue = track;
		}
		if (trackType == false && trueTrack == true)
		{
			t.headingMag = track;
		}
		else if (trackType == true && trueTrack == true)
		{
			t.headingTrue = track;
		}
	}
	
	// ---- Helper methods -----

	/**
	 * 	Converts from the byte array into 3 byte integers (24 bits).
	 */
	public static int getIntegerFrom3Bytes(byte array[], int pos)
	{
		// Big-endian and unsigned, so the result is in the range 0 to 0xFFFFFF.
		int res = unsignedByteToInt(array[pos]) * 256 * 256 + unsignedByteToInt(array[pos + 1]) * 256 + unsignedByteToInt(array[pos + 2]);
		return res;
	}

	/**
	 * 	Converts from the byte array into 2 byte integers (16 bits).
	 */
	public static int getIntegerFrom2Bytes(byte array[], int pos)
	{
		return unsignedByteToInt(array[pos]) * 256 + unsignedByteToInt(array[pos + 1]);
	}
	
	public static int getIntegerFrom2BytesSigned(byte array[], int pos)
	{
		// The high byte is sign-extended through the short cast. For example, 0xFF 0xFE give -2.
		short res = (short)((array[pos] << 8) | (array[pos + 1] & 0xff));
		return res; 
	}
	
	/**
	 * Converts signed byte into unsigned byte.<br/>
	 * Why? Because Java does not have unsigned bytes!
	 */
	public static int unsignedByteToInt(byte b)
	{
		return (int) b & 0xFF;
	}

	// 	Get 12 bit value (8 bits the first, 4 the most significant bits of the second)
	public static int get12bitValue8_4(byte b1, byte b2)
	{
		int first = unsignedByteToInt(b1);
		int second = unsignedByteToInt(b2);
		
		// The whole first byte plus the high nibble of the second. For example, 0x0A and 0x09 give
		// 0xA0, which is 160.
		int res = (first << 4 | second >> 4);
		return res;
	}

	/**
	 * Converts two bytes from the byte array into a signed value. Parameter div is used for dividing the integer value to get the final value.
	 */
	private static double getDoubleFromTwoBytes(byte array[], int pos, double div)
	{
		// Big-endian signed 16-bit value that is divided by div, so div 10 turns 0x00 0x64 into
		// 10.0.
		short value = (short)((array[pos] & 0xff) << 8 | (array[pos + 1] & 0xff));
		
		// If unknown
		if (value == 0x7FFF)
		{
			// The unknown marker is checked before scaling and returns the -1E06 sentinel.
			return -1E06;
		}
		
		return (value) / div;
	}
	
	/**
	 * Find next 0x7e byte index in given byte array starting index from position posStart (read only from positions [posStart, posEnd))
	 * @param posStart - start searching from this position, set it not to include start flag byte should be: 1
	 * @param posEnd - end searching to positions smaller than posEnd
	 * @return Absolute position of the next 0x7e value in the array. Method returns -1 if there is no such value
	 */
	private int findNextFlagByte(byte[] array, int posStart, int posEnd)
	{
		int result = -1;
		
		try
		{
			// An out-of-range posEnd is caught, and the method returns whatever was found before
			// the exception, or -1.
			for (int i = posStart; i < posEnd; i++)
			{
				if (array[i] == GDL90_FLAG_BYTE)
				{
					result = i;
					break;
				}
			}
		}
		catch(Exception e)
		{
			// Exception accessing array
		}
		
		return result;
	}

	// Get the result to ident the aircraft
	public static void loadActiveAircraft(Context context)
	{
		// Reads the active aircraft and updates the static identity used by the traffic filters.
		AircraftItem plane = AircraftItem.getActiveAircraft(context);
		loadActiveAircraft(plane);
	}
	
	// Load plane info
	public static void loadActiveAircraft(AircraftItem plane)
	{
		// Load plane info
		if (plane == null)
		{
			// With no aircraft, placeholder values are stored and the address check is effectively
			// turned off.
			activePlaneRegistration = "#####";
			activePlaneXpdrAddress = -1;
		}
		else
		{
			activePlaneRegistration = plane.callSign;
			activePlaneXpdrAddress = plane.transponderAddress;
		}
	}

	/**
	 * Loads preferences
	 */
	public static void loadPreferences(SharedPreferences sharedPreferences)
	{
		// All filter values are static, so loading them once affects every receiver instance.
		displayAirbornOnly = sharedPreferences.getBoolean("stratuxShowOnlyAirborn", true);
		String limitString = sharedPreferences.getString("stratuxUpperLimit", "");
		try
		{
			// An empty or non-numeric entry falls back to 1000000, which in practice disables the
			// altitude filter.
			upperLimit = Double.parseDouble(limitString);
		}
		catch (NumberFormatException nfe)
		{
			upperLimit = 1000000;
		}
		// Negative limits are clamped to 0, which drops all traffic above 0 ft.
		if (upperLimit < 0)
		{
			upperLimit = 0;
		}

		// Filtering what to use
		useTraffic = sharedPreferences.getBoolean("stratuxTraffic", true);
		useAttitude = sharedPreferences.getBoolean("stratuxAttitude", true);
		useSlip = sharedPreferences.getBoolean("stratuxSlip", true);
		useGMeter = sharedPreferences.getBoolean("stratuxGForce", true);
		// GPS is opt-in, unlike the other feeds, which default to enabled.
		useGPS = sharedPreferences.getBoolean("GDL90.GPS", false);
		
		// The UDP layer reads its own settings from the same preferences.
		Gdl90Udp.loadPreferences(sharedPreferences);
	}

	public boolean has(int data)
	{
		// Maps a data-kind code to its use flag, and any code not listed returns false.
		switch (data)
		{
		case 120:
			return useGPS;
		case 121:
			return useAttitude;
		case 123:
			return useSlip;
		case 125:
			return useGMeter;
		case 200:
			return useTraffic;
		default:
			return false;
		}
	}

	public float getMaxPossibleG()
	{
		return 2.0f;
	}

    /**
     * Removes old traffic items.
     */
    public void checkValuesTimeout()
    {
		// Check traffic values
		checkAge();
    }

	private void onGpsChanged()
	{
		// Only a fix that has both an altitude and a speed is delivered, so the geo-altitude
		// message must come before the ownship message.
		if (useGPS)
		{
			// Correct gps location
			if ((gpsLocation != null) && (gpsLocation.hasAltitude()) && (gpsLocation.hasSpeed()))
			{
				// Need to correct altitude here
				float altitudeWGS84 = (float) gpsLocation.getAltitude();
				// The value GeoidCalc gives for this latitude and longitude is added to the WGS84
				// altitude before the fix is passed on.
				float alt = altitudeWGS84 + GeoidCalc.GetCorrection((float) gpsLocation.getLatitude(), (float) gpsLocation.getLongitude(), activity);
				gpsLocation.setAltitude(alt);

				listener.gpsChanged(gpsLocation);

				// Clearing the fix forces a new altitude and position pair for the next delivery,
				// so one altitude is never applied to two fixes.
				gpsLocation = null;
			}
		}
	}

}
