package gps.ils.vor.glasscockpit.views;

/**
 * Interface indicating that view can be checked of availability
 */

public interface AvailabilityCheck {

    /**
     * Verify if this element is available
     * @return true if available
     */
    public boolean isAvailable();
}
