package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

/**
 * Copies the outline style button's current state into the style.
 */
public final class OutlineStyleListener implements View.OnClickListener
{
    final ColorItemHolder switcher;
    final AirspaceColorsAdapter owner;


    public OutlineStyleListener(
            ColorItemHolder switcher,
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
