package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

/**
 * Moves the not activated style to the fill style chosen on its button and refreshes the controls.
 */
public final class NotActivatedFillStyleListener implements View.OnClickListener
{
    final ColorItemHolder switcher;
    final AirspaceColorsAdapter owner;


    public NotActivatedFillStyleListener(
            ColorItemHolder switcher,
            AirspaceColorsAdapter owner)
    {
        this.switcher = switcher;
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        switcher.item.colorSet.getNotActivated()
                .setFillStyle(switcher.notActivatedFillStyleBtn.getState());

        // Rebinds the button so its look matches the new fill layer and the style's features.
        switcher.bindStyle(
                switcher.notActivatedFillStyleBtn,
                switcher.item.colorSet.getNotActivated(),
                switcher.item.colorSet.hasLineFill(),
                switcher.item.colorSet.hasStripes(),
                switcher.item.colorSet.hasTiles(),
                switcher.item.colorSet.hasDots(),
                switcher.item.colorSet.hasGrid());

        // Fill style 0 has no fill color, so that button is hidden but keeps its space.
        switcher.notActivatedFillColorBtn.setVisibility(
                switcher.item.colorSet.getNotActivated().getFillStyle() == 0
                        ? View.INVISIBLE: View.VISIBLE);
    }
}
