/*
 * Decides whether the app runs unlocked by combining several sources: a promo period activated by
 * posting a code and the install identifier to a server, a first-launch trial window kept in
 * shared preferences, a free zone check that tests the device's last known location against stored
 * polygons, and the subscription state from BillingController. All licence state lives in static
 * fields shared by every instance, so the instance methods that drive the subscription and
 * free-zone checks feed the same flags that the static queries read. loadState must run before
 * activatePromoCode, because it fills the install identifier and activation fails without it.
 * isUnlocked includes the trial while hasAccess does not, and updateAppTime with
 * isWorkTrialExpired measure a session window from the time checkTrial last stored.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.preference.PreferenceManager;

import base.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.ActivityCallback;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.RouteLoadListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

public class AccessControl {
	public static final String PROMO_TIME_BEGIN_PREFS = "PromoTimeBegin";
	public static final String PROMO_TIME_VALIDITY = "PromoTimeValidity";
	public static final String PROMO_NEW_FEATURE = "PromoNewFeature";
	public static final String PROMO_CODE_KEY = "FIFLicence.PromoCodeKey";
	private static final String NO_NEW_FEATURES_PREFFIX = "NFNO";
	public static final String PROMO_DB_URL = "https://www.licence-server.example/promocode/promoactivate.php";
	public static final String PROMO_NOTES_URL = "https://www.licence-server.example/promocode/promonotes.php";
	
	public static final String TRIAL_FIRST_LAUNCH_KEY = "FIFLicence.TrialFirstLaunchKey";
    private static final long INSTALL_TRIAL_TIME_PERIOD = 604800000; // 7 days, 168 h
	private static final long WORK_TRIAL_TIME_PERIOD = 900000; // 15 minutes
	public static final String TRIAL_DB_URL = "https://www.licence-server.example/trialversion/gettriatime.php";
     
	public static final int MIN_UNLOCKER_VERSION = 8;
	public static final int MAX_MAP_YEAR = 2100;
		
	/**
	 * Replaced by the real calendar year in the constructor; until then isYearValid compares 3000
	 * with MAX_MAP_YEAR 2100 and reports false.
	 */
	private static int mCurrentYear = 3000; // tzn. nekonecno
	public  static boolean mPromoOK = false; // promo code isn't activated
	/**
	 * Defaults to true and is reset to true by loadState; only a stored promo code starting with
	 * the no-new-features prefix turns it off through loadPromo.
	 */
	public  static boolean mPromoWithNewFeatures = true;
	private static long    mPromoTimeBegin;
	private static long    mPromoValidity;
	/**
	 * Milliseconds left in the promo period, written only by loadPromo and kept at 0 when no promo
	 * is active, which getPromoDaysLeft treats as unknown.
	 */
	private static long    mPromoTimeRest;
		
	public  static boolean mTrialOK = false;
	public 	static boolean mUnlimitedOK = false;
	/**
	 * Overwritten with the current time on every checkTrial call, so the work trial window counts
	 * from the latest call, not from installation.
	 */
	private static long    trialLaunchTime;
	
	private static String  mMD5 = "";
	private static InfoChecker.FreeZone mFreeZone;
	public static boolean mFreeZoneOK = false;
	
	public final static int ERR_NUMBER_FORMAT = -11;
	public final static int ERR_EXCEPTION = -12;
	private static final int TRIAL_APP_LAUNCH_OK = 1;
	private static final int TRIAL_NOT_ACTIVATED = 0;
	private static final int TRIAL_TIME_EXPIRED = 2;
	/**
	 * Stays TRIAL_NOT_ACTIVATED on the first launch because that branch of checkTrial does not set
	 * it; TRIAL_TIME_OK shares the value 1 with TRIAL_APP_LAUNCH_OK.
	 */
	private static int trialStatus = TRIAL_NOT_ACTIVATED;
		
	private static long appTime;
	
	/**
	 * While locked, only list items with an index below this count are shown, and the same count
	 * is quoted in the licence message.
	 */
	private static int maxTrialListItems = 2;
	public static final int TRIAL_TIME_OK = 1;
	private static String mDemoMessage1 = "";
	private static String mDemoMessage2 = "";
	
	private Context mMainContext = null;
	
	private BillingController fifSubscription = null;
	
	public AccessControl() {
		Calendar calendar = Calendar.getInstance();
		mCurrentYear = calendar.get(Calendar.YEAR);
		fifSubscription = new BillingController();
	}
	
	public void initSubscription(Context context){
		fifSubscription.loadUnlimitedId(context);
	}
	
	public String getSubscriptionInfo() {
		return fifSubscription.getUnlimitedId();
	}

	public void registerListener(RouteLoadListener readyListener) {
		fifSubscription.queryProductDetails(readyListener);
	}

	public void setActivity(ActivityCallback activity){
		fifSubscription.startConnection(activity);
	}
	
	/**
	 * Clears the free zone flag first, so a missing location, missing stored zones or no match all
	 * leave the app locked.
	 */
	public void checkFreeZone(FIFActivity context) {
		mMainContext = context;
		fifSubscription.init(mMainContext);
		
		mFreeZoneOK = false;
		Location location = null;
		try{
			LocationManager locationManager = (LocationManager) mMainContext.getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = locationManager.getProviders(true);
			// Among all enabled providers, keeps the last known fix with the smallest accuracy
			// radius, so a precise fix wins over a coarse one.
			for (String provider : providers) {
				Location tmpLoc = locationManager.getLastKnownLocation(provider);
				if (tmpLoc != null) {
					if (location == null) {
						location = tmpLoc;
					} else {
						if (tmpLoc.getAccuracy() < location.getAccuracy()) {
							location = tmpLoc;
						}
					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			location = null;
		} catch (Exception e) {
			e.printStackTrace();
			location = null;
		}
		
		if (location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mMainContext);
			// Zones are read from a JSON array cached in preferences under this key; unparsable
			// JSON is logged and leaves the array null.
			String freeZoneGson = settings.getString("InfoChecker.freeZoneJson", "");
			InfoChecker.FreeZone[] freeZone = null;
			if (freeZoneGson != null) {
				Gson gson = new Gson();
				try {
					freeZone = (InfoChecker.FreeZone[]) gson.fromJson(freeZoneGson, InfoChecker.FreeZone[].class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}

			if (freeZone != null) {
				for (InfoChecker.FreeZone zone : freeZone) {
					// Zones past their expiry time are skipped and only logged.
					if (AppUtils.getUtcNowMillis() < zone.expireTimeMillis()) {
						AirspaceItem airSpace = null;
						if (!zone.coordString.isEmpty()) {
							// The string holds whitespace-separated "longitude,latitude" pairs,
							// e.g. "14.2,50.1 14.5,50.1 14.5,50.3" yields three vertices; fewer
							// than three cannot enclose an area.
							String[] coordStrings = zone.coordString.split("[ ]+");
							if (coordStrings.length >= 3) {
								airSpace = new AirspaceItem();
								for (int i = 0; i < coordStrings.length; ++i) {
									String[] values = coordStrings[i].split("[,]");
									Coordinate coord = new Coordinate();
									coord.longitude = Float.valueOf(values[0]);
									coord.latitude = Float.valueOf(values[1]);
									// One latitude outside -90 to 90 discards the whole zone
									// rather than just that vertex.
									if (coord.latitude > 90 || coord.latitude < -90) {
										airSpace = null;
										Log.d("AAA", "Bad free zone (latitude err " + values[1] + ") - " + zone.name);
										break;
									}
									airSpace.coordsList.add(coord);
								}
								if (airSpace != null) {
									airSpace.name = zone.name;
									airSpace.fixLongitudeWrap();
								}
							} else {
								Log.d("AAA", "Bad free zone (coordString.length < 3) - " + zone.name);
							}
						} else {
							Log.d("AAA", "Bad free zone (coordString isEmpty) - " + zone.name);
						}
						// The first zone that contains the position wins and ends the loop, and
						// that zone is kept for getFreeZone.
						if (airSpace != null && airSpace.isPointInside(latitude, longitude)) {
							Log.d("AAA", "Free zone match, " + airSpace.name);
							mFreeZoneOK = true;
							mFreeZone = zone;
							break;
						}
					} else {
						Log.d("AAA", "Expired free zone: " + zone.name);
					}
				}
			}
		}
	}
	
	public void startSubscription() {
		fifSubscription.subscribe();
	}
	
	public void attachView(Object owner){
		fifSubscription.attachOwner(owner);
	}
	
	/**
	 * Returns the server's status code, or -10 without an install identifier, ERR_EXCEPTION when
	 * both requests fail, ERR_NUMBER_FORMAT for a non-numeric status and -13 for an empty reply.
	 */
	public static int activatePromoCode(Context context, String promoCode) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (mMD5.length() == 0)
		    return -10; // no install identifier
		// Trimmed and upper-cased so the no-new-features prefix check and the stored code do not
		// depend on how the user typed it.
		promoCode = promoCode.trim();
		promoCode = promoCode.toUpperCase();
    	String reply;
    	try {
    		// A failed request is retried once with the same parameters before giving up.
    		reply = postRequest("hashid=" + mMD5 + "&promocode=" + promoCode, false);
    	} catch (Exception e) {
    		try {
    			reply = postRequest("hashid=" + mMD5 + "&promocode=" + promoCode, false);
    		} catch (Exception e2) {
    			e.printStackTrace();
    			return ERR_EXCEPTION;
    		}
    	}
    	try {
    	    if (reply.length() != 0) {
    			// The reply is "status;beginSeconds;validityDays"; e.g. "1;1000;30" stores a begin
    			// of 1,000,000 ms and 30 days of validity.
    			String[] reply_parts = reply.split(";");
    			if (reply_parts.length >= 1) {
    				try {
    					int promoCodeCheckResult = Integer.valueOf(reply_parts[0]);
    					// Only statuses 1 and 2 with at least three fields are stored; any other
    					// status is returned without touching preferences.
    					if (promoCodeCheckResult == 1 || promoCodeCheckResult == 2) {
    						if (reply_parts.length >= 3) {
    							// there is timestamp of promo begin
    							long promoTimeBegin = Long.valueOf(reply_parts[1]).longValue() * 1000;
    							int validity = Integer.valueOf(reply_parts[2]);
    							Log.w("AAA", "activatePromoCode.promoTimeBegin = " + promoTimeBegin + ", promoValidity = " + validity);
    							// set that we are in promo mode, save and load immediately to all static variables
    							SharedPreferences.Editor editor = preferences.edit();
    							editor.putLong(PROMO_TIME_BEGIN_PREFS, promoTimeBegin);
    							editor.putLong(PROMO_TIME_VALIDITY, validity);
    							editor.putBoolean(PROMO_NEW_FEATURE, !promoCode.startsWith(NO_NEW_FEATURES_PREFFIX));
    							editor.putString(PROMO_CODE_KEY, promoCode);
    							// Written synchronously so loadPromo, which reads the same
    							// preferences next, sees the new values at once.
    							editor.commit();
    							loadPromo(preferences);
    						}
    					}
    					return promoCodeCheckResult;
    				} catch (NumberFormatException e) {
    					return ERR_NUMBER_FORMAT;
    				}
    			}
    	    }
    		return -13; // empty or unusable reply
    	} catch (Exception e) {
    		return ERR_EXCEPTION;
    	}
	}

	/**
	 * True when the install identifier equals one of a fixed set of values, ignoring letter case.
	 */
	public static boolean isWhitelisted() {
		return mMD5.equalsIgnoreCase("a95fde6d-1cd7-40f5-9ce9-26f1587d3c1a") ||
				mMD5.equalsIgnoreCase("6e2ab97e-93a7-4b14-ad8f-2aeb4043a440") ||
				mMD5.equalsIgnoreCase("af77d915-83f6-42d2-a601-b30d14e9f53e") ||
				mMD5.equalsIgnoreCase("5d4f26d9b8bb5c11656bac7525b44208") ||
				mMD5.equalsIgnoreCase("d8caf340ec26256a6db751ba8520a394") ||
				mMD5.equalsIgnoreCase("ebac36131f3cbe3d4b87225f39465b60") ||
				mMD5.equalsIgnoreCase("2a322cbbd4deedba5821bc86c6787ff1");
	}
	
	/**
	 * Resets the unlimited, trial and promo flags, then reads the install identifier and
	 * recomputes the promo state from preferences.
	 */
	public static void loadState(FIFActivity mainActivity) {
		mUnlimitedOK = false;		
		mTrialOK = false;
		mPromoOK = false;
		mPromoWithNewFeatures = true;
		mMD5 = FIFActivity.getInstallIdentifier();
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		mUnlimitedOK = false;
		loadPromo(settings);
	}
	
	/**
	 * The first call stores the current time and grants the trial; later calls grant it within
	 * seven days of that time, e.g. launched at T it passes at T+6 days and fails at T+8 days.
	 */
	public static boolean checkTrial(Context context) {
	    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	long firstLaunch = preferences.getLong(TRIAL_FIRST_LAUNCH_KEY, 0);
    	trialLaunchTime = System.currentTimeMillis();
    	if (firstLaunch == 0) {
    		SharedPreferences.Editor editor = preferences.edit();
    		editor.putLong(TRIAL_FIRST_LAUNCH_KEY, System.currentTimeMillis());
    		editor.apply();
    		return mTrialOK = true;
    	} else if (trialLaunchTime < firstLaunch + INSTALL_TRIAL_TIME_PERIOD) {
    		trialStatus = TRIAL_TIME_OK;
			return mTrialOK = true;
    	} else {
    		trialStatus = TRIAL_TIME_EXPIRED;
    		return mTrialOK = false;
    	}
	}
	
    /**
     * With the limit of 2, a locked app shows items 0 and 1 only.
     */
    public static boolean canShowListItem(int listItem) {
        if (isUnlocked())
            return true;
        else
            return listItem < maxTrialListItems;
    }
    
    public static boolean isUnlocked() {
        return mUnlimitedOK || mPromoOK || mFreeZoneOK || mTrialOK || BillingController.isSubscriptionUnlimited();
    }
	
	/**
	 * Same as isUnlocked but without the trial, for features the trial must not grant.
	 */
	public static boolean hasAccess() {
		return mUnlimitedOK || mPromoOK || 
			mFreeZoneOK || BillingController.isSubscriptionUnlimited();
	}

    public static InfoChecker.FreeZone getFreeZone() {
        return mFreeZone;
    }

    public static String getMD5() {
        return mMD5;
    }

    /**
     * appTime stays 0 until updateAppTime runs, so before that the check reports not expired;
     * afterwards it expires once appTime passes 15 minutes after checkTrial's time.
     */
    public static boolean isWorkTrialExpired() {
		if (isUnlocked()) {
            return false;
        } else {
            return appTime > (trialLaunchTime + WORK_TRIAL_TIME_PERIOD);
        }
	}
	
	public static int getPromoDaysLeft() {
		if (!mPromoOK) {
			return -1;    // neni promo
		}
		if (mPromoTimeRest == 0) {
			return -1;    // neni reseno
		}
		// Whole days, truncated; 1.5 days left gives 1, less than one day gives 0.
		int daysLeft = (int) (mPromoTimeRest / (86400 * 1000));
		return daysLeft;
	}

	public static String getPromoValidityText() {
		if (!mPromoOK) {
			return "";
		}
		if (mPromoTimeBegin == 0) {
			return "";
		}
		Calendar reportTime = Calendar.getInstance(TimeZone.getDefault());
		// mPromoValidity is a long, so the day multiplication is done in long arithmetic.
		reportTime.setTime(new Date(mPromoTimeBegin + mPromoValidity * 86400 * 1000));
		String timeText = AppUtils.formatDate(reportTime);
		String timeFormat = AppUtils.getDateFormatPattern();
		return timeText + " (" + timeFormat + ")";
	}
	
	public static boolean isYearValid() {
		return mCurrentYear <= MAX_MAP_YEAR;
	}
	
	/**
	 * With begin B and validity 30 days, promo stays active until B + 2,592,000,000 ms; a begin of
	 * 0 means no promo was ever activated.
	 */
	public static void loadPromo(SharedPreferences settings) {
		mPromoTimeBegin = settings.getLong(PROMO_TIME_BEGIN_PREFS, 0);
		mPromoValidity = settings.getLong(PROMO_TIME_VALIDITY, 0);
		mPromoWithNewFeatures = settings.getBoolean(PROMO_NEW_FEATURE, true);
		Log.d("AAA", "Promo time begin = " + mPromoTimeBegin + ", validity = " + mPromoValidity + ", new features = " + mPromoWithNewFeatures);
		mPromoTimeRest = 0;
		if (mPromoTimeBegin == 0) {
			mPromoOK = false;
		} else {
			long p_time = System.currentTimeMillis();
			if (p_time < (mPromoTimeBegin + mPromoValidity * 86400000L)) {
				mPromoOK = true;
				mPromoTimeRest = (mPromoTimeBegin + mPromoValidity * 86400000L) - p_time;
			} else {
				mPromoOK = false;
			}
		}
	}
	
	public static void loadDemoMessages(Context context) {
        mDemoMessage1 = context.getString(R.string.FIFLicence_demoMessage1);
		mDemoMessage2 = context.getString(R.string.FIFLicence_demoMessage2);
	}
	
	/**
	 * Once unlocked, the session clock stops advancing, so isWorkTrialExpired keeps returning
	 * false.
	 */
	public static void updateAppTime() {
		if (isUnlocked()) {
            return;
        }
		appTime = System.currentTimeMillis();
	}
	
	public static void showLicenceInfo(android.app.Activity activity, Context context, boolean buyOption) {
	    ConfirmDialog licInfo = new ConfirmDialog(context, null, new DefaultDialogListener(), buyOption);
	    licInfo.setTitle(R.string.FIFLicence_licenceInfo);
	    licInfo.setMessage(mDemoMessage1 + 
	    		" " + maxTrialListItems + " " + mDemoMessage2);
	    licInfo.setIconResource(R.drawable.icon_locked_white);
	    // Showing a dialog while the activity is finishing can fail, so it is shown only for a
	    // live activity.
	    if (!activity.isFinishing()) {
			licInfo.show();
		}
	}
	
	/**
	 * Posts the parameters as the request body to the promo activation address and returns the
	 * response lines joined without separators, or an empty string for any status other than 200;
	 * network errors are thrown to the caller.
	 */
	public static String postRequest(String urlParameters, boolean ignoreCertificates) throws IOException {
		URL url = new URL(PROMO_DB_URL);
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		HttpHelper.configureSsl(connection, false);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);

		DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
		wr.writeBytes(urlParameters);
		wr.flush();
		wr.close();
		int responseCode = connection.getResponseCode();
		if (responseCode == HttpsURLConnection.HTTP_OK) { // success
			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();

			return response.toString();
		} else {
			return "";
		}
	}

}
