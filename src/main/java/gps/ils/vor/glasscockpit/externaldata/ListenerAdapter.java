/*
 * Bridges Gdl90Decoder.Callback to a decoder and a DataChangedListener: each received datagram is
 * parsed and counted, and a disconnect reports a lost fix while GPS is enabled.
 */
package gps.ils.vor.glasscockpit.externaldata;


import java.net.DatagramPacket;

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

    @Override
    public final void dataReceived(DatagramPacket packet) {
        Gdl90Decoder.parsePacket(decoder, packet);
        // The counter goes up after parsePacket returns.
        Gdl90Decoder.setMessageCounter(decoder, Gdl90Decoder.getMessageCounter(decoder) + 1);
    }

    @Override
    public final void disconnect() {
        if (Gdl90Decoder.isGpsEnabled() && listener != null)
            listener.onFixLost();
    }
}
