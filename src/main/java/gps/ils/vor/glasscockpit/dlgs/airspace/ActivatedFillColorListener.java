/*
 * Opens the color picker for the activated fill of one airspace color row. It passes both the fill
 * color button and the fill style button, and titles the dialog with the row title followed by the
 * localized filling label.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.R;

public final class ActivatedFillColorListener implements View.OnClickListener
{
    final ColorItemHolder holder;
    final AirspaceColorsAdapter owner;


    public ActivatedFillColorListener(
            ColorItemHolder holder,
            AirspaceColorsAdapter owner)
    {
        this.holder = holder;
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        // The ColorRgba handed over is the activated fill object itself, so edits made through the
        // picker land directly on the row's style.
        ColorItemHolder.showColorDialog(holder,
                holder.activatedFillColorBtn,
                holder.activatedFillStyleBtn,
                holder.item.title + " " + AirspaceColorsAdapter.getContext(holder.adapter)
                    .getString(R.string.screen_Filling),
                holder.item.colorSet.getActivated()
                        .getFill());
    }
}
