/*
 * Callback that stores a text value into some field of the pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public interface AltToHideSetterBase {
    void setValue(ScreenCustomizePager pager, String value);
}
