package gps.ils.vor.glasscockpit.adapters;

/**
 * Listener interface from adapter actions to parent fragment
 */
public interface AdapterHost {
}
