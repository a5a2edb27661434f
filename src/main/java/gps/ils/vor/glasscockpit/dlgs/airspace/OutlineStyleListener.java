/*
 * Stores the outline style button's current state on the row's color set when clicked. Unlike the
 * fill style listeners, it rebinds nothing and changes no other button.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

public final class OutlineStyleListener implements View.OnClickListener
{
    final ColorItemHolder holder;
    final AirspaceColorsAdapter owner;


    public OutlineStyleListener(
            ColorItemHolder holder,
            AirspaceColorsAdapter owner)
    {
        this.holder = holder;
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        holder.item.colorSet.setOutlineStyle(holder.outlineStyleBtn.getState());
    }
}
