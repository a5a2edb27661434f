/*
 * Lets the user step one navigation value (course, altitude correction, or a heading, speed or
 * altitude bug) up or down and then confirm it, remove it or close the dialog. The constructor
 * stores the type, builds a translucent window anchored to the bottom of the screen, and fills in
 * the caption, current value and button looks for that type. Each step button runs ChangeValue,
 * which passes the increment to NavigationEngine, recomputes the localizer, redraws the value text
 * and re-renders. The left and right buttons act according to the type and then close through
 * dismissDlg. A static flag shared by all instances records whether a dialog is open.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Class to handle various item configuration dialogs
 */

public class ValueSetDlg extends Dialog implements View.OnClickListener
{
     /**
      * Shared by every instance. It is set when a dialog is constructed, not when it is shown.
      * dismissDlg, onDetachedFromWindow and resetOpened clear it, and isAlreadyOpened reads it.
      */
     private static boolean mIsOpened = false;
     
     /**
      * dismissDlg sets mDlgType to this value. No switch in this class has a case for it, except
      * that setHeadingDlgValue sends it to its default altitude branch.
      */
     public final static int TYPE_DLG_CLOSED             = 0;
     public final static int TYPE_COURSE                 = 1;
     public final static int TYPE_ALTITUDE_CORRECTION    = 2;
     public final static int TYPE_HEADING_BUG            = 3;
     public final static int TYPE_SPEED_BUG              = 4;
     public final static int TYPE_ALTITUDE_BUG           = 5;
     
     private NavigationEngine mNavEngine        = null;
     /**
      * Selects the caption, button styling, step scaling, the value shown and the button actions.
      * It is also passed to NavigationEngine.Increment and RemoveBug.
      */
     private int mDlgType                       = 0;
     private boolean mHideUI                    = false;
     
     /**
      * Class constructor
      * 
      * @param context - Android Context
      * @param navEngine - Reference to NavigationEngine (for current value and settings)
      * @param type - type of dialog (configuration of heading bug, course bug on map etc
      * @param hideUI - true if UI is to be hidden
      */

     public ValueSetDlg( Context context, NavigationEngine navEngine, int type, boolean hideUI )
     {
         // setContentView must run before setCaption, setListeners, setHeadingDlgValue and
         // setButtons, because each of them looks up views from that layout.
         super( context);
            
         mNavEngine = navEngine;
         mDlgType   = type;
         mIsOpened  = true;
         mHideUI    = hideUI;
            
         requestWindowFeature( Window.FEATURE_NO_TITLE );
         setContentView( R.layout.headingdlg );
         WindowManager.LayoutParams lp = getWindow().getAttributes();
         // A dimAmount of 0 leaves the screen behind undimmed, and an alpha of 0.8 makes the
         // dialog itself slightly see-through.
         lp.dimAmount = 0;
         lp.alpha = 0.8f;
         getWindow().setAttributes(lp);

         getWindow().setGravity( Gravity.BOTTOM );
            
         setCaption();
         setListeners();
         setHeadingDlgValue();
         setButtons();
            
         // Touches outside the dialog do not close it. It closes through the left or right button,
         // through back (see onBackPressed), or when its window is detached.
         setCanceledOnTouchOutside( false );
         setCancelable( false );
     }
     
     /**
      * When the Android UI is to be hidden, the dialog window is first made
      * not focusable (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE), so that opening it
      * does not bring the Android UI back. After the dialog is shown, the UI is removed and
      * FLAG_NOT_FOCUSABLE is cleared so the dialog may get focus.
      *
      * @see android.app.Dialog#show()
      */
     
