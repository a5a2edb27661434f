/*
 * Lets the user pick two pilots and a position for each, then passes both to a listener. Names
 * come from the logbook, opened read-only, and positions come from PilotItem's list of available
 * positions. Each button opens a CustomMenuDlg whose callback writes into mPilot1 or mPilot2,
 * updates that button's text and rechecks whether OK may be pressed. Changing pilot 1's position
 * clears pilot 2, because pilot 2's offered positions are built from mPilot1. OK hands the two
 * PilotItem objects to the listener and closes the dialog, while cancel only closes it.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

public class AssignPilotsDlg extends Dialog implements View.OnClickListener {

    /**
     * Both pilots start as new PilotItem objects and are filled in place by the menu callbacks;
     * onOK passes these same instances to the listener.
     */
    private PilotItem                   mPilot1 = new PilotItem();
    private PilotItem                   mPilot2 = new PilotItem();
    /**
     * Must be non-null by the time OK is pressed, because onOK calls it without a check.
     */
    OnPilotsSelectedListener            mListener = null;
    /**
     * When true, this dialog and every CustomMenuDlg it opens are shown with the system bars
     * hidden.
     */
    private boolean                     mHideUI = false;

    public AssignPilotsDlg(Context context, OnPilotsSelectedListener listener, boolean hideUI) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.assign_pilots_dlg);
        mListener = listener;
        mHideUI = hideUI;

        ImageButton button = (ImageButton) findViewById(R.id.cancelButton);
        button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.okButton);
        button.setOnClickListener(this);

        Button bt = (Button) findViewById(R.id.pilot1Name);
        bt.setOnClickListener(this);
        bt = (Button) findViewById(R.id.pilot2Name);
        bt.setOnClickListener(this);
        bt = (Button) findViewById(R.id.pilot1Position);
        bt.setOnClickListener(this);
        bt = (Button) findViewById(R.id.pilot2Position);
        bt.setOnClickListener(this);

        // Sets the OK button's starting state from the two still-empty pilots.
        enableOK();
    }

    @Override
    public void show() {
        // The window is shown non-focusable, the system UI is hidden on its decor view, and only
        // then is focus allowed, so that taking focus does not bring the bars back.
        if (mHideUI) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideAndroidUI(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                onOK();
                break;

            case R.id.cancelButton:
                // Exceptions from dismiss are swallowed, so pressing cancel cannot crash the
                // dialog.
                try {
                    this.dismiss();
                } catch (Exception e) {
                }
                break;

            case R.id.pilot1Name:
                onPilotName(true);
                break;

            case R.id.pilot2Name:
                onPilotName(false);
                break;

            case R.id.pilot1Position:
                onPilot1Pos();
                break;

            case R.id.pilot2Position:
                onPilot2Pos();
                break;

            default:
                break;
        }
    }

    private void onOK()
    {
        mListener.onPilotsSelected(mPilot1, mPilot2);
        try {
            this.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Returns false if the logbook cannot be opened or getAllPilots returns null, and true once
     * the menu is shown. The logbook is closed straight after reading, so it is not held open
     * while the menu is up.
     */
    private boolean onPilotName(final boolean isPilot1)
    {
        Logbook logbook = new Logbook();
        if (logbook.OpenForReadOnly()) {
            final PilotItem[] allPilots = logbook.getAllPilots();
            logbook.Close();
            if (allPilots == null)
                return false;
            CustomMenu cm = new CustomMenu(getContext());
            cm.setRootTitle(getContext().getString(R.string.logbookList_AssignPilots));
            cm.setColumnNum(1, 1);
            cm.setType(3);
            for (int i=0; i<allPilots.length; i++) {
                // Each item's id is its index in allPilots, and menuItemPressed uses that id to
                // look the pilot up again.
                CustomMenu.Item item = cm.addMenuItem(i, -1, allPilots[i].getWholeName(), "", -1);
                if (isPilot1) {
                    // The pilot already chosen is preselected when both name and surname match,
                    // ignoring case.
                    if (allPilots[i].mName.equalsIgnoreCase(mPilot1.mName) &&
                            allPilots[i].mSurname.equalsIgnoreCase(mPilot1.mSurname))
                        item.setSelected(true);
                }
                else {
                    if (allPilots[i].mName.equalsIgnoreCase(mPilot2.mName) &&
                            allPilots[i].mSurname.equalsIgnoreCase(mPilot2.mSurname))
                        item.setSelected(true);
                }
            }

            CustomMenuDlg dlg = new CustomMenuDlg(this.getContext(), cm, -1, new CustomMenuDlg.OnMenuItemClickListener() {

                    @Override
                    public void menuItemPressed(int id, int pos) {
                        // isPilot1 is captured from the enclosing call, so one callback serves
                        // both name buttons.
                        if (isPilot1) {
                            mPilot1.mName = allPilots[id].mName;
                            mPilot1.mSurname = allPilots[id].mSurname;
                            Button button = ((Button) findViewById(R.id.pilot1Name));
                            button.setText(mPilot1.getWholeName());
                        }
                        else {
                            mPilot2.mName = allPilots[id].mName;
                            mPilot2.mSurname = allPilots[id].mSurname;
                            Button button = ((Button) findViewById(R.id.pilot2Name));
                            button.setText(mPilot2.getWholeName());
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
        return false;
    }

    /**
     * Frees pilot 2 and blanks both of its buttons; callers run enableOK afterwards.
     */
    private void removePilot2()
    {
        mPilot2.Free();
        Button button = ((Button) findViewById(R.id.pilot2Name));
        button.setText("");
        button = ((Button) findViewById(R.id.pilot2Position));
        button.setText("");
    }

    private void onPilot1Pos()
    {
        // A null result means there is nothing to offer, and no menu is shown.
        final String[]  positions = PilotItem.GetAvailablePositions(mPilot1, 1, false);
        if (positions == null)
            return;
        CustomMenu cm = new CustomMenu(this.getContext());
        cm.setColumnNum(1, 1);
        cm.setType(3);
        cm.setRootTitle(getContext().getString(R.string.OtherMenuHeaders_SelectPilotPosition));
        cm.setItems(positions);
        // If the current position has no matching item, the failed lookup throws and is caught,
        // and the menu opens with nothing preselected.
        try {
            CustomMenu.Item item = cm.findItem(PilotItem.GetPositionString(mPilot1.mPosition));
            item.setSelected(true);
        }
        catch (Exception e) {

        }
        CustomMenuDlg dlg = new CustomMenuDlg(getContext(), cm, -1, new CustomMenuDlg.OnMenuItemClickListener() {

                @Override
                public void menuItemPressed(int id, int pos) {
                    mPilot1.mPosition = PilotItem.GetPositionFromString(positions[id]);
                    Button bt = ((Button) findViewById(R.id.pilot1Position));
                    bt.setText(PilotItem.GetPositionString(mPilot1.mPosition));
                    // Pilot 2 is reset on every change of pilot 1's position, so a choice made
                    // against the old pilot 1 is not kept.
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

    private void onPilot2Pos()
    {
        // The offered positions are built from mPilot1, not mPilot2.
        final String[]  positions = PilotItem.GetAvailablePositions(mPilot1, 2, true);
        if (positions == null)
            return;
        CustomMenu cm = new CustomMenu(this.getContext());
        cm.setColumnNum(1, 1);
        cm.setType(3);
        cm.setRootTitle(getContext().getString(R.string.OtherMenuHeaders_SelectPilotPosition));
        cm.setItems(positions);
        try {
            String pilotPosString = PilotItem.GetPositionString(mPilot2.mPosition);
            // An empty position string means pilot 2 has no position yet, so item 0 is
            // preselected.
            if (pilotPosString.isEmpty())
                cm.getItem(0).setSelected(true); // set "none"
            else
                cm.findItem(pilotPosString).setSelected(true);
        }
        catch (Exception e) {

        }
        CustomMenuDlg dlg = new CustomMenuDlg(getContext(), cm, -1, new CustomMenuDlg.OnMenuItemClickListener() {

                @Override
                public void menuItemPressed(int id, int pos) {
                    mPilot2.mPosition = PilotItem.GetPositionFromString(positions[id]);
                    Button bt = ((Button) findViewById(R.id.pilot2Position));
                    bt.setText(PilotItem.GetPositionString(mPilot2.mPosition));
                    // Position 0 drops pilot 2 completely, clearing the name button and freeing
                    // the item.
                    if (mPilot2.mPosition == 0) {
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

    /**
     * OK is enabled only while PilotItem.validatePilots accepts the current pair; every callback
     * ends by calling this.
     */
    private void enableOK()
    {
        ImageButton button = (ImageButton) findViewById(R.id.okButton);
        button.setEnabled(PilotItem.validatePilots(mPilot1, mPilot2));
    }

    public interface OnPilotsSelectedListener {
        public void onPilotsSelected(PilotItem pilot1, PilotItem pilot2);
    }
}
