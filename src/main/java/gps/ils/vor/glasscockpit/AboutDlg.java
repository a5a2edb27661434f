/*
 * Builds an About dialog that shows an identifier from FIFLicence, the app name with mVersionName,
 * and the state of the world database, elevation data and map reported by DataCheck. Below that it
 * shows either the licence status or, when mShowNews is set, the news text. Both public fields are
 * read only in onCreate, so the caller must set them before the dialog is first created. The
 * recent-changes button reads the asset recentchanges.txt whole and shows it in a MessageDlg. The
 * news text reads the same asset only up to its first empty line and drops heading lines.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutDlg extends Dialog implements OnClickListener {

	/**
	 * Read once in onCreate. Changing it after the dialog has been created does not update the
	 * text.
	 */
	public String mVersionName = "";
	public boolean mShowNews = false;
	private boolean	mHideUI = false;
	private Context mOwnerContext;

	public AboutDlg(Context context, boolean hideUI) {
		super(context);
		mOwnerContext = context;
		mHideUI = hideUI;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutdlg);
		
		TextView label = (TextView)findViewById(R.id.twMobileNum);
		label.setText(String.valueOf(FIFLicence.GetMD5String()));
		
		TextView label1 = (TextView)findViewById(R.id.headingInfo);
		label1.setText(mOwnerContext.getString(R.string.app_name) + " " + mVersionName);

		// Scans all data synchronously each time the dialog is created, before any status label is
		// filled.
		DataCheck dc = new DataCheck();
		dc.checkAllData(getContext());

		TextView label2 = (TextView)findViewById(R.id.twworlddatabase);
		// State 1 shows the "old" text in yellow and state 2 the "found" text in green. Any other
		// value keeps the layout's own text, coloured yellow.
		switch(dc.getDatabaseState()) {
			case 1:
				label2.setTextColor(Color.YELLOW);
				label2.setText(R.string.aboutDlg_WD_Old);
				break;
			case 2:
				label2.setTextColor(Color.GREEN);
				label2.setText(R.string.aboutDlg_WD_Found);
				break;
			default:
				label2.setTextColor(Color.YELLOW);
				break;
		}

		// The elevation and map labels follow one rule: green with the "found" text when present,
		// otherwise the layout text in yellow.
		TextView label3 = (TextView)findViewById(R.id.twelevationdata);
		if (dc.isTerrainDownloaded()) {
			label3.setTextColor(Color.GREEN);
			label3.setText(R.string.aboutDlg_ElevData_Found);
		}
		else {
			label3.setTextColor(Color.YELLOW);
		}

		TextView label4 = (TextView)findViewById(R.id.twMap);
		if (dc.isMapDownloaded()) {
			label4.setTextColor(Color.GREEN);
			label4.setText(R.string.aboutDlg_Map_Found);
		}
		else {
			label4.setTextColor(Color.YELLOW);
		}

		TextView label5 = (TextView)findViewById(R.id.twlicenceinfo);
		String info;
		// Checks in precedence order: unlimited (green), then trial (yellow), then unauthorized
		// (red). In news mode the label keeps its layout colour.
		if (!mShowNews) {
			if (FIFLicence.IsUnlimitedOK()) {
				label5.setTextColor(Color.GREEN);
				info = mOwnerContext.getString(R.string.aboutDlg_Version) + " " + mVersionName 
						+ " " + mOwnerContext.getString(R.string.aboutDlg_Unlimited);
				String expir = FIFLicence.GetPromoExpiredDateString();
				// A non-empty promotion expiry date wins. The subscription note is added only when
				// there is no expiry date.
				if (expir.length() > 0)
					info += ", " + mOwnerContext.getString(R.string.aboutDlg_Expiration) + " " + expir;
				else if (FIFLicence.GetSubscriptionOK())
					info += ", " + mOwnerContext.getString(R.string.term_Subscription);
			}
			else if (FIFLicence.GetTrialOK()) {
				info = mOwnerContext.getString(R.string.aboutDlg_Version) + " " + mVersionName 
						+ " " + mOwnerContext.getString(R.string.aboutDlg_Trial);
				label5.setTextColor(Color.YELLOW);
			}
			else {
				info = mOwnerContext.getString(R.string.aboutDlg_Version) + " " + mVersionName 
						+ " " + mOwnerContext.getString(R.string.aboutDlg_Unauthorized);
				label5.setTextColor(Color.RED);
			}
		}
		else
			info = GetLicenceInfo();

		label5.setText(info);

		final ImageButton okbut = ((ImageButton)findViewById(R.id.okButton));
		okbut.setOnClickListener(this);

		final ImageButton partbut = ((ImageButton)findViewById(R.id.partnerButton));
		partbut.setOnClickListener(this);

		final Button changesbut = ((Button)findViewById(R.id.recentChanges));
		changesbut.setOnClickListener(this);
	}

	@Override
	public void show() {
		if (mHideUI) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideAndroidUI(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}

	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.okButton:
				try {
					dismiss();
				}
				catch(Exception e) {}
				break;
			case R.id.partnerButton:
			    FIFActivity.openPartners(getContext());
			    break;
			case R.id.recentChanges:
				OpenChangesDlg();
				break;
		}
	}

	private void OpenChangesDlg() {
		final String changes = GetChanges();
		// The OK listener does nothing because the dialog only displays text. mHideUI is passed on
		// so the child dialog uses the same system UI mode.
		MessageDlg approach = new MessageDlg(getContext(), null, new MessageDlg.OKListener() {
			public void okPressed(String editstring) {}
		},
		mHideUI);

		approach.setTitle(R.string.aboutDlg_RecentChanges);
		approach.setMessage(changes);
		approach.setTitleIcon(R.drawable.info);
		approach.show();
	}

	private String GetChanges() {
		try {
			InputStream is = mOwnerContext.getResources().getAssets().open("recentchanges.txt");
			// The buffer is sized from available(), filled by a single read and decoded with the
			// platform default charset.
			final int size = is.available();
			final byte buffer[] = new byte[size];
			is.read(buffer);
			is.close();
			String onetxt;
			onetxt = new String(buffer);
			return onetxt;
		} catch (IOException e) {
			return mOwnerContext.getString(R.string.aboutDlg_RecentChangesError);
		} catch (Exception e) {
			return mOwnerContext.getString(R.string.aboutDlg_RecentChangesError);
		}
	}

	/**
	 * Keeps lines until the first empty line or the end of the file, skipping any line that
	 * contains "Version". For example, "Version X", "fix A", "fix B", "", "Version Y" yields "fix
	 * A\nfix B\n".
	 */
	private String GetLicenceInfo() {
		// Read content of changes
		String buftxt = "";
		try {
			InputStream is = mOwnerContext.getResources().getAssets().open("recentchanges.txt");
			InputStreamReader inputreader = new InputStreamReader(is);
			BufferedReader buffreader = new BufferedReader(inputreader);
			String line;
			while (true) {
				line = buffreader.readLine();
				if (line == null || line.length() < 1)
					break;
				if (!line.contains("Version"))	// Skip headings with version
					buftxt += line + "\n";
			}
			is.close();
		} catch (IOException e) {
			// On failure, whatever was collected is replaced by the error text. The news heading
			// is still prepended.
			buftxt = mOwnerContext.getString(R.string.aboutDlg_RecentChangesError) + "\n";
		} catch (Exception e) {
			buftxt = mOwnerContext.getString(R.string.aboutDlg_RecentChangesError) + "\n";
		}

		// The news heading goes first, on its own line, above the collected change lines.
		String info = mOwnerContext.getString(R.string.aboutDlg_News) + "\n" + buftxt;
		return info;
	}
}
