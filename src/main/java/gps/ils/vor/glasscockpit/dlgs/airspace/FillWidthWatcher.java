package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Writes the contain text of the current colour item on every keystroke, blank included.
 */
public final class FillWidthWatcher implements TextWatcher {

    final ColorItemHolder switcher;

    final AirspaceColorsAdapter host;


    public FillWidthWatcher(ColorItemHolder switcher, AirspaceColorsAdapter host)
    {
        this.switcher = switcher;
        this.host = host;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        switcher.item.colorSet.setFillWidth(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

}
