/*
 * Shows a CustomMenu as a dialog of clickable cells arranged in list rows, with drill-down into
 * submenus, a header with back/OK and cancel buttons, and an optional custom title. The
 * constructor stores the menu and listeners and loads the layout. onCreate picks the column count
 * for the current orientation, and fillListBox turns the menu's item grid for one parent ID into
 * MenuRow entries that the inner adapter draws. Each cell's click goes to onMenuItemPressed, which
 * either descends a level (recorded in mMenuHistory), toggles selection in multi-select mode, or
 * reports the ID to the listener and dismisses. The open flag is static, so it is shared by every
 * instance and is cleared when a window detaches.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

// ===========
// Custom menu dialog
// ===========
public class CustomMenuDlg extends Dialog implements View.OnClickListener 
{
	// Events
	// ======
	public interface OnMenuItemClickListener {
	    /**
	     * id is the pressed item's ID, or -1 when a multi-select menu is confirmed; contextItemPos
	     * is passed back unchanged from the constructor.
	     */
	    public void menuItemPressed(int id, int contextItemPos);
	}
	
	/**
	 * Called from onDetachedFromWindow after the static open flag has been cleared.
	 */
	public interface OnDetachedFromWindow {
	    public void detachedFromWindow();
	}
	
	// Visibility definition
	// =====================	
	public static final int HIDE_ALWAYS            = 0;
	/**
	 * Modes shared by showHideTitleBar and showHideCustomTitle; "root" means mLevel == 0.
	 */
	public static final int SHOW_ALWAYS            = 1;
	public static final int HIDE_AT_ROOT           = 2; // hide at root level, show at sublevels
	public static final int SHOW_AT_ROOT           = 3; // show at root level, hide at sublevels

	// Variables
	// =========
	
	private static boolean mIsOpened = false;
	/**
	 * Static, so each new dialog overwrites the value for all instances.
	 */
	private static boolean mHideUI = true;
	
	/**
	 * Bounds submenu depth: onMenuItemPressed only descends while mLevel < MAX_HISTORY - 2, so the
	 * deepest level reached is 8.
	 */
	private static final int MAX_HISTORY = 10;
	/**
	 * Index 0 describes the root (ID -1 and the root title); index mLevel holds the parent ID and
	 * title of the level now shown, which back navigation re-reads.
	 */
	private MenuHistory[] mMenuHistory = new MenuHistory[MAX_HISTORY];
    private int mLevel = 0;
    private int mShowTitleBar = HIDE_ALWAYS;
    private int mShowCustomTitle = HIDE_ALWAYS;
    private int mContextItemPos = -1;   // position of item selected by long click on some other activity
    /**
     * Holds a Configuration orientation constant read in onCreate; it stays 0 until then.
     */
    private int mOrientation = 0; // portrait/landscape
    /**
     * Base pixel size that checkWideText restores and adjustTextSize scales down.
     */
    private int mNormalTextSizeInPixels = 0;
    
    private CustomMenu mMenu = null;
    /**
     * Replaced in onCreate by the menu's portrait or landscape column count.
     */
    private int mColumns = 2;
    /**
     * Item grid of the level on screen; row i here is drawn for mList entry i.
     */
    private CustomMenu.Item[][] mArray = null;
    private CustomMenuAdapter mAdapter = null;
    /**
     * Handed to the ArrayAdapter constructor, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<MenuRow> mList = new ArrayList<MenuRow>();
    
    private OnMenuItemClickListener mClickListener = null;
	private OnDetachedFromWindow mDetachListener = null;
	
	
	// Initialization
	// ==============

	// constructor   
	public CustomMenuDlg(Context c, CustomMenu menu, int contextItemPos, 
						 OnMenuItemClickListener clickListener, OnDetachedFromWindow detachListener, boolean hideUI)
	{  
	   super(c);  
	   initMenu(c, menu, contextItemPos, clickListener, detachListener, hideUI);
	   
	   // Read after initMenu; the value is only used when wide rows are drawn.
	   mNormalTextSizeInPixels = (int)getContext().getResources().getDimension(R.dimen.dimenNormalTextSize);
	}    

	// common initialization for constructor and reset
	private void initMenu(Context c, CustomMenu menu, int contextItemPos, 
	              OnMenuItemClickListener clickListener, OnDetachedFromWindow detachListener, boolean hideUI)
	{ 
	   // Stays true until a window detaches or resetOpened is called.
	   mIsOpened = true;
	   mHideUI = hideUI;
	   
	   mMenu = menu;
	   mContextItemPos = contextItemPos;
	   mClickListener = clickListener;
	   mDetachListener = detachListener;
	   
	   // New history entries on every init, so no titles or IDs from an earlier menu remain.
	   for (int i=0; i<MAX_HISTORY; i++)
	       mMenuHistory[i] = new MenuHistory();
	   
	   mLevel = 0;
	   mMenuHistory[mLevel].mID = -1;
	   mMenuHistory[mLevel].mTitle = mMenu.getRootTitle();
	   
	   // Android requires window features to be requested before content is set, so this call must
	   // stay ahead of setContentView.
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	   setContentView(R.layout.custom_menu_dlg);

	   // The custom title starts hidden; setCustomTitle fills it and showHideCustomTitle decides
	   // when it appears.
	   LinearLayout l = (LinearLayout)findViewById(R.id.CustomTitleLayout);
	   l.setVisibility(View.GONE);
	}  
    
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {    
       super.onCreate(savedInstanceState);
       getWindow().setBackgroundDrawableResource(android.R.color.transparent);
       
       Button b = (Button)findViewById(R.id.cancelHeaderButton);
       b.setOnClickListener(this);
       b = (Button)findViewById(R.id.backHeaderButton);
       b.setOnClickListener(this); 
       // The column count is chosen once here from the orientation at creation time.
       mOrientation = getContext().getResources().getConfiguration().orientation;
       if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
           mColumns = mMenu.getPortraitColumns();
       else
           mColumns = mMenu.getLandscapeColumns();
       
       ListView lv = (ListView)findViewById(R.id.customMenuList);
       lv.setDividerHeight(0);
       // Cells carry their own click listeners from the adapter; a click that reaches the list row
       // itself only closes the dialog.
       lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               dismissDlg();
           }
            
       });
       // -1 is the root parent ID, the same value stored in mMenuHistory[0].
       fillListBox(-1);      
       // Must follow fillListBox, since it scans the mArray and mList that call builds.
       setFirstVisibleLine();  
       
       // Set background dim amount
       WindowManager.LayoutParams lp = getWindow().getAttributes();
       // Dims the content behind the dialog by 40 percent while the dialog itself stays fully
       // opaque.
       lp.dimAmount = 0.4f;
       lp.alpha = 1.0f;
       getWindow().setAttributes(lp);
   }
   

   @Override
   public void onClick(View v) 
   {
       // CustomTitleLayout only gets this listener once setCustomTitle has run.
       switch (v.getId())
       {
           case R.id.cancelHeaderButton:
           case R.id.CustomTitleLayout:
               {
                   dismissDlg();
                   break;
               }
           case R.id.backHeaderButton:
               {
                   onBackButtonPressed();
                   break;
               }
       }
   }   

   // Dialog visibility
   // =================
   
   @Override
   public void show()
   {
       // The not-focusable flag is held only while super.show() adds the window and the bars are
       // hidden, so adding the window does not bring the system bars back; clearing it afterwards
       // lets the dialog take input again.
       if (mHideUI)
       {
           // Set the dialog to not focusable.
           getWindow().setFlags(
                   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

           super.show();
           
           // Hide the system bars.
           FIFActivity.hideAndroidUI(getWindow().getDecorView());

           // Clear the not focusable flag from the window.
           getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
       }
       else
           super.show();
   }
   
   @Override
   public void onDetachedFromWindow () 
   {
       super.onDetachedFromWindow();
       
       // Cleared here whatever closed the dialog, so isAlreadyOpened turns false only once the
       // window is really gone.
       mIsOpened = false;
       if (mDetachListener != null)
           mDetachListener.detachedFromWindow();
   }   
   
   /**
    * Static: the answer covers every instance, not just this one.
    */
   public static boolean isAlreadyOpened()
   {
       return mIsOpened;
   }
   
   public static void resetOpened()
   {
       mIsOpened = false;
   }
   
   private void onBackButtonPressed()
   {
       // In multi-select the header button acts as OK; in single-select it goes up one level and
       // does nothing at root, where fillTitle hides it.
       if (mMenu.getMultiSelect())
           multiSelectDismissOK();
       else    
       {
           if (mLevel > 0) 
           {
               mLevel--;
               // Refills from the parent ID stored for the level now on top; at level 0 that is
               // -1, the root.
               fillListBox(mMenuHistory[mLevel].mID);
           }
       }
   }
   
   private void multiSelectDismissOK()
   {
       // -1 as id marks a confirm; which items are chosen is held in their mSelected flags,
       // toggled by switchSelect.
       if (mClickListener != null) 
           mClickListener.menuItemPressed(-1, mContextItemPos); 
       
       dismissDlg();
   }
   
   // Menu items pressed
   // ==================
   private void onMenuItemPressed(int id)
   {
       // Handle submenu
       if (isSubmenu(id))
       {
           // At level 8 a press on a submenu item is ignored and the dialog stays as it is.
           if (mLevel < MAX_HISTORY - 2)
           {
               mLevel++;
               
	           mMenuHistory[mLevel].mTitle = mMenu.findItem(id).mTitle;
	           mMenuHistory[mLevel].mID = mMenu.findItem(id).mID;
	           fillListBox(id);
           }
       }
       
       else if (mMenu.getMultiSelect())
       {
           // Multi-select toggles the item and leaves the dialog open; only the header button
           // confirms.
           switchSelect(id);
       }
       else
       {
           // The listener runs before dismiss, while the dialog is still showing.
           if (mClickListener != null) 
               mClickListener.menuItemPressed(id, mContextItemPos);    
           dismissDlg();
       }
   }
   
   private void switchSelect(int id)
   {
       CustomMenu.Item item = mMenu.findItem(id);
       if (item != null)
       {
           // Flips the flag on the item object returned by the menu, then redraws all rows so the
           // text colour follows.
           item.mSelected = !item.mSelected;
           notifyDataChanged();
       }
   }
   
   private void dismissDlg()
   {
       // Any exception from dismiss() is dropped here, so click handlers calling this never see
       // it.
       try 
       {
           dismiss();
       }
       catch (Exception e) {}
   }
   
   // Visibility definition
   // =====================
   public void setTitleBarVisibility(int visibility)
   {
       // Takes effect on the next fillListBox, not immediately.
       mShowTitleBar = visibility;
   }
   
   public void setCustomTitle(View customTitle, int visibility) 
   {
       // Needs the layout loaded by the constructor; each call appends another view to
       // CustomTitleLayout and makes a tap on it dismiss the dialog.
       mShowCustomTitle = visibility;
       LinearLayout l = (LinearLayout)findViewById(R.id.CustomTitleLayout);
       l.addView(customTitle);
       
       LinearLayout l1 = (LinearLayout)findViewById(R.id.CustomTitleLayout);
       l1.setOnClickListener(this);
   }
   
   // Implementation
   // ==============
   
   private boolean isSubmenu(int parentID)
   {
       // A parent ID counts as a submenu exactly when the menu reports at least one child item
       // under it.
       int items = mMenu.getItemNum(parentID);
       return (items > 0);
   }

   private void notifyDataChanged() 
   {
	   // The first call creates the adapter over mList; later calls only signal the change.
	   if (mAdapter == null)
	   {
	       mAdapter = new CustomMenuAdapter(getContext());
		   ListView lw = (ListView)findViewById(R.id.customMenuList);
		   lw.setAdapter(mAdapter);
	   }
	   else 
	       mAdapter.notifyDataSetChanged();
	   
       // Row 0 is measured with unspecified width and height (MeasureSpec 0) inside a throwaway
       // parent, and the list width is fixed to that natural width, so the dialog is as wide as
       // its first row.
       if (mArray.length > 0)
       {
	       // Adjust layout width
	       FrameLayout fakeParent = new FrameLayout(getContext());
	       View view = mAdapter.getView(0, null, fakeParent);
	       view.measure(0,0);
	       int width = view.getMeasuredWidth();
		   ListView lw = (ListView)findViewById(R.id.customMenuList);
		   lw.getLayoutParams().width = width;
       }
   }
   
   private void fillListBox(int parentID)
   {
       // get number of items
       int itemNum = mMenu.getItemNum(parentID);            
       
       // get array
       int columns = mColumns;
       // columns is local so the landscape reshaping below changes only this fill and leaves
       // mColumns for later levels.
       mArray = mMenu.getItemArray(parentID, columns);       
        // On null the list and adapter keep the previous level's rows.
        if (mArray == null) return;    
       
       mList.clear();
       
       // Turn array by 90 degrees in landscape - needed because filling of listbox is done by rows
       if (mOrientation == Configuration.ORIENTATION_LANDSCAPE 
           && mMenu.getInteligentLandscapeNum()
           && itemNum <= 8)
       {
           // Example: 5 items in landscape give 3 columns, so 2 rows of 3 and 2; counts over 8
           // skip this block and keep mColumns.
           int newColumns = columns;
           switch (itemNum)
           {
               case 1: newColumns = 1; break;
               case 2: newColumns = 2; break;
               case 3: newColumns = 2; break;
               case 4: newColumns = 2; break;
               case 5: newColumns = 3; break;
               case 6: newColumns = 3; break;
               case 7: newColumns = 4; break;
               case 8: newColumns = 4; break;
           }
           // The menu rebuilds the grid with newColumns columns, and the row-count loop below uses
           // the same value.
           mArray = mMenu.turnArray90(mArray, newColumns);
           columns = newColumns;
       }     
       
       // Fill rows
       for (int i=0; i<mArray.length; i++)
       {
           MenuRow mr = new MenuRow();
           
           // Full rows get columns cells and the last row the remainder; for 7 items in 3 columns
           // itemNum goes 7, 4, 1, so rows hold 3, 3 and 1.
           if (itemNum >= columns) 
               mr.mColumns = columns;
           else 
               mr.mColumns = itemNum;
           itemNum -= columns;
           
           mList.add(mr);
       }        
       
       // Runs after mList is rebuilt, so the adapter sees the new rows.
       notifyDataChanged();
       
       // Redone on every fill because both visibilities depend on mLevel.
       showHideTitleBar();
       showHideCustomTitle();
   }
   
   
   private void showHideTitleBar()
   {
       // A value outside the four constants leaves the header as it was.
       switch (mShowTitleBar)
       {
           case HIDE_ALWAYS:
               hideTitleBar();
               break;
               
           case SHOW_ALWAYS:
               showTitleBar();
               break;
               
           case HIDE_AT_ROOT:
               if (mLevel == 0)
            	  hideTitleBar();
               else
                  showTitleBar();
               break;
               
           case SHOW_AT_ROOT:
               if (mLevel == 0)
                  showTitleBar();
               else
            	  hideTitleBar();
               break;
       }
   }
   
   private void hideTitleBar()
   {
	   RelativeLayout RelativeLayoutHeader = (RelativeLayout)findViewById(R.id.RelativeLayoutHeader);
	   RelativeLayoutHeader.setVisibility(View.GONE);
   }
   
   private void showTitleBar()
   {
	   RelativeLayout RelativeLayoutHeader = (RelativeLayout)findViewById(R.id.RelativeLayoutHeader);
	   RelativeLayoutHeader.setVisibility(View.VISIBLE);
       
       // Header icons and title text are only refreshed while the bar is visible.
       fillTitle();
   }
   
   private void showHideCustomTitle()
   {
       switch (mShowCustomTitle)
       {
           case HIDE_ALWAYS:
               hideCustomTitle();
               break;
               
           case SHOW_ALWAYS:
               showCustomTitle();
               break;
               
           case HIDE_AT_ROOT:
               if (mLevel == 0)
                   hideCustomTitle();
               else
                   showCustomTitle();
               break;
               
           case SHOW_AT_ROOT:
               if (mLevel == 0)
                   showCustomTitle();
               else
                   hideCustomTitle();
               break;
       }
   }
   
   private void hideCustomTitle()
   {
       LinearLayout l = (LinearLayout)findViewById(R.id.CustomTitleLayout);
       l.setVisibility(View.GONE);
   }
   
   private void showCustomTitle()
   {
       LinearLayout l = (LinearLayout)findViewById(R.id.CustomTitleLayout);
       l.setVisibility(View.VISIBLE);
   }
   
   private void fillTitle()
   {
       // Multi-select keeps the OK icon and hides the back arrow, since the same header button
       // confirms through onBackButtonPressed.
       if (mMenu.getMultiSelect())
           ((ImageView)findViewById(R.id.backHeaderIcon)).setVisibility(View.GONE); // hide < sign
       else // single select
       {
           ((ImageView)findViewById(R.id.okIcon)).setVisibility(View.GONE);  // hide OK sign
           
       	   // At root the button is INVISIBLE rather than GONE, so it keeps its space in the
       	   // header.
       	   if (mLevel == 0)
       	   {
		      Button b = (Button)findViewById(R.id.backHeaderButton);
              b.setVisibility(View.INVISIBLE);
              ((ImageView)findViewById(R.id.backHeaderIcon)).setVisibility(View.GONE);
       	   }
           else
           {
	              Button b = (Button)findViewById(R.id.backHeaderButton);
	              b.setVisibility(View.VISIBLE);
	              ((ImageView)findViewById(R.id.backHeaderIcon)).setVisibility(View.VISIBLE);
           }
       }
       
       // Guards the history index; an out-of-range level shows an empty title.
       if (mLevel < MAX_HISTORY && mLevel >=0) 
    	   ((TextView)findViewById(R.id.titleTextView)).setText(mMenuHistory[mLevel].mTitle);
       else 
    	   ((TextView)findViewById(R.id.titleTextView)).setText("");
   }
 
   private void setFirstVisibleLine()
   {
       if (mList.size() == 0)
    	   return;
       
       // Type 1 (icon-on-top grid) keeps the list at its first row.
       switch (mMenu.getType())
       {
           case 1:
               break;
               
           default:
               {
                   // set line on which selected item will be on top
                   try
                   {
	                   // Scrolls so the first row holding a selected item is on top; cells can be
	                   // null (the adapter checks for this), and any exception ends the search
	                   // without scrolling.
	                   int rows = mArray.length;
		               for (int row = 0; row < rows; row++)
		               {
		                   for (int column = 0; column < mArray[row].length; column++)
		                   {
		                       if (mArray[row][column].mSelected)
		                       {
		                           ListView lv = (ListView)findViewById(R.id.customMenuList);
		                           lv.setSelection(row);
		                           return;
		                       }
		                   }
		               }
                   }
                   catch (Exception e) {}
               }
       }
   }

   // Adapter
   // =======
   class MenuRow
   {
       /**
        * Number of filled cells in the row; it decides how many cell layouts are shown and wired.
        */
       int mColumns;
   }
   
   /**
    * Each list entry is one row of up to four cells (type 1) or two (wide types); cell content
    * comes from mArray[position], while the MenuRow only gives the count.
    */
   class CustomMenuAdapter extends ArrayAdapter<MenuRow>  
   {
       CustomMenuAdapter(Context c)
       {
          super(c, R.layout.custom_menu_row, mList);
       }
       
       @Override
       public View getView(int position, View row, ViewGroup parent) 
       { 
           View result = null;
           
           // A menu type other than 1, 2 or 3 leaves result null.
           switch (mMenu.getType())
           {
               case 1: // icon on top
                   result = getIconTopView(position, row, parent);
                   break;
                   
               case 2: // wide row with icon
                   result = getWideView(position, row, parent, View.VISIBLE);
                   break;
                   
               case 3: // wide row without icon
                   result = getWideView(position, row, parent, View.GONE);                  
                   break;
           }
           
           return(result); 
       }
       
       private View getIconTopView(int position, View row, ViewGroup parent)
       {    
           // Reused rows skip inflation; visibility, listeners and content are set again below, so
           // values from a previous position are overwritten.
           if (row == null) 
           {    
               row = getLayoutInflater().inflate(R.layout.custom_menu_row, parent, false); 
               
               row.setBackgroundResource(R.color.custom_menu_row_color_selector);
           }
           
           int columns = mList.get(position).mColumns;
           
           // Handle On Click
           switch (columns)
           {
               case 1:
                   ((RelativeLayout)row.findViewById(R.id.relLayout0)).setVisibility(View.VISIBLE);
                   ((RelativeLayout)row.findViewById(R.id.relLayout1)).setVisibility(View.GONE);
                   ((RelativeLayout)row.findViewById(R.id.relLayout2)).setVisibility(View.GONE);
                   ((RelativeLayout)row.findViewById(R.id.relLayout3)).setVisibility(View.GONE);
                   
                   setOnClickListener((LinearLayout)row.findViewById(R.id.linLayout0), mArray[position][0].mID);
                   break;
               case 2:
                   ((RelativeLayout)row.findViewById(R.id.relLayout0)).setVisibility(View.VISIBLE);
                   ((RelativeLayout)row.findViewById(R.id.relLayout1)).setVisibility(View.VISIBLE);
                   ((RelativeLayout)row.findViewById(R.id.relLayout2)).setVisibility(View.GONE);
                   ((RelativeLayout)row.findViewById(R.id.relLayout3)).setVisibility(View.GONE);
                   
                   setOnClickListener((LinearLayout)row.findViewById(R.id.linLayout1), mArray[position][1].mID);
                   setOnClickListener((LinearLayout)row.findViewById(R.id.linLayout0), mArray[position][0].mID);
                   break;
               case 3:
                   ((RelativeLayout)row.findViewById(R.id.relLayout0)).setVisibility(View.VISIBLE);
                   ((RelativeLayout)row.findViewById(R.id.relLayout1)).setVisibility(View.VISIBLE);
                   ((RelativeLayout)row.findViewById(R.id.relLayout2)).setVisibility(View.VISIBLE);
                   ((RelativeLayout)row.findViewById(R.id.relLayout3)).setVisibility(View.GONE);
                   
                   setOnClickListener((LinearLayout)row.findViewById(R.id.linLayout2), mArray[position][2].mID);
                   setOnClickListener((LinearLayout)row.findViewById(R.id.linLayout1), mArray[position][1].mID);
                   setOnClickListener((LinearLayout)row.findViewById(R.id.linLayout0), mArray[position][0].mID);
                   break;
               case 4:
                   ((RelativeLayout)row.findViewById(R.id.relLayout0)).setVisibility(View.VISIBLE);
                   ((RelativeLayout)row.findViewById(R.id.relLayout1)).setVisibility(View.VISIBLE);
                   ((RelativeLayout)row.findViewById(R.id.relLayout2)).setVisibility(View.VISIBLE);
                   ((RelativeLayout)row.findViewById(R.id.relLayout3)).setVisibility(View.VISIBLE);
                   
                   setOnClickListener((LinearLayout)row.findViewById(R.id.linLayout3), mArray[position][3].mID);
                   setOnClickListener((LinearLayout)row.findViewById(R.id.linLayout2), mArray[position][2].mID);
                   setOnClickListener((LinearLayout)row.findViewById(R.id.linLayout1), mArray[position][1].mID);
                   setOnClickListener((LinearLayout)row.findViewById(R.id.linLayout0), mArray[position][0].mID);
                   break;
           }
           
           // ------------
           // Fill columns
           // ------------
           switch (columns)
           {
               // No breaks on purpose: filling starts at the last cell and falls through to cell
               // 0, so a row with n columns fills cells n-1 down to 0.
               case 4:
                   if (mArray[position][3] != null)
                       fillItem(mArray[position][3], row, R.id.linLayout3, R.id.name3, R.id.icon3, R.id.submenuIcon3);
                   
               case 3:
                   if (mArray[position][2] != null)
                       fillItem(mArray[position][2], row, R.id.linLayout2, R.id.name2, R.id.icon2, R.id.submenuIcon2);
                   
               case 2:
                   if (mArray[position][1] != null)
                       fillItem(mArray[position][1], row, R.id.linLayout1, R.id.name1, R.id.icon1, R.id.submenuIcon1);
                   
               case 1:
                   if (mArray[position][0] != null)
                       fillItem(mArray[position][0], row, R.id.linLayout0, R.id.name0, R.id.icon0, R.id.submenuIcon0);                
           } 
           
           return(row); 
       }
       
       
       private View getWideView(int position, View row, ViewGroup parent, int iconVisibility)
       {    
           if (row == null) 
           {    
               row = getLayoutInflater().inflate(R.layout.custom_menu_wide_row, parent, false); 
               row.setBackgroundResource(R.color.custom_menu_row_color_selector);
           }
           
           // Wide rows hold at most two cells; other counts wire and fill nothing.
           int columns = mList.get(position).mColumns;
           
           // Handle On Click
           switch (columns)
           {
              case 1:
				   ((RelativeLayout)row.findViewById(R.id.relLayout0)).setVisibility(View.VISIBLE);
				   ((RelativeLayout)row.findViewById(R.id.relLayout1)).setVisibility(View.GONE);
						                   
				   setOnClickListener((LinearLayout)row.findViewById(R.id.linLayout0), mArray[position][0].mID);
				   break;
              case 2:
				   ((RelativeLayout)row.findViewById(R.id.relLayout0)).setVisibility(View.VISIBLE);
				   ((RelativeLayout)row.findViewById(R.id.relLayout1)).setVisibility(View.VISIBLE);
						                   
				   setOnClickListener((LinearLayout)row.findViewById(R.id.linLayout0), mArray[position][0].mID);
				   setOnClickListener((LinearLayout)row.findViewById(R.id.linLayout1), mArray[position][1].mID);
				   break;
           }
           
           // ------------
           // Fill columns
           // ------------
           switch (columns)
           {
               case 2:
                   if (mArray[position][1] != null)
                       fillWideItem(mArray[position][1], row, R.id.linLayout1, R.id.name1, R.id.icon1, R.id.submenuIcon1, iconVisibility);
                   
               case 1:
                   if (mArray[position][0] != null)
                       fillWideItem(mArray[position][0], row, R.id.linLayout0, R.id.name0, R.id.icon0, R.id.submenuIcon0, iconVisibility);                
           } 
           
           return(row); 
       }
       
       private void adjustTextSize(final TextView tv)
       {
    	   int linesCount = tv.getLineCount();
    	   switch (linesCount)
    	   {
    	   case 0:
    	   case 1:
    	   case 2:
    		   break;
    	   case 3:
    		   tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSizeInPixels * 0.8f);
    		   break;
    	   default:
    		   tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSizeInPixels * 0.7f);
    		   break;
    	   }
       }
       
       private void checkWideText(final TextView tv)
       {
    	   // Reset to the base size first, because a reused row may still carry a shrunk size.
    	   tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSizeInPixels);
    	   
		   // A line count of 0 means no layout has happened yet; empty text is then left alone.
		   if (tv.getLineCount() != 0) // was already laid out
    		   adjustTextSize(tv);
		   else if (tv.getLineCount() == 0 && tv.getText().length() != 0) // not laid out yet
    	   {
    		   // One-shot listener: it removes itself and shrinks the text after the first layout.
    		   tv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				   @Override
				   public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) 
				   {
					   tv.removeOnLayoutChangeListener(this);
					   adjustTextSize(tv);
				   }
			   });
    	   }
       }
       
       private void fillWideItem(CustomMenu.Item item, View row, int layoutID, int textID, int iconID, int menuID, int iconVisibility)
       {
           TextView tv = (TextView)row.findViewById(textID);
           ImageView iv = (ImageView)row.findViewById(iconID);
           LinearLayout la = (LinearLayout)row.findViewById(layoutID);
           ImageView mv = (ImageView)row.findViewById(menuID);
           
           // -1 keeps the gravity set by the row layout.
           if (mMenu.getItemsGravity() != -1)
	           tv.setGravity(mMenu.getItemsGravity());
           
           tv.setText(item.mTitle);
           checkWideText(tv);
           tv.setEnabled(item.mEnabled);
           
           // ARGB colours: selected items show green text, others white.
           if (item.mSelected)
               tv.setTextColor(0xFF00FF00); 
           else tv.setTextColor(0xFFFFFFFF); 
           
           la.setEnabled(item.mEnabled);
           iv.setEnabled(item.mEnabled);
           
           if (iconVisibility == View.VISIBLE)
           {
	           // With no icon the image stays INVISIBLE so titles still line up; in type 3 the
	           // icon is GONE entirely.
	           if (item.mIconResID > 0)
	           {
	               iv.setImageResource(item.mIconResID);
	               iv.setVisibility(View.VISIBLE);
	           }
	           else
	               iv.setVisibility(View.INVISIBLE);
           }
           else
               iv.setVisibility(View.GONE);
           
           if (item.mHasSubmenu)
               mv.setVisibility(View.VISIBLE);
           else
               mv.setVisibility(View.INVISIBLE);
       }
       
       /**
        * Same as fillWideItem but without text shrinking, and a missing icon is GONE rather than
        * INVISIBLE.
        */
       private void fillItem(CustomMenu.Item item, View row, int layoutID, int textID, int iconID, int menuID)
       {
           TextView tv = (TextView)row.findViewById(textID);
           ImageView iv = (ImageView)row.findViewById(iconID);
           LinearLayout la = (LinearLayout)row.findViewById(layoutID);
           ImageView mv = (ImageView)row.findViewById(menuID);
           
           if (mMenu.getItemsGravity() != -1)
               tv.setGravity(mMenu.getItemsGravity());
           
           tv.setText(item.mTitle);
           tv.setEnabled(item.mEnabled);
           
           if (item.mSelected)
               tv.setTextColor(0xFF00FF00); 
           else tv.setTextColor(0xFFFFFFFF); 
           
           la.setEnabled(item.mEnabled);
           iv.setEnabled(item.mEnabled);
           
           if (item.mIconResID > 0)
           {
               iv.setImageResource(item.mIconResID);
               iv.setVisibility(View.VISIBLE);
           }
           else
               iv.setVisibility(View.GONE);
           
           if (item.mHasSubmenu)
               mv.setVisibility(View.VISIBLE);
           else
               mv.setVisibility(View.INVISIBLE);
       }
       
       /**
        * A new listener is set on every bind, capturing this cell's item ID, so reused rows report
        * the right item.
        */
       private void setOnClickListener(LinearLayout la, final int id)
       {
           la.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) 
               {
                   onMenuItemPressed(id);
               }

           });
           
       }
   }
   
   // class keeping menu history
   private class MenuHistory
   {
       /**
        * -1 matches the root parent ID used by fillListBox.
        */
       int mID = -1;
       String mTitle = "";
   }
}
