/*
 * Callback told which location was chosen, with the context to act in.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;

public interface NavigateActionListener
{
    /**
     * index picks a location from the caller's own list.
     */
    void onLocationChosen(Context context, int index);
}
