/*
 * Shows a dialog with one checkbox per detail option of a navigation item type and writes the
 * user's choices back into the boolean array passed in. The constructor sets a caption for types 5
 * to 8, builds the rows from NavItem.GetDetailStrings paired with the current flags, and binds
 * them to a ListView through DetailAdapter. Checkbox clicks change only the in-memory rows. OK
 * copies them into the caller's array, dismisses the dialog and then calls the listener; Cancel
 * only dismisses and leaves the array as it was.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class NavItemDetail extends Dialog implements View.OnClickListener {
    /**
     * Rows backing the adapter; row i matches index i of mDetails.
     */
    ArrayList<DetailItem> mList = new ArrayList<DetailItem>();
    DetailAdapter mAdapter = null;
    private int mItemType;
    private Context mOwnerContext;
	/**
	 * The caller's own array, filled in place when OK is pressed.
	 */
	private boolean[] mDetails;
	private OnOKListener mListener;

    /**
     * One row: the option label and its checked state while the dialog is open.
     */
    class DetailItem {
        boolean mDetails;
        String mName;
    }

    public NavItemDetail(Context context, int itemType, boolean[] details, OnOKListener listener) {
        super(context);
        mItemType = itemType;
        mOwnerContext = context;
        mListener = listener;
        mDetails = details;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nav_item_detail);
        ((ImageButton) findViewById(R.id.buttonCancel)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.buttonok)).setOnClickListener(this);

        String caption = "";
        
        // Only types 5 to 8 are handled. Any other type dismisses the dialog and returns before
        // the list is filled.
        switch (mItemType) {
            case 5:
                caption = "WPT";
                break;
            case 6:
                caption = "TWPT";
                break;
            case 7:
                caption = "RWY";
                break;
            case 8:
                caption = "APT";
                break;
            default:
            	dismissDlg();
            	return;
        }

        ((TextView) findViewById(R.id.headingInfo)).setText(caption);
        fillListBox();
    }

	@Override
	public void onClick(View v) {
		// Compares the clicked view with the button views themselves rather than by id.
		if (v == findViewById(R.id.buttonCancel))
			dismissDlg();
		else if (v == findViewById(R.id.buttonok))
			onOK();
	}

    /**
     * Dismisses the dialog and ignores any exception that dismiss throws.
     */
    private void dismissDlg() {        
    	try {
			this.dismiss();
		} catch (Exception e) {
		}
    }

	/**
	 * Copies each row's state into the caller's array by index. Together with fillListBox, this
	 * requires the detail-name list and mDetails to have the same length. The listener runs after
	 * the copy, so it sees the updated array.
	 */
	private void onOK() {
        for (int i=0; i<mDetails.length; i++) {
            DetailItem di = mList.get(i);
            mDetails[i] = di.mDetails;
        }
        
        dismissDlg();
        mListener.okPressed();
	}
	
	/**
	 * Builds one row per detail name, taking the initial checked state from mDetails at the same
	 * index.
	 */
	private void fillListBox() {
        String names[] = NavItem.GetDetailStrings(mItemType);
        for (int i=0; i < names.length; i++) {
            DetailItem di = new DetailItem();
            di.mName = names[i];
            di.mDetails = mDetails[i];
            mList.add(di);
        }
        notifyDataChanged();
    }

    /**
     * Creates and attaches the adapter on the first call; later calls only refresh it.
     */
    private void notifyDataChanged() {
        if (mAdapter == null) {
            mAdapter = new DetailAdapter();
            ListView lw = (ListView) findViewById(R.id.detailList);
            lw.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    class DetailAdapter extends ArrayAdapter<DetailItem> {
        DetailAdapter() {
            super(mOwnerContext, R.layout.nav_item_detail_row, mList);
        }

        /**
         * Reuses recycled rows. The click listener is attached once, when a row is inflated, and
         * reads the row's position from the checkbox tag. The tag is therefore reset on every bind
         * so that a recycled row writes to the right item.
         */
        @Override
        public View getView(int position, View convertView,ViewGroup parent) {
            View row = convertView;
            DetailItem di = mList.get(position);

            if (convertView == null) {
                row=getLayoutInflater().inflate(R.layout.nav_item_detail_row, parent, false);                
                CheckBox cb = (CheckBox) row.findViewById(R.id.checkBox);
                cb.setTag(position);
                cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						int pos = (Integer)cb.getTag();
						DetailItem di = mList.get(pos);
						di.mDetails = cb.isChecked();
					}
				});
            }

            TextView label = (TextView) row.findViewById(R.id.detailName);
            label.setText(di.mName);
            
            CheckBox cb = (CheckBox) row.findViewById(R.id.checkBox);
            // setChecked does not fire the click listener, so binding a row does not change its
            // item.
            cb.setChecked(di.mDetails);
            cb.setTag(position);
            
            return(row);
        }
    }
    
	/**
	 * Called after OK, once the details array has been updated; it is not called on Cancel.
	 */
	public interface OnOKListener {
		public void okPressed();
	}

}
