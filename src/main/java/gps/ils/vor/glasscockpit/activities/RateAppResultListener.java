package gps.ils.vor.glasscockpit.activities;

/**
 * Completion callback for the review flow; ignores the result.
 */
public final class RateAppResultListener implements e3.b {
    final RateAppCompleteListener owner;

    public RateAppResultListener(RateAppCompleteListener owner) {
        this.owner = owner;
    }

    @Override public final void c(d4.o_2 afterInAppReview) {
    }
}
