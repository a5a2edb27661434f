/*
 * Holds a section title's text and checkbox. When the adapter binds a title, it sets the text,
 * clears the checkbox listener and hides the checkbox.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

public final class TitleHolder extends RecyclerView.ViewHolder {

    final AppCompatTextView title;

    final AppCompatCheckBox check;

    final AirspaceFilterAdapter adapter;


    public TitleHolder(AirspaceFilterAdapter adapter, View view)
    {
        super(view);
        this.adapter = adapter;
        title = view.findViewById(R.id.title);
        check = view.findViewById(R.id.check);
    }

}
