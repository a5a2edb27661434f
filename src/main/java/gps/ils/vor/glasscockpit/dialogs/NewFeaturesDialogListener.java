package gps.ils.vor.glasscockpit.dialogs;

/**
 * Choices of the NewFeaturesDialog: close it, or buy the subscription.
 */
public interface NewFeaturesDialogListener {
    /**
     * The user closed the dialog without choosing to buy.
     */
    void onCancel();

    /**
     * The user chose to buy the subscription.
     */
    void onPurchase();
}
