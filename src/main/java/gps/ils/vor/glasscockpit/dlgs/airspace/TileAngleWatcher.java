/*
 * Converts the tile angle field of one colour row to a whole degree on every text change and
 * writes it straight to that row's style.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Tile angle in whole degrees; blank or non-numeric input gives 0, but negative or above 359 becomes
 * 45. Example: 400 becomes 45, while "x" gives 0.
 */
public final class TileAngleWatcher implements TextWatcher {

    final ColorItemHolder holder;

    final AirspaceColorsAdapter host;


    public TileAngleWatcher(ColorItemHolder holder, AirspaceColorsAdapter host)
    {
        this.holder = holder;
        this.host = host;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        int angle;

        try
        {
            // Rounding comes before the range check, so "359.5" becomes 360 and then 45, while
            // "-0.5" rounds to 0 and stays.
            angle = Math.round(Float.parseFloat(s.toString()));
        }
        catch (NumberFormatException nfex)
        {
            // Only unparsable text reaches this branch, and its 0 passes both checks below
            // unchanged.
            angle = Math.round(0f);
        }
        angle = (angle < 0) ? 45 : angle;
        angle = (angle > 359) ? 45 : angle;
        holder.item.colorSet.setTileAngleDeg(angle);
    }


    @Override
    public void afterTextChanged(Editable s)
    {
    }

}
