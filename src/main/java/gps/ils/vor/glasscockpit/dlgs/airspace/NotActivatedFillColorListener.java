package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.R;

/**
 * Opens the color dialog for the fill of the not activated style.
 */
public final class NotActivatedFillColorListener implements View.OnClickListener
{
    final ColorItemHolder switcher;
    final AirspaceColorsAdapter owner;


    public NotActivatedFillColorListener(
            ColorItemHolder switcher,
            AirspaceColorsAdapter owner)
    {
        this.switcher = switcher;
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        // The fill style button is passed too, so its tint follows the chosen color.
        ColorItemHolder.showColorDialog(switcher, switcher.notActivatedFillColorBtn,
                switcher.notActivatedFillStyleBtn,
                switcher.item.title + " " + AirspaceColorsAdapter.getContext(switcher.adapter)
                        .getString(R.string.screen_Filling),
                switcher.item.colorSet.getNotActivated().getFill());
    }
}
