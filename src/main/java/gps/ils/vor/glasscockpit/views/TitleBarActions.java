package gps.ils.vor.glasscockpit.views;

/**
 * Notifies other elements about events from {@link TitleBarView}
 */
public interface TitleBarActions {

    /**
     * Called when user clicks Back icon
     */
    public void onBackClick();

    /**
     * Called when user clicks the right button
     */
    public void onRightClick();

}
