/*
 * Dialog that adds one waypoint at a map position, either the nearest map object within the tap
 * radius or a new named user waypoint. onCreate picks the default choice from that lookup and
 * prefills the name and insertion position; the position lives only in the order button's text,
 * whose leading 1-based number GetOrderFromButton parses back. OK builds a RouteWPT, inserts it
 * through RouteMapEdit.AddWPItem, which refreshes via the handler, and dismisses; validation
 * failures post message 3 to the handler and keep the dialog open.
 */
package gps.ils.vor.glasscockpit;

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

import java.util.Calendar;
import java.util.TimeZone;

public class RouteMapEditAddDlg extends Dialog implements View.OnClickListener
{
    private Handler mHandler;
    private Context mOwnerContext;
    private float mLatitude;
    private float mLongitude;
    private float mMapScale;

    private FIFRenderer mRenderer;
    private NavItem mVI = null;
    private boolean mHideUI = false;

    /**
     * Touch-outside and back cancel are disabled, so the dialog closes only through the dismiss
     * button or a successful OK.
     */
    public RouteMapEditAddDlg(Context context, Handler handler, float lat, float lon, FIFRenderer renderer, float mapScale, boolean hideUI)
    {
        super(context);
        mHandler = handler;
        mOwnerContext = context;
        mLatitude = lat;
        mLongitude = lon;
        mRenderer = renderer;
        mMapScale = mapScale;
        mHideUI = hideUI;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.route_map_edit_add);

        // The lookup radius matches RouteMapEdit's tap radius; a found object enables and selects
        // the database option and locks the name field.
        mVI = mRenderer.mGeoMap.mObjects.GetNearestObject(mLatitude, mLongitude, mMapScale * RouteMapEdit.MAX_TAP_DIST_GL,
                null);

        RadioButton rb = findViewById(R.id.addWPTfromDatabase);
        rb.setOnClickListener(this);
        if (mVI != null)
        {
            rb.setText(getContext().getString(R.string.routeMapEditAdd_Use) + " " + mVI.Name);
            rb.setChecked(true);
            rb.setEnabled(true);
            SetEditTextEnable(false);
        }
        else
        {
            rb.setEnabled(false);
            SetEditTextEnable(true);
        }

        EditTextWithDelete ed = (EditTextWithDelete)findViewById(R.id.wptName);
        // Prefilled as the next auto name, e.g. WPT 03 with three waypoints.
        ed.setText(RouteMapEdit.getNewWPTNameBasedOnOrder());

        rb = findViewById(R.id.createNewWPT);
        rb.setOnClickListener(this);
        if (mVI == null)
        {
            rb.setChecked(true);
        }

        ImageButton ibt = findViewById(R.id.buttonOK);
        ibt.setOnClickListener(this);

        ibt = findViewById(R.id.buttonDismiss);
        ibt.setOnClickListener(this);

        Button bt = findViewById(R.id.buttonOrder);
        bt.setOnClickListener(this);

