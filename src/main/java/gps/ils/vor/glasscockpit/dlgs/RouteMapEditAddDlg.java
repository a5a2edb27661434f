/*
 * Shows a dialog at a tapped map position with three choices: add the nearest database object as a
 * route waypoint, create a new user waypoint there under a typed name, or store that object as the
 * first or second alternate airport. onCreate searches for the nearest object within a radius
 * scaled by the map scale, then enables, checks or hides the radio buttons to match. The insert
 * position is kept only as the order button's text: getOrderString writes it, getOrderFromButton
 * parses it back, and orderDlg lets the user pick another one. OK runs addWpt, which acts on the
 * checked radio button and dismisses only when that action succeeded. The alternate choices write
 * straight into the caller's altnAirports array.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.route.RouteWpt;
import gps.ils.vor.glasscockpit.tools.RouteMapEdit;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.util.Calendar;
import java.util.TimeZone;

public class RouteMapEditAddDlg extends Dialog implements View.OnClickListener
	{
	/**
	 * Nearest map object found in onCreate, or null when nothing lies within the search radius; it
	 * decides which options are offered.
	 */
	private NavItem navItem=null;
	private FIFRenderer renderer;
	private Handler handler;
	private Context context;
	/**
	 * Map position the dialog was opened for; it is used both for the object search and as the
	 * coordinates of a newly created waypoint.
	 */
	private float latitude,longitude;

	private float mapScale;
	/**
	 * Array passed in by the caller; the alternate options overwrite index 0 or 1 in place, so the
	 * caller sees the change without any return value.
	 */
	private NavItem altnAirports[];
	private boolean hideUi;

	public RouteMapEditAddDlg(Context context, Handler handler,float latitude,float longitude, FIFRenderer renderer, float mapScale, NavItem altnAirports[], boolean hideUi)
		{
		super(context);
		this.handler = handler;
		this.context = context;
		this.latitude=latitude;
		this.longitude=longitude;
		this.renderer=renderer;

		this.mapScale = mapScale;
		this.hideUi=hideUi;

		this.altnAirports=altnAirports;

		// The dialog can only be closed through its own buttons.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		}// RouteMapEditAddDlg

	public void show()
		{
		// keep the system UI hidden while showing the dialog
		try
			{
			if (hideUi == true)
				{
				// The window is shown while not focusable and focus is allowed only after
				// hideSystemUi runs, so showing it does not bring the system bars back; any
				// exception is swallowed.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				super.show();
				FIFActivity.hideSystemUi(this.getWindow().getDecorView());
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				} // if (hideUi)
			else
				super.show();
			}
			catch (Exception ese)
				{} // catch (Exception ese)
		}// show

	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_route_map_edit_add);

		RadioButton rb_alt1=(RadioButton)findViewById(R.id.useAsAltn1);
		RadioButton rb_alt2=(RadioButton)findViewById(R.id.useAsAltn2);
		rb_alt1.setOnClickListener(this);
		rb_alt2.setOnClickListener(this);

		// Map search for navItem on map position
		navItem=renderer.geoMap.mObjects.getNearestObject(latitude,longitude,0.1f*mapScale,null,null);

		RadioButton rb_addNav=(RadioButton)RouteMapEditAddDlg.this.findViewById(R.id.addWPTfromDatabase);
		rb_addNav.setOnClickListener(this);
		// When an object was found, the database option is preselected and the name field is
		// disabled because the name comes from the object.
		if(navItem!=null)
			{
			rb_addNav.setText(getContext().getString(R.string.routeMapEditAdd_Use)+" "+navItem.name);
			rb_addNav.setChecked(true);
			rb_addNav.setEnabled(true);
			setEditTextEnable(false);
			setAlternateAirports(rb_alt1,rb_alt2);
			}
		else
			{
			rb_addNav.setEnabled(false);
			setEditTextEnable(true);
			// Hide alternate airport options
			rb_alt1.setVisibility(View.GONE);
			rb_alt2.setVisibility(View.GONE);
			}

		((EditTextWithDelete)findViewById(R.id.wptName)).setText(RouteMapEdit.getNewWPTNameBasedOnOrder());

		RadioButton rb_createNew=(RadioButton)RouteMapEditAddDlg.this.findViewById(R.id.createNewWPT);
		rb_createNew.setOnClickListener(this);

		// With no object found, create-new is the only enabled choice, so it is checked.
		if(navItem==null)
			rb_createNew.setChecked(true);

		((ImageButton)findViewById(R.id.buttonOK)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.buttonDismiss)).setOnClickListener(this);
		((Button)findViewById(R.id.buttonOrder)).setOnClickListener(this);

		// The default insert position equals the current waypoint count, i.e. after the last one;
		// with 3 waypoints the button text starts with "04".
		setOrderButtonText(RouteMapEdit.getWptNum());
		}// onCreate

	private boolean addRouteWpt(RouteWpt wpt)
		{
		// A negative result means the button text could not be parsed; an error message goes to
		// the handler and false keeps the dialog open.
		int order=getOrderFromButton();
		if(order<0)
			{
			AppUtils.sendProgressMessage(3,0,handler,getContext().getString(R.string.routeMapEditAdd_BadOrder));
			return false;
			}// if
		RouteMapEdit.addWptItem(wpt,order,handler);
		return true;
		}// addRouteWpt

	private void addWpt()
		{
		// Every failure path returns before dismiss, so the dialog stays open for correction; only
		// successful actions reach the dismiss at the end.
		switch(((RadioGroup)findViewById(R.id.radioGroup)).getCheckedRadioButtonId())
			{
			case R.id.createNewWPT:
				RouteWpt wpt=getRouteWpt();
				if(wpt!=null)
					{
					if(!addRouteWpt(wpt))
						return;
					break;
					}
				// getRouteWpt already reported the empty-name error, so the dialog just stays
				// open.
				return;

			case R.id.addWPTfromDatabase:
				if(navItem!=null)
					{
					RouteWpt wpt1=new RouteWpt();
					wpt1.source=1;
					// The waypoint holds a reference to the found object itself.
					wpt1.navItem=navItem;
					if(addRouteWpt(wpt1))
						break;
					} // if(navItem!=null)
				return;

			case R.id.useAsAltn1:
				// A failing toast is ignored so the dialog is still dismissed after the array is
				// updated.
				altnAirports[0]=navItem;
				try { InfoEngine.toast(context,String.format(context.getString(R.string.AlternateAirportDlg_WptUsedAsAltn1),navItem.name),Toast.LENGTH_LONG); } catch (Exception ee) {}
				break;

			case R.id.useAsAltn2:
				altnAirports[1]=navItem;
				try { InfoEngine.toast(context,String.format(context.getString(R.string.AlternateAirportDlg_WptUsedAsAltn2),navItem.name),Toast.LENGTH_LONG); } catch (Exception ee) {}
				break;

			default:
				break;
			}// switch

		try { this.dismiss(); } catch (Exception e) {}
		} // addWpt

	private int getOrderFromButton()
		{
		// The button text starts with the one-based position and a space, e.g. "04 ABC" yields
		// "04", parsed to 4 and returned as 3; a non-numeric first token returns -1.
		String values[]=((Button)findViewById(R.id.buttonOrder)).getText().toString().split("[ ]");
		if(values.length<=0)
			return -1;
		try { return Integer.valueOf(values[0])-1; } catch (Exception e) { return -1; }
		} // getOrderFromButton

	// For position i returns string now inserted as i+1 waypoint
	private String getOrderString(int position)
		{
		// %02d pads to two digits: position 2 becomes "03 ...", position 11 becomes "12 ...".
		Integer order=position+1;
		return String.format("%02d %s",order,RouteMapEdit.getWptName(getContext(),position));
		} // getOrderString

	private RouteWpt getRouteWpt()
		{
		RouteWpt wpt=new RouteWpt();
		wpt.source=3;

		// NAME
		String name=NavItem.removeAllBadChars(((EditTextWithDelete)findViewById(R.id.wptName)).getText().toString().trim());
		// Bad characters are removed before the check, so a name made only of removed characters
		// also counts as empty.
		if(name.length()==0)
			{
			AppUtils.sendProgressMessage(3,0,handler,getContext().getString(R.string.routeMapEditAdd_NoWPTName));
			return null;
			} // if(name.length()==0)
		wpt.navItem.itemType=5;
		wpt.navItem.name=name;

		// LATITUDE
		wpt.navItem.latitude=latitude;

		// LONGITUDE
		wpt.navItem.longitude=longitude;

		// ISSUE DATE
		wpt.navItem.issueType=4;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Whole days since the epoch: milliseconds divided by 86,400,000 and truncated.
		wpt.navItem.issueDate= (int)(calendar.getTimeInMillis()/(1000*60*60*24));

		return wpt;
		}// getRouteWpt

	// Disable/Enable edit frame
	private void setEditTextEnable(boolean enabled)
		{
		EditTextWithDelete editText = ((EditTextWithDelete)findViewById(R.id.wptName));
		editText.setEnabled(enabled);
		}// setEditTextEnable

	private void orderDlg()
		{
		// List of all insert positions from the route begin to the route end.
		// The selected item matches the text of the order button.

        if(RouteMapEdit.getWptNum()==0)
            return;

		// Offers count+1 positions, from before the first waypoint to after the last; with 2
		// waypoints the items are "01", "02" and "03".
		String items[]=new String[RouteMapEdit.getWptNum()+1];
		for(int i=0; i<=RouteMapEdit.getWptNum(); i++)
			items[i]=getOrderString(i);

		CustomMenu customMenu=new CustomMenu(getContext());
		customMenu.setColumnNum(1,1);
		customMenu.setType(3);
		customMenu.setRootTitle(R.string.OtherMenuHeaders_SelectWPTOrder);
		customMenu.setItems(items);
		// The preselected item is looked up by the index parsed from the button; a lookup failure
		// just leaves nothing selected.
		try { customMenu.findItem(getOrderFromButton()).setSelected(true); } catch (Exception ig) {}

		// Launch order selection menu
		CustomMenuDlg customMenuDlg=new CustomMenuDlg(getContext(),customMenu,-1,new CustomMenuDlg.OnMenuItemClickListener()
			{
			@Override
			public void menuItemPressed(int listIndex,int id)
				{
				// The chosen index becomes the button text, which addRouteWpt later parses back.
				setOrderButtonText(getOrderString(listIndex),true);
				}// menuItemPressed
			},new CustomMenuDlg.OnDetachedFromWindow()
			{
			@Override
			public void detachedFromWindow() {}
			},hideUi);
		customMenuDlg.setTitleBarVisibility(1);
		try { customMenuDlg.show(); } catch (Exception eeee) {}
		}// orderDlg

	private void setAlternateAirports(RadioButton alt1,RadioButton alt2)
		{
		// Alternate options stay visible only for a valid found object of item type 8; the second
		// one is hidden unless altnAirports[0] validates.
		if(navItem!=null&&navItem.validate()&&navItem.itemType==8)
			{
			// Second alternate is offered only when the first alternate is set.
			if(!altnAirports[0].validate())
				{
				alt2.setVisibility(View.GONE);
				} // if(!altnAirports[0].validate())
			}// if(navItem!=null&&navItem.validate()&&navItem.itemType==8)
		else
			{
			alt1.setVisibility(View.GONE);
			alt2.setVisibility(View.GONE);
			}// if(navItem!=null&&navItem.validate()&&navItem.itemType==8)
		}// setAlternateAirports

	private void setOrderButtonText(int position)
		{
		// With an empty route the button shows a fixed "01" route-begin text and is disabled; that
		// text parses back to index 0.
		if(RouteMapEdit.getWptNum()==0)
			setOrderButtonText("01 "+getContext().getString(R.string.routeMapEditAdd_RouteBegin),false);
		else
			setOrderButtonText(getOrderString(position),true);
		} // setOrderButtonText

	private void setOrderButtonText(String text,boolean enabled)
		{
		Button button=(Button)findViewById(R.id.buttonOrder);
		button.setText(text);
		button.setEnabled(enabled);
		}// setOrderButtonText

	@Override
	public void onClick(View v)
		{
		// Radio clicks only toggle the name field, which is editable only for create-new; the
		// actual choice is read from the radio group when OK is pressed.
		switch(v.getId())
			{
			case R.id.buttonDismiss:
				try { dismiss(); } catch (Exception e) {}
				return;

			case R.id.buttonOK:
				addWpt();
				return;

			case R.id.buttonOrder:
				orderDlg();
				return;

			case R.id.addWPTfromDatabase:
			case R.id.useAsAltn1:
			case R.id.useAsAltn2:
				setEditTextEnable(false);
				return;

			case R.id.createNewWPT:
				setEditTextEnable(true);
				return;

			default:
				return;
			}// switch
		}// onClick

	}//RouteMapEditAddDlg
