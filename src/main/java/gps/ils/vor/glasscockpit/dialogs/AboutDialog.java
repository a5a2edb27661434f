package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.AccessControl;
import gps.ils.vor.glasscockpit.tools.BillingController;
import gps.ils.vor.glasscockpit.tools.DownloadState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public final class AboutDialog extends Dialog implements View.OnClickListener {
    /**
     * The FIFActivity passed to the constructor, used to read strings and assets.
     */
    private Context mOwnerContext;
    /**
     * When true, show() and the recent-changes box keep the system UI hidden.
     */
    private boolean mHideUI;
    /**
     * Appended to the heading and the licence text; stays empty unless a caller sets it before
     * onCreate runs.
     */
    public String mVersionName;
    /**
     * When true, onCreate shows the news excerpt in place of the licence state.
     */
    public boolean mShowNews;

    public AboutDialog(FIFActivity ctx, boolean hideUI) {
        super(ctx);
        mOwnerContext = ctx;
        mVersionName = "";
        mShowNews = false;
        mHideUI = hideUI;
    }

    @Override
    public final void onClick(View v) {
        // Dispatches on the id of the clicked view; onCreate registers this listener on the three
        // buttons.
        switch (v.getId()) {
            case R.id.okButton:
                try {
                    // Any exception from dismissing is swallowed, and the click just ends.
                    dismiss();
                } catch (Exception ignored) {
                }
                break;
            case R.id.partnerButton:
                FIFActivity.openUrl(getContext(), "https://www.partners.example/downloads/helper/partners/partners.html");
                break;
            case R.id.recentChanges:
                String msg;
                try {
                    InputStream myIS;
                    byte[] buffer;
                    // Reads the whole asset in one read, with the buffer sized by available(); on
                    // any exception the message becomes the localized error text instead.
                    myIS = mOwnerContext.getResources().getAssets().open("recentchanges.txt");
                    buffer = new byte[myIS.available()];
                    myIS.read(buffer);
                    myIS.close();
                    // new String(byte[]) decodes the bytes with the platform default charset.
                    msg = new String(buffer);
                } catch (IOException ioex) {
                    msg = mOwnerContext.getString(R.string.aboutDlg_RecentChangesError);
                } catch (Exception e) {
                    msg = mOwnerContext.getString(R.string.aboutDlg_RecentChangesError);
                }
                // A ConfirmDialog with a null first argument and a no-op listener serves as an
                // information box; it uses the same hide-UI setting as this dialog.
                ConfirmDialog dlg = new ConfirmDialog(getContext(), null, new NoOpStringListener(this), mHideUI);
                dlg.setTitle(R.string.aboutDlg_RecentChanges);
                dlg.setMessage(msg);
                dlg.setIconResource(R.drawable.icon_circle_info_white);
                dlg.show();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call stays ahead of the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set layout
        setContentView(R.layout.dlg_about);
        ((TextView) findViewById(R.id.twSerialNum)).setText(String.valueOf(AccessControl.getMD5()));
        final TextView twHeading = (TextView) findViewById(R.id.headingInfo);
        twHeading.setText(mOwnerContext.getString(R.string.app_name) + " " + mVersionName);
        final TextView twCopyright = (TextView) findViewById(R.id.twCopyright);
        twCopyright.setText(mOwnerContext.getString(R.string.copyright, Calendar.getInstance().get(Calendar.YEAR)));

        final DownloadState downloadState = new DownloadState();
        // The download state is refreshed on every creation, so the colours reflect the data
        // present at that moment.
        downloadState.refresh(getContext());
        final TextView twNavDb = (TextView) findViewById(R.id.twWorldDatabase);
        // 1: outdated database, 2: current database
        switch (downloadState.getDatabaseState()) {
            case 1:
                twNavDb.setTextColor(Color.YELLOW);
                twNavDb.setText(R.string.aboutDlg_WD_Old);
                break;
            case 2:
                twNavDb.setTextColor(Color.GREEN);
                twNavDb.setText(R.string.aboutDlg_WD_Found);
                break;
            // Any other state keeps the text from the layout but shows it in yellow.
            default:
                twNavDb.setTextColor(Color.YELLOW);
                break;
        }

        final TextView twTerrain = (TextView) findViewById(R.id.twElevationData);
        // Terrain and map follow one pattern: green with a "found" text when the data is present,
        // otherwise yellow with the text from the layout.
        if (downloadState.isTerrainDownloaded()) {
            twTerrain.setTextColor(Color.GREEN);
            twTerrain.setText(R.string.aboutDlg_ElevData_Found);
        } else
            twTerrain.setTextColor(Color.YELLOW);

        final TextView twMaps = (TextView) findViewById(R.id.twMap);
        if (downloadState.isMapDownloaded()) {
            twMaps.setTextColor(Color.GREEN);
            twMaps.setText(R.string.aboutDlg_Map_Found);
        } else
            twMaps.setTextColor(Color.YELLOW);

        final TextView twLicenceInfo = (TextView) findViewById(R.id.twLicenceInfo);
        String licinfo;
        // The excerpt collects lines up to the first empty line or end of file and drops any line
        // containing "Version". For example, the lines "Version …", "Fixed A", "Fixed B", "",
        // "Later" give "Fixed A\nFixed B\n".
        if (mShowNews) {
            String line;
            String msg;
            try {
                InputStream myIS;
                myIS = mOwnerContext.getResources().getAssets().open("recentchanges.txt");
                InputStreamReader reader = new InputStreamReader(myIS);
                BufferedReader bufferedReader = new BufferedReader(reader);
                msg = "";
                while (true) {
                    line = bufferedReader.readLine();
                    if ((line == null) || (line.length() < 1))
                        break;
                    if (!line.contains("Version"))
                        msg = msg + line + "\n";
                }
                myIS.close();
            } catch (IOException ioex) {
                msg = mOwnerContext.getString(R.string.aboutDlg_RecentChangesError) + "\n";
            } catch (Exception e) {
                msg = mOwnerContext.getString(R.string.aboutDlg_RecentChangesError) + "\n";
            }
            licinfo = mOwnerContext.getString(R.string.aboutDlg_News) + "\n" + msg;
        } else {
            // Full access comes first and shows green. It adds the promo expiry when that text is
            // non-empty, otherwise a subscription note when the subscription is unlimited. A valid
            // trial comes next and shows yellow. Anything else reads as unauthorized in the
            // renderer's error colour.
            if (AccessControl.hasAccess()) {
                twLicenceInfo.setTextColor(Color.GREEN);
                licinfo = mOwnerContext.getString(R.string.aboutDlg_Version) + " " +
                        mVersionName + " " + mOwnerContext.getString(R.string.aboutDlg_Unlimited);
                String promoValidity = AccessControl.getPromoValidityText();
                if (promoValidity.length() > 0)
                    licinfo = licinfo + ", "
                            + mOwnerContext.getString(R.string.aboutDlg_Expiration) + " " + promoValidity;
                else if (BillingController.isSubscriptionUnlimited())
                    licinfo = licinfo + ", "
                            + mOwnerContext.getString(R.string.term_Subscription);
            } else if (AccessControl.mTrialOK) {
                licinfo = mOwnerContext.getString(R.string.aboutDlg_Version) + " " +
                        mVersionName + " " + mOwnerContext.getString(R.string.aboutDlg_Trial);
                twLicenceInfo.setTextColor(Color.YELLOW);
            } else {
                licinfo = mOwnerContext.getString(R.string.aboutDlg_Version) + " " +
                        mVersionName + " " + mOwnerContext.getString(R.string.aboutDlg_Unauthorized);
                twLicenceInfo.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
            }
        }
        twLicenceInfo.setText(licinfo);
        // register to click events of the button
        ((ImageButton) findViewById(R.id.okButton)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.partnerButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.recentChanges)).setOnClickListener(this);
    }

    @Override
    public final void show() {
        // The window is shown non-focusable, the system UI is hidden on its decor view, and only
        // then is the window made focusable again, so showing the dialog does not bring the system
        // bars back.
        if (mHideUI) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }
}
