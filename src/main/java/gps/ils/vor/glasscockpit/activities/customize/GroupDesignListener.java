package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Listener on group design choice. Stores the selection in the pager and refreshes
 * the design label, palette colors and buttons.
 */
public final class GroupDesignListener implements RangeListener {
    final CustomizeValuesFragment owner;
    final ScreenCustomizePager pager;

    public GroupDesignListener(CustomizeValuesFragment owner, ScreenCustomizePager pager) {
        this.owner = owner;
        this.pager = pager;
    }

    @Override
    public final void onRangeChanged(int step, int value) {
        ScreenCustomizePager pager = this.pager;
        // The chosen step is the design index. Palette colors are refreshed before the buttons so
        // the buttons show the new colors.
        pager.groupDesign = step; 
        owner.updateDesignLabel(step);
        owner.updatePaletteColors();
        owner.updateAllButtons();
    }
}
