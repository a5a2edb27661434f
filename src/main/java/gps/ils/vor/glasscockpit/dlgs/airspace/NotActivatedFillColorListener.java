/*
 * Opens the color picker for the not-activated fill of one airspace color row. It passes both the
 * fill color button and the fill style button, and titles the dialog with the row title and the
 * localized filling label.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.R;

public final class NotActivatedFillColorListener implements View.OnClickListener
{
    final ColorItemHolder holder;
    final AirspaceColorsAdapter owner;


    public NotActivatedFillColorListener(
            ColorItemHolder holder,
            AirspaceColorsAdapter owner)
    {
        this.holder = holder;
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        // The fill ColorRgba comes from the not-activated part, so picks change that object
        // directly.
        ColorItemHolder.showColorDialog(holder, holder.notActivatedFillColorBtn,
                holder.notActivatedFillStyleBtn,
                holder.item.title + " " + AirspaceColorsAdapter.getContext(holder.adapter)
                        .getString(R.string.screen_Filling),
                holder.item.colorSet.getNotActivated().getFill());
    }
}
