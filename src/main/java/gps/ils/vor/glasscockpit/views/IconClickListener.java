/*
 * Callback for a click on a navigation item icon, reached through ControlClickListener.
 */
package gps.ils.vor.glasscockpit.views;

public interface IconClickListener {
    void onIconClick();
}
