/*
 * Writes the tri-state fill style button's state into the not-activated part of the row's color
 * set, then rebinds the button and shows or hides the fill color button to match.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

public final class NotActivatedFillStyleListener implements View.OnClickListener
{
    final ColorItemHolder holder;
    final AirspaceColorsAdapter owner;


    public NotActivatedFillStyleListener(
            ColorItemHolder holder,
            AirspaceColorsAdapter owner)
    {
        this.holder = holder;
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        holder.item.colorSet.getNotActivated()
                .setFillStyle(holder.notActivatedFillStyleBtn.getState());

        // Rebinds against the pattern kinds the color set offers (line fill, stripes, tiles, dots,
        // grid), so the button shows the style just stored.
        holder.bindStyle(
                holder.notActivatedFillStyleBtn,
                holder.item.colorSet.getNotActivated(),
                holder.item.colorSet.hasLineFill(),
                holder.item.colorSet.hasStripes(),
                holder.item.colorSet.hasTiles(),
                holder.item.colorSet.hasDots(),
                holder.item.colorSet.hasGrid());

        // Style 0 hides the fill color button with INVISIBLE, keeping its space in the row. Any
        // other value shows it again.
        holder.notActivatedFillColorBtn.setVisibility(
                holder.item.colorSet.getNotActivated().getFillStyle() == 0
                        ? View.INVISIBLE: View.VISIBLE);
    }
}
