package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.R;

/**
 * Opens the color dialog for the outline of the not activated style.
 */
public final class NotActivatedOutlineListener implements View.OnClickListener
{
    final ColorItemHolder switcher;
    final AirspaceColorsAdapter owner;


    public NotActivatedOutlineListener(
            ColorItemHolder switcher,
            AirspaceColorsAdapter owner)
    {
        this.switcher = switcher;
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        // No fill style button is passed, since an outline has no fill style whose tint must
        // follow the color.
        ColorItemHolder.showColorDialog(switcher, switcher.notActivatedOutlineBtn, null,
                switcher.item.title + " " + AirspaceColorsAdapter.getContext(switcher.adapter)
                        .getString(R.string.screen_Outline),
                switcher.item.colorSet.getNotActivated().getOutline());
    }
}
