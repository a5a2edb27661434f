/*
 * Opens the color picker for the activated outline color of one airspace color row. The style
 * button is passed as null, and the dialog title joins the row title with the localized outline
 * label.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.R;

public final class ActivatedOutlineListener implements View.OnClickListener
{
    final ColorItemHolder holder;
    final AirspaceColorsAdapter owner;


    public ActivatedOutlineListener(
            ColorItemHolder holder,
            AirspaceColorsAdapter owner)
    {
        this.holder = holder;
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        // The outline ColorRgba comes from the activated part of the set, so picks change that
        // outline object directly.
        ColorItemHolder.showColorDialog(holder, holder.activatedOutlineBtn, null,
                holder.item.title + " " + AirspaceColorsAdapter.getContext(holder.adapter)
                        .getString(R.string.screen_Outline),
                holder.item.colorSet.getActivated().getOutline());
    }
}