     @Override
     public void show()
     {
         if( mHideUI )
         {
             getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );

             super.show();
             FIFActivity.hideAndroidUI( getWindow().getDecorView() );
             getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
         }
         else
             super.show();
     }
     
     /**
      * Handles Dialog.onDetachedFromWindow to remember that this dialog
      * is no longer opened.
      */
     
     @Override
     public void onDetachedFromWindow()
     {
         super.onDetachedFromWindow();
         // Clears the flag even when the window goes away without dismissDlg running, so
         // isAlreadyOpened does not stay true afterwards.
         mIsOpened = false;
     }
     
     
     /**
      * Closes the dialog when the back button is pressed.
      */
     
     @Override
     public void onBackPressed()
     {
         // Because this override does not call super, back closes the dialog even though
         // setCancelable(false) was set in the constructor.
         dismissDlg();
     }
     
     /**
      * Resolves whether this dialog is opened or not
      * 
      * @return true if already opened
      */
     
     public static boolean isAlreadyOpened()
     {
         return mIsOpened;
     }
     
     /**
      * Sets mIsOpened to false
      */

     public static void resetOpened()
     {
         // Clears the flag without needing an instance, for callers that know no dialog is
         // showing.
         mIsOpened = false;
     }
     
     /**
      * Handler for on-click events here
      * 
      * @param v - View on which click occurred
      */
      
     @Override
     public void onClick( View v )
     {
         // The clicked view is compared by identity against each button, looked up again by id on
         // every click. Step buttons pass their amount to ChangeValue; for example, btnPlus10
         // passes 10.
         if (v == findViewById(R.id.btnMinus1))
             ChangeValue( -1 );
         else if (v == findViewById(R.id.btnMinus10))
             ChangeValue( -10 );
         else if (v == findViewById(R.id.btnMinus100))
             ChangeValue( -100 );
         else if (v == findViewById(R.id.btnPlus1))
             ChangeValue( 1 );
         else if (v == findViewById(R.id.btnPlus10))
             ChangeValue( 10 );
         else if (v == findViewById(R.id.btnPlus100))
             ChangeValue( 100 );
         else if (v == findViewById(R.id.leftButton))
             onLeftButtonPressed();
         else if (v == findViewById(R.id.rightButton))
             onRightButtonPressed();
     }
        
     /**
      * Helper function to handle closing this dialog
      */
      
    private void dismissDlg()
    {
        // The type and flag are cleared before dismiss, so they stay cleared even if dismiss
        // throws, because the catch below swallows any exception.
        mDlgType = TYPE_DLG_CLOSED;
        mIsOpened = false;
        
        try
        {
            dismiss();
        }
        catch( Exception e )
        {
        }
    }

     /**
      * LOCAL: 	Change dialog caption to something nice.
      */
      
    private void setCaption()
    {
        TextView tw = (TextView)findViewById( R.id.headingInfo );

        // Types without a case leave the caption text that comes from the layout.
        switch (mDlgType)
        {
            case TYPE_COURSE:
                tw.setText( R.string.navParam_Course );
                break;
            case TYPE_ALTITUDE_CORRECTION:
                tw.setText( R.string.navParam_AltitudeCorrection );
                break;
            case TYPE_HEADING_BUG:
                tw.setText( R.string.navParam_HeadingBug );
                break;
            case TYPE_SPEED_BUG:
                tw.setText( R.string.navParam_SpeedBug );
                break;
            case TYPE_ALTITUDE_BUG:
                tw.setText( R.string.navParam_AltitudeBug );
                break;
        }
    }
    
    /**
     *  LOCAL:	Set listeners to events (button clicks) of this dlg
     */
     
    private void setListeners()
    {
        Button btn = (Button)findViewById( R.id.leftButton );
        btn.setOnClickListener( this );
        btn = (Button)findViewById( R.id.rightButton );
        btn.setOnClickListener( this );
        
        btn = (Button)findViewById( R.id.btnPlus100 );
        btn.setOnClickListener( this );
        btn = (Button)findViewById( R.id.btnMinus100 );
        btn.setOnClickListener( this );
        btn = (Button)findViewById( R.id.btnPlus10 );
        btn.setOnClickListener( this );
        btn = (Button)findViewById( R.id.btnMinus10 );
        btn.setOnClickListener( this );
        btn = (Button)findViewById( R.id.btnPlus1 );
        btn.setOnClickListener( this );
        btn = (Button)findViewById( R.id.btnMinus1 );
        btn.setOnClickListener( this );
    }
    
    /**
     *  LOCAL: 	Initial setting of buttons...
     */

    private void setButtons()
    {
        // The course dialog relabels the left button Direct To with a cyan tint. Altitude
        // correction hides it; GONE means it takes no space, and the two texts are enlarged. All
        // bug types tint it pink. The MULTIPLY filters tint the existing button background rather
        // than replacing it.
        switch (mDlgType)
        {
            case TYPE_COURSE:
                ((Button)findViewById(R.id.leftButton)).setText( R.string.dialogs_DirectTo );
                ((Button)findViewById(R.id.leftButton)).getBackground().
                    setColorFilter( Color.argb(255, 0, 255, 255), PorterDuff.Mode.MULTIPLY );
                break;
            case TYPE_ALTITUDE_CORRECTION:
                ((Button)findViewById(R.id.leftButton)).setVisibility( View.GONE );
                ((TextView)findViewById(R.id.valueInfo)).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension( R.dimen.dimenBigTextSize ) );
                ((TextView)findViewById(R.id.headingInfo)).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension( R.dimen.dimenHugeTextSize ) );
                break;
            case TYPE_HEADING_BUG:
            case TYPE_SPEED_BUG:
            case TYPE_ALTITUDE_BUG:
                ((Button)findViewById(R.id.leftButton)).getBackground().
                    setColorFilter( Color.argb(255, 255, 160, 160), PorterDuff.Mode.MULTIPLY );
                break;
        }

        ((Button)findViewById(R.id.rightButton)).getBackground().
            setColorFilter( Color.argb(255, 128, 255, 128), PorterDuff.Mode.MULTIPLY );
    }

    /**
     *  LOCAL:	Change value of dialog by provided increment or decrement
     */

    void ChangeValue( float howMuch )
    {
        switch (mDlgType)
        {
            case TYPE_ALTITUDE_BUG:
                // Altitude bug steps are scaled by ten, so btnPlus100 gives Increment(1000) and
                // btnMinus1 gives Increment(-10).
                howMuch *= 10;  // 10x amount here...
                break;
        }
        	
        // The type tells Increment which value to change. The text is refreshed and the display
        // re-rendered afterwards so both show the new value.
        mNavEngine.Increment( howMuch, mDlgType );
        mNavEngine.calculateLocalizer();    // neccessary, as it recalculates localizer point !!!
        setHeadingDlgValue();
        FIFRenderer.Render();
    }

    /**
     *  LOCAL:	Set value of the heading dialog
     */

    void setHeadingDlgValue()
    {
        String szText;
        switch (mDlgType)
        {
            case TYPE_COURSE:
                // Adding 0.5 and then casting rounds non-negative values to the nearest integer;
                // for example, 359.6 becomes 360.0 and then 360. The cast truncates toward zero,
                // so a negative input such as -0.7 gives -0.2 and then 0.
                szText = String.valueOf( (int)(0.5 + NavigationEngine.GetCourse()) );
                break;
            case TYPE_HEADING_BUG:
                szText = String.valueOf( (int)(NavigationEngine.GetHeadingBug() + 0.5f) );
                break;
            case TYPE_SPEED_BUG:
                szText = String.valueOf( (int)(NavigationEngine.GetSpeedBug() + 0.5f) );
                break;
            case TYPE_ALTITUDE_BUG:
                szText = String.valueOf( (int)(NavigationEngine.GetAltitudeBug() + 0.5f) );
                break;
            // Handles TYPE_ALTITUDE_CORRECTION and any type with no case above, including
            // TYPE_DLG_CLOSED.
            default:    // some altitude info
                int cor = (int)AltitudeEngine.GetAltCorrection();
                String scor, salt;

                // -1000000 marks an unavailable correction. It is shown as "..." and counts as 0
                // in the altitude sum below.
                if( cor == -1000000 )
                {
                    scor = "...";
                    cor = 0;
                }
                else
                    scor = "" + cor;

                // The raw altitude uses the unit from NavigationEngine.getAltUnit() and is
                // truncated to an int before the correction is added. For example, raw 1500.7 with
                // correction 30 shows "ALT: 1530\nCorr: 30", and an unavailable raw value shows
                // "ALT: ...".
                if( AltitudeEngine.GetGPSRawAltitude( NavigationEngine.getAltUnit() ) == -1000000.0f )
                    salt = "...";
                else
                    salt = "" + ((int)AltitudeEngine.GetGPSRawAltitude( NavigationEngine.getAltUnit() ) + cor);

                szText = "ALT: " + salt + "\nCorr: " + scor;
        }
        
        TextView textview = (TextView)findViewById( R.id.valueInfo );
        textview.setText( szText );
    }
    
    /**
     * LOCAL:	Left button pressed on the dialog
     */
     
    private void onLeftButtonPressed ()
    {
        switch (mDlgType)
        {
            case TYPE_COURSE:
                // Both Direct To calls on the engine run before the dialog closes.
                mNavEngine.CheckNAV1ForDirectTo();
                mNavEngine.SetCourseDirectTo();
                break;
            case TYPE_HEADING_BUG:
                mNavEngine.RemoveBug( mDlgType );
                break;
            case TYPE_SPEED_BUG:
                // When GetTimeOverWPT(true) is non-negative, an error toast is shown, but
                // RemoveBug still runs on the next line.
                if( NavigationEngine.GetTimeOverWPT( true ) >= 0 )
                    InfoEngine.Toast( getContext(), R.string.FIFActivity_SpeedBugHideError, Toast.LENGTH_LONG );
                mNavEngine.RemoveBug( mDlgType );
                break;
            case TYPE_ALTITUDE_BUG:
                mNavEngine.RemoveBug( mDlgType );
                break;
        }
        
        // Every left press ends by closing the dialog, whatever the type.
        dismissDlg();
    }
    
    /**
     * LOCAL:	Right button pressed on the dialog
     */
     
    private void onRightButtonPressed ()
    {
        // For bug types, confirming passes the bug's current value back to its setter. Course and
        // altitude correction have no case here, so the right button just closes the dialog.
        switch (mDlgType)
        {
            case TYPE_HEADING_BUG:
                mNavEngine.SetHeadingBug( NavigationEngine.GetHeadingBug() );
                break;
            case TYPE_SPEED_BUG:
                // The speed bug is set only while GetTimeOverWPT(true) is negative. Otherwise an
                // error toast is shown instead, and the dialog still closes.
                if( NavigationEngine.GetTimeOverWPT( true ) < 0 )
                    mNavEngine.SetSpeedBug( NavigationEngine.GetSpeedBug() );
                else
                    InfoEngine.Toast( getContext(), R.string.FIFActivity_SpeedBugSetError, Toast.LENGTH_LONG );
                break;
            case TYPE_ALTITUDE_BUG:
                NavigationEngine.SetAltitudeBug( NavigationEngine.GetAltitudeBug() );
                break;
        }
        
        dismissDlg();
    }
}
