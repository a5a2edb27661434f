package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Stores the typed limit on the current colour item; blank or non-numeric text falls back to 100.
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
        int limit;

        try
        {
            limit = Integer.parseInt(s.toString());
        }
        catch (NumberFormatException nfex)
        {
            limit = 100;
        }
        holder.item.colorSet.setStripeWidthPct(limit);
    }


    @Override
    public void afterTextChanged(Editable s)
    {
    }

}
