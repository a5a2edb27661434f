/*
 * Dialog that lets the user pick an internal or external data root. onCreate builds the view,
 * disables the external choice when its directory cannot be ensured, preselects internal, and
 * shows the current, internal and external paths with free space. onClick does one of three
 * things: it passes the chosen location code to the ProgressTaskLauncher, closes the dialog, or
 * stores a preference flag. Callers read that flag through canDisplay to skip the dialog later.
 */
package gps.ils.vor.glasscockpit.dialogs;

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
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.ProgressTaskLauncher;
import gps.ils.vor.glasscockpit.data.DataFolders;

public final class ChangeDataLocationDialog extends Dialog implements View.OnClickListener
{
	private RadioButton internalRadio;
	private RadioButton externalRadio;
	private ListenerMarker listener;
	
	/**
	 * Key in the default shared preferences; onClick writes it and canDisplay reads it.
	 */
	private static final String DO_NOT_SHOW_IT_AGAIN_KEY =
			"ChangeDataLocationDlg.doNotShowItAgain";
	
	public ChangeDataLocationDialog(FIFActivity context, ProgressTaskLauncher listener)
	{
		super(context);
		this.listener = listener;
		// A touch outside the dialog does not close it, so the user has to use one of its buttons.
		setCanceledOnTouchOutside(false);
	}

	/** False once the user chose "do not show it again". */
	public static boolean canDisplay(Context context)
	{
		// The default is false when the key was never written, so the dialog may be shown until
		// the user opts out.
		return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DO_NOT_SHOW_IT_AGAIN_KEY, false);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.okButton:
				internalRadio.isChecked();
				// Only the external radio decides the code, so any state other than external
				// checked sends 2.
				boolean isExternal = externalRadio.isChecked();
				
				// 3 = external data folder, 2 = internal data folder
				int dataLocation;
				if (isExternal)
					dataLocation = 3;
				else
					dataLocation = 2;
					
				((ProgressTaskLauncher)listener).onLocationSelected(dataLocation);
				// The listener already has the choice before dismissal; any exception from dismiss
				// is ignored.
				try { dismiss(); } catch(Exception e) {}
				break;
			
			case R.id.laterButton:
				try { dismiss(); } catch(Exception e) {}
				break;
			
			case R.id.doNotShowItAgain:
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
						getContext());
				
				SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
				sharedPrefEditor.putBoolean(DO_NOT_SHOW_IT_AGAIN_KEY, true);
				// commit writes synchronously before the dialog closes, so a canDisplay call right
				// after sees the flag. Choosing this button does not change the data location.
				sharedPrefEditor.commit();
				
				try { dismiss(); } catch(Exception e) {}
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_change_data_location);
		
		internalRadio = (RadioButton)findViewById(R.id.internal);
		externalRadio = (RadioButton)findViewById(R.id.external);
		
		// The ensureDirectory result decides whether the external root (code 3) is offered; when
		// it is false, only internal can be chosen.
		boolean isExternal = DataFolderDialog.ensureDirectory(DataFolders.getRootLocation(3));
		
		if (!isExternal)
		{
			externalRadio.setEnabled(false);
		}
		
		View button = findViewById(R.id.laterButton);
		button.setOnClickListener(this);
		button = findViewById(R.id.okButton);
		button.setOnClickListener(this);
		button = findViewById(R.id.doNotShowItAgain);
		button.setOnClickListener(this);
		
		// Internal is checked by default, so OK sends code 2 unless the user picks external.
		internalRadio.setChecked(true);
		
		TextView pathValueLabel = (TextView)findViewById(R.id.currentPath);
		pathValueLabel.setText(DataFolders.getDataRoot());
		
		pathValueLabel = (TextView)findViewById(R.id.internalPath);
		pathValueLabel.setText(DataFolders.getRootLocation(2));
		
		pathValueLabel = (TextView)findViewById(R.id.externalPath);
		pathValueLabel.setText(DataFolders.getRootLocation(3));

		// Each radio label gets the free space of its own root path.
		DataFolderDialog.setFreeSpaceLabel(getContext(), internalRadio, R.string.DataFolderDlg_Internal,
				DataFolders.getRootLocation(2));
		DataFolderDialog.setFreeSpaceLabel(getContext(), externalRadio, R.string.DataFolderDlg_External,
				DataFolders.getRootLocation(3));
	}

	
	public static final int ZERO = 0;
	
}
