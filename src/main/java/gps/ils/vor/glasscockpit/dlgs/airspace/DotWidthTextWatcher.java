/*
 * Parses the watched text as a whole-number percent on every change and writes it to the color set
 * of the holder's current item through setDotSizePct.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.text.Editable;
import android.text.TextWatcher;

public final class DotWidthTextWatcher implements TextWatcher
{
    final ColorItemHolder holder;
    final AirspaceColorsAdapter adapter;

    public DotWidthTextWatcher(ColorItemHolder holder, AirspaceColorsAdapter adapter)
    {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Falls back to 100 when the text is not a valid number
        int percent = 100;
        try {
            // Empty text, signs alone, values past int range and decimals all throw here; no range
            // check follows, so "0" or "500" are stored.
            percent = Integer.parseInt(s.toString());
        }
        catch (NumberFormatException ignored) {}
        // Runs on each keystroke, so typing "50" first stores 5 and then 50.
        holder.item.colorSet.setDotSizePct(percent);
    }
}
