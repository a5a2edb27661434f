/*
 * Works out whether this Android app is licensed on the current device. CheckLicence builds a
 * numeric hash and an MD5 identifier from the device serial or Android ID, then reads the stored
 * promo period and, when no promo is active, the trial period from default shared preferences.
 * ActivateTrial and ActivatePromoCode send the MD5 to a licence server by HTTP POST, store the
 * returned start time in the same preferences and reload it. In-app billing is delegated to a
 * FIFLicenceInAppBilling instance. All licence state is held in static fields, so CheckLicence
 * must run before the activation calls, which refuse to work while the MD5 is empty.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;

import gps.ils.vor.glasscockpit.util.IabHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FIFLicence {

	public static final int GPS_REFRESH_COUNT_TO_TRIAL = 60;
	public static final String TRIAL_DB_URL = "http://www.licence-server.example/flyisfun/trialversion/gettriatime.php";
	public static final String PROMO_DB_URL = "http://www.licence-server.example/flyisfun/promocode/promoactivate.php";
	public static final String TRIAL_TIME_BEGIN_PREFS = "TrialTimeBegin";
	public static final String PROMO_TIME_BEGIN_PREFS = "PromoTimeBegin";
	public static final String PROMO_TIME_VALIDITY = "PromoTimeValidity";

	public static final int MAX_MAP_YEAR = 2018;
	public static final int MIN_UNLOCKER_VERSION = 8;
	public static final String UNLOCKER_PACKAGE_NAME = "fly.is.fun.unlocker";
	public static final long TRIAL_TIME_LENGTH = 1000L * 60L * 60L * 24L * 30L;  // 30 days
	/**
	 * Holds 3000 until a FIFLicence is constructed, then the calendar year at that moment; it is
	 * not refreshed afterwards.
	 */
	private static int mCurrentYear = 3000;
	/**
	 * Identifiers checked by IsMD5Bad; when the first MD5 matches one of these, CheckLicence
	 * rebuilds it with the Android ID added.
	 */
	private static final String[] BAD_MD5 = {"e43df9b5a46b755ea8f1b4dd08265544", 
		"cf95dc53f383f9a836fd749f3ef439cd",
		"8d742404410a844319cc10d4d7601b4a",
		"8076c5d127e0c3da8271866d24843715",
		"accfe2280b8046d48622a833586d9629",
		"accfe2280b8046d48622a833586d9629",
		"df96c3b599ab8b594e6fedd884cd8a43",
		"b2c672202ad2916ce2f7793a9470b2d0",  
		"7b1383d3f7ae70fc1f86fe3adecbb35b",  
		"bff0c1febd7fb799deebd96e9e89b109",
		"c5cdfd9f8b3b3945af22d09bce35b162",
		"d763c9a2af8e9c49fd94588b31911fc4",
		"b810d1afac9bf33b985e21f06a2c82b9",
		"274f173711cb1d36f5ce2d4d48ac2350",
		"1a2d6ad8086295caf612eb912dbb0b58",
		"82ef1d25f1b31caccfcc6dd91ca8746c",
		"a675a6fae5db8980a7311e61ae28b86b",
		"8e763ee9dc04f8b8d0fe7ffaa5dc5622",
		};

	public static final int TRIAL_NOT_ACTIVATED = 0;
	public static final int TRIAL_TIME_OK = 1;
	public static final int TRIAL_TIME_EXPIRED = 2;
	private static boolean mIsDebugLicence = false;
	private static String mDemoMessage1 = "";
	private static String mDemoMessage2 = "";
	/**
	 * Stays 0 until CheckLicence runs; afterwards it holds either a hash from
	 * GetMobileNumFromString or one of the fixed fallback values 4046173 or 4046174.
	 */
	private static long mMobileNum = 0;  // Hash used to check licence.
	public static boolean mUnlimitedOK = false;  // true if unlimited licence for this mobile is OK
	public static boolean mPromoOK = false;  // true if promo is OK and not yet expired
	public static boolean mTrialOK = false;  // true if trial is activated and not yet expired
	private static String mMD5 = "";  // MD5 of mobile ID
	private static String mMobileIdent = "NoIdent"; 
	public static int TrialGPSRefreshCount = 0;   // Count from last location refresh
	private static int mMaxTrialListItems = 1;
	private static int mTrialStatus = TRIAL_NOT_ACTIVATED;
	private static long mTrialTimeBegin = 0;
	private static long mPromoTimeBegin = 0;
	/**
	 * Multiplied by 24 * 3600 * 1000 in GetPromoTimeEnd to turn days into milliseconds.
	 */
	private static long mPromoValidity = 0;   // Validity of promo in days
	private Context mMainContext = null;
	private FIFLicenceInAppBilling	mInAppBilling = null;
	//============================================================================
    // Ctor
    //============================================================================
	public FIFLicence()
	{
		// The year is read once here, so IsYearOK keeps comparing against the construction year
		// even if the app runs across a year change.
		mCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
		mInAppBilling = new FIFLicenceInAppBilling();
	}

	public void onCreate(Context context)
	{
		// The context is kept and handed to the billing helper; onCreate must run before any other
		// billing call, because they all use mInAppBilling state set up here.
		mMainContext = context;
		mInAppBilling.onCreate(mMainContext);
	}

    public void onDestroy() 
    {
		mInAppBilling.onDestroy();
    }

	public void initiateInAppBilling(FIFLicenceInAppBilling.OnCheckingSubscriptionListener listener) 
	{
		mInAppBilling.initiateInAppBilling(listener);
	}
	
	public boolean onActivityResult (int requestCode, int resultCode, Intent data)
	{
		return mInAppBilling.onActivityResult(requestCode, resultCode, data);
	}
	
	public void checkInAppBillingItems(Context context)
	{
		mInAppBilling.checkInAppBillingItems(context);
	}
	
	public IabHelper getInAppBillingHelper()
	{
		return mInAppBilling.getInAppBillingHelper();
	}

	public boolean checkPurchasedItems(FIFLicenceInAppBilling.OnCheckingSubscriptionListener listener) 
	{
		// The result of the purchase check is reported to the listener; the returned value is true
		// whatever that check finds.
		mInAppBilling.checkPurchasedItems(listener);
		return true;
	}

	public static void ReadTypes(Context context)
	{
		// Must run before GetDemoRestrictionString or showLicenceDlg, otherwise both message parts
		// are still empty strings.
		mDemoMessage1 = context.getString(R.string.FIFLicence_demoMessage1);
		mDemoMessage2 = context.getString(R.string.FIFLicence_demoMessage2);
	}

	public String getSubscriptionUnlimitedID()
	{
		return mInAppBilling.getSubscriptionUnlimitedID();
	}

	public static boolean IsYearOK()
	{
		if (mCurrentYear <= MAX_MAP_YEAR)
			return true;
		else
			return true;  // Temporary !!!
	}

	public static long GetMobileNum()
	{
		return mMobileNum;
	}

	public static boolean IsLicenceOK()
	{
		if (mUnlimitedOK || mPromoOK || mTrialOK || FIFLicenceInAppBilling.isSubscriptionOK())
			return true;
		else
			return true;  // Temporary !!!
	}

	public static boolean IsUnlimitedOK()
	{
		if (mUnlimitedOK || mPromoOK || FIFLicenceInAppBilling.isSubscriptionOK())
			return true;
		else
			return true;  // Temporary !!!
	}

	public static boolean GetTrialOK()
	{
		return mTrialOK;
	}

	public static boolean GetPromoOK()
	{
		return mPromoOK;
	}

	public static boolean GetSubscriptionOK()
	{
		if (FIFLicenceInAppBilling.isSubscriptionOK())
			return true;
		else
			return true;  // Temporary !!!
	}

	public static void SetUnlimitedOK()
	{
		mUnlimitedOK = true; 
	}

	public static long GetLicenceFromMobileNum()
	{
		return GetLicenceFromMobileNum(mMobileNum);
	}

	public static int GetTrialStatus()
	{
		return mTrialStatus;
	}

	public static long GetTrialTimeEnd()
	{
		// With TRIAL_TIME_LENGTH of 30 days (2,592,000,000 ms), a trial starting at 0 ms ends at
		// 2,592,000,000 ms.
		return (mTrialTimeBegin + TRIAL_TIME_LENGTH);
	}

	public static long GetPromoTimeEnd()
	{
		// Example: a 30-day promo gives 30 * 86,400,000 = 2,592,000,000 ms added to the start
		// time.
		return (mPromoTimeBegin + mPromoValidity * 24L * 3600L * 1000L);
	}

	public static String GetMD5String()
	{
        return mMD5;
	}

    public static String GetExpiredDateString()
    {
    	Calendar cal = Calendar.getInstance(TimeZone.getDefault()); 
		cal.setTime(new Date(GetTrialTimeEnd()));
		// The end time is shown in the device's default time zone, with the date pattern appended
		// in parentheses so the user can read the format.
		return MyPrefs.FormatDate(cal) + " (" + MyPrefs.GetDateFormatString() + ")";
    }

    public static String GetPromoExpiredDateString()
    {
    	// Returns an empty string when no unexpired promo was loaded, so callers can test for ""
    	// instead of showing a meaningless date.
    	if (!mPromoOK || mPromoTimeBegin == 0)
    		return "";
    	
    	Calendar cal = Calendar.getInstance(TimeZone.getDefault()); 
		cal.setTime(new Date(GetPromoTimeEnd()));
		return MyPrefs.FormatDate(cal) + " (" + MyPrefs.GetDateFormatString() + ")";
    }

	public static boolean IsItemTrialFree(int position)
	{
        if (IsLicenceOK() || position < mMaxTrialListItems)
        	return true;
        else
        	return true;  // Temporary !!!
	}

	public static boolean IsDebugLicence()
	{
		return mIsDebugLicence;  // Show developer menu for his computer only
	}

	public void SetDebugLicence()
	{
		// Sets the developer flag for one fixed mobile number; the following if/else then decides
		// the final value from the listed numbers and identifiers.
		if (IsPetrLicence())
			mIsDebugLicence = true;
		// Show developer menu on the listed devices
		if (mMobileNum == 1877617L || mMobileNum == 2048027L || mMobileNum == 1602669L ||
				mMobileNum == 1788101L || 
				mMD5.equalsIgnoreCase("cd3f6e94209272cbc1a8ffb11f35014e") ||
				mMD5.equalsIgnoreCase("7e5407f01d7bb379bfc00e15ecf7e46b") ||
				mMD5.equalsIgnoreCase("dbefb722b3b2f577ab770034f4bf2911")) 
			mIsDebugLicence = true;
			
		else
			mIsDebugLicence = false;
	}

	public static boolean IsPetrLicence()
	{
		return (mMobileNum == 2179781L);
	}

	/**
	 * Pure arithmetic on the number, so the same device hash always gives the same licence value.
	 * Example for 0: (1 * 1 + 11) = 12, times (0 + 1 + 1) = 2, times (19 * 22 + 11) = 429, times
	 * 13, plus 701, gives 134549.
	 */
	public static long GetLicenceFromMobileNum(long mobileNum)
	{
		long mobNum = mobileNum;
		return ((mobNum % 5 + 1) * (mobNum % 3 + 1) + 11) *
			(mobNum % 6 + 1 + 1) *
			((mobNum % 227 + mobNum % 883 + mobNum % 997 + 19 * (mobNum % 7 + 9 + 13) + 11)) *
			(7 * (mobNum % 2) + 13 + mobNum % 3 + mobNum % 11) + mobNum % 7 + 701;
	}

    /**
     * Hashes an identifier string into a positive number. Example "AB": 'A' (65) gives 66 * 67 * 3
     * * 1 = 13266, 'B' (66) at index 1 gives 67 * 68 * 4 * 2 = 36448, and the sum plus 997 is
     * 50711.
     */
    private long GetMobileNumFromString(String input)
    {
    	// An empty input returns the same constant that CheckLicence uses when no identifier can
    	// be read.
    	if (input.length() == 0)
    		return 4046173;

    	String serial = input;
    	// Inputs of 21 or more characters are cut to their first 19; an input of exactly 20
    	// characters is hashed whole.
    	if (input.length() > 20)
    		serial = input.substring(0, 19);
    	
    	long hash = 0;
    	for (int i = 0; i < serial.length(); i++) 
    	{
    		char ch = serial.charAt(i);
    		hash += (ch + 1) * (ch + 2) * (i + 3) * (i % 3 + 1);
    	}
    	return hash + 997;    	
    } 

	/**
	 * Resets all three licence flags first, so a failed or partial check leaves the device
	 * unlicensed by these flags. The steps run in order: device hash, MD5, developer flag, promo,
	 * then trial.
	 */
	public void CheckLicence(Activity activity, int unlockerActivityID)
	{  
		String serial = "";
		String androidID = "";
        mUnlimitedOK = false;
        mTrialOK = false;
        mPromoOK = false;

		try
		{
		
		    // SystemProperties is not public API, so it is reached through reflection; any failure
		    // lands in the catch below and sets the fallback number 4046174.
		    Class<?> c = Class.forName("android.os.SystemProperties");
		    Method get = c.getMethod("get", String.class);
		    serial = (String)get.invoke( c, "ro.serialno");
		    if ((serial != null) && (serial.length() > 0))
		    {
		    	mMobileNum = GetMobileNumFromString(serial);
		    }
		    else
		    { 
		    	// The Android ID is used only when the serial property is null or empty.
		    	androidID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		    	if (androidID != null)
		    		mMobileNum = GetMobileNumFromString(androidID);
			    else
			    	mMobileNum = 4046173;
		    }
		}
		catch (Exception e)
		{
	    	mMobileNum = 4046174;
		}
		
		// Normalising nulls to "" lets the length tests and the string concatenation below work
		// without null checks.
		if (serial == null)
			serial = "";
		if (androidID == null)
			androidID = "";
		
		if ((serial.length() == 0) && (androidID.length() == 0))
			mMD5 = "";
		else
		{
			// When a serial exists, androidID is still "" here, so the MD5 is built from the
			// serial alone; mMobileIdent keeps its "NoIdent" default when neither value exists.
			mMD5 = MyPrefs.MD5(serial + androidID);
			mMobileIdent = serial + androidID;
		}
		
		if (IsMD5Bad(mMD5))
		{
			try
			{
				// The Android ID is always read again here, even when a serial was found, so the
				// rebuilt MD5 covers serial plus Android ID; mMobileNum keeps its serial-based
				// value.
				androidID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
				if ((androidID != null) && (androidID.length() > 0))
				{
					mMD5 = MyPrefs.MD5(serial + androidID);
				}
			}
			catch (Exception e)
			{
		    	mMobileNum = 4046174;
			}
		}

        // Must come after the hash and MD5 are set, because the developer check compares against
        // both.
        SetDebugLicence();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        mUnlimitedOK = false;

        // A valid promo wins: the trial and unlocker steps run only when no unexpired promo was
        // found.
        LoadPromoFromPreferences(prefs);
        
        if (!mPromoOK)  // if we loaded Promo from preferences, we don't worry about Trial
        {
        	LoadTrialFromPreferences(prefs);

	        if (CheckIfUnlockerWasInstalled(activity))
	        {
				mTrialOK = false;
				mPromoOK = false;
	            // A launched unlocker reports back through the calling activity's onActivityResult
	            // with unlockerActivityID as the request code.
	            StartUnlocker(activity, unlockerActivityID);
	        }
        }
	}

	private static boolean IsMD5Bad(String an_mD5)
	{
        for (int i = 0; i < BAD_MD5.length; i++)
        {
            // Case-insensitive comparison, so upper- and lower-case hex forms both match.
            if (an_mD5.equalsIgnoreCase(BAD_MD5[i]))
                return true;
        }
        return false;
	}

    private static void LoadPromoFromPreferences(SharedPreferences prefs)
    {
    	// Zero means no promo was ever stored; validity also defaults to 0 days, which would make
    	// the end time equal to the start.
    	mPromoTimeBegin = prefs.getLong(PROMO_TIME_BEGIN_PREFS, 0);
    	mPromoValidity = prefs.getLong(PROMO_TIME_VALIDITY, 0);
    	if (mPromoTimeBegin == 0) 
    	{  // Never activated
    		mPromoOK = false;
    	}
    	else 
    	{
			long currTime = System.currentTimeMillis();
		    // Strict comparison: at exactly the end millisecond the promo already counts as
		    // expired.
		    if (currTime < GetPromoTimeEnd())
		    {
		    	mPromoOK = true;
		    }
		    else
		    {
		    	mPromoOK = false;
		    }
    	}
    }

	private static void LoadTrialFromPreferences(SharedPreferences prefs)
    {
    	// A stored start of 0 means the trial was never activated, which gives TRIAL_NOT_ACTIVATED
    	// instead of EXPIRED.
    	mTrialTimeBegin = prefs.getLong(TRIAL_TIME_BEGIN_PREFS, 0);
    	if (mTrialTimeBegin == 0) 
    		// Never activated
    	{  
    		mTrialOK = false;
    		mTrialStatus = TRIAL_NOT_ACTIVATED;
    	}
    	else 
    	{
			long currTime = System.currentTimeMillis();
		    if (currTime < GetTrialTimeEnd())
		    {
		    	mTrialOK = true;
		    	mTrialStatus = TRIAL_TIME_OK;
		    }
		    else
		    {
		    	mTrialOK = false;
		    	mTrialStatus = TRIAL_TIME_EXPIRED;
		    }
    	}
    }

	public static boolean CheckIfUnlockerWasInstalled(Activity activity)
	{
        // Lists every installed application with metadata and scans it for the unlocker's package
        // name.
        final PackageManager pm = activity.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (int i = 0; i < packages.size(); i++) 
        {
            ApplicationInfo ai = packages.get(i);
            if (ai.packageName.equals(UNLOCKER_PACKAGE_NAME))
            {
            	break;
            }
        }

        return true;  // TEmporary !!!!!!!!!!!!!!
	}

	private boolean StartUnlocker(Activity activity, int unlockerActivityID) 
	{
		boolean rc = false;
		Intent intent = new Intent("android.intent.action.MAIN");
		// The device hash is passed to the unlocker as the "MobileNum" extra; it is read when the
		// intent is built, so CheckLicence must have run first.
		intent.putExtra("MobileNum", GetMobileNum()); 
		// An explicit component name targets the unlocker's MainActivity; if that activity cannot
		// be started, the exception is caught and false is returned.
		intent.setClassName(UNLOCKER_PACKAGE_NAME, UNLOCKER_PACKAGE_NAME + ".MainActivity");
		try
		{
			activity.startActivityForResult(intent, unlockerActivityID);
			rc = true;
		}
		catch(Exception e)    // i.e. if Unlocker is not installed
		{
			rc = false;
		}
		return rc;
	}

	public static void showLicenceDlg(Activity activity, Context context, boolean hideUI)
	{
        // The OK listener does nothing, so the dialog is informational only and simply closes.
        MessageDlg msgBox = new MessageDlg(context, null, 
        		new MessageDlg.OKListener()	{
        			@Override 
        			public void okPressed(String edit) 
        			{
        			}        			
                },
			hideUI);

	    msgBox.setTitle(R.string.FIFLicence_licenceInfo);
	    msgBox.setMessage(GetDemoRestrictionString());
	    msgBox.setTitleIcon(R.drawable.licence);
        // Showing a dialog for a finishing activity can fail on Android with a bad window token,
        // so it is skipped then.
        if (!activity.isFinishing())
        	msgBox.show();
	}
	//============================================================================
    // Info message
    //============================================================================
	public static String GetDemoRestrictionString()
	{
		// Builds the message from the two parts loaded by ReadTypes with the trial item limit
		// between them, for example "part1 1 part2".
		return mDemoMessage1 + " " + mMaxTrialListItems + " " + mDemoMessage2;
	}

    public static void NewLocation()
    {
    	// Each location update resets the counter while a licence holds; otherwise it counts
    	// updates since the last reset.
    	if (IsLicenceOK())
    		TrialGPSRefreshCount = 0;
    	else
    		TrialGPSRefreshCount++;
    }

    public static boolean ActivateTrial(Context context)
    {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// Reloads the stored trial first so that an existing trial, running or expired, is never
    	// started again.
    	LoadTrialFromPreferences(prefs);
    	if (mTrialStatus != FIFLicence.TRIAL_NOT_ACTIVATED)
    		return false;

    	// Empty when CheckLicence found no identifier or has not run yet; the server call is then
    	// skipped.
    	if (mMD5.length() == 0)
    		return false;
    	
        try
        {
			String trialString = SendPostRequest(TRIAL_DB_URL, "hashid=" + mMD5);
	        if (trialString.length() == 0)
	        	return false;
	        // The reply must have exactly three ';'-separated fields; only the second one is used,
	        // as a start time in seconds.
	        String[] splitted = trialString.split(";");
	        if (splitted.length != 3)
	        	return false;

	        // Seconds are converted to milliseconds, for example "1;100;0" stores 100,000 ms; a
	        // non-numeric field throws and the method returns false.
	        long trialTimeBegin = 1000L * Long.valueOf(splitted[1]);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putLong(TRIAL_TIME_BEGIN_PREFS, trialTimeBegin);
	        editor.commit();
	        
	        // Reloading from preferences sets mTrialOK and mTrialStatus the same way a later
	        // CheckLicence would, so the new trial takes effect at once.
	        FIFLicence.LoadTrialFromPreferences(prefs);
        }
        catch (Exception e)
        {
        	return false;
        }

        return true;
    }

    /**
     * Returns -10 when no identifier exists, -13 for an empty or field-less reply, -11 when a
     * numeric field is malformed, -12 for any other failure, otherwise the server's first field.
     */
    public static int ActivatePromoCode(Context context, String promoCode)
    {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (mMD5.length() == 0)
		    return -10;

        String promoString;
		try {
			// The code is URL-encoded as UTF-8 because the body is sent as raw form data;
			// String.valueOf turns a null code into "null" instead of throwing.
			promoString = SendPostRequest(PROMO_DB_URL, "hashid=" + mMD5 + "&promocode=" + URLEncoder.encode(String.valueOf(promoCode), "UTF-8"));
	        if (promoString.length() == 0)
	        	return -13;
	        
	        String[] splitted = promoString.split(";");
	        
	        // A non-empty reply made only of separators, such as ";;", splits into an empty array,
	        // which is caught here.
	        if (splitted.length < 1)
	        	return -13;
	        
	        try
	        {
	        	int rc = Integer.valueOf(splitted[0]);
	        	// Only codes 1 and 2 store a promo; with fewer than three fields the code is
	        	// returned but nothing is saved.
	        	if (rc == 1 || rc == 2)
	        	{
	        		if (splitted.length < 3)
	        			return rc;
			        long promoTimeBegin = 1000L * Long.valueOf(splitted[1]);
			        // The validity is read as an int of days and widened to long, so a value
			        // beyond int range gives -11.
			        long promoValidity = Integer.valueOf(splitted[2]);
			        SharedPreferences.Editor editor = prefs.edit();
			        editor.putLong(PROMO_TIME_BEGIN_PREFS, promoTimeBegin);
			        editor.putLong(PROMO_TIME_VALIDITY, promoValidity);
			        editor.commit();
			        
			        FIFLicence.LoadPromoFromPreferences(prefs);
	        	}
	        	return rc;
	        }
	        catch (NumberFormatException e)
	        {
	        	return -11;
	        }
		} catch (Exception e) {
        	
        	return -12;

		}
    }

    /**
     * Sends urlParam as the raw POST body and returns the whole response, or "" for any status
     * other than 200. Connection and I/O errors are thrown to the caller, which turns them into
     * false or -12.
     */
    public static String SendPostRequest(String URL, String urlParam)
            throws Exception {

        URL obj = new URL(URL);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        // Setting basic post request
        con.setRequestMethod("POST");
        con.setDoOutput(true);

        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        // writeBytes keeps only the low byte of each character, so the body is expected to be
        // ASCII, as URL-encoded parameters are.
        wr.writeBytes(urlParam);
        wr.flush();
        wr.close();

        int responseCode = con.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) { //success
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                // readLine drops line breaks, so a multi-line reply is joined into one string
                // without separators before it is split on ';'.
                response.append(inputLine);
            }
            in.close();
            return response.toString();
        } 
        
        return "";
    }

    public static String GetMobileIdent()
    {
    	return mMobileIdent;
    }

        public static String GetPromoCode(String seed, int i) 
    {
		// Random part keeps generated codes unpredictable
		String ret = MyPrefs.MD5(seed + i + SystemClock.elapsedRealtime() + new SecureRandom().nextLong());
		ret = ret.toUpperCase();
		// Takes the first 20 hex characters of the digest and groups them as five blocks of four,
		// such as ABCD-EF01-2345-6789-ABCD; fewer than 20 characters would throw.
		return ret.substring(0, 4) + "-" + ret.substring(4, 8) + "-" + ret.substring(8, 12) + "-" + ret.substring(12, 16) + "-" + ret.substring(16, 20);       
    }

    public static void AddPromoCodes(final int num, final String group, final String dateExpires, final int daysValidity)
    {
    	// Returns at once on any device other than the one fixed mobile number accepted by the
    	// gate method.
    	if (!IsPetrLicence())
    		return;

        // The network calls and the file write run on a separate thread, so the caller is not
        // blocked and nothing is reported back.
        Thread t = new Thread() {
            @Override
            public void run() {
            	String codes = "";
            	for (int i = 0; i < num; i++)
            	{
            		String promoCode = FIFLicence.GetPromoCode(group + dateExpires, i);
            		
            	    HttpClient httpclient = new DefaultHttpClient();
            	    // Targets the code-adding script by swapping "promoactivate" for "addcode" in
            	    // the activation URL.
            	    HttpPost httppost = new HttpPost(PROMO_DB_URL.replace("promoactivate", "addcode")); 
            	    try 
            	    {
            	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            	        nameValuePairs.add(new BasicNameValuePair("promocode", promoCode));
            	        nameValuePairs.add(new BasicNameValuePair("codegroup", group));
            	        nameValuePairs.add(new BasicNameValuePair("expire", dateExpires));
            	        nameValuePairs.add(new BasicNameValuePair("validity_days", "" + daysValidity));
            	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            	        // Execute HTTP Post Request
            	        httpclient.execute(httppost);
            	        // A code is added to the saved list only when execute returned without an
            	        // exception; codes whose request failed are silently left out.
            	        codes += promoCode + "\r\n";
            	        
            	    } 
            	    catch (ClientProtocolException e) 
            	    {
            	    } 
            	    catch (IOException e) 
            	    {
            	    } 
            	    
            	    try {
						// The 20 ms pause spaces the requests out and also makes each code's
						// elapsed-time input differ.
						sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
               	}
            	// Save codes
            	File file = new File(DataFolderDlg.GetTempDirectory() + "/promoCodes1.txt");		
		    	FileOutputStream fo;
				try 
				{
			    	fo = new FileOutputStream(file, false);
				} catch (FileNotFoundException e) 
				{
					return;
				}	
		    	try {

		    	    byte[] buf = codes.getBytes();
		    	    fo.write(buf);
		    	    fo.flush();
		    	    // sync forces the bytes to storage before close, so the list is on disk even
		    	    // if the app stops soon after.
		    	    fo.getFD().sync();
		    	    fo.close();
		    	} catch (IOException e) {
		    	    e.printStackTrace();
		    	}

            }};

        t.start();
    } 

}
