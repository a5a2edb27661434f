/*
 * Writes the tri-state fill style button's current state into the activated part of the row's
 * color set, then brings the button and the fill color button in line with the stored style.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

public final class ActivatedFillStyleListener implements View.OnClickListener
{
    final ColorItemHolder holder;
    final AirspaceColorsAdapter owner;


    public ActivatedFillStyleListener(
            ColorItemHolder holder,
            AirspaceColorsAdapter owner)
    {
        this.holder = holder;
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        holder.item.colorSet.getActivated()
                .setFillStyle(holder.activatedFillStyleBtn.getState());

        // Rebinds the style button against the pattern kinds the color set offers (line fill,
        // stripes, tiles, dots, grid), so its look matches the newly stored style.
        holder.bindStyle(
                holder.activatedFillStyleBtn,
                holder.item.colorSet.getActivated(),
                holder.item.colorSet.hasLineFill(),
                holder.item.colorSet.hasStripes(),
                holder.item.colorSet.hasTiles(),
                holder.item.colorSet.hasDots(),
                holder.item.colorSet.hasGrid());

        // Style 0 makes the fill color button INVISIBLE rather than GONE, so the row keeps its
        // layout. Any other style shows the button again.
        holder.activatedFillColorBtn.setVisibility(
                holder.item.colorSet.getActivated().getFillStyle() == 0
                        ? View.INVISIBLE: View.VISIBLE);
    }
}
