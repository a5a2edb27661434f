/*
 * Mirrors the outline width field of one colour row into that row's style, sending the whole
 * current text on each change. The before and after callbacks are empty.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands the raw outline width text to the style on every change.
 */
public final class OutlineWidthWatcher implements TextWatcher
{
    /**
     * holder.item is looked up at each change, so edits go to whichever item the holder carries at
     * that moment.
     */
    final ColorItemHolder holder;
    final AirspaceColorsAdapter owner;


    public OutlineWidthWatcher(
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
        // The text is passed unparsed, so empty or partly typed values reach setOutlineWidth as
        // they are.
        holder.item.colorSet.setOutlineWidth(s.toString());
    }


    @Override
    public void afterTextChanged(Editable s)
    {

    }
}
