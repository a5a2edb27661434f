package gps.ils.vor.glasscockpit.dialogs;

/**
 * Refreshes a part of the position info dialog on the main thread after a background thread has
 * changed its data: 0 and 2 the position rows, 1 the frequencies box, 3 the values.
 */
public final class PositionInfoRunnable implements Runnable {
    final PositionInfoDialog outer;
    final int code;

    public PositionInfoRunnable(PositionInfoDialog outer, int code) {
        this.outer = outer;
        this.code = code;
    }

    @Override
    public void run() {
        if (!outer.isShowing()) return;
        switch (code) {
            case 1:
                outer.setFrequencies(PositionInfoDialog.buildFisText(outer));
                break;
            case 3:
                outer.updateValues();
                break;
            default:
                PositionInfoDialog.updateRows(outer);
                break;
        }
    }
}
