/*
 * Shows a dialog for renaming a route waypoint, prefilled with its current name. OK writes the
 * trimmed name straight into the RouteWpt passed in, then calls the listener's ok and dismisses.
 * Cancel calls cancel and dismisses without touching the waypoint. The layout is set in the
 * constructor, so the views exist before show is called.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.route.RouteWpt;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

public class RouteMapEditWPTName extends Dialog implements View.OnClickListener
	{
	/**
	 * The callbacks carry no data; the caller reads the new name from the RouteWpt it passed in.
	 */
	public interface onOKListener {
		void ok();
		void cancel();
	} // interface onOKListener ......................................................

	private RouteWpt mWPT;
	private onOKListener mListener = null;
	private boolean mHideUI = false;

	public RouteMapEditWPTName(Context context,RouteWpt wpt,onOKListener listener, boolean hideUI) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_route_map_edit_wpt_name);

		mWPT = wpt;
		mListener = listener;
		mHideUI = hideUI;
		((ImageButton)findViewById(R.id.buttonOK)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.buttonDismiss)).setOnClickListener(this);

		((EditTextWithDelete)findViewById(R.id.wptName)).setText(mWPT.navItem.name);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	} // constructor ...........................................................

	@Override
	public void show() {
		try {
			if (mHideUI == true) {
				// The window shows unfocusable until hideSystemUi runs, so the system bars stay
				// hidden; errors are swallowed.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				super.show();
				FIFActivity.hideSystemUi(this.getWindow().getDecorView());
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			} // if (hideUi)
			else
				super.show();
		}
		catch (Exception ese) {

		} // catch (Exception ese)
	}// show ................................................................

	@Override
	public void onClick(View v) {

		if (v == findViewById(R.id.buttonDismiss)) {
			onCancel();
		} else if (v == findViewById(R.id.buttonOK)) {
			onOK();
		}
	} // onClick ......................................................

	private void onOK()
		{
		String wptName = ((EditTextWithDelete) findViewById(R.id.wptName)).getText().toString().trim();
		// An empty name after trimming only shows a toast; the dialog stays open and the listener
		// is not called.
		if (wptName.length() == 0)
			{
			// No name - error message
			InfoEngine.toast(getContext(), R.string.error_BadName,Toast.LENGTH_SHORT);
			return;
			} // if (wptName.length() == 0)
		// The caller's waypoint object is changed in place before ok is called.
		mWPT.navItem.name=wptName;
		mListener.ok();
		DismissDlg();
	} // onOk .................................................

	private void onCancel()
		{
		mListener.cancel();
		DismissDlg();
	} // onCancel ................................................

	private void DismissDlg() {
		try {
			this.dismiss();
			} catch (Exception e) {}
	} // DismissDlg .........................................................
	} // class RouteMapEditWPTName
