package gps.ils.vor.glasscockpit.data.aup;

/**
 * Told by AupHelper when a download round has changed the stored AUPs.
 */
public interface AupListener {
    void onChanged();
}
