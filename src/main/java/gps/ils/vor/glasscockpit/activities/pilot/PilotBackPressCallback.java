/*
 * Handles back presses. While any pilot is selected, back clears the selection and updates the
 * selection bar instead of leaving the screen.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

/**
 * Spracuje spatny button. Ak je nieco selectnute, tak to iba zmeni adapter.
 */
public final class PilotBackPressCallback extends androidx.activity.OnBackPressedCallback {
    final PilotList pilotList;

    public PilotBackPressCallback(PilotList pilotList) {
        super(true);
        this.pilotList = pilotList;
    }

    @Override
    public void handleOnBackPressed() {
        if (PilotList.getAdapter(pilotList).getSelectedCount() > 0) {
            PilotList.getAdapter(pilotList).setAllSelected(false);
            pilotList.setSelectionLayoutVisible(PilotList.getAdapter(pilotList).getSelectedCount());
        } else {
            // With nothing selected the callback disables itself before dispatching back again.
            // Otherwise the dispatcher would call this callback again instead of the default back
            // handling.
            setEnabled(false);
            pilotList.getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
