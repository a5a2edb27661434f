/*
 * Looks up the chosen position in typeIds and passes that altitude type, together with the
 * preferred flag, to an AltitudeWizardDialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class TypeSelectListener implements RangeListener {
    final AltitudeWizardDialog altitudeWizardDialog;
    final boolean preferred;
    final int[] typeIds;
    public TypeSelectListener(AltitudeWizardDialog altitudeWizardDialog, boolean preferred, int[] typeIds) {
        this.altitudeWizardDialog = altitudeWizardDialog;
        this.preferred = preferred;
        this.typeIds = typeIds;
    }

    @Override
    public final void onRangeChanged(int to, int from) {
        // to must be a valid index into typeIds, otherwise ArrayIndexOutOfBoundsException is
        // thrown; from is unused.
        this.altitudeWizardDialog.setAltType(typeIds[to], this.preferred);
    }
}
