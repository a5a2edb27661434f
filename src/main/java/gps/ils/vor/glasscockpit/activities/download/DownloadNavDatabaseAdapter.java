/*
 * Shows the countries of a nav database file as RecyclerView rows, each with a selection checkbox,
 * the country name, its codes and a delete button. The adapter keeps the list of CountryEntry
 * items by reference and reads it on every bind, so whoever changes the list must notify the
 * adapter. Checkbox and delete clicks go to OnAdapterListener with the row's adapter position read
 * at click time. When the listener is null, clicks do nothing.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

import java.util.ArrayList;

/**
 * Adapter for a list of countries in nav database file
 */
public class DownloadNavDatabaseAdapter extends RecyclerView.Adapter<DownloadNavDatabaseAdapter.CountryViewHolder> {

    private final ArrayList<DownloadNavDatabase.CountryEntry> list;
    private final OnAdapterListener listener;

    DownloadNavDatabaseAdapter(ArrayList<DownloadNavDatabase.CountryEntry> list, OnAdapterListener listener) {
        this.list = list;
        this.listener = listener;
    }

    /**
     * Both callbacks get the adapter position read when the click happens. That value can be
     * RecyclerView.NO_POSITION if the row is being removed.
     */
    public interface OnAdapterListener {
        void onDeleteClick(int mapInfoPos);
        void onCheckboxChanged(int mapInfoPos, boolean isChecked);
    }

    @Override
    public int getItemCount() { return list.size(); }

    /**
     * Finds the four row views once for each inflated layout, so binding does no lookups.
     */
    static class CountryViewHolder extends RecyclerView.ViewHolder {
        final CheckBox countryCheckBox;
        final TextView countryName;
        final TextView countryCodes;
        final ImageButton deleteButton;

        CountryViewHolder(View view) {
            super(view);
            countryCheckBox = view.findViewById(R.id.countryCheckBox);
            countryName = view.findViewById(R.id.countryName);
            countryCodes = view.findViewById(R.id.countryCodes);
            deleteButton = view.findViewById(R.id.deleteButton);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder vh, int i) {
        DownloadNavDatabase.CountryEntry ci = list.get(i);

        // Name and codes
        vh.countryName.setText(ci.name);
        // Puts a space after every code, trailing one included, e.g. codes [CZ, SK] give "CZ SK ".
        // An empty code list gives an empty string.
        String codes = "";
        for (int ic = 0, len = ci.codes.size(); ic < len; ic++)
            codes = codes + ci.codes.get(ic) + " ";
        vh.countryCodes.setText(codes);

        // Checkbox
        vh.countryCheckBox.setChecked(ci.isSelected);
        // A new listener is set on each bind because views are reused. It reads isChecked after
        // the click has toggled the box, so the callback gets the new state.
        vh.countryCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCheckboxChanged(vh.getAdapterPosition(), vh.countryCheckBox.isChecked());
            }
        });

        // Delete button
        if (ci.isImported) {
            vh.deleteButton.setVisibility(View.VISIBLE);
            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onDeleteClick(vh.getAdapterPosition());
                }
            });
        }
        else {
            // INVISIBLE rather than GONE keeps the row layout the same in both cases. Clearing the
            // listener stops a recycled view from reporting delete for a row that was not
            // imported.
            vh.deleteButton.setVisibility(View.INVISIBLE);
            vh.deleteButton.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_download_nav_database, parent, false);
        CountryViewHolder vh = new CountryViewHolder(v);
        return vh;
    }
}
