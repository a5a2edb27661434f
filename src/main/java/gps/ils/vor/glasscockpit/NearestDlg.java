/*
 * Dialog where the user picks a search scope and the kinds of navigation items to look for, either
 * by distance or by a name filter. The constructor loads a SearchWhat from default shared
 * preferences under mDef, and onCreate copies it into the radio group and check boxes. Search
 * copies the widgets back, saves them under the same mDef and hands the object to
 * OnOKPressedListener. The airport, runway, waypoint and TWPT boxes each have a detail flag array
 * edited in a NavItemDetail dialog. CustomizeScreen.setCheckBoxState keeps each of those boxes and
 * its layout in step with its array.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class NearestDlg extends Dialog implements View.OnClickListener
{
    /**
     * Holds the criteria shown and edited by the dialog; the same instance, not a copy, is passed
     * to the listener on OK.
     */
    public  SearchWhat mSearchWhat = new SearchWhat();
    private OnOKPressedListener mListener;
    /**
     * Passed unchanged to both loadFromPrefs and saveToPrefs, so the settings are read back from
     * where they were stored.
     */
    private String mDef;

    public NearestDlg(Context context, String Def, String NameFilter, OnOKPressedListener listener)
    {
        super(context);
        mDef = Def;
        mListener = listener;
        // The name filter is assigned before the preferences are loaded; onCreate later reads
        // mFindString to choose between search-text mode and distance mode.
        mSearchWhat.mFindString = NameFilter;
        mSearchWhat.loadFromPrefs(PreferenceManager.getDefaultSharedPreferences(getContext()), mDef);
    }

    /**
     * Builds the widgets from mSearchWhat, so everything loaded in the constructor must be in
     * place before the dialog is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nearest);
  
    	// Set Search where radio button
    	RadioButton button;
		// mWhere values 0, 1 and 2 map to the three radio buttons; any other value falls back to
		// the whole-database button, the same as 0.
		switch (mSearchWhat.mWhere)
		{
		case 0:
	        button = (RadioButton)findViewById(R.id.rbwholedatabase); break;
		case 1:
	        button = (RadioButton)findViewById(R.id.rbopenfoldersub); break;
		case 2:
	        button = (RadioButton)findViewById(R.id.rbopenfolderwithoutsub); break;
		default:
	        button = (RadioButton)findViewById(R.id.rbwholedatabase); break;
		}
    	button.setChecked(true);

    	// Load check boxes
    	if (mSearchWhat.mFIX)
    	{
	    	// Boxes are only ever checked here, never cleared, so a false flag leaves the box as
	    	// the layout defines it.
	    	CheckBox cb = (CheckBox)findViewById(R.id.cbfix);
	    	cb.setChecked(true);
    	}

    	if (mSearchWhat.mVOR)
    	{
	    	CheckBox cb = (CheckBox)findViewById(R.id.cbvor);
	    	cb.setChecked(true);
    	}

    	if (mSearchWhat.mLOC)
    	{
	    	CheckBox cb = (CheckBox)findViewById(R.id.cbloc);
	    	cb.setChecked(true);
    	}

    	if (mSearchWhat.mILS)
    	{
	    	CheckBox cb = (CheckBox)findViewById(R.id.cbils);
	    	cb.setChecked(true);
    	}

    	if (mSearchWhat.mNDB)
    	{
	    	CheckBox cb = (CheckBox)findViewById(R.id.cbndb);
	    	cb.setChecked(true);
    	}

    	if (mSearchWhat.mWPT)
    	{
	    	CheckBox cb = (CheckBox)findViewById(R.id.cbwpt);
	    	cb.setChecked(true);
    	}

    	if (mSearchWhat.mTWPT)
    	{
	    	CheckBox cb = (CheckBox)findViewById(R.id.cbtwpt);
	    	cb.setChecked(true);
    	}

    	if (mSearchWhat.mRWY)
    	{
	    	CheckBox cb = (CheckBox)findViewById(R.id.cbrwy);
	    	cb.setChecked(true);
    	}

    	if (mSearchWhat.mAPT)
    	{
	    	CheckBox cb = (CheckBox)findViewById(R.id.cbapt);
	    	cb.setChecked(true);
    	}

    	if (mSearchWhat.mOBST)
    	{
	    	CheckBox cb = (CheckBox)findViewById(R.id.cbOBST);
	    	cb.setChecked(true);
    	}

    	if (mSearchWhat.mMB)
    	{
	    	CheckBox cb = (CheckBox)findViewById(R.id.cbMB);
	    	cb.setChecked(true);
    	}

    	if (mSearchWhat.mHP)
    	{
	    	CheckBox cb = (CheckBox)findViewById(R.id.cbHP);
	    	cb.setChecked(true);
    	}
    	
    	// Set check box states
    	setCheckBoxStates();
    	
    	// Set nearest distance or find string
    	TextView label = (TextView)findViewById(R.id.additionalinfo);
    	// A non-empty find string puts the search text in the heading and hides the distance line;
    	// INVISIBLE keeps its space in the layout.
    	if (mSearchWhat.mFindString.length() > 0)
    	{
        	TextView tw = (TextView)findViewById(R.id.headingInfo);
    		String Str = getContext().getString(R.string.nearest_Search);
    		Str = Str + " " + mSearchWhat.mFindString;
    		tw.setText(Str);
    		label.setVisibility(View.INVISIBLE);
    	}
    	else
    	{
    		label.setVisibility(View.VISIBLE);
    		String Str = getContext().getString(R.string.nearest_MaxDistance);
    		// The stored distance is converted to the display unit and rounded to the nearest
    		// whole number by adding 0.5 and truncating, e.g. 12.6 becomes 13.1 and then 13.
    		Str = Str + " " + ((int)(NavigationEngine.convertDist(mSearchWhat.mMaxNearestDistance, 0) + 0.5f));
    		Str = Str + " " + NavigationEngine.getDistUnitStr();
    		label.setText(Str);
    	}
    	
        // Effect pressed buttons
        ImageButton cb = (ImageButton)findViewById(R.id.FindNearest);
        cb.setOnClickListener(this);      
        cb = (ImageButton)findViewById(R.id.cancelButton);
        cb.setOnClickListener(this);      

        // Only the four boxes that have detail arrays get click handlers; the other boxes just
        // toggle.
        CheckBox checkbox = (CheckBox)findViewById(R.id.cbapt);
        checkbox.setOnClickListener(this);
        checkbox = (CheckBox)findViewById(R.id.cbrwy);
        checkbox.setOnClickListener(this);
        checkbox = (CheckBox)findViewById(R.id.cbwpt);
        checkbox.setOnClickListener(this);
        checkbox = (CheckBox)findViewById(R.id.cbtwpt);
        checkbox.setOnClickListener(this);

        checkbox = (CheckBox)findViewById(R.id.cbtwpt);
        // A long tap runs FIFActivity.LongTapAction and then opens the detail dialog whether the
        // box is checked or not; returning true consumes the tap so no click follows.
        checkbox.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
		    	FIFActivity.LongTapAction(100, getContext());
		    	openNavItemDetailTWPT();
				return true;
			}
		});
        checkbox = (CheckBox)findViewById(R.id.cbapt);
        checkbox.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
		    	FIFActivity.LongTapAction(100, getContext());
		    	openNavItemDetailAPT();
				return true;
			}
		});
        checkbox = (CheckBox)findViewById(R.id.cbwpt);
        checkbox.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
		    	FIFActivity.LongTapAction(100, getContext());
		    	openNavItemDetailWPT();
				return true;
			}
		});
        checkbox = (CheckBox)findViewById(R.id.cbrwy);
        checkbox.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
		    	FIFActivity.LongTapAction(100, getContext());
		    	openNavItemDetailRWY();
				return true;
			}
		});
    }

    @Override
    public void onBackPressed()
    {
    	// Back closes the dialog without calling the listener or saving preferences.
    	FinishDlg();
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {}

   public void onClick(View v)
   {
       // Each branch compares the clicked view with the view looked up by id, so a view missing
       // from the layout matches nothing.
       if (v == findViewById(R.id.FindNearest)) Search();
       else if (v == findViewById(R.id.cancelButton)) FinishDlg();
       else if (v == findViewById(R.id.cbapt)) onAPTCheckBoxPressed();
       else if (v == findViewById(R.id.cbrwy)) onRWYCheckBoxPressed();
       else if (v == findViewById(R.id.cbwpt)) onWPTCheckBoxPressed();
       else if (v == findViewById(R.id.cbtwpt)) onTWPTCheckBoxPressed();
   }

   private void Search()
   {
    	// Get just Where
    	RadioGroup rg = (RadioGroup)findViewById(R.id.searchwhere);
    	// With no radio button checked the id matches no case, and the default branch returns with
    	// the dialog still open.
    	int id = rg.getCheckedRadioButtonId();

    	switch (id)
    	{
    	case R.id.rbwholedatabase:
    		mSearchWhat.mWhere = 0; break;
    	case R.id.rbopenfoldersub:
    		mSearchWhat.mWhere = 1; break;
    	case R.id.rbopenfolderwithoutsub:
    		mSearchWhat.mWhere = 2; break;
    	default:
    		return;
    	}

    	// The flags in mSearchWhat are overwritten here even if the check below then returns
    	// without saving, so an abandoned attempt still changes the in-memory state.
    	CheckBox cb = (CheckBox)findViewById(R.id.cbfix);
    	mSearchWhat.mFIX = cb.isChecked();

    	cb = (CheckBox)findViewById(R.id.cbvor);
    	mSearchWhat.mVOR = cb.isChecked();

    	cb = (CheckBox)findViewById(R.id.cbloc);
    	mSearchWhat.mLOC = cb.isChecked();

    	cb = (CheckBox)findViewById(R.id.cbils);
    	mSearchWhat.mILS = cb.isChecked();

    	cb = (CheckBox)findViewById(R.id.cbndb);
    	mSearchWhat.mNDB = cb.isChecked();

    	cb = (CheckBox)findViewById(R.id.cbwpt);
    	mSearchWhat.mWPT = cb.isChecked();

    	cb = (CheckBox)findViewById(R.id.cbtwpt);
    	mSearchWhat.mTWPT = cb.isChecked();

    	cb = (CheckBox)findViewById(R.id.cbrwy);
    	mSearchWhat.mRWY = cb.isChecked();

    	cb = (CheckBox)findViewById(R.id.cbapt);
    	mSearchWhat.mAPT = cb.isChecked();

    	cb = (CheckBox)findViewById(R.id.cbOBST);
    	mSearchWhat.mOBST = cb.isChecked();

    	cb = (CheckBox)findViewById(R.id.cbMB);
    	mSearchWhat.mMB = cb.isChecked();

    	cb = (CheckBox)findViewById(R.id.cbHP);
    	mSearchWhat.mHP = cb.isChecked();
    	
    	// Check that at least one check box is checked
    	if (!mSearchWhat.mFIX && !mSearchWhat.mVOR && !mSearchWhat.mLOC && !mSearchWhat.mILS && !mSearchWhat.mNDB && !mSearchWhat.mWPT && !mSearchWhat.mTWPT && !mSearchWhat.mRWY && !mSearchWhat.mAPT && !mSearchWhat.mOBST && !mSearchWhat.mHP && !mSearchWhat.mMB)
    		return;
    	
    	// Store info in preferences
    	mSearchWhat.saveToPrefs(PreferenceManager.getDefaultSharedPreferences(getContext()), mDef);
    	
    	// This runs only when a scope is chosen and at least one item kind is checked; otherwise
    	// Search returns silently and the dialog stays open. Preferences are written before the
    	// listener runs, and the dialog is dismissed after it returns; any exception from dismiss
    	// is ignored.
    	mListener.okPressed(mSearchWhat);
		try {
			this.dismiss();
		} catch (Exception e) {// do nothing
		}
   }

   private void FinishDlg() {
	try {
		this.dismiss();
	} catch (Exception e) {// do nothing
	}
   }

   private void openNavItemDetailTWPT()
      {
          // The callback reads mSearchWhat.mTWPTDetails itself after OK, so it sees whatever state
          // the detail dialog left in that array.
          NavItemDetail dialog = new NavItemDetail(getContext(), 6,mSearchWhat.mTWPTDetails,
                  new NavItemDetail.OnOKListener()
                  {
                      @Override
                      public void okPressed()
                      {
          				// The parent box ends up checked exactly when at least one detail flag is
          				// true, so clearing every detail also unchecks it.
          				boolean isChecked = false;
          				for (int i = 0; i < mSearchWhat.mTWPTDetails.length; i++)
          				{
          					if (mSearchWhat.mTWPTDetails[i])
          					{
          						isChecked = true;
          					}
          				}

          				if (isChecked)
          				{
          					CheckBox check = (CheckBox)findViewById(R.id.cbtwpt);
          					check.setChecked(true);
          				}
          				else
          				{
          					CheckBox check = (CheckBox)findViewById(R.id.cbtwpt);
          					check.setChecked(false);
          				}
          				// Refreshes the TWPT layout to match the box and array just updated; the
          				// other three detail dialogs repeat this pattern with their own arrays and
          				// views.
          				CustomizeScreen.setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutTWPT),(CheckBox)findViewById(R.id.cbtwpt), mSearchWhat.mTWPTDetails);
                      }
                  });
          dialog.show();
       }

   private void openNavItemDetailWPT()
   {
       NavItemDetail dialog = new NavItemDetail(getContext(), 5,mSearchWhat.mWPTDetails,
               new NavItemDetail.OnOKListener()
               {
                   @Override
                   public void okPressed()
                   {
       				boolean isChecked = false;
       				for (int i = 0; i < mSearchWhat.mWPTDetails.length; i++)
       				{
       					if (mSearchWhat.mWPTDetails[i])
       					{
       						isChecked = true;
       					}
       				}

       				if (isChecked)
       				{
       					CheckBox check = (CheckBox)findViewById(R.id.cbwpt);
       					check.setChecked(true);
       				}
       				else
       				{
       					CheckBox check = (CheckBox)findViewById(R.id.cbwpt);
       					check.setChecked(false);
       				}
       				CustomizeScreen.setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutWPT),(CheckBox)findViewById(R.id.cbwpt), mSearchWhat.mWPTDetails);
                   }
               });
       dialog.show();
    }

   private void openNavItemDetailAPT()
     {
         NavItemDetail dialog = new NavItemDetail(getContext(), 8,mSearchWhat.mAPTDetails,
                 new NavItemDetail.OnOKListener()
                 {
                     @Override
                     public void okPressed()
                     {
         				boolean isChecked = false;
         				for (int i = 0; i < mSearchWhat.mAPTDetails.length; i++)
         				{
         					if (mSearchWhat.mAPTDetails[i])
         					{
         						isChecked = true;
         					}

         				}

         				if (isChecked)
         				{
         					CheckBox check = (CheckBox)findViewById(R.id.cbapt);
         					check.setChecked(true);
         				}
         				else
         				{
         					CheckBox check = (CheckBox)findViewById(R.id.cbapt);
         					check.setChecked(false);
         				}
         				CustomizeScreen.setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutAPT),(CheckBox)findViewById(R.id.cbapt), mSearchWhat.mAPTDetails);
                     }
                 });
         dialog.show();
      }

   private void openNavItemDetailRWY()
      {
          NavItemDetail dialog = new NavItemDetail(getContext(), 7,mSearchWhat.mRWYDetails,
                  new NavItemDetail.OnOKListener()
                  {
                      @Override
                      public void okPressed()
                      {
          				boolean isChecked = false;
          				for (int i = 0; i < mSearchWhat.mRWYDetails.length; i++)
          				{
          					if (mSearchWhat.mRWYDetails[i])
          					{
          						isChecked = true;
          					}
          				}

          				if (isChecked)
          				{
          					CheckBox check = (CheckBox)findViewById(R.id.cbrwy);
          					check.setChecked(true);
          				}
          				else
          				{
          					CheckBox check = (CheckBox)findViewById(R.id.cbrwy);
          					check.setChecked(false);
          				}
          				CustomizeScreen.setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutRWY),(CheckBox)findViewById(R.id.cbrwy), mSearchWhat.mRWYDetails);
                      }
                  });
          dialog.show();
       }

   /**
    * Called once from onCreate so that the four detail layouts match the loaded arrays before the
    * user touches anything.
    */
   private void setCheckBoxStates()
       {
	  		CustomizeScreen.setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutTWPT),(CheckBox)findViewById(R.id.cbtwpt), mSearchWhat.mTWPTDetails);
			CustomizeScreen.setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutWPT),(CheckBox)findViewById(R.id.cbwpt), mSearchWhat.mWPTDetails);
			CustomizeScreen.setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutAPT),(CheckBox)findViewById(R.id.cbapt), mSearchWhat.mAPTDetails);
			CustomizeScreen.setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutRWY),(CheckBox)findViewById(R.id.cbrwy), mSearchWhat.mRWYDetails);
       }

   public void onAPTCheckBoxPressed()
   {
      	// By the time the click arrives, the box has already toggled, so the layout is refreshed
      	// for its new state.
      	CustomizeScreen.setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutAPT),(CheckBox)findViewById(R.id.cbapt), mSearchWhat.mAPTDetails);
      	CheckBox checkbox = (CheckBox)findViewById(R.id.cbapt);
          // Checking the box opens the detail dialog at once. Unchecking it leaves mAPTDetails as
          // it was, so the old detail choices return the next time the box is checked.
          if (checkbox.isChecked())
          {
          	openNavItemDetailAPT();
          }
   }

   /**
    * Same sequence as onAPTCheckBoxPressed, applied to the TWPT box and mTWPTDetails.
    */
   public void onTWPTCheckBoxPressed()
   {
      	CustomizeScreen.setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutTWPT),(CheckBox)findViewById(R.id.cbtwpt), mSearchWhat.mTWPTDetails);
      	CheckBox checkbox = (CheckBox)findViewById(R.id.cbtwpt);
          if (checkbox.isChecked())
          {
          	openNavItemDetailTWPT();
          }
   }

   public void onWPTCheckBoxPressed()
   {
      	CustomizeScreen.setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutWPT),(CheckBox)findViewById(R.id.cbwpt), mSearchWhat.mWPTDetails);
      	CheckBox checkbox = (CheckBox)findViewById(R.id.cbwpt);
          if (checkbox.isChecked())
          {
          	openNavItemDetailWPT();
          }
   }

   public void onRWYCheckBoxPressed()
   {
      	CustomizeScreen.setCheckBoxState((LinearLayout)findViewById(R.id.linearLayoutRWY),(CheckBox)findViewById(R.id.cbrwy), mSearchWhat.mRWYDetails);
      	CheckBox checkbox = (CheckBox)findViewById(R.id.cbrwy);
          if (checkbox.isChecked())
          {
          	openNavItemDetailRWY();
          }
   }

   /**
    * Implemented by the caller to receive the criteria after a valid Search; it is not called on
    * cancel or back.
    */
   public interface OnOKPressedListener
   {
    void okPressed(SearchWhat SW);
   }

}
