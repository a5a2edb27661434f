/*
 * Opens the color picker for the not-activated outline color of one airspace color row. No style
 * button is passed, and the title joins the row title with the localized outline label.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.R;

public final class NotActivatedOutlineListener implements View.OnClickListener
{
    final ColorItemHolder holder;
    final AirspaceColorsAdapter owner;


    public NotActivatedOutlineListener(
            ColorItemHolder holder,
            AirspaceColorsAdapter owner)
    {
        this.holder = holder;
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        // The outline ColorRgba comes from the not-activated part, so picks change that object in
        // place.
        ColorItemHolder.showColorDialog(holder, holder.notActivatedOutlineBtn, null,
                holder.item.title + " " + AirspaceColorsAdapter.getContext(holder.adapter)
                        .getString(R.string.screen_Outline),
                holder.item.colorSet.getNotActivated().getOutline());
    }
}
