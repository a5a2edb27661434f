/*
 * Lets the user pick two pilots for a flight, each by name and position, and returns both through
 * OnPilotsSelectedListener when OK is pressed. The constructor builds the layout, wires the six
 * buttons to onClick and sets OK's enabled state. Every selection callback updates mPilot1 or
 * mPilot2, refreshes the matching button and calls enableOK again. Names come from the logbook's
 * pilot list and positions from PilotItem.getAvailablePositions, each offered in a single-column
 * CustomMenuDlg. Pilot 2's position list is also derived from mPilot1, and any change of pilot 1's
 * position clears pilot 2 entirely.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.logbook.Logbook;
import gps.ils.vor.glasscockpit.data.logbook.PilotItem;

/**
 * Dialog for assigning pilots to flight.
 */
public class AssignPilotsDlg extends Dialog implements View.OnClickListener {


    /**
     * Callback for pilots selection.
     */
    public interface OnPilotsSelectedListener {
        /**
         * Receives pilots selected.
         */
        void onPilotsSelected(PilotItem pilot1, PilotItem pilot2);
    }

	
	/**
	 * Working objects edited in place by the menu callbacks; these same instances are passed to
	 * the listener on OK.
	 */
	private PilotItem mPilot1 = new PilotItem();
	
	private PilotItem mPilot2 = new PilotItem();
	
	/** Callback object. */
	OnPilotsSelectedListener mListener = null;
	
	/** Human interface hidden. */
	private boolean mHideUI = false;
	
	/**
	 * Ctor
	 */
	public AssignPilotsDlg(Context context, OnPilotsSelectedListener listener, boolean hideUI) {
		super(context);

        // The layout is set in the constructor, not in onCreate, so findViewById already works for
        // wiring and enableOK. requestWindowFeature has to precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_assign_pilots);

        mListener = listener;
        mHideUI = hideUI;

        ((ImageButton)findViewById(R.id.cancelButton)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.okButton)).setOnClickListener(this);
        ((Button)findViewById(R.id.pilot1Name)).setOnClickListener(this);
        ((Button)findViewById(R.id.pilot2Name)).setOnClickListener(this);
        ((Button)findViewById(R.id.pilot1Position)).setOnClickListener(this);
        ((Button)findViewById(R.id.pilot2Position)).setOnClickListener(this);

