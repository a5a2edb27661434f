/*
 * Parses the tile size field of one colour row as an integer percentage on every text change and
 * writes it directly to the row's style.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Stores the typed tile size on the current colour item; blank or non-numeric text falls back to 100,
 * other numbers pass unchanged.
 */
public final class TileSizeWatcher implements TextWatcher {

    final ColorItemHolder holder;

    final AirspaceColorsAdapter host;


    public TileSizeWatcher(ColorItemHolder holder, AirspaceColorsAdapter host)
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
        int sizePct;

        try
        {
            // Decimals such as "80.5", padded text such as " 80" and values beyond int range all
            // throw here and so store 100, while "0" is stored as typed.
            sizePct = Integer.parseInt(s.toString());
        }
        catch (NumberFormatException nfex)
        {
            sizePct = 100;
        }
        holder.item.colorSet.setTileSizePct(sizePct);
    }


    @Override
    public void afterTextChanged(Editable s)
    {
    }

}
