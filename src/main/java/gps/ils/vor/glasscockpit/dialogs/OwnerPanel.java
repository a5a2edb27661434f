/*
 * Dialog for picking two pilots and their positions for a logbook entry. Clicks on the name
 * buttons open a list of pilots loaded from the logbook database. Clicks on the position buttons
 * open a list of allowed positions. Each picker reports back through its own listener class, which
 * works on the live Pilot objects returned by the static accessors. updateOkButton decides whether
 * the current pair is valid. OK passes both pilots to the PilotFilterListener and closes the
 * dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import aircraft.LogbookDatabase;
import aircraft.Pilot;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.logbook.LogbookList;
import gps.ils.vor.glasscockpit.activities.logbook.PilotFilterListener;

/**
 * Dialog used in Logbook, where user can select two pilots for logbook entry
 */
public final class OwnerPanel extends Dialog implements View.OnClickListener {

    /**
     * Declared as OptionalHandler but filled with a PilotFilterListener, which the OK branch casts
     * back to before calling onPilotsSelected.
     */
    OptionalHandler mListener = null;
    private Pilot mPilot1 = new Pilot();
    private Pilot mPilot2 = new Pilot();
    private boolean mHideUI = false;

    public OwnerPanel(LogbookList context, PilotFilterListener listener, boolean hideUI) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_assign_pilots);
        mListener = listener;
        mHideUI = hideUI;

        ((ImageButton) findViewById(R.id.cancelButton)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.okButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.pilot1Name)).setOnClickListener(this);
        ((Button) findViewById(R.id.pilot2Name)).setOnClickListener(this);
        ((Button) findViewById(R.id.pilot1Position)).setOnClickListener(this);
        ((Button) findViewById(R.id.pilot2Position)).setOnClickListener(this);

        // Evaluates the freshly created Pilot objects so the OK button's enabled state is correct
        // before the user touches anything.
        updateOkButton();
    }

    // --- static accessors ---
    public static Pilot getPilot1(OwnerPanel dlg) { return dlg.mPilot1; }
    /**
     * These accessors return the dialog's own Pilot instances rather than copies, so picker
     * listeners can change them in place.
     */
    public static Pilot getPilot2(OwnerPanel dlg) { return dlg.mPilot2; }
    /**
     * Resets the second pilot and blanks both of its buttons. It does not call updateOkButton, so
     * a caller that needs the OK state refreshed must call it afterwards.
     */
    public static void clearPilot2(OwnerPanel dlg) {
        dlg.mPilot2.reset();
        ((Button) dlg.findViewById(R.id.pilot2Name)).setText("");
        ((Button) dlg.findViewById(R.id.pilot2Position)).setText("");
    }

    public final void updateOkButton() {
        ImageButton okButton = (ImageButton) findViewById(R.id.okButton);
        boolean isEnabled = false;
        // OK stays disabled when pilot 1 has neither a name nor a surname, or when both pilots
        // have the same name and surname, compared case-insensitively.
        if (!(mPilot1.name.isEmpty() && mPilot1.surname.isEmpty()) &&
                !(mPilot1.name.equalsIgnoreCase(mPilot2.name) &&
                mPilot1.surname.equalsIgnoreCase(mPilot2.surname))) {
            // Pilot 1 at position 1 allows either an empty pilot 2 with position 0, or a named
            // pilot 2 with position 2. Pilot 1 at position 3 needs a named pilot 2 with position
            // 4. Any other pilot 1 position keeps OK disabled.
            switch (mPilot1.position) {
                case 1:
                    if (mPilot2.name.isEmpty() && mPilot2.surname.isEmpty())
                        isEnabled = (mPilot2.position == 0);
                    else
                        isEnabled = (mPilot2.position == 2);
                    break;
                case 3:
                    if (!mPilot2.name.isEmpty() || !mPilot2.surname.isEmpty())
                        isEnabled = (mPilot2.position == 4);
                    break;
            }
        }
        okButton.setEnabled(isEnabled);
    }

    /**
     * Loads every pilot from the logbook and shows them in a single-column list, with the entry
     * that matches the chosen slot marked as selected. Nothing opens if the database cannot be
     * opened, holds no pilots, or throws while loading.
     */
    public final void showPilotPicker(final boolean isPilot1) {
        Pilot[] pilots = null;
        LogbookDatabase logbook = new LogbookDatabase();
        if (logbook.openReadOnly()) {
            try {
                Cursor cur = logbook.queryAllPilots();
                if (cur != null) {
                    if (cur.getCount() == 0) {
                        cur.close();
                    } else {
                        // Rows are read into a local array, which is published to pilots only
                        // after the cursor is closed. If reading throws partway, pilots stays null
                        // and no menu opens.
                        Pilot[] loaded = new Pilot[cur.getCount()];
                        cur.moveToFirst();
                        int i = 0;
                        while (!cur.isAfterLast()) {
                            Pilot p = new Pilot();
                            loaded[i++] = p;
                            LogbookDatabase.readPilot(p, cur);
                            cur.moveToNext();
                        }
                        cur.close();
                        pilots = loaded;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The database is closed after the try block, so it also closes when loading throws.
            logbook.closeDatabase();
            if (pilots != null) {
                // builds menu:
                ContextMenuBuilder menu = new ContextMenuBuilder(getContext());
                menu.setRootTitle(getContext().getString(R.string.logbookList_AssignPilots));
                menu.setColumns(1, 1);
                menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);

                for (int i = 0; i < pilots.length; i++) {
                    // The item id is the index into pilots, and the same array is handed to
                    // PilotSelectListener.
                    MenuItem item = menu.addItem(pilots[i].getFullName(), i, -1, -1, "");
                    if (isPilot1) {
                        if (pilots[i].name.equalsIgnoreCase(getPilot1(this).name) &&
                                pilots[i].surname.equalsIgnoreCase(getPilot1(this).surname))
                            item.selected = true;
                    } else {
                        if (pilots[i].name.equalsIgnoreCase(getPilot2(this).name) &&
                                pilots[i].surname.equalsIgnoreCase(getPilot2(this).surname))
                            item.selected = true;
                    }
                }
                // call dialog:
                final Pilot[] pilots2 = pilots;
                // EmptyPilotCallback is passed to the list dialog alongside the selection
                // listener.
                ListDialog dialog = new ListDialog(getContext(), menu, -1, new PilotSelectListener(this, isPilot1, pilots2),
                        new EmptyPilotCallback(this), mHideUI);
                dialog.setMode(ListDialog.SHOW_ALWAYS);
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pilot1Name:
                showPilotPicker(true);
                break;
            case R.id.pilot2Name:
                showPilotPicker(false);
                break;
            case R.id.pilot1Position: {
                final String[] options = Pilot.getPositionOptions(getPilot1(this), 1, false);
                // A null options array means there is nothing to offer, so no picker opens.
                if (options == null)
                    break;
                ContextMenuBuilder menu = new ContextMenuBuilder(getContext());
                menu.setColumns(1, 1);
                menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
                menu.setRootTitle(getContext().getString(R.string.OtherMenuHeaders_SelectPilotPosition));
                menu.addItems(options);
                try {
                    // Any exception from the lookup is swallowed, and the menu then opens with no
                    // preselected entry.
                    menu.findItemByTitle(Pilot.positionLabel(getPilot1(this).position)).selected = true;
                } catch (Exception e) {
                }
                ListDialog dialog = new ListDialog(getContext(), menu, -1, new PilotPositionListener(this, options),
                        new EmptyCancelListener(this), mHideUI);
                dialog.setMode(ListDialog.SHOW_ALWAYS);
                dialog.show();
                break;
            }
            case R.id.pilot2Position: {
                // The options for the second slot are also derived from pilot 1, with slot 2 and
                // the flag set to true.
                final String[] options = Pilot.getPositionOptions(getPilot1(this), 2, true);
                if (options == null)
                    break;
                ContextMenuBuilder menu = new ContextMenuBuilder(getContext());
                menu.setColumns(1, 1);
                menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
                menu.setRootTitle(getContext().getString(R.string.OtherMenuHeaders_SelectPilotPosition));
                menu.addItems(options);
                try {
                    String label = Pilot.positionLabel(getPilot2(this).position);
                    // An empty label for pilot 2's position preselects the first option instead of
                    // searching by title.
                    if (label.isEmpty())
                        menu.getItemAt(0).selected = true;
                    else
                        menu.findItemByTitle(label).selected = true;
                } catch (Exception e) {
                }
                ListDialog dialog = new ListDialog(getContext(), menu, -1, new PositionPickListener(this, options), new NoOpActionListener(this),
                        mHideUI);
                dialog.setMode(ListDialog.SHOW_ALWAYS);
                dialog.show();
                break;
            }
            case R.id.cancelButton:
                try {
                    this.dismiss(); // cancel
                } catch (Exception e) {
                }
                break;
            case R.id.okButton:
                ((PilotFilterListener) mListener).onPilotsSelected(mPilot1, mPilot2);
                try {
                    this.dismiss(); // ok
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public void show() {
        // FLAG_NOT_FOCUSABLE stops the window from taking focus while it is shown, so the system
        // UI can be hidden on its decor view first. Clearing the flag afterwards lets the dialog
        // receive input again.
        if (mHideUI) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }

}
