/*
 * Maps a range-picker position to an altitude type through the array given at construction and
 * stores it on the RouteLegAltitudeDialog. It then refreshes the dialog's wind controls; the angle
 * argument is not used.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class TypeSelectionListener implements RangeListener {
    @Override
    public void onRangeChanged(int location, int angle) {
        // location must be a valid index into typeIds, or an ArrayIndexOutOfBoundsException is
        // thrown.
        int altitudeType = typeIds[location];
        outer.setAltitudeType(altitudeType);
        outer.updateWindControls();
    }

    final RouteLegAltitudeDialog outer;

    final int[] typeIds;

    public TypeSelectionListener(RouteLegAltitudeDialog o, int[] p) {
        outer = o;
        typeIds = p;
    }
}
