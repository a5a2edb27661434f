package gps.ils.vor.glasscockpit.externaldata;

/**
 * Hands the samples of a {@link UdpThread} to the {@link AeolusSenseData} that started it.
 */
public final class OuterReferenceHolder {
    final AeolusSenseData owner;

    public OuterReferenceHolder(AeolusSenseData owner) {
        this.owner = owner;
    }

    /**
     * This runs on the UdpThread, not the UI thread.
     */
    public final void onSample(Sample sample) {
        AeolusSenseData.dispatch(owner, sample);
    }
}
