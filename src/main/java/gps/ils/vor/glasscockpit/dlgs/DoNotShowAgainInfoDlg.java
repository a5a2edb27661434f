/*
 * Shows one of four fixed info messages, chosen by id, with a checkbox that stops the same message
 * from appearing again. The choice is stored as a boolean in the default shared preferences under
 * GetPrefsName(id). Callers ask ShowDialog first and show the dialog only when it returns true.
 * Both buttons save the checkbox and dismiss, and onCreate hides the cancel button.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;

public class DoNotShowAgainInfoDlg extends Dialog implements View.OnClickListener
{

	public static final String KEY_PREF = "DoNotShowAgainInfoDialog";
	public static final int DISCLAIMER = 0;
	public static final int ELEVATION_DATA = 2;
	public static final int NAVIGATION_DATA = 3;
	public static final int MAP_ELEV_SELECT = 7;
	
	private Context mOwnerContext;
	private Activity mOwnerActivity;
	private int mID;
	private boolean mHideUI;

	public DoNotShowAgainInfoDlg(Context context, Activity ownerActivity, int id, boolean hideUI)
	{
		super(context);
		mOwnerContext = context;
		mID = id;
		mOwnerActivity = ownerActivity;
		mHideUI = hideUI;
	}

	/**
	 * Ids other than the four constants fall back to a fixed English text.
	 */
	private String GetMessage()
	{
		String s;
		switch (mID)
		{
		case DISCLAIMER:
			s = mOwnerContext.getString(R.string.Disclaimer);
			break;
			
		case ELEVATION_DATA:
			s = mOwnerContext.getString(R.string.TerrainDownload);
			break;
			
		case NAVIGATION_DATA:
			s = mOwnerContext.getString(R.string.NavDataDownload);
			break;

		case MAP_ELEV_SELECT:
			s = mOwnerContext.getString(R.string.mapElevSelect);
			break;

		default:
			s = "Unknown message";
		}
		return s;
	}

	/**
	 * Builds the preference key by appending the id, e.g. id 2 gives "DoNotShowAgainInfoDialog2".
	 */
	public static String GetPrefsName(int id)
	{
		return KEY_PREF + id;
	}


	/**
	 * Only a checked box writes true; an unchecked box leaves any stored value as it is, so
	 * suppression is never undone here. commit writes synchronously before the dialog is
	 * dismissed.
	 */
	private void checkCheckBoxAndDismiss()
	{
		CheckBox donotshow = (CheckBox) findViewById(R.id.donotshow);
		boolean checked = donotshow.isChecked();
		if (checked)
		{
			SharedPreferences.Editor prefs = PreferenceManager
					.getDefaultSharedPreferences(mOwnerContext).edit();
			prefs.putBoolean(GetPrefsName(mID), true);
			prefs.commit();
		}
		try { dismiss(); } catch (Exception e) { };
	}

	/**
	 * Returns true when no suppression flag is stored for this id, since the lookup defaults to
	 * false.
	 */
	public boolean ShowDialog()
	{
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(mOwnerContext);
		boolean doNotShow = sharedPref.getBoolean(GetPrefsName(mID), false);
		return !doNotShow;
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.okButton:
			checkCheckBoxAndDismiss();
			break;
		case R.id.cancelButton:
			checkCheckBoxAndDismiss();
			break;
		default:
			break;
		}

	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_do_not_show_again);

		String infoText = GetMessage();
		((TextView) findViewById(R.id.infotext)).setText(infoText);
		ImageButton but3 = (ImageButton) findViewById(R.id.okButton);
		but3.setOnClickListener(this);
		ImageButton cancel = ((ImageButton) findViewById(R.id.cancelButton));
		cancel.setOnClickListener(this);
		// With cancel hidden, OK is the only button shown.
		cancel.setVisibility(View.GONE );
	}

	/**
	 * Same non-focusable window handling as the other dialogs, but here hideSystemUi hides the
	 * bars.
	 */
	@Override
	public void show()
	{
		if (mHideUI)
		{
        	// Set the dialog to not focusable.
			getWindow().setFlags(
					LayoutParams.FLAG_NOT_FOCUSABLE,
					LayoutParams.FLAG_NOT_FOCUSABLE);

			super.show();

			// Hide all the navigation bars again.
	        Window win = getWindow();
			View decorView = win.getDecorView();
			FIFActivity.hideSystemUi(decorView);

	        // Clear the not focusable flag from the window.
	        getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
}
