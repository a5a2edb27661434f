package gps.ils.vor.glasscockpit.dlgs;

import android.annotation.SuppressLint;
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

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.opengl.OpenGLDatabaseObjects;

import java.util.ArrayList;

// ==============================================
// Nav item detail selection dialog
//
// ==============================================
@SuppressLint("InflateParams")
public class NavItemDetail extends Dialog implements android.view.View.OnClickListener
	{
	class DetailAdapter extends ArrayAdapter<DetailItem>
		{
		DetailAdapter()
			{
			// The adapter is backed directly by mList. Rows added later appear after
			// notifyDataSetChanged.
			super(mOwnerContext, R.layout.row_detail, mList);
			}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
			{
			// Used data structure
			DetailItem row = (DetailItem)mList.get(position);

			// Is view already avaiable?
			if (convertView == null)
				{
				// NO - Inflate new view
				convertView = getLayoutInflater().inflate(R.layout.row_detail, parent, false);

				// Tag is row
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				// The tag is set once at inflate and refreshed on every bind. Recycled views must
				// report the row they currently show, not the row they were created for.
				checkBox.setTag(position);
				checkBox.setOnClickListener(new View.OnClickListener()
					{
					@Override
					public void onClick(View v)
						{
						// The check state is written back to mList immediately. Otherwise
						// scrolling would recycle the view and lose the user's change.
						CheckBox checkBox = (CheckBox)v;
						
						// Row pressed
						int row = (Integer)checkBox.getTag();
						
						// Store check state of pressed row
						mList.get(row).mIsChecked = checkBox.isChecked();
					}
				});
			
			}

			// Set up row properties
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			// The enabled state comes from fillListBox. A disabled row is always shown unchecked
			// there, whatever was previously selected.
			checkBox.setEnabled(row.mIsEnabled);
			checkBox.setChecked(row.mIsChecked);
			checkBox.setTag(position);
			checkBox.setText(row.mName);

			return convertView;
			}
		}

	public interface OnOKListener
		{
		public void okPressed();
		}

	class DetailItem
		{
		int     mDetailType;
		boolean mIsEnabled;
		boolean mIsChecked;
		String mName;
		}

	ArrayList<DetailItem> mList = new ArrayList<>();

	DetailAdapter mAdapter = null;

	private boolean[]   mDetails;
	private int         mItemType;
	private OnOKListener mListener;
	private int         mScaleOrder;

	private Context mOwnerContext;

	// -----------------------------------------------------
	// Object constructor
	// -----------------------------------------------------
	public NavItemDetail(Context context, int itemType, boolean[] details, int scaleOrder, OnOKListener listener)
		{
		super(context);
		mOwnerContext = context;
		mItemType = itemType;
		mDetails = details;
		mScaleOrder = scaleOrder;
		mListener = listener;

		// ---------------------------------------------------------------
		// Window setup - No title, content view
		// ---------------------------------------------------------------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_nav_item_detail);

		// ---------------------------------------------------------------
		// If cancel button pressed, destroy dialog
		// ---------------------------------------------------------------
		((ImageButton)findViewById(R.id.buttonCancel)).setOnClickListener(this);
		
		// ---------------------------------------------------------------
		// If Ok button pressed, run code and destroy dialog
		// ---------------------------------------------------------------
		((ImageButton)findViewById(R.id.buttonok)).setOnClickListener(this);

		// ---------------------------------------------------------------
		// Depending on nav item data type, setup dialog for that specific
		// data type.
		// ---------------------------------------------------------------
		String dlgHeader = "";

		// Only item types 8, 6, 7 and 5 have a header here. Any other type dismisses the dialog
		// and returns before the list is filled.
		switch (mItemType)
		{
			case 8:
				dlgHeader = "APT";
			break;

			case 6:
				dlgHeader = "TWPT";
				break;

			case 7:
				dlgHeader = "RWY";
				break;

			case 5:
				dlgHeader = "WPT";
				break;

			default:

				// Unknown type, destroy dialog
				dismissDlg();

			return;
		}
		
		// ---------------------------------------------------------------
		// Put header text there.
		// ---------------------------------------------------------------
		((TextView)findViewById(R.id.headingInfo)).setText(dlgHeader);
		
		// ---------------------------------------------------------------
		// Fill list box
		// ---------------------------------------------------------------
		fillListBox();
		}

	// ------------------------------------------------
	// Dismiss dialog
	//
	// Destroy dialog. This command must be surrounded by try .. catch to 
	// be safe. 
	// ------------------------------------------------
	private void dismissDlg()
		{
		// dismiss() can throw when the owning window is already gone, for example when called from
		// the constructor's default case. That case is ignored.
		try
			{
			dismiss();
			}
		catch (Exception e)
			{
			}
		}

	// ------------------------------------------------
	// Fill list box.
	// 
	// Show previous selections as check states.
	// ------------------------------------------------
	private void fillListBox()
		{
		// Row i corresponds to mDetails[i] and detail index i. The list order must stay the same
		// as the order of getDetailStrings.
		String[] detailStrings = NavItem.getDetailStrings(mItemType);

		// Get all possible details for this item type
		for (int i = 0; i < detailStrings.length; i++)
			{
			DetailItem detItem = new DetailItem();

			detItem.mName = detailStrings[i];
			detItem.mIsEnabled = OpenGLDatabaseObjects.isdetailEnabled(mItemType, i, mScaleOrder);

			// Initialize checkbox with previous selection
			detItem.mIsChecked = detItem.mIsEnabled && mDetails[i];
			detItem.mDetailType = i;

			// Add rows to list box
			mList.add(detItem);
			}

		// fill up list box with rows
		notifyDataChanged();
		}

	// ------------------------------------------------
	// On adapter data set changed - call it
	// ------------------------------------------------
	private void notifyDataChanged()
		{
		// Is this initial run?
		if (mAdapter == null)
			{
			// YES - Create adapter
			mAdapter = new DetailAdapter();
			
			// and attach adapter to listView
			((ListView)findViewById(R.id.detailList)).setAdapter(mAdapter);
			}
		else
			// NO - Just notify that data has been changed
			mAdapter.notifyDataSetChanged();
		}

	// ------------------------------------------------
	// Ok pressed
	// ------------------------------------------------
	private void onOK()
		{
		// mDetails is written in place, so the caller sees the new selections through its own
		// array. Cancel leaves that array untouched.
		for (int i = 0; i < mDetails.length; i++)
			{
			DetailItem row = mList.get(i);

			mDetails[i] = row.mIsChecked;
			}

		// Hide dialog
		dismissDlg();

		// Execute OK call back
		mListener.okPressed();
		}

	// ------------------------------------------------
	// On Click
	// ------------------------------------------------
	@Override
	public void onClick(View v)
		{

		// Who was clicked
		if (v == findViewById(R.id.buttonCancel))
			{
			// Cancel button
			dismissDlg();
			}
		else if (v == findViewById(R.id.buttonok))
			{
			// OK button
			onOK();
			}

		}

	}
