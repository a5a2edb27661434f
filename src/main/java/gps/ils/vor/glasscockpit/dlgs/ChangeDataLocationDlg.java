/*
 * Offers a one-off prompt to move the app's data root between the internal and external locations,
 * and reports the choice to an OkListener. Callers check canDisplay before showing it. Pressing
 * "do not show again" stores a flag in the default SharedPreferences, and from then on canDisplay
 * returns false. onCreate fills in the paths and the free space for each location, and onClick
 * routes each of the three buttons.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataLocation;

public class ChangeDataLocationDlg extends Dialog implements View.OnClickListener
{
	/**
	 * Preference key written only by onDoNotShowItAgain; when it is absent it reads as false, so
	 * the dialog is shown by default.
	 */
	private static final String DO_NOT_SHOW_IT_AGAIN_KEY="ChangeDataLocationDlg.doNotShowItAgain";
	
	public interface OkListener
	{
		void okPressed(int newLocation);
	}
	
	private OkListener listener;
	
	private RadioButton internalRadio;
	private RadioButton externalRadio;

	public ChangeDataLocationDlg(Context context, OkListener listener)
	{
		super(context);
		this.listener=listener;
		setCanceledOnTouchOutside(false);
	}
	
	public static boolean canDisplay(Context context)
	{
		SharedPreferences sharedPref=PreferenceManager.getDefaultSharedPreferences(context);
		return !sharedPref.getBoolean(DO_NOT_SHOW_IT_AGAIN_KEY,false);
	}
	
	/**
	 * Any exception thrown by dismiss is swallowed, so closing never passes an error back to the
	 * click handler.
	 */
	private void dismissDlg()
	{
		try
		{
			dismiss();
		}
		catch(Exception e){}
	}
	
	private void onDoNotShowItAgain()
	{
		Context context=getContext();
		SharedPreferences sharedPref=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=sharedPref.edit();
		editor.putBoolean(DO_NOT_SHOW_IT_AGAIN_KEY,true);
		// commit writes synchronously, so the flag is stored before canDisplay could be asked
		// again; the listener is not called on this path.
		editor.commit();
		dismissDlg();
	}
	
	private void onOk()
	{
		boolean inner=internalRadio.isChecked();
		// 3 = external location, 2 = internal location
		int newLocation=(externalRadio.isChecked()?3:2);
		// Internal is checked by default, and external is disabled when its storage check fails,
		// so in that case this always reports 2.
		listener.okPressed(newLocation);
		dismissDlg();
	}
	
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.laterButton:
			dismissDlg();
			break;
		case R.id.okButton:
			onOk();
			break;
		case R.id.doNotShowItAgain:
			onDoNotShowItAgain();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{  
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_change_data_location);
		internalRadio=(RadioButton)findViewById(R.id.internal);
		externalRadio=(RadioButton)findViewById(R.id.external);

		// Disabling the radio stops the user from picking a location whose storage check fails.
		if (!DataLocationDlg.isStorageOK(DataLocation.getRootDataLocation(3)))
			externalRadio.setEnabled(false);
		findViewById(R.id.laterButton).setOnClickListener(this);
		findViewById(R.id.okButton).setOnClickListener(this);
		findViewById(R.id.doNotShowItAgain).setOnClickListener(this);
		internalRadio.setChecked(true);
		((TextView)findViewById(R.id.currentPath)).setText(DataLocation.getRootDataLocation());
		((TextView)findViewById(R.id.internalPath)).setText(DataLocation.getRootDataLocation(2));
		((TextView)findViewById(R.id.externalPath)).setText(DataLocation.getRootDataLocation(3));
		DataLocationDlg.displayFreeSpace(getContext(),internalRadio,R.string.DataFolderDlg_Internal,DataLocation.getRootDataLocation(2),true); 
		DataLocationDlg.displayFreeSpace(getContext(),externalRadio,R.string.DataFolderDlg_External,DataLocation.getRootDataLocation(3),true); 
	}
}
