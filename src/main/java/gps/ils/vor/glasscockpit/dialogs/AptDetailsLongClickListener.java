package gps.ils.vor.glasscockpit.dialogs;

/** Long-click gives a short feedback and opens the detail dialog for the airport filter details. */
public final class AptDetailsLongClickListener implements android.view.View.OnLongClickListener {
    final NearestSearchDialog owner;
    public AptDetailsLongClickListener(NearestSearchDialog owner) { this.owner = owner; }
    @Override public boolean onLongClick(android.view.View v) {
        gps.ils.vor.glasscockpit.tools.AppUtils.playLongTapFeedback(owner.getContext(), 100);
        // Same flow as the turn-point variant, but with detail type 8 and airport filter details.
        new NavItemDetailDialog(owner.getContext(), 8,
                owner.filter.aptDetails, 0, new AptDetailsUpdater(owner)).show();
        return true;
    }
}
