/*
 * Turns a two-way choice from a range dialog into the pager's map-label outline flag and refreshes
 * the fragment label that describes it.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class MapLabelOutlineChoiceListener implements RangeListener {

    final ObjectsCustomizeFragment owner;

    final ScreenCustomizePager pager;

    public MapLabelOutlineChoiceListener(ObjectsCustomizeFragment owner, ScreenCustomizePager page) {
        this.owner = owner;
        this.pager = page;
    }

    @Override
    public final void onRangeChanged(int value, int ignored) {
        // Determine whether the map label should be displayed with outline (or) background
        boolean outlined = (value == 0);
        // Only value 0 means outline; any other value, such as 1, means a background. The second
        // argument is ignored.
        this.pager.mapObjectLabelOutlined = outlined;
        this.owner.setTextBackgroundLabel(outlined);
    }
}
