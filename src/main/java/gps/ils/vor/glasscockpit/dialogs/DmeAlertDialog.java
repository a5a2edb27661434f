/*
 * Sets or clears the DME distance alert of NAV1 or NAV2 on the NavigationState engine. The
 * constructor builds the whole view, colours the title for the chosen receiver and pre-fills the
 * current alert in the display distance unit; -1000000 marks that no alert is set. Remove stores
 * that marker. Set parses the box, converts it back to distance unit 1 and stores it, and in both
 * cases the dialog closes and a render is requested.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import gps.ils.vor.glasscockpit.views.TitleBarView;

public final class DmeAlertDialog extends Dialog implements View.OnClickListener
{
	public final static int NONE = 0;

	private boolean mHideUI;
	private Context mOwnerContext;
	private boolean mIsNAV1;
	private NavigationState mNavEngine;
	
	/**
	 * The layout is built here rather than in onCreate. requestWindowFeature has to run before
	 * setContentView, which Android requires.
	 */
	public DmeAlertDialog( FIFActivity Owner, boolean is_nav1, NavigationState nav_engine, boolean hideUI )
	{
		super( Owner );
		
		// Store parameters
		mOwnerContext = Owner;
		mNavEngine = nav_engine;
		mIsNAV1 = is_nav1;
		mHideUI = hideUI;
		
		mIsOpened = true;
		
		// Initialize Dialog
		requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.dlg_dme_alert );
		
		((Button)findViewById( R.id.removeButton )).setOnClickListener( this );
		((Button)findViewById( R.id.setButton )).setOnClickListener( this );
		
        TitleBarView vw = (TitleBarView)findViewById( R.id.titleBar );
        vw.setListener( new DismissCallback( DmeAlertDialog.this ) );
        
        // Starts at the no-alert marker, so the box stays empty unless the engine returns another
        // value.
        float dme_alert = -1000000.0f;
        
        if ( is_nav1 )
        {
        	vw.setName( R.string.dmeAlert_Title1 );
            vw.setNameColor( Owner.getColor(R.color.nav1_button) );
            dme_alert = nav_engine.getNav1DmeAlertValue();
        }
        else
        {
        	vw.setName( R.string.dmeAlert_Title2 );
            vw.setNameColor( Owner.getColor(R.color.nav2_button) );
            dme_alert = nav_engine.getNav2DmeAlertValue();
        }
        
        TextView uw =(TextView)findViewById( R.id.dmeUnit ); 
        uw.setText( NavigationState.getCurrentDistUnitLabel() );
        
        if ( dme_alert != -1000000.0f )
        {
        	dme_alert = NavigationState.convertToCurrentDistance( dme_alert, 1 );
        	TextView tw =(TextView)findViewById( R.id.editDME ); 
        	// Shown with two decimals: a converted 5.3996 becomes 539.96 + 0.5 = 540.46, is
        	// truncated to 540 and is shown as 5.4.
        	tw.setText( ""+( (int)( dme_alert*100.0f+0.5f ) )/100.0f );
        }

        // Show the soft keyboard when the dialog opens
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
        
        // Back and outside touches do not close the dialog, so only Remove or a successful Set
        // does.
        setCanceledOnTouchOutside( false );
        setCancelable( false );
	}
	
	/**
	 * Nothing to add here, because the view is already built in the constructor.
	 */
	@Override
    public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
	
	@Override
    public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mIsOpened = false;
	}
	
	/**
	 * Shared by all instances: set in the constructor and cleared on detach.
	 */
	private static boolean mIsOpened = false;
	public static boolean isOpened() { return mIsOpened; }
	
	@Override
	public void onClick( View v )
	{
		// Check the type of button pressed
		if ( v == findViewById( R.id.removeButton ) )
		{
			// Remove the alert and close
			
			if ( mIsNAV1 ) mNavEngine.setNav1DmeAlertValue( -1000000.0f );
			else mNavEngine.setNav2DmeAlertValue( -1000000.0f );
			
			try {
                dismiss();
            } catch( Exception e ) {}
			// Asks the renderer through requestRenderIfDirty so the removed alert can be drawn.
			GlScreenRenderer.requestRenderIfDirty();
		}
		else if ( v == findViewById( R.id.setButton ) )
		{
			// Set the dme value on button press
			try
	    	{
				
				TextView et = (TextView)findViewById( R.id.editDME );
	    		// Commas are accepted as decimal separators. Any exception here or in the
	    		// conversion shows the toast below and leaves the dialog open with nothing stored.
	    		float dmevalue = Float.valueOf( et.getText().toString().replaceAll(",", ".") );
	    		
	    		// Converts from the current distance unit to unit 1, the unit the constructor
	    		// converts from for display.
	    		dmevalue = NavigationState.convertDistance( dmevalue, NavigationState.getDistUnit(), 1 );
	    		if ( mIsNAV1 ) mNavEngine.setNav1DmeAlertValue( dmevalue );
	    		else mNavEngine.setNav2DmeAlertValue( dmevalue );
	    		
	    		try {
                    dismiss();
                } catch( Exception e ) {}
	    		GlScreenRenderer.requestRenderIfDirty();
	    	}
	    	catch( Exception ex ) { InfoDialogManager.showToast( InfoDialogManager.LENGTH_LONG, mOwnerContext, getContext().getString( R.string.dmeAlert_BadValue ) ); }
		}
	}
	
	
    /**
     * The window is kept non-focusable while it is shown and the system UI is hidden, then focus
     * is restored so the edit box can take input.
     */
    @Override
    public void show() {
        if (mHideUI) {
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager
                    .LayoutParams.FLAG_NOT_FOCUSABLE );
            super.show();
            FIFActivity.hideSystemUi( getWindow().getDecorView());
            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
        }
        else super.show();
    }
}
