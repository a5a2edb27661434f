/*
 * Dialog opened for a tapped map position, used to add a waypoint to the route or to set an
 * alternate airport. onCreate looks up the nearest database item around the point and offers it;
 * otherwise it falls back to creating a user waypoint with a generated name. The order button
 * shows where in the route the waypoint will be inserted, and selectedOrderIndex reads that choice
 * back from its text. On OK the checked radio button decides whether RouteManager inserts a
 * waypoint or the shared alternate array is updated, with results reported through the handler.
 */
package gps.ils.vor.glasscockpit.dialogs;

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

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.Calendar;
import java.util.TimeZone;

public final class RouteMapEditAddDlg extends Dialog implements View.OnClickListener {

    private GlScreenRenderer renderer;
    private float mapScale;

    private boolean hideUi;
    private Context context;
    /**
     * Array from the caller holding the two alternates; the OK handler writes into it directly, so
     * the caller sees the change.
     */
    private NavItem[] altnAirports;

    /**
     * Target for AppUtils.sendProgressMessage and for RouteManager.insertWaypoint.
     */
    private Handler handler;

    private float latitude, longitude;
    /**
     * Nearest database item found in onCreate, or null; it decides which options are offered.
     */
    private NavItem navItem = null;

    public RouteMapEditAddDlg(Context _context, Handler _handler, float _la, float _lo, GlScreenRenderer _renderer, float _mapScale, NavItem[] _alternate, boolean _hideUi) {
        super(_context);

        handler = _handler;
        context = _context;

        latitude = _la;
        longitude = _lo;

        renderer = _renderer;
        mapScale = _mapScale;

        hideUi = _hideUi;

        altnAirports = _alternate;

        // Neither back nor an outside touch closes the dialog; only the dismiss and OK buttons do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_route_map_edit_add);

        RadioButton rbAltn1 = (RadioButton) findViewById(R.id.useAsAltn1);
        RadioButton rbAltn2 = (RadioButton) findViewById(R.id.useAsAltn2);
        rbAltn1.setOnClickListener(this);
        rbAltn2.setOnClickListener(this);

        NearbyObjects nearbyObjects = renderer.geoMap.mObjects;
        // The search radius is a tenth of the map scale, so the catch area follows the zoom level.
        navItem = nearbyObjects.findNearestItem(latitude, longitude, mapScale * 0.1f, null, null);

        RadioButton rb = (RadioButton) findViewById(R.id.addWPTfromDatabase);
        rb.setOnClickListener(this);

        // A nearby item is preselected as the waypoint, and the name field is disabled because the
        // database name is used.
        if (navItem != null) {
            rb.setText(getContext().getString(R.string.routeMapEditAdd_Use) + " " + navItem.name);
            rb.setChecked(true);
            rb.setEnabled(true);
            ((EditTextWithDelete) findViewById(R.id.wptName)).setEnabled(false);
            if (navItem != null) {
                // Only an airport (item type 8) can be used as an alternate
                if (navItem.isValid() && navItem.itemType == 8) {
                    if (!altnAirports[0].isValid())
                        rbAltn2.setVisibility(View.GONE);
                }
                else {
                    rbAltn1.setVisibility(View.GONE);
                    rbAltn2.setVisibility(View.GONE);
                }
            }
            else {
                rbAltn1.setVisibility(View.GONE);
                rbAltn2.setVisibility(View.GONE);
            }
        }
        else {
            // With nothing nearby, only creating a user waypoint is possible; both alternate
            // options are hidden.
            rb.setEnabled(false);
            ((EditTextWithDelete) findViewById(R.id.wptName)).setEnabled(true);
            rbAltn1.setVisibility(View.GONE);
            rbAltn2.setVisibility(View.GONE);
        }

        ((EditTextWithDelete) findViewById(R.id.wptName)).setText(RouteManager.createWaypointName());

        rb = (RadioButton) findViewById(R.id.createNewWPT);
        rb.setOnClickListener(this);

        if (navItem == null)
            rb.setChecked(true);

        ((ImageButton) findViewById(R.id.buttonOK)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.buttonDismiss)).setOnClickListener(this);
        ((Button) findViewById(R.id.buttonOrder)).setOnClickListener(this);