        // Both pilots start as fresh PilotItems, so OK's initial state is whatever validatePilots
        // returns for two empty items.
        enableOK();
	}
	
	/** Enables OK button when pilots are correct .*/
	private void enableOK() {
        ((ImageButton)findViewById(R.id.okButton)).setEnabled(PilotItem.validatePilots(mPilot1, mPilot2));
	}
	
	/** Called when OK button pressed. */
	private void onOK() {
		// OK can only be pressed while enableOK has it enabled, so the pair delivered here passed
		// validatePilots at its last change.
		mListener.onPilotsSelected(mPilot1, mPilot2);
        try {
            dismiss();
        } catch(Exception e) {}
	}
	
	
	private void onPilot1Pos() {
		// Pilot 1's choices are computed from its own current state with index 1 and flag false; a
		// null list means no menu opens.
		final String[] positions = PilotItem.getAvailablePositions(mPilot1, 1, false);
		if (positions == null)
			return;
        CustomMenu menu = new CustomMenu(getContext());
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(getContext().getString(R.string.OtherMenuHeaders_SelectPilotPosition));
        menu.setItems(positions);
		
		// Highlights the current position; if findItem cannot match it, the exception is ignored
		// and nothing is highlighted.
		try {
            menu.findItem(PilotItem.getPositionString(mPilot1.position)).setSelected(true);
		} catch(Exception e) {}
		
		CustomMenuDlg dlg = new CustomMenuDlg(getContext(), menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
		    @Override
			public void menuItemPressed(int index, int value) {
				// The pressed index looks up the same positions array given to setItems, and that
				// text is turned back into a position code.
				mPilot1.position = PilotItem.getPositionFromString(positions[index]);
				((Button)findViewById(R.id.pilot1Position)).setText(PilotItem.getPositionString(mPilot1.position));
				// Pilot 2's name and position are wiped after every pilot 1 position choice, so
				// the second pilot must be chosen again.
				removePilot2();
				enableOK();
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {
			}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		dlg.show();
	}
	
	private void onPilot2Pos() {
		// Pilot 2's list is also built from mPilot1, with index 2 and flag true, so its choices
		// depend on pilot 1's current selection.
		final String[] positions = PilotItem.getAvailablePositions(mPilot1, 2, true);
		if (positions == null)
			return;
        CustomMenu menu = new CustomMenu(getContext());
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(getContext().getString(R.string.OtherMenuHeaders_SelectPilotPosition));
        menu.setItems(positions);

        // .... as selected select current position
		try {
			String pos2str = PilotItem.getPositionString(mPilot2.position);
			// With no position text for pilot 2 the first entry is highlighted; otherwise the
			// entry matching its current position is.
			if (pos2str.isEmpty())
                menu.getItem(0).setSelected(true);
			else
                menu.findItem(PilotItem.getPositionString(mPilot2.position)).setSelected(true);
		} catch(Exception e) {}
		
		CustomMenuDlg dlg = new CustomMenuDlg(getContext(), menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
			@Override
            public void menuItemPressed(int index, int value) {
                mPilot2.position = PilotItem.getPositionFromString(positions[index]);
				((Button)findViewById(R.id.pilot2Position)).setText(PilotItem.getPositionString(mPilot2.position));
				// Choosing an entry that maps to position code 0 blanks pilot 2's name button and
				// frees the item, removing the second pilot.
				if (mPilot2.position == 0) {
                    ((Button) findViewById(R.id.pilot2Name)).setText("");
				    mPilot2.Free();
                }
				enableOK();
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {
			}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		dlg.show();
	}
	
	private boolean onPilotName(final boolean isPilot1) {
		// The logbook is opened read-only only long enough to copy all pilots, then closed before
		// the menu opens. Returns false if it cannot be opened or returns no list.
		Logbook lb = new Logbook();
		if (lb.openForReadOnly() == false)
			return false;
		
		final PilotItem[] allPilots = lb.getAllPilots();
		lb.close();
		if (allPilots == null)
			return false;

        CustomMenu menu = new CustomMenu(getContext());
        menu.setRootTitle(getContext().getString(R.string.logbookList_AssignPilots));

        menu.setColumnNum(1, 1);
        menu.setType(3);
		// Each item's id is its array index, and the callback's index reads allPilots directly. An
		// entry is highlighted when both name and surname match the edited pilot ignoring case, so
		// several identical entries would all be highlighted.
		for(int i = 0; i < allPilots.length; ++i) {
            CustomMenu.Item mi = menu.addMenuItem(i, -1, allPilots[i].getWholeName(), "", -1);
			if (isPilot1) {
				if (allPilots[i].name.equalsIgnoreCase(mPilot1.name) && allPilots[i].surname.equalsIgnoreCase(mPilot1.surname))
                    mi.setSelected(true);
			} else {
				if (allPilots[i].name.equalsIgnoreCase(mPilot2.name) && allPilots[i].surname.equalsIgnoreCase(mPilot2.surname))
                    mi.setSelected(true);
			}
		}
		
		CustomMenuDlg dlg = new CustomMenuDlg(getContext(), menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
			@Override
			public void menuItemPressed(int index, int value) {
				// Only name and surname are copied; the edited pilot's position stays as it was.
				if (isPilot1) {
					mPilot1.name = allPilots[index].name;
					mPilot1.surname = allPilots[index].surname;
                    ((Button) findViewById(R.id.pilot1Name)).setText(mPilot1.getWholeName());
				} else {
					mPilot2.name = allPilots[index].name;
					mPilot2.surname = allPilots[index].surname;
					((Button)findViewById(R.id.pilot2Name)).setText(mPilot2.getWholeName());
				}
				enableOK();
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {
			}
		}, mHideUI);
		dlg.setTitleBarVisibility(1);
		dlg.show();

		return true;
	}

	/**
	 * Frees pilot 2 and blanks both of its buttons, keeping the display in step with the emptied
	 * item.
	 */
	private void removePilot2() {
		mPilot2.Free();
		((Button)findViewById(R.id.pilot2Name)).setText("");
		((Button)findViewById(R.id.pilot2Position)).setText("");
	}
	
	/* STATE: called on button click. */
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.cancelButton:
				try {
					dismiss();
				} catch(Exception e) {}
				break;
			case R.id.okButton:
				onOK();
				break;
			case R.id.pilot1Name:
				onPilotName(true);
				break;
			case R.id.pilot1Position:
				onPilot1Pos();
				break;
			case R.id.pilot2Name:
				onPilotName(false);
				break;
			case R.id.pilot2Position:
				onPilot2Pos();
				break;
		}
	}
	

	/**
	 * Displays modal dialog.
	 */
	@Override 
	public void show() {
		if (mHideUI) {
			// The window is shown non-focusable so hideAndroidUi can act on its decor view before
			// it takes focus, then focus is allowed again.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideAndroidUi(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
}
