/*
 * Keeps the exclude text of the row's current filter entry in step with its edit field on every
 * change, then refreshes the row's expand icon.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.text.Editable;
import android.text.TextWatcher;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;

public final class ExcludeTextWatcher implements TextWatcher
{
    final FilterItemHolder holder;
    final AirspaceFilterAdapter adapter;


    public ExcludeTextWatcher(
            FilterItemHolder holder,
            AirspaceFilterAdapter adapter)
    {
        this.holder = holder;
        this.adapter = adapter;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // The entry comes from holder.adapter for the holder's current item. A null entry means
        // the text is not stored, but the icon update below still runs.
        AirspaceSettings.AirspaceTypeConfig set = holder.adapter.getCurrentFilterEntry(holder.item);
        if(set != null)
            set.exclude = s.toString();
        // Runs on every change, since filter text keeps the area from being collapsed in
        // ExpandClickListener.
        holder.updateExpandIcon();
    }


    @Override
    public void afterTextChanged(Editable s)
    {

    }
}
