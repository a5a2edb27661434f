package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.R;

/**
 * Opens the color dialog for the outline of the activated style.
 */
public final class ActivatedOutlineListener implements View.OnClickListener
{
    final ColorItemHolder switcher;
    final AirspaceColorsAdapter owner;


    public ActivatedOutlineListener(
            ColorItemHolder switcher,
            AirspaceColorsAdapter owner)
    {
        this.switcher = switcher;
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        // Null fill style: only the color button is updated when the color changes.
        ColorItemHolder.showColorDialog(switcher, switcher.activatedOutlineBtn, null,
                switcher.item.title + " " + AirspaceColorsAdapter.getContext(switcher.adapter)
                        .getString(R.string.screen_Outline),
                switcher.item.colorSet.getActivated().getOutline());
    }
}