        // Defaults to appending: with three waypoints index 3 gives 04 followed by the route-end
        // text from getWPTName.
        SetOrderButtonText(RouteMapEdit.GetWPTNum());
    }

    @Override
    public void show()
    {
        try
        {
            // The window is shown unfocusable while the system UI is hidden on its decor view,
            // then made focusable again so the fields accept input.
            if (mHideUI)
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
        catch (Exception e)
        {
        }
    }

    private void SetOrderButtonText(String txt, boolean enable)
    {
        Button bt = findViewById(R.id.buttonOrder);
        bt.setText(txt);
        bt.setEnabled(enable);
    }

    private void SetEditTextEnable(boolean enable)
    {
        EditTextWithDelete et = (EditTextWithDelete)findViewById(R.id.wptName);
        et.setEnabled(enable);
    }

    @Override
    public void onClick(View arg0)
    {
        if (arg0 == findViewById(R.id.addWPTfromDatabase))
        {
            SetEditTextEnable(false);
        }
        else if (arg0 == findViewById(R.id.createNewWPT))
        {
            SetEditTextEnable(true);
        }
        else if (arg0 == findViewById(R.id.buttonDismiss))
        {
            try
            {
                dismiss();
            }
            catch (Exception e)
            {
            }
        }
        else if (arg0 == findViewById(R.id.buttonOrder))
        {
            OrderDlg();
        }
        else if (arg0 == findViewById(R.id.buttonOK))
        {
            AddWPT();
        }

    }

    private int GetOrderFromButton()
    {
        Button bt = findViewById(R.id.buttonOrder);

        String ret = bt.getText().toString();
        // Only the leading number counts: 04 followed by any text gives 3, while non-numeric text
        // leaves -1.
        String []subStr = ret.split("[ ]");
        int order = -1;
        if (subStr.length > 0)
        {
            try
            {
                order = Integer.valueOf(subStr[0]) - 1;
            }
            catch (Exception e)
            {
            }
        }

        return order;
    }

    private void SetOrderButtonText(int order)
    {
        if (RouteMapEdit.GetWPTNum() == 0)
        {
            // With an empty route the only position is the first, so the button is disabled and
            // reads 01 with the route-begin text, which parses as 0.
            SetOrderButtonText("01 " + getContext().getString(R.string.routeMapEditAdd_RouteBegin), false);
        }
        else
        {
            SetOrderButtonText(GetOrderString(order), true);
        }

    }

    private String GetOrderString(int order)
    {
        return String.format("%02d %s", order + 1, RouteMapEdit.getWPTName(getContext(), order));
    }

    private void OrderDlg()
    {
        if (RouteMapEdit.GetWPTNum() == 0)
        {
            return;
        }

        // One entry more than the waypoint count: entry i inserts before waypoint i, and the last
        // one, showing route end, appends.
        String strings[] = new String[RouteMapEdit.GetWPTNum() + 1];
        for (int i = 0; i <= RouteMapEdit.GetWPTNum(); i++)
        {
            strings[i] = GetOrderString(i);
        }

        CustomMenu cm = new CustomMenu(getContext());
        cm.setColumnNum(1, 1);
        cm.setType(3);
        cm.setRootTitle(R.string.OtherMenuHeaders_SelectWPTOrder);
        cm.setItems(strings);
        try
        {
            // Highlights the current choice; a missing item throws and is ignored.
            cm.findItem(GetOrderFromButton()).setSelected(true);
        }
        catch (Exception e)
        {
        }

        CustomMenuDlg dlg = new CustomMenuDlg(getContext(), cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
        {
            @Override
            public void menuItemPressed(int item, int key)
            {
                // Only the button text changes; the order is parsed from it again on OK.
                SetOrderButtonText(GetOrderString(item), true);
            }

        }, new CustomMenuDlg.OnDetachedFromWindow()
        {
            @Override
            public void detachedFromWindow()
            {
            }
        }, mHideUI);
        dlg.setTitleBarVisibility(1);

        try
        {
            dlg.show();
        }
        catch (Exception e)
        {
        }
    }

    private void AddWPT()
    {
        RouteWPT wpt = new RouteWPT();

        RadioButton rb = findViewById(R.id.createNewWPT);
        if (rb.isChecked())
        {
            wpt.mSource = 3;

            EditTextWithDelete ed = (EditTextWithDelete)findViewById(R.id.wptName);
            String str = ed.getText().toString();
            str = str.trim();

            // Trimmed and stripped of characters NavItem rejects; an empty result posts message 3
            // and keeps the dialog open.
            str = NavItem.RemoveAllBadChars(str);
            if (str.length() == 0)
            {
                MyPrefs.SendMessage(3, 0, mHandler,
                        getContext().getString(R.string.routeMapEditAdd_NoWPTName));
                return;
            }

            wpt.vi.ItemType = 5;
            wpt.vi.Name = str;
            wpt.vi.Latitude = mLatitude;
            wpt.vi.Longitude = mLongitude;
            wpt.vi.IssueType = 4;

            Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

            // Days since the Unix epoch in UTC, computed as in RouteMapEdit.FillNewTapedWPT.
            wpt.vi.IssueDate = (int) (currentTime.getTimeInMillis() / 86400000L);
        }
        else
        {
            // Without a found object nothing is added and the dialog stays open.
            if (mVI == null) return;
            wpt.mSource = 1;
            wpt.vi = mVI;
        }
        int order = GetOrderFromButton();
        // A negative order, from unparsable button text, posts the bad-order message and keeps the
        // dialog open.
        if (order < 0)
        {
            MyPrefs.SendMessage(3, 0, mHandler,
                    getContext().getString(R.string.routeMapEditAdd_BadOrder));
        }
        else
        {
            // An order equal to the waypoint count appends, since ArrayList.add accepts an index
            // equal to the size.
            RouteMapEdit.AddWPItem(wpt, order, mHandler);
            try
            {
                dismiss();
            }
            catch (Exception e)
            {
            }
        }

    }

}
