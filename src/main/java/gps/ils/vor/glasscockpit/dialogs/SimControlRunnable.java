/*
 * Work item for FlySimDialog; the id fixed at construction selects one control, so each control
 * needs its own instance, and posting the same instance again repeats the same step. Both fields
 * are public and final, so neither the owner nor the id can change after construction.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Applies one simulator control step to the owner selected by id and refreshes its labels.
 */
public final class SimControlRunnable implements Runnable {
    public final int id;
    public final FlySimDialog owner;

    public SimControlRunnable(FlySimDialog owner, int id) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public void run() {
        // 0 and 1 change vertical speed by 1, 2 and 3 bank by 5, 4 and 5 speed by 10; any other id
        // only refreshes the simulator and does not update labels.
        switch(this.id) {
            case 0:
                this.owner.adjustVerticalSpeed(1.0F);
                this.owner.updateLabels();
                break;
            case 1:
                this.owner.adjustVerticalSpeed(-1.0F);
                this.owner.updateLabels();
                break;
            case 2:
                // The sign is flipped for this pair: id 2 subtracts while ids 0 and 4 add, so
                // running id 2 then id 3 leaves bank where it was.
                this.owner.adjustBank(-5.0F);
                this.owner.updateLabels();
                break;
            case 3:
                this.owner.adjustBank(5.0F);
                this.owner.updateLabels();
                break;
            case 4:
                // A speed step is ten times a vertical speed step, so ids 4 then 5 likewise cancel
                // out.
                this.owner.adjustSpeed(10.0F);
                this.owner.updateLabels();
                break;
            case 5:
                this.owner.adjustSpeed(-10.0F);
                this.owner.updateLabels();
                break;
            default:
                FlySimDialog.skipForward(this.owner);
        }

    }
}
