/*
 * Keeps the contain text of the row's current filter entry in step with its edit field as the user
 * types, then refreshes the row's expand icon.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.text.Editable;
import android.text.TextWatcher;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;

public final class ContainTextWatcher implements TextWatcher
{
    final FilterItemHolder holder;
    final AirspaceFilterAdapter adapter;


    public ContainTextWatcher(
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
        // The entry comes from holder.adapter for the holder's current item. When it is null the
        // text is dropped, but the icon is still refreshed.
        AirspaceSettings.AirspaceTypeConfig set = holder.adapter.getCurrentFilterEntry(holder.item);
        if(set != null)
            set.contain = s.toString();
        // Runs on every change, because whether the row holds filter text decides the icon and, in
        // ExpandClickListener, whether the area may collapse.
        holder.updateExpandIcon();
    }


    @Override
    public void afterTextChanged(Editable s)
    {

    }
}
