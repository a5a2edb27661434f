package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.R;

/**
 * Opens the color dialog for the fill of the activated style.
 */
public final class ActivatedFillColorListener implements View.OnClickListener
{
    final ColorItemHolder switcher;
    final AirspaceColorsAdapter owner;


    public ActivatedFillColorListener(
            ColorItemHolder switcher,
            AirspaceColorsAdapter owner)
    {
        this.switcher = switcher;
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        // The fill style button is passed, so its tint follows the picked color.
        ColorItemHolder.showColorDialog(switcher,
                switcher.activatedFillColorBtn,
                switcher.activatedFillStyleBtn,
                switcher.item.title + " " + AirspaceColorsAdapter.getContext(switcher.adapter)
                    .getString(R.string.screen_Filling),
                switcher.item.colorSet.getActivated()
                        .getFill());
    }
}
