package gps.ils.vor.glasscockpit.tools;

import android.content.Context;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.FIFActivity;

/**
 * The licence API that the app calls. The checks themselves (promo code, install trial, free zone,
 * subscription) are those of AccessControl; nothing here grants access by itself.
 */
public class LicenceManager extends AccessControl {

	/**
	 * Checks the licence again: reloads the saved promo period, the install trial and, for the
	 * main activity, the free zone at the last known position.
	 */
	public void checkLicence(Context context) {
		loadPromo(PreferenceManager.getDefaultSharedPreferences(context));
		checkTrial(context);
		// The free zone needs the main activity's last known position, so other contexts skip that
		// check.
		if (context instanceof FIFActivity)
			checkFreeZone((FIFActivity) context);
	}

	/** True while the app runs without a paid, promo or free-zone right. */
	public static boolean isTrialVersion() {
		return !hasAccess();
	}

	/** Maps are drawn only while the current year is within the licensed map years. */
	public static boolean isMapAllowed() {
		return isYearValid();
	}

	/** Only the listed installs keep the extracted import files. */
	public static boolean keepsImportFiles() {
		return isWhitelisted();
	}

	/** New features need a licence (the trial counts) and are off for promo codes that exclude them. */
	public static boolean isNewFeaturesOk() {
		// Without a promo, being unlocked is enough. With an active promo, the promo must also
		// include new features.
		return isUnlocked() && (!mPromoOK || mPromoWithNewFeatures);
	}
}
