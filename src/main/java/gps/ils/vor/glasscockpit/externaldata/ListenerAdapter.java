package gps.ils.vor.glasscockpit.externaldata;

// Adapter of listener callbacks to Gdl90Decoder
public final class ListenerAdapter implements Gdl90Decoder.Callback {
    final DataChangedListener listener;
    final Gdl90Decoder decoder;

    public ListenerAdapter(
        Gdl90Decoder decoder,
        DataChangedListener listener
    ) {
        this.decoder = decoder;
        this.listener = listener;
    }
}
