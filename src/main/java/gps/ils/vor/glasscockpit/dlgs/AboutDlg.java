/*
 * Shows app and data status: the licence hash, a version heading, whether the world database,
 * elevation data and map are present, and one licence or news line. onCreate builds all of this on
 * first show, so the public mVersionName and mShowNews must be set before show(). Data presence
 * comes from a single DataCheck pass. The licence line comes from FIFLicence unless mShowNews asks
 * for the news text, which GetLicenceInfo reads from the bundled recentchanges.txt asset. The
 * recent-changes button opens a MessageDlg holding the full asset text from GetChanges.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.DataCheck;
import gps.ils.vor.glasscockpit.tools.FIFLicence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutDlg extends Dialog implements View.OnClickListener {
    /**
     * Appended to the heading and to the licence text; empty unless the caller sets it before
     * show().
     */
    public String mVersionName = "";
    private Context mOwnerContext;
    /**
     * When true, the licence line shows the news text instead of the licence status.
     */
    public boolean mShowNews = false;
    private boolean mHideUI;

    public AboutDlg(Context context, boolean hideUI) {
        super(context);
        mOwnerContext = context;
        mHideUI = hideUI;
    }

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it with the platform
     * charset. Any failure returns the localized error text instead.
     */
    private String GetChanges() {
        try {
            AssetManager am = mOwnerContext.getResources().getAssets();
            InputStream is = am.open("recentchanges.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer);
        }
        catch (IOException e) {
            return mOwnerContext.getString(R.string.aboutDlg_RecentChangesError);
        }
        catch (Exception e) {
            return mOwnerContext.getString(R.string.aboutDlg_RecentChangesError);
        }
    }

    /**
     * Builds the news text from the same asset. Lines are taken until the end of the file or the
     * first empty line, lines containing Version are dropped, and each kept line ends in a
     * newline. On error the body is the error text. The news heading is always prepended, so an
     * asset that starts with an empty line yields just the heading.
     */
    private String GetLicenceInfo() {
        String ret = "";
        String nl = "\n";
        try {
            AssetManager am = mOwnerContext.getResources().getAssets();
            InputStream is = am.open("recentchanges.txt");
            InputStreamReader isreader = new java.io.InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isreader);
            String s;
            while (true) {
                s = reader.readLine();
                if (s == null)
                    break;
                if (s.length() < 1)
                    break;
                if (!s.contains("Version"))
                    ret = ret + s + nl;
            }
            is.close();
        }
        catch (IOException e) {
            ret = mOwnerContext.getString(R.string.aboutDlg_RecentChangesError) + nl;
        }
        catch (Exception e) {
            ret = mOwnerContext.getString(R.string.aboutDlg_RecentChangesError) + nl;
        }

        ret = mOwnerContext.getString(R.string.aboutDlg_News) + nl + ret;
        return ret;
    }

    /**
     * The OK callback is empty, and the message dialog gets the same hideUI setting as this one.
     */
    private void OpenChangesDlg() {
        String s = GetChanges();
        MessageDlg dlg = new MessageDlg(getContext(), null, new MessageDlg.OkListener() {
            @Override
            public void okPressed(String remLabel) {
            }
        }, mHideUI);
        dlg.setTitle(R.string.aboutDlg_RecentChanges);
        dlg.setMessage(s);
        dlg.setTitleIcon(R.drawable.icon_circle_info_white);
        dlg.show();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; any exception from dismiss is swallowed.
        int id = view.getId();
        if (id == R.id.okButton) {
            try {
                dismiss();
            }
            catch (Exception e) {
            }
        } else if (id == R.id.recentChanges) {
            OpenChangesDlg();
        } else if (id == R.id.partnerButton) {
            FIFActivity.openPartners(getContext());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_about);
        ((TextView) findViewById(R.id.twSerialNum)).setText(String.valueOf(FIFLicence.getMD5String()));
        ((TextView) findViewById(R.id.headingInfo)).setText(mOwnerContext.getString(R.string.app_name) + " " + mVersionName);
        // All three status lines below read this one DataCheck result.
        DataCheck dc = new DataCheck();
        dc.checkAllData(getContext());

        TextView wd = ((TextView) findViewById(R.id.twWorldDatabase));
        // State 1 shows the old-database text and state 2 the found text. Any other state keeps
        // the layout's own text, only coloured yellow.
        switch (dc.getDatabaseState()) {
            default:
                wd.setTextColor(0xffffff00);
                break;
            case 1:
                wd.setTextColor(0xffffff00);
                wd.setText(R.string.aboutDlg_WD_Old);
                break;
            case 2:
                wd.setTextColor(0xff00ff00);
                wd.setText(R.string.aboutDlg_WD_Found);
                break;
        }

        // Elevation data and map follow one rule: if found, the line turns green with the found
        // text; otherwise the layout text stays and turns yellow.
        wd = ((TextView) findViewById(R.id.twElevationData));
        if (dc.isTerrainDownloaded()) {
            wd.setTextColor(0xff00ff00);
            wd.setText(R.string.aboutDlg_ElevData_Found);
        } else
            wd.setTextColor(0xffffff00);

        wd = ((TextView) findViewById(R.id.twMap));
        if (dc.isMapDownloaded()) {
            wd.setTextColor(0xff00ff00);
            wd.setText(R.string.aboutDlg_Map_Found);
        } else
            wd.setTextColor(0xffffff00);
        wd = ((TextView) findViewById(R.id.twLicenceInfo));
        String lif = "";
        // The branch order matters: news wins over all licence checks, and unlimited is tested
        // before trial. In the news case no colour is set, so the layout's colour stays.
        if (mShowNews)
            lif = GetLicenceInfo();
        else if (FIFLicence.isUnlimitedOk()) {
            wd.setTextColor(0xff00ff00);
            lif = mOwnerContext.getString(R.string.aboutDlg_Version) + " " + mVersionName + " " + mOwnerContext.getString(R.string.aboutDlg_Unlimited);
            // A non-empty promo expiry date is shown in place of the subscription note. The
            // subscription note appears only when there is no expiry date.
            String ed = FIFLicence.getPromoExpiredDateString();
            if (ed.length() > 0)
                lif = lif + ", " + mOwnerContext.getString(R.string.aboutDlg_Expiration) + " " + ed;
            else {
                if (FIFLicence.isSubscriptionOk())
                    lif += ", " + mOwnerContext.getString(R.string.term_Subscription);
            }
        } else if (FIFLicence.isTrialOk()) {
            lif = mOwnerContext.getString(R.string.aboutDlg_Version) + " " + mVersionName + " " + mOwnerContext.getString(R.string.aboutDlg_Trial);
            wd.setTextColor(0xffffff00);
        } else {
            lif = mOwnerContext.getString(R.string.aboutDlg_Version) + " " + mVersionName + " " + mOwnerContext.getString(R.string.aboutDlg_Unauthorized);
            // The unauthorized state uses the shared error colour from OpenGLLabel.
            wd.setTextColor(OpenGLLabel.getErrorTextColor());
        }
        wd.setText(lif);

        ((ImageButton) findViewById(R.id.okButton)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.partnerButton)).setOnClickListener(this);
        ((Button)findViewById(R.id.recentChanges)).setOnClickListener(this);
    }

    @Override
    public void show() {
        // The same non-focusable show sequence as AGLColorsDlg, except that it calls hideSystemUi
        // rather than hideAndroidUi.
        if (mHideUI) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(w.getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }
}
