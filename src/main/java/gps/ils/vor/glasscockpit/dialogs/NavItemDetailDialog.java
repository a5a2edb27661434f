/*
 * Builds a checklist of the detail names for one navigation item type and lets the user choose
 * which ones to show. The constructor sets the heading from the type, builds one ListItem per
 * detail name and attaches a CheckableListAdapter that is given the dialog itself. Each entry is
 * enabled only when the type is visible at the current scale ordinal; types 6 and 8 also allow
 * just two indices at coarse scales. OK writes each entry's check state back into the caller's
 * flag array, dismisses the dialog and then calls the listener, while Cancel only dismisses.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;

import java.util.ArrayList;

/**
 * Dialog for choosing which details are shown for a navigation item type.
 */
public final class NavItemDetailDialog extends Dialog implements View.OnClickListener
{
    private Context mOwnerContext;
    private int mItemType;
    private boolean mDetails[];
    private Callback2 mListener; //called on ok
    private int mScaleOrder;
    ArrayList<ListItem> mList = new ArrayList<ListItem>();
    CheckableListAdapter mAdapter = null;

    public NavItemDetailDialog(Context context, int itemType, boolean detailsFlags[], int scaleOrdinal, Callback2 listener)
    {
        super(context);
        mOwnerContext = context;
        mItemType = itemType;
        // The flag array is kept by reference, so OK changes the caller's array directly. It must
        // hold at least as many entries as there are detail names, because index i is read below.
        mDetails = detailsFlags;
        mScaleOrder = scaleOrdinal;
        mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_nav_item_detail);

        ((ImageButton) findViewById(R.id.buttonCancel)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.buttonok)).setOnClickListener(this);

        switch (mItemType)
        {
            case 5:
                ((TextView) findViewById(R.id.headingInfo)).setText("WPT");
                break;
            case 6:
                ((TextView) findViewById(R.id.headingInfo)).setText("TWPT");
                break;
            case 7:
                ((TextView) findViewById(R.id.headingInfo)).setText("RWY");
                break;
            case 8:
                ((TextView) findViewById(R.id.headingInfo)).setText("APT");
                break;
            // Any other item type dismisses the dialog and returns before the list or adapter is
            // built, which leaves the detail list empty.
            default:
                try
                {
                    dismiss();
                } catch (Exception ex)
                {}
                return;
        }
        String[] detailNames = NavItem.getDetailNames(mItemType);
        for (int i = 0; i < detailNames.length; i++)
        {
            boolean isEnabled = true;
            ListItem item = new ListItem(this);
            item.mName = detailNames[i];
            if (mItemType == 6)
            {
                boolean isVisible = NearbyObjects.isTypeVisibleAtScale(mItemType, mScaleOrder);
                // Example: at scale ordinal 7 a visible type 6 keeps only detail indices 1 and 8
                // enabled, while at ordinal 6 or lower every index is enabled.
                if (!isVisible || (mScaleOrder > 6 && i != 1 && i != 8)) isEnabled = false;
            } else if (mItemType == 8)
            {
                boolean isVisible = NearbyObjects.isTypeVisibleAtScale(mItemType, mScaleOrder);
                if (!isVisible || (mScaleOrder > 11 && i != 1 && i != 4)) isEnabled = false;
            } else
                isEnabled = NearbyObjects.isTypeVisibleAtScale(mItemType, mScaleOrder);
            item.mIsEnabled = isEnabled;
            // A disabled entry starts unchecked, so pressing OK stores false for it.
            item.mIsChecked = isEnabled && mDetails[i]; //if not enabled force no check to be shown
            item.mDetailType = i;
            mList.add(item);
        }

        if (mAdapter == null)
        {
            mAdapter = new CheckableListAdapter(this);
            ((ListView) findViewById(R.id.detailList)).setAdapter(mAdapter);
        } else
            mAdapter.notifyDataSetChanged();
    }

    public static Context getOwnerContext(NavItemDetailDialog dialog)
    {
        return dialog.mOwnerContext;
    }

    @Override
    public final void onClick(View view)
    {
        if (view == findViewById(R.id.buttonCancel))
        {
            try
            {
                dismiss();
            } catch (Exception e)
            {}
        } else if (view == findViewById(R.id.buttonok))
        {
            // The loop runs over the flag array's length and reads mList by the same index, so a
            // list shorter than the array throws here.
            for (int i = 0; i < mDetails.length; i++)
            {
                ListItem item = mList.get(i);
                mDetails[i] = item.mIsChecked;
            }
            try
            {
                dismiss();
            } catch (Exception e)
            {}
            // The listener runs after dismiss, once the flags have already been updated.
            mListener.onAction();
        }
    }
}
