/*
 * Opens a one-column list of map tile zoom levels for one zoom step of the pager, with the step's
 * current level preselected. The offered range lies between the levels of the neighbouring steps,
 * so the steps stay ordered with higher levels at lower orders. It is further capped at the step's
 * default level plus an extra allowance. The pick goes to MapZoomRangeListener together with the
 * list of level names.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.opengl.MapZoom;

public final class MapZoomLevelDialogListener implements View.OnClickListener {

    final MapZoomFragment owner;

    final int order;

    public MapZoomLevelDialogListener(MapZoomFragment owner, int order) {
        this.owner = owner;
        this.order = order;
    }

    @Override
    public final void onClick(View ignoredView) {
        // Create a list of possible zoom levels
        int min , max, n, i, currentLevel, mobacLevel;
        String[] names;
        final int zoomOrder = this.order;
        final ScreenCustomizePager page = (ScreenCustomizePager) this.owner.requireActivity();
        // The last step has no next step, so its floor is its own default level and its ceiling is
        // the previous step's level.
        if (zoomOrder == MapZoom.mapZoomLevels.length - 1) {
            min = MapZoom.MAP_ZOOM_DEF_LEVELS[MapZoom.mapZoomLevels.length - 1];
            max = page.mapZoomLevels[zoomOrder - 1];
        } else {
            // The first step has no previous step, so its ceiling is the overall MOBAC maximum. A
            // middle step lies between its two neighbours.
            if (zoomOrder == 0) {
                min = page.mapZoomLevels[1];
                max = MapZoom.MAX_MOBAC_ZOOM;
            } else {
                min = page.mapZoomLevels[zoomOrder + 1];
                max = page.mapZoomLevels[zoomOrder - 1];
            }
        }
        // For example, a default of 10 with an allowance of 2 caps max at 12, whatever the
        // neighbours allow.
        currentLevel = MapZoom.MAP_ZOOM_DEF_LEVELS[zoomOrder] + MapZoom.MAX_MOBAC_MORE_ZOOM;
        if (max > currentLevel)
            max = currentLevel;
        // If the bounds cross, min falls to max, so at least one level is always listed.
        if (min > max)
            min = max;
        // For example, min 8 and max 11 give n = 4 and the names "8" to "11".
        n = max - min + 1;
        names = new String[n];
        for (i = 0; i < n; i++)
            names[i] = String.valueOf(min + i);
        // Create dialog
        final ContextMenuBuilder menu = new ContextMenuBuilder(page);
        menu.setColumns(1, 1);
        menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        menu.setRootTitleRes(R.string.OtherMenuHeaders_SelectMOBACZoom);
        for (i = 0; i < n; i++) {
            final MenuItem item = menu.addItem(names[i], i, -1, -1, "");
            // The item id is its list position, not the level, so the name is parsed back to a
            // level to find the currently stored one.
            mobacLevel = Integer.valueOf(names[i]);
            if (mobacLevel == page.mapZoomLevels[zoomOrder])
                item.selected = true;
        }
        final ListDialog list = new ListDialog(page, menu, -1, new MapZoomRangeListener(this.owner,
                page, zoomOrder, names), new AviationDismissCallback(this.owner), page.hideUi);
        list.setMode(ListDialog.SHOW_ALWAYS);
        // The list is not shown while the activity is finishing, because a dialog should not open
        // over a closing window.
        if (!page.isFinishing())
            list.show();
    }
}
