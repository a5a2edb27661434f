package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

/**
 * Copies the outline style button's current state into the style.
 */
public final class OutlineStyleListener implements View.OnClickListener
{
    final AutoMapSwitcher switcher;
    final AirspaceColorsAdapter owner;


    public OutlineStyleListener(
            AutoMapSwitcher switcher,
            AirspaceColorsAdapter owner)
    {
        this.switcher = switcher;
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        switcher.item.colorSet.setOutlineStyle(switcher.outlineStyleBtn.getState());
    }
}
