/*
 * Keeps one colour row's style in step with its fill width field by passing the field's text on
 * each change, without parsing it.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Writes the fill width text of the current colour item on every keystroke, blank included.
 */
public final class FillWidthWatcher implements TextWatcher {

    final ColorItemHolder holder;

    final AirspaceColorsAdapter host;


    public FillWidthWatcher(ColorItemHolder holder, AirspaceColorsAdapter host)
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
        // s is the whole current text, not only the inserted part, so each call replaces the
        // stored width completely.
        holder.item.colorSet.setFillWidth(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

}
