package gps.ils.vor.glasscockpit.externaldata;

/**
 * Data sample belonging to a UDP thread
 */
public final class Sample {

    /**
     * Owner of this sample; fixed at construction and never reassigned.
     */
    final UdpThread udpThread;
    byte id;
    byte[] payload;
    float[] floats;
    double ts;

    /**
     * Initialization
     *
     * @param udpThread - UDP thread object
     */
    public Sample(UdpThread udpThread) {
        this.udpThread = udpThread;
    }
}
