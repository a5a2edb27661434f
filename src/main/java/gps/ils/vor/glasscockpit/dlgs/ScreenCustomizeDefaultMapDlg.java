/*
 * Collects the state of several radio buttons and checkboxes into a DefaultSettings object and
 * passes it to a listener when OK is pressed. The title-bar and bottom OK buttons act alike, and
 * so do the two Cancel buttons. Cancel, back press and the back callback all dismiss the dialog
 * without calling the listener. When hideUI is set, show keeps the system bars hidden.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public class ScreenCustomizeDefaultMapDlg extends Dialog implements View.OnClickListener
	{
	public interface OkPressdListener
		{
		public void onOk(DefaultSettings defaultSettings);
		} // interface OkPressdListener

	/**
	 * An inner class, so an instance needs a dialog instance; it is created only in onOk, and each
	 * field copies one control's checked state.
	 */
	public class DefaultSettings
		{
		public boolean valueWindowGPS=false;
		public boolean valueWindowBaro=false;
		public boolean mapObjects=false;
		public boolean zoomLevelsLowRes=false;
		public boolean zoomLevelsHiRes=false;
		public boolean airspaceDesign=false;
		public boolean allOthers=false;
		} // public class DefaultSettings

	private OkPressdListener listener=null;
	private boolean hideUI;

	public ScreenCustomizeDefaultMapDlg(Context context,boolean hideUI,OkPressdListener listener)
		{
		super(context);
		this.hideUI=hideUI;
		this.listener=listener;
		// The back callback takes the same path as onBackPressed.
		AppUtils.setBackCallback(this, () -> finishDlg());
		}// ScreenCustomizeDefaultMapDlg

	private void finishDlg()
		{
		try { dismiss(); } catch (Exception eee) {}
		} // finishDlg

	@Override
	public void onBackPressed()
		{
		finishDlg();
		} // onBackPressed

	@Override
	public void onClick(View view)
		{
		switch(view.getId())
			{
			case R.id.okTitleButton:
			case R.id.okButton:
				onOk();
				return;

			case R.id.cancelTitleButton:
			case R.id.cancelButton:
				finishDlg();
				return;

			default:
			}// switch
		} // onClick

	private void onOk()
		{
		// Controls are read only when OK is pressed, and the listener runs before the dialog is
		// dismissed.
		DefaultSettings defaultSettings=new DefaultSettings();
		defaultSettings.valueWindowGPS=((RadioButton)findViewById(R.id.valueWindowsGPS)).isChecked();
		defaultSettings.valueWindowBaro=((RadioButton)findViewById(R.id.valueWindowsBaro)).isChecked();
		defaultSettings.mapObjects=((CheckBox)findViewById(R.id.databaseObjects)).isChecked();
		defaultSettings.airspaceDesign=((CheckBox)findViewById(R.id.airspaceDesign)).isChecked();
		defaultSettings.zoomLevelsLowRes=((RadioButton)findViewById(R.id.mapLowResolution)).isChecked();
		defaultSettings.zoomLevelsHiRes=((RadioButton)findViewById(R.id.mapHiResolution)).isChecked();
		defaultSettings.allOthers=((CheckBox)findViewById(R.id.allOthers)).isChecked();
		listener.onOk(defaultSettings);
		finishDlg();
		} // onOk

	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_screen_customize_default_map);
		findViewById(R.id.okButton).setOnClickListener(this);
		findViewById(R.id.cancelButton).setOnClickListener(this);
		findViewById(R.id.okTitleButton).setOnClickListener(this);
		findViewById(R.id.cancelTitleButton).setOnClickListener(this);
		// The baro option is disabled when no barometer is reported, though onOk still reads its
		// checked state.
		findViewById(R.id.valueWindowsBaro).setEnabled(AltitudeEngine.isBaroAvailable());
		((RadioButton)findViewById(R.id.valueWindowsGPS)).setText(Html.fromHtml(getContext().getString(R.string.ScreenCustomizeDefaultMapDlg_ValuesGPS)));
		((RadioButton)findViewById(R.id.valueWindowsBaro)).setText(Html.fromHtml(getContext().getString(R.string.ScreenCustomizeDefaultMapDlg_ValuesBaro)));
		}// onCreate

	@Override
	public void onDetachedFromWindow()
		{
		super.onDetachedFromWindow();
		} // onDetachedFromWindow

	@Override
	public void show()
		{
		// Unlike the other dialogs, this show has no try/catch, so exceptions reach the caller.
		if(hideUI==true)
			{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideSystemUi(this.getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			}// if(hideUi)
		else super.show();
		} // show

	}// public class ScreenCustomizeDefaultMapDlg extends Dialog implements View.OnClickListener
