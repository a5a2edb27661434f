package gps.ils.vor.glasscockpit.adapters;

/**
 * Listener interface from adapter actions to parent activity
 */
public interface ActionHost {
}
