/*
 * Shows a non-cancelable panel while the route map is in edit mode, with a waypoint count and a
 * finish button. The owner can call setWPTNum again whenever RouteMapEdit's count changes.
 * Finishing turns RouteMapEdit off, posts a message to the owner's Handler and closes the dialog.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class RouteMapEditDlg extends Dialog implements View.OnClickListener {

    /**
     * Handler of the owner; it receives the message posted when editing is finished.
     */
    Handler mHandler = null;
    private boolean mHideUI = false;

    public RouteMapEditDlg( Context context, Handler handler, boolean hideUI )
    {
        super( context );

        mHandler = handler;
        mHideUI = hideUI;
        setCanceledOnTouchOutside( false );
        setCancelable( false );
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.route_map_edit );

        ImageButton bt = (ImageButton) findViewById(R.id.buttonFinish);
        bt.setOnClickListener( this );

        setWPTNum();
    }

    @Override
    public void show() {
        // The window is made non-focusable, shown, has the system UI hidden on its decor view, and
        // only then becomes focusable again, so the hiding is in place before the dialog takes
        // focus. Any exception while showing is swallowed.
        try {
            if (mHideUI) {
                getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
                super.show();
                FIFActivity.hideAndroidUI( getWindow().getDecorView() );
                getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
            } else super.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged( hasFocus );

        // Focus returns after other windows close, so the UI hiding is applied again each time.
        if( hasFocus )
            FIFActivity.hideAndroidUI( getWindow().getDecorView() );
    }

    @Override
    public void onBackPressed()
    {
    }

    @Override
    public void onClick(View v) {
        if( v == findViewById( R.id.buttonFinish ) )
            DimissDlg();
    }

    public void setWPTNum()
    {
        try {
            TextView tw = (TextView) findViewById(R.id.numberOfWPTs);
            int num = RouteMapEdit.GetWPTNum();
            // A negative count is shown as "?": -1 gives "?", 3 gives "3".
            if (num < 0) tw.setText( "?" );
            else tw.setText( "" + num );
        }
        catch( Exception e ) {}
    }

    private void DimissDlg()
    {
        // Edit mode is switched off before the owner is told, and the dialog is dismissed last.
        RouteMapEdit.SetNoActive();
        MyPrefs.SendMessage( 26, 0, mHandler, "" );
        try {
            dismiss();
        }
        catch( Exception e ) {}
    }

}
