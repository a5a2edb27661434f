/*
 * Binds the owner dialog's shared mList to checkbox rows. A recycled row view is reused when one
 * is given, and each item's enabled state, checked state and name are copied onto the box.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import gps.ils.vor.glasscockpit.R;

public final class CheckableListAdapter extends ArrayAdapter {

	final NavItemDetailDialog dialog;

	public CheckableListAdapter(NavItemDetailDialog m_dialog) {
		super(NavItemDetailDialog.getOwnerContext(m_dialog), R.layout.row_detail, m_dialog.mList);
		dialog = m_dialog;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		final ListItem item = dialog.mList.get(position);

		View view = convertView;
		// A click listener is attached only when a row is first inflated, so recycled rows keep
		// the listener they already have.
		if (view == null) {
			LayoutInflater inflater = dialog.getLayoutInflater();
			view = inflater.inflate(R.layout.row_detail, parent, false);

			final CheckBox checkBox = view.findViewById(R.id.checkBox);
			checkBox.setTag(position);

			checkBox.setOnClickListener(new CheckBoxClickListener(this));
		}
		
		final CheckBox cb = view.findViewById(R.id.checkBox);
		cb.setEnabled(item.mIsEnabled);
		cb.setChecked(item.mIsChecked);
		// The tag is reset on every bind because a recycled row may still carry the position of an
		// earlier item.
		cb.setTag(position);
		cb.setText(item.mName);

		return (view);
	}
}
