/*
 * Parses the dot angle field of one colour row into whole degrees and writes the result to that
 * row's style on every text change. The other two TextWatcher callbacks do nothing.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Sets the dot angle of the current style from the typed text, in whole degrees.
 */
public final class DotAngleWatcher implements TextWatcher
{
    /**
     * holder.item is read again on each change, so if the holder is rebound to another item, later
     * edits go to that new item.
     */
    final ColorItemHolder holder;
    final AirspaceColorsAdapter owner;


    public DotAngleWatcher(
            ColorItemHolder holder,
            AirspaceColorsAdapter owner)
    {
        this.holder = holder;
        this.owner = owner;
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
            // Fractions round to the nearest degree, so "12.6" gives 13.
            angle = Math.round(Float.parseFloat(s.toString()));
        }
        catch(NumberFormatException e)
        {
            // Empty or non-numeric text, including a lone "-" while typing, gives 0.
            angle = Math.round(0f);
        }
        // Values outside 0..359 fall back to 0
        if(angle < 0)
            angle = 0;
        else
        if(angle > 359)
            angle = 0;

        holder.item.colorSet.setDotAngleDeg(angle);
    }


    @Override
    public void afterTextChanged(Editable s)
    {

    }
}
