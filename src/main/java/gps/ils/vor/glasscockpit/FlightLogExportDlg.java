/*
 * Drives a small dialog that collects an aircraft and an export template and hands both to an
 * OnExportListener. The constructor preselects the active aircraft and the default template. The
 * aircraft and template buttons each open a CustomMenuDlg, and its click callback replaces
 * mAircraft or mTemplate and updates the button text. After every change, enableOK keeps the OK
 * button enabled only while both selections are non-null. OK saves the template as the default and
 * invokes the listener, and both OK and cancel dismiss the dialog.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Comparator;

public class FlightLogExportDlg extends Dialog implements View.OnClickListener {

		/**
		 * Invoked once from onOK, with a non-null aircraft and template, just before the dialog
		 * dismisses itself.
		 */
		public interface OnExportListener
		{
			void onExportXLS(AircraftItem aircraft, Template template);
		};
		//-------------------------------------------------------------------

		private OnExportListener mListener=null;
		private AircraftItem mAircraft=null;
		private Template mTemplate=null;
		/**
		 * Passed to show() and to every CustomMenuDlg opened from here, so the child menus apply
		 * the same system UI handling.
		 */
		private boolean mHideUI=false;
		
		public FlightLogExportDlg(Context context, OnExportListener listener, boolean hideUI) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);		
			setContentView(R.layout.flight_log_export_dlg);
			mListener=listener;
			mHideUI=hideUI;
			// If either preselection comes back null, its button keeps the text from the layout
			// and OK stays disabled until the user picks a value.
			mAircraft=AircraftItem.GetActiveAircraft(getContext());
			if (mAircraft!=null)
			{
				Button btn=(Button) findViewById(R.id.aircraftButton);
				btn.setText(mAircraft.mRegistration);
			}
			mTemplate=RouteExport.getDefaultTemplate(getContext());
			if (mTemplate!=null)
			{
				Button btn=(Button) findViewById(R.id.templateButton);
				btn.setText(mTemplate.mFileName);
			}
			((ImageButton) findViewById(R.id.cancelButton)).setOnClickListener(this);
			((ImageButton) findViewById(R.id.okButton)).setOnClickListener(this);
			((Button) findViewById(R.id.aircraftButton)).setOnClickListener(this);
			((Button) findViewById(R.id.templateButton)).setOnClickListener(this);
			// Runs after both preselections so the OK button's initial state matches what was
			// found.
			enableOK();
		}

		@Override
		public void show()
		{
			// Not focusable while showing so the system UI stays hidden
			if (mHideUI) getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);		
			super.show();
			if (mHideUI)
			{
				FIFActivity.hideAndroidUI(getWindow().getDecorView());
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);		
			}
		}
		
		@Override
		public void onClick(View v) 
		{
			switch (v.getId())
			{
				case R.id.okButton:
					onOK();
				break;
				case R.id.cancelButton:
					// Any exception from dismiss is swallowed, so cancel never raises an error.
					try {dismiss();} catch (Exception e) {}
				break;
				case R.id.aircraftButton:
					onSelectAircraft();
				break;
				case R.id.templateButton:
					onSelectTemplate();
				break;
			}
		}
		//--------------------------------------------------------------------
		
		private void onOK()
		{
			// Repeats the enableOK condition, so a missing selection makes OK a silent no-op
			// instead of calling the listener with null.
			if (mTemplate==null) return;
			if (mAircraft==null) return;
			// The template is stored as default under the "RouteXLSExport" key before the export
			// callback runs.
			mTemplate.setDefaultTemplate(getContext(), "RouteXLSExport");
			mListener.onExportXLS(mAircraft,mTemplate);
			try {dismiss();} catch (Exception e) {}
		}
		//---------------------------------------------------------------------
		
		private void onSelectAircraft()
		{
			final Logbook logbook=new Logbook();
			// If the logbook cannot be opened, the button does nothing and shows no message.
			if (!logbook.OpenForReadOnly()) return;
			final String[] allRegistrations=logbook.getAllAircraftRegistrations();
			// The logbook is closed before the menu appears, so the click handler opens a fresh
			// read-only logbook to load the chosen aircraft.
			logbook.Close();
			if (allRegistrations==null)
			{
				InfoEngine.Toast(getContext(), R.string.error_NoAircraft, Toast.LENGTH_LONG);
				return;
			}
			CustomMenu cm=new CustomMenu(getContext());
			cm.setRootTitle(getContext().getString(R.string.aircraftList_Header));
			cm.setColumnNum(1,1);
			cm.setType(3);				
			cm.setItems(allRegistrations);
			// A failure while finding the current registration only leaves the menu without a
			// highlighted entry.
			try {
				if (mAircraft!=null)
				{
					CustomMenu.Item item=cm.findItem(mAircraft.mRegistration);
					if (item!=null) item.setSelected(true);
				}
			} catch (Exception e) {}
			CustomMenuDlg dlg=new CustomMenuDlg(getContext(),cm,-1,
					new CustomMenuDlg.OnMenuItemClickListener() {
					@Override
					public void menuItemPressed(int id, int pos) 
					{
						Logbook logbook=new Logbook();
						if (!logbook.OpenForReadOnly()) return;
						// The selected registration is looked up in the captured allRegistrations
						// array by the menu item id.
						AircraftItem aircraft=logbook.GetAircraft(allRegistrations[id]);
						logbook.Close();
						// If no aircraft matches, the previous selection and button text stay
						// unchanged.
						if (aircraft==null) return;
						mAircraft=aircraft;
						((Button) findViewById(R.id.aircraftButton)).setText(mAircraft.mRegistration);
						enableOK();
					}
				}
				,new CustomMenuDlg.OnDetachedFromWindow() {
					@Override 
					public void detachedFromWindow() {}
				}
				,mHideUI);
			dlg.setTitleBarVisibility(1);
			dlg.show();			
		}
		//----------------------------------------------------------------------
		
		private void onSelectTemplate()
		{			
			CustomMenu cm=new CustomMenu(getContext());
			cm.setRootTitle(getContext().getString(R.string.ExportFlightLog_SelectTemplate));
			cm.setColumnNum(1,1);
			cm.setType(3);				
			final Template[] temps=RouteExport.getAvailableTemplates(getContext());
			// With no template list, the button opens no menu.
			if (temps==null) return;
			// The sort is case-insensitive by file name, and the sorted index becomes the menu id,
			// so the click handler indexes temps in the same order.
			Arrays.sort(temps, new Comparator<Template>() {
				@Override
				public int compare(Template t1, Template t2) 
				{
					return t1.mFileName.compareToIgnoreCase(t2.mFileName);
				}
			});
			for (int i=0;i<temps.length;++i)
			{
				CustomMenu.Item item=cm.addMenuItem(i, -1, temps[i].mFileName, "", -1); 
				// The current template is highlighted by file name, ignoring case, rather than by
				// object identity.
				if (mTemplate!=null && mTemplate.mFileName.equalsIgnoreCase(temps[i].mFileName))
				{
					item.setSelected(true);
				}
			}
			CustomMenuDlg dlg=new CustomMenuDlg(getContext(),cm,-1,
					new CustomMenuDlg.OnMenuItemClickListener() {
					@Override
					public void menuItemPressed(int id, int pos) 
					{
						// The id is the index passed to addMenuItem, so picking the third sorted
						// entry gives id 2 and temps[2].
						mTemplate=temps[id];
						if (mTemplate!=null)
						{
							((Button) findViewById(R.id.templateButton)).setText(mTemplate.mFileName);
						}
						enableOK();
					}
				}
				,new CustomMenuDlg.OnDetachedFromWindow() {
					@Override 
					public void detachedFromWindow() {}
				}
				,mHideUI);
			dlg.setTitleBarVisibility(1);
			dlg.show();			
		}
		//---------------------------------------------------------------------
		
		private void enableOK()
		{
			// OK is enabled only when both an aircraft and a template are chosen.
			boolean enable=true;
			if (mAircraft==null) enable=false;
			if (mTemplate==null) enable=false;
			((ImageButton) findViewById(R.id.okButton)).setEnabled(enable);
		}
}
