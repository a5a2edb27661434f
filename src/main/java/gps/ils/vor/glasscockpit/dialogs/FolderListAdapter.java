/*
 * Shows a FolderSelectDialog's folder list as rows using row_folder_select, each with an icon and
 * the entry's name. The constructor hands the dialog's list to ArrayAdapter, and getView reads the
 * same list by position. The [..] entry, matched case-insensitively, gets a back arrow instead of
 * the folder icon.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;

public final class FolderListAdapter extends ArrayAdapter<String> {

    final FolderSelectDialog owner;

    public FolderListAdapter(FolderSelectDialog owner) {
        super(FolderSelectDialog.getAppContext(owner), R.layout.row_folder_select,
                FolderSelectDialog.getFolderList(owner));
        this.owner = owner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String entry = FolderSelectDialog.getFolderList(owner).get(position);
        // Recycled rows are reused; both branches set the icon and make the name visible, so
        // nothing from the row's previous entry remains.
        if (convertView == null) {
            convertView = owner.getLayoutInflater().inflate(R.layout.row_folder_select, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.name);
        tv.setText(entry);
        // The parent entry shows a back arrow and its name "[..]".
        if (entry.equalsIgnoreCase("[..]")) {
            ((ImageView)convertView.findViewById(R.id.icon)).setImageResource(R.drawable.icon_back_arrow_white_small);
            tv.setVisibility(View.VISIBLE);
        } else {
            ((ImageView)convertView.findViewById(R.id.icon)).setImageResource(R.drawable.foldericon);
            tv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
