/*
 * Shows one of several fixed information messages chosen by an id, with a checkbox that suppresses
 * that message for good. The choice is stored in default shared preferences under a key built from
 * the id, and ShowDialog reads it back so a caller can tell whether to show the dialog. Both
 * buttons dismiss through the same path.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

public class DoNotShowAgainInfoDlg extends Dialog implements View.OnClickListener
{
	public static final int DISCLAIMER = 0;
	public static final int ELEVATION_DATA = 2;
	public static final int NAVIGATION_DATA = 3;
	public static final int MAP_ELEV_SELECT = 7;
	
	private Context mOwnerContext;
	private boolean mHideUI = false;
	private int mID;
	private Activity mOwnerActivity;

	public DoNotShowAgainInfoDlg( Context context, Activity ownerActivity, int id, boolean mHideUI )
	{
		super( context );
		mOwnerContext = context;
		mID = id;
		mOwnerActivity = ownerActivity;
		this.mHideUI = mHideUI;
	}
	
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.donotshowagaindlg );

		TextView label = (TextView)findViewById( R.id.infotext );
		label.setText( GetMessage() );

		ImageButton buttonOK = (ImageButton)findViewById( R.id.okButton );
		buttonOK.setOnClickListener( this );
		ImageButton buttonCancel = (ImageButton)findViewById( R.id.cancelButton );
		buttonCancel.setOnClickListener( this );

		// Only OK is visible; cancel is wired up but hidden, and would act the same as OK.
		buttonCancel.setVisibility( View.GONE );
	}
	
	@Override
	public void show()
	{
		// Non-focusable while the system bars are hidden on the decor view, then focusable again
		// once shown.
		if ( mHideUI )
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideAndroidUI(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
		{
			super.show();
		}
	}

	private String GetMessage()
	{
		switch( mID )
		{
			case DISCLAIMER:
				return mOwnerContext.getString( R.string.Disclaimer );
				
			case ELEVATION_DATA:
				return mOwnerContext.getString( R.string.TerrainDownload );
		
			case NAVIGATION_DATA:
				return mOwnerContext.getString( R.string.NavDataDownload );
				
			case MAP_ELEV_SELECT:
				return mOwnerContext.getString( R.string.mapElevSelect );
		}
		
		// Ids not handled above, such as 1, fall back to this text instead of failing.
		return "Unknown message";
	}
	
	public void onClick( View v )
	{
		switch( v.getId() )
		{
			case R.id.okButton:
				checkCheckBoxAndDismiss();
				break;

			case R.id.cancelButton:
				checkCheckBoxAndDismiss();
				break;
		}
	}
	
	private void checkCheckBoxAndDismiss()
	{
		CheckBox cb = (CheckBox)findViewById( R.id.donotshow );
		
		// Only a ticked box is saved; leaving it unticked never clears a true value stored
		// earlier.
		if( cb.isChecked() )
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( mOwnerContext );
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean( GetPrefsName( mID ), true );
			// commit writes synchronously, so the flag is stored before the dialog is dismissed.
			editor.commit();
		}
		
		try
		{
			dismiss();
		}
		catch( Exception e )
		{}
	}

	public boolean ShowDialog()
	{
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( mOwnerContext );
		// A missing key counts as false, so a message keeps showing until the user has ticked the
		// box once.
		boolean showDialog = !prefs.getBoolean( GetPrefsName( mID ), false );
		return showDialog;
	}
    
    public static final String KEY_PREF = "DoNotShowAgainInfoDialog";
    /**
     * For example, id 2 gives the key DoNotShowAgainInfoDialog2; ids must stay distinct to keep
     * their flags apart.
     */
    public static String GetPrefsName( int id )
    {
    	return KEY_PREF + id;
    }
}
