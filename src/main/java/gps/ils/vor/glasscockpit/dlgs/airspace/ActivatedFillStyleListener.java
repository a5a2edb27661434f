package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

public final class ActivatedFillStyleListener implements View.OnClickListener
{
    final ColorItemHolder switcher;
    final AirspaceColorsAdapter owner;


    public ActivatedFillStyleListener(
            ColorItemHolder switcher,
            AirspaceColorsAdapter owner)
    {
        this.switcher = switcher;
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        switcher.item.colorSet.getActivated()
                .setFillStyle(switcher.activatedFillStyleBtn.getState());

        switcher.bindStyle(
                switcher.activatedFillStyleBtn,
                switcher.item.colorSet.getActivated(),
                switcher.item.colorSet.hasLineFill(),
                switcher.item.colorSet.hasStripes(),
                switcher.item.colorSet.hasTiles(),
                switcher.item.colorSet.hasDots(),
                switcher.item.colorSet.hasGrid());

        switcher.activatedFillColorBtn.setVisibility(
                switcher.item.colorSet.getActivated().getFillStyle() == 0
                        ? View.INVISIBLE: View.VISIBLE);
    }
}
