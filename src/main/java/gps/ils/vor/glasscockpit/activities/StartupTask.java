package gps.ils.vor.glasscockpit.activities;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.AdvertisementInfo;
import gps.ils.vor.glasscockpit.tools.DialogInfo;
import gps.ils.vor.glasscockpit.tools.HttpHelper;
import gps.ils.vor.glasscockpit.tools.InfoChecker;
import gps.ils.vor.glasscockpit.tools.NavDatabaseVersion;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

/**
 * Startup task that runs in a background thread.
 * It checks :
 * <br>- Certificates</br>
 * <br>- Licence</br>
 * <br>- If navigation database is new, asks to import it</br>
 * <br>- Shows advertisements if they are enabled</br>
 * <br>- Shows a message if the application is outdated</br>
 */
public final class StartupTask extends Thread {

    /**
     * Owner activity
     */
    final FIFActivity owner;

    /**
     * Application context
     */
    final Context context;

    /**
     * Constructor
     * @param owner Owner activity
     * @param context Application context
     */
    public StartupTask(FIFActivity owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    /**
     * Run task
     */
    @Override
    public final void run() {

        // Certificates
        if (!HttpHelper.removeTestSSL) {
            // Try to access https. If the handshake fails, the SSL test is switched off.
            HttpsURLConnection con = null;
            // The probe sends an empty POST body and never reads the response; only whether the
            // TLS handshake succeeds matters. Both timeouts are 3000 ms, bounding the wait on a
            // slow network.
            try {
                URL url = new URL("https://maps.navdata.example/nav/v1version.info");
                con = (HttpsURLConnection) url.openConnection();
                HttpHelper.configureSsl(con, false);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setConnectTimeout(3000);
                con.setReadTimeout(3000);
                con.setDoOutput(true);
                con.setDoInput(true);
                con.getOutputStream().close();
                con.disconnect();
            } catch (SSLHandshakeException e) {
                try {
                    if (con != null){
                        con.disconnect();
                    }
                } catch(Exception e2){
                };
                // A handshake failure sets the flag and stores it in preferences under
                // removeTestSSL, so this method does not probe again while the flag stays set.
                HttpHelper.removeTestSSL = true;
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("removeTestSSL", HttpHelper.removeTestSSL);
                editor.apply();
            } catch(IOException e){
                // no internet,etc.
                try {
                    // Other IO errors, such as no connection, leave the flag unchanged, so the
                    // next run probes again.
                    if (con != null){
                        con.disconnect();
                    }
                } catch(Exception e2){
                };
            }
        }
        // Licence - check again
        FIFActivity.getFifLicence(owner).checkLicence(context);
        // Wait for the disclaimer to be dismissed
        FIFActivity.waitForDisclaimerDismiss(owner);
        // Finish immediately
        if (owner.isFinishing()) {
            // Returning here skips the database prompt, the advertisement and the version check
            // once the activity is finishing after the disclaimer wait.
            return;
        }
        // If the navigation database is new, ask to import it (only after the application was launched at least 5 times)
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("LaunchCount", 0) >= 5
                && new NavDatabaseVersion().isNewVersionToImport(context)) {
            // Both conditions are required: a missing LaunchCount counts as 0, so no prompt
            // appears until the fifth launch, and only a newer database triggers it.
            DialogInfo importInfo = new DialogInfo(owner.getString(R.string.dialogs_Import), 67, "", 0);
            InfoDialogManager.addMessage(owner.getString(R.string.FIFActivity_NewDatabaseCaption),
                    owner.getString(R.string.FIFActivity_NewDatabaseText), "", 40000L, 1, 1, true, importInfo);
        }
        // Advertisements or other info link, if enabled
        AdvertisementInfo adInfo = new AdvertisementInfo();
        if (adInfo.shouldShowAdvertisement(context)) {
            owner.openHelper(3, adInfo);
        }
        // New version message, if the application is outdated
        InfoChecker appInfo = new InfoChecker();
        // The outdated message is queued only when the info loads and reports a newer version; a
        // load failure shows nothing.
        if (appInfo.loadInfo(context) && appInfo.isNewerVersion(owner)) {
            DialogInfo msgInfo = new DialogInfo(owner.getString(R.string.dialogs_Update), 76, "", 0);
            InfoDialogManager.addMessage(owner.getString(R.string.dialogs_Information), owner.getString(R.string.FIFActivity_ApplicationIsOutdated), "", 40000L, 1, 2, true, msgInfo);
        }
    }
}
