/*
 * Shows one navigation database item in a title-less dialog and offers to make it the active item.
 * init must run before the dialog is shown, because onCreate reads the loaded item and folder path
 * to fill the name and details views. Both buttons end in dismiss; only Direct to with a loaded
 * item first passes it to the owning activity.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * The database item an info message points at (message 44: its id and folder): name, ICAO code,
 * type, position, elevation, folder and notes. "Direct to" makes it the active NAV1 item.
 */
public final class NavItemDialog extends Dialog implements View.OnClickListener {
    private final FIFActivity activity;
    private NavItem item = null;
    /**
     * Never null, because init turns a null path into an empty string, so describe can call
     * isEmpty on it.
     */
    private String path = "";

    public NavItemDialog(FIFActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /** Loads the item with this id; path is the folder it was found in. */
    public final void init(int id, FIFActivity context, String path) {
        this.path = (path == null) ? "" : path;
        // A null result leaves the dialog in its not-found state: the name shows the not-found
        // text and Direct to is disabled.
        item = NavDatabase.getItemStatic(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_nav_item);
        ((TextView) findViewById(R.id.navItemName)).setText(item != null ? item.name : activity.getString(R.string.navItemDialog_NotFound));
        ((TextView) findViewById(R.id.navItemDetails)).setText(describe());
        View directTo = findViewById(R.id.navItemDirectTo);
        directTo.setEnabled(item != null);
        directTo.setOnClickListener(this);
        findViewById(R.id.navItemClose).setOnClickListener(this);
        if (FIFActivity.hideUi) FIFActivity.hideSystemUi(getWindow().getDecorView());
    }

    private String describe() {
        // Without an item, the details show only the folder path.
        if (item == null) return path;
        StringBuilder b = new StringBuilder();
        if (item.icao != null && !item.icao.isEmpty()) b.append(item.icao).append('\n');
        b.append(NavItem.getItemTypeDescr(item.itemType)).append('\n');
        b.append(AppUtils.formatCoordinatePair(item.latitude, item.longitude, FIFActivity.coordinateUnit)).append('\n');
        // An elevation equal to the -1000000 marker gets no line; any other elevation is rounded
        // to a whole number.
        if (item.elev != -1000000f)
            b.append(activity.getString(R.string.navItemDialog_Elevation, Math.round(item.elev))).append('\n');
        if (!path.isEmpty()) b.append(path).append('\n');
        if (item.notes != null && !item.notes.isEmpty()) b.append(item.notes);
        // trim drops the newline left after the last line, e.g. when there are no notes.
        return b.toString().trim();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navItemDirectTo && item != null)
            activity.activateNavItem(item);
        dismiss();
    }
}
