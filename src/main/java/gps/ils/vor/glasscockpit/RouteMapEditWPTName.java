/*
 * Lets the user rename one route waypoint. The constructor builds the layout and prefills the
 * field from the RouteWPT passed in. OK trims the text and, if it is not empty, writes it straight
 * into that waypoint before calling the listener's ok. Dismiss calls cancel and leaves the name
 * unchanged. The listener is called before the dialog closes and is used without a null check.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

public class RouteMapEditWPTName extends Dialog implements View.OnClickListener {

    /**
     * Tells the caller how the dialog ended: ok after the new name is stored, cancel when the user
     * dismisses it.
     */
    public interface onOKListener {
        void cancel();
        void ok();
    }

    private RouteWPT mWPT;
    private onOKListener mListener = null;
    private boolean mHideUI = false;

    public RouteMapEditWPTName( Context context, RouteWPT wpt, onOKListener listener, boolean hideUI )
    {
        super( context );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        // The layout is set in the constructor, so the buttons and the name field can be looked up
        // right below.
        setContentView( R.layout.route_map_edit_wpt_name );

        mWPT = wpt;
        mListener = listener;
        mHideUI = hideUI;

        ImageButton ibt = (ImageButton) findViewById(R.id.buttonOK);
        ibt.setOnClickListener( this );
        ImageButton ibt1 = (ImageButton) findViewById(R.id.buttonDismiss);
        ibt1.setOnClickListener( this );


        EditTextWithDelete et = (EditTextWithDelete) findViewById(R.id.wptName);
        et.setText( mWPT.vi.Name );

        // With both disabled, back and outside touches do not close the dialog; only the two
        // buttons do.
        setCanceledOnTouchOutside( false );
        setCancelable( false );
    }

    @Override
    public void show() {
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
    public void onClick(View v) {
        if( v == findViewById( R.id.buttonDismiss ) )
            onCancel();
        else
            if( v == findViewById( R.id.buttonOK ))
                onOK();
    }

    private void DismissDlg()
    {
        try {
            dismiss();
        }
        catch( Exception e ) {}
    }

    private void onCancel()
    {
        mListener.cancel();
        DismissDlg();
    }

    private void onOK()
    {
        EditText et = (EditTextWithDelete) findViewById(R.id.wptName);
        String name = et.getText().toString().trim();
        // A blank entry such as "  " trims to length 0. A toast is shown and the dialog stays open
        // for another try.
        if( name.length() == 0 )
            InfoEngine.Toast( getContext(), R.string.error_BadName, Toast.LENGTH_SHORT );
        else {
            // The RouteWPT is changed in place, so the caller already sees the new name when ok()
            // runs.
            mWPT.vi.Name = name;
            mListener.ok();
            DismissDlg();
        }
    }

}