        // Set order of the waypoint
        int wpIndex = RouteManager.getWaypointCount();
        // The default slot is the waypoint count, which appends the new waypoint after the last
        // one.
        String sLabel;
        Button button;
        // An empty route has only one possible slot, so the button is labelled as the route start
        // and disabled.
        if (RouteManager.getWaypointCount() == 0) {
            sLabel = "01 " + getContext().getString(R.string.routeMapEditAdd_RouteBegin);
            button = (Button) findViewById(R.id.buttonOrder);
            button.setText(sLabel);
            button.setEnabled(false);
        }
        else {
            sLabel = orderLabel(wpIndex);
            button = (Button) findViewById(R.id.buttonOrder);
            button.setText(sLabel);
            button.setEnabled(true);
        }
    }

    /**
     * Parses the leading number of the button label and converts it to a zero-based index, so "03
     * …" gives 2. A label that does not start with a number gives -1.
     */
    public final int selectedOrderIndex() {
        Button button = (Button) findViewById(R.id.buttonOrder);
        String s = button.getText().toString();
        String parts[] = s.split("[ ]");
        if (parts.length <= 0)
            return -1;
        try {
            return Integer.valueOf(parts[0]) - 1;
        }
        catch(Exception e) {
            return -1;
        }
    }

    public final String orderLabel(int waypointIndex) {
        // Index 4 gives the label "05 " followed by RouteManager's label for that slot.
        return String.format("%02d %s", waypointIndex + 1, RouteManager.getWaypointLabel(getContext(), waypointIndex));
    }

    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
            case R.id.buttonOrder:
                if (RouteManager.getWaypointCount() == 0)
                    break;

                // One entry more than the waypoint count, so the last entry stands for appending
                // at the end of the route.
                String[] orderItems = new String[RouteManager.getWaypointCount() + 1];
                for(int i = 0; i <= RouteManager.getWaypointCount(); i++)
                    orderItems[i] = orderLabel(i);

                ContextMenuBuilder listBuilder = new ContextMenuBuilder(getContext());
                listBuilder.setColumns(1, 1);

                listBuilder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);

                listBuilder.setRootTitleRes(R.string.OtherMenuHeaders_SelectWPTOrder);

                listBuilder.addItems(orderItems);

                try {
                    // Marks the current choice in the list; if no item matches, the exception is
                    // ignored and nothing is preselected.
                    listBuilder.findItemById(selectedOrderIndex()).selected = true;
                }
                catch(Exception e) {
                }

                // OrderButtonListener receives the user's pick from the list; the order button
                // text is what selectedOrderIndex later reads.
                ListDialog listDialog = new ListDialog(getContext(), listBuilder, -1, new OrderButtonListener(this),
                        new EmptyListener(this), hideUi);

                listDialog.setMode(ListDialog.SHOW_ALWAYS);

                try {
                    listDialog.show();
                }
                catch (Exception e) {
                }

                break;
            case R.id.createNewWPT:
                ((EditTextWithDelete) findViewById(R.id.wptName)).setEnabled(true);
                break;
            case R.id.addWPTfromDatabase:
            case R.id.useAsAltn1:
            case R.id.useAsAltn2:
                ((EditTextWithDelete)findViewById(R.id.wptName)).setEnabled(false);
                break;
            case R.id.buttonDismiss:
                try {
                    dismiss();
                }
                catch (Exception e) {
                }
                break;
            case R.id.buttonOK:
                RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
                switch(rg.getCheckedRadioButtonId()) {
                    case R.id.addWPTfromDatabase:
                        // Create WPT from database
                        if (navItem == null)
                            return;
                        Waypoint waypoint = new Waypoint();
                        waypoint.source = 1;
                        waypoint.navItem = navItem;

                        // Get position of the new WPT
                        int order = selectedOrderIndex();
                        if (order < 0) {
                            AppUtils.sendProgressMessage(3, 0, handler, getContext().getString(R.string.routeMapEditAdd_BadOrder));
                            return;
                        }

                        // Insert WP to route manager
                        RouteManager.insertWaypoint(waypoint, order, handler);

                        break;

                    case R.id.createNewWPT:
                        Waypoint newWPT = new Waypoint();
                        newWPT.source = 3;
                        EditTextWithDelete et = (EditTextWithDelete) findViewById(R.id.wptName);
                        // Characters rejected by NavItem.stripBadChars are removed first, so a
                        // name made only of such characters counts as empty.
                        String wptName = NavItem.stripBadChars(et.getText().toString().trim());
                        if (wptName.length() == 0) {
                            AppUtils.sendProgressMessage(3, 0, handler, getContext().getString(R.string.routeMapEditAdd_NoWPTName));
                            newWPT = null;
                        }
                        else {
                            newWPT.navItem.itemType = 5;
                            newWPT.navItem.name = wptName;
                            newWPT.navItem.latitude = latitude;
                            newWPT.navItem.longitude = longitude;
                            newWPT.navItem.issueType = 4;
                            Calendar day0 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                            // Epoch milliseconds divided by one day's length give whole days since
                            // 1970 in UTC; 172,800,000 ms gives 2.
                            newWPT.navItem.issueDate = (int) (day0.getTimeInMillis() / (1000L*60L*60L*24L));
                        }
                        if (newWPT == null)
                            return;

                        // Get position of the new WPT
                        order = selectedOrderIndex();
                        if (order < 0) {
                            AppUtils.sendProgressMessage(3, 0, handler, getContext().getString(R.string.routeMapEditAdd_BadOrder));
                            return;
                        }

                        // Insert WP to route manager
                        RouteManager.insertWaypoint(newWPT, order, handler);
                        break;

                    case R.id.useAsAltn1:
                        // Use selected waypoint as Altn 1
                        RouteManager.pushUndo();
                        altnAirports[0] = navItem;

                        try {
                            // Show info
                            InfoDialogManager.showToast(Toast.LENGTH_LONG, context,
                                    String.format(
                                            context.getString(R.string.AlternateAirportDlg_WptUsedAsAltn1),
                                            navItem.name
                                    ));
                        }
                        catch (Exception e) {
                        }
                        RouteManager.setWasEdited(true);
                        // After marking the route edited, a message is sent so the handler's owner
                        // can react to the new alternate.
                        AppUtils.sendProgressMessage(27, 0, handler, "");
                        break;

                    case R.id.useAsAltn2:
                        // Use selected waypoint as Altn 2
                        RouteManager.pushUndo();
                        altnAirports[1] = navItem;

                        try {
                            // Show info
                            InfoDialogManager.showToast(Toast.LENGTH_LONG, context,
                                    String.format(
                                            context.getString(R.string.AlternateAirportDlg_WptUsedAsAltn2),
                                            navItem.name
                                    ));
                        }
                        catch (Exception e) {
                        }
                        RouteManager.setWasEdited(true);
                        AppUtils.sendProgressMessage(27, 0, handler, "");
                        break;
                }

                // Reached after every successful case, and also when no radio button is checked.
                try {
                    dismiss();
                }
                catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public final void show() {
        // With hideUi the window is first added as not focusable, the system UI is hidden, and
        // focus is allowed again; any failure while showing is swallowed.
        try {
            if (hideUi) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                super.show();

                FIFActivity.hideSystemUi(getWindow().getDecorView());

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            else
                super.show();
        }
        catch (Exception e) {
        }
    }
}
