/*
 * Shows a small floating panel while a route is edited on the map, with the waypoint count and a
 * Finish button. dispatchTouchEvent lets the user drag the panel once the finger moves past a
 * density-scaled threshold, and it consumes those events so a drag never counts as a click. Back
 * press and touches outside do nothing, so Finish is the only way out: it ends the RouteMapEdit
 * edit, notifies the listener and dismisses the panel. The caller can call setWPTNum to refresh
 * the count shown.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.RouteMapEdit;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public class RouteMapEditDlg extends Dialog implements View.OnClickListener
	{
	private boolean isFromActiveRoute,hideUI;
	private FinishEditingListener listener;

	/**
	 * Drag state: the raw touch point and the window offset are recorded on ACTION_DOWN, and
	 * dragging starts only after the movement exceeds dragThreshold.
	 */
	private boolean isDragging = false;
	private float dragStartX = 0, dragStartY = 0;
	private int windowStartX = 0, windowStartY = 0;
	private int dragThreshold = 0;

	public RouteMapEditDlg(Context context, boolean isFromActiveRoute, boolean hideUI, FinishEditingListener listener)
		{
		super(context);
		this.isFromActiveRoute=isFromActiveRoute;
		this.hideUI=hideUI;
		this.listener=listener;
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 10 dp converted to pixels, e.g. a density of 2.0 gives 20 px.
		this.dragThreshold = (int)(10 * metrics.density);
		AppUtils.setBackCallback(this, null);
		} // RouteMapEditDlg

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
		{
		switch (ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				dragStartX = ev.getRawX();
				dragStartY = ev.getRawY();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				windowStartX = lp.x;
				windowStartY = lp.y;
				isDragging = false;
				return super.dispatchTouchEvent(ev);

			case MotionEvent.ACTION_MOVE:
				float dx = ev.getRawX() - dragStartX;
				float dy = ev.getRawY() - dragStartY;
				// The distance is |dx|+|dy|; e.g. dx 15 and dy 8 sum to 23, which exceeds 20 and
				// starts a drag. Once dragging has started, every move repositions the window.
				if (isDragging || (Math.abs(dx) + Math.abs(dy) > dragThreshold))
					{
					isDragging = true;
					WindowManager.LayoutParams params = getWindow().getAttributes();
					params.x = windowStartX + (int) dx;
					// dy is subtracted because, with the bottom gravity set in onCreate, y is
					// counted upward from the bottom edge.
					params.y = windowStartY - (int) dy;
					getWindow().setAttributes(params);
					return true;
					} // if isDragging
				return super.dispatchTouchEvent(ev);

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isDragging)
					{
					isDragging = false;
					// The release after a drag is consumed so it is not delivered as a click on
					// Finish.
					return true;
					} // if isDragging
				return super.dispatchTouchEvent(ev);
			} // switch
		return super.dispatchTouchEvent(ev);
		}// dispatchTouchEvent

	@Override
	public void onBackPressed()
		{
		// Disabled: do not dismiss dialog on back press
		}// onBackPressed

	@Override
	public void onClick(View v)
		{
		if(v==findViewById(R.id.buttonFinish))
			dismissDlg();
		} // onClick

	private void dismissDlg()
		{
		// Editing is ended before the listener runs, so onFinish already sees it inactive.
		RouteMapEdit.setInactive(); // close any active edit action

		// Notify listener before dismissing
		listener.onFinish();

		try { dismiss(); } catch (Exception ec) {}
		}// dismissDlg

	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_route_map_edit);

		// Make the dialog non-modal
		AppUtils.prepareWindow(getWindow());

		ImageButton finishButton=(ImageButton)findViewById(R.id.buttonFinish);
		finishButton.setOnClickListener(this);

		if(isFromActiveRoute)
			finishButton.setImageResource(R.drawable.icon_route);

		setWPTNum();

		// If the layout contains the portrait container, the panel is centred at the bottom;
		// otherwise it sits at the bottom left.
		if(((LinearLayout)findViewById(R.id.portrait))!=null)
			getWindow().setGravity(Gravity.BOTTOM);
		else getWindow().setGravity(Gravity.BOTTOM| Gravity.LEFT);
		}// onCreate

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
		{
		super.onWindowFocusChanged(hasFocus);
		// Hides the system bars again whenever the panel regains focus.
		if (hasFocus == true)
			FIFActivity.hideSystemUi(this.getWindow().getDecorView());
		}// onWindowFocusChanged

	public void setWPTNum()
		{
		try
			{
			TextView wptNum=(TextView)findViewById(R.id.numberOfWPTs);
			int num=RouteMapEdit.getWptNum();
			// A negative count is shown as "?".
			if(num<0)
				wptNum.setText("?");
			else wptNum.setText(""+num);
			}// try
			catch (Exception evv)
				{} // catch (Exception e)
		} // setWPTNum

	public void show()
		{
		// keep the system UI hidden while showing the dialog
		try
			{
			if (hideUI == true)
				{
		        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				super.show();
				FIFActivity.hideSystemUi(this.getWindow().getDecorView());
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				} // if (hideUi)
			else
				super.show();
			}
			catch (Exception ss)
				{} // catch(Exception ss)
		}// show

	public interface FinishEditingListener
		{
		public void onFinish();
		} // interface FinishEditingListener

	}// public class RouteMapEditDlg extends Dialog
