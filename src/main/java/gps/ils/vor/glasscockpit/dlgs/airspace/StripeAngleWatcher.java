/*
 * Runs on each text change of a colour row's stripe angle field. The text is parsed as a float,
 * rounded, checked against the 0..359 range, and the result is written to that row's style at
 * once.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Stripe angle in whole degrees from 0 to 359; blank, non-numeric or out of range input becomes 45.
 * Example: 359.6 rounds to 360 and so becomes 45.
 */
public final class StripeAngleWatcher implements TextWatcher {

    final ColorItemHolder holder;

    final AirspaceColorsAdapter host;


    public StripeAngleWatcher(ColorItemHolder holder, AirspaceColorsAdapter host)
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
            // Float parsing accepts decimals and a sign, so "-0.4" rounds to 0 and is kept, while
            // "-0.6" rounds to -1 and becomes 45.
            angle = Math.round(Float.parseFloat(s.toString()));
        }
        catch (NumberFormatException nfex)
        {
            angle = Math.round(45f);
        }
        angle = (angle < 0) ? 45 : angle;
        angle = (angle > 359) ? 45 : angle;
        holder.item.colorSet.setStripeAngleDeg(angle);
    }


    @Override
    public void afterTextChanged(Editable s)
    {
    }

}
