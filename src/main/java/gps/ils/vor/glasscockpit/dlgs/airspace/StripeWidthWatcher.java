/*
 * Parses the stripe width field of one colour row as an integer percentage and stores it on the
 * row's style each time the text changes.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Stores the typed stripe width on the current colour item; blank or non-numeric text falls back to 100.
 * Negative or large values pass through unchanged.
 */
public final class StripeWidthWatcher implements TextWatcher {

    final ColorItemHolder holder;

    final AirspaceColorsAdapter host;


    public StripeWidthWatcher(ColorItemHolder holder, AirspaceColorsAdapter host)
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
        int widthPct;

        try
        {
            // Integer.parseInt rejects decimals, surrounding spaces and numbers beyond int range,
            // so "50.5", " 50" and "9999999999" all end as 100.
            widthPct = Integer.parseInt(s.toString());
        }
        catch (NumberFormatException nfex)
        {
            widthPct = 100;
        }
        holder.item.colorSet.setStripeWidthPct(widthPct);
    }


    @Override
    public void afterTextChanged(Editable s)
    {
    }

}
