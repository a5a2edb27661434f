/*
 * Maps a numbered choice to an action on the stored MapTapHighlight: 1 adds the highlighted object
 * to the navigation list, 4 removes it, 6 navigates to it or sends its message.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;

// Dispatches the chosen option to the matching MapTapHighlight action.
public final class StateCallbackAdapter implements NavigateActionListener {
    final MapTapHighlight mapTapHighlight;

    public StateCallbackAdapter(MapTapHighlight mapTapHighlight) {
        this.mapTapHighlight = mapTapHighlight;
    }

    @Override
    public final void onLocationChosen(Context activity, int orderedNumber) {
        // Any other number matches no case and does nothing.
        switch (orderedNumber) {
            case 1:
                MapTapHighlight.addHighlightedObjectToNavList(this.mapTapHighlight, activity);
                break;
            case 4:
                MapTapHighlight.removeHighlightedObjectFromNavList(this.mapTapHighlight, activity);
                break;
            case 6:
                // Choice 6 depends on route state: navigate while a route is active, otherwise
                // send the message.
                if (RouteManager.isRouteActive()) {
                    MapTapHighlight.navigateToHighlightedObject(this.mapTapHighlight);
                } else {
                    MapTapHighlight.sendHighlightedObjectMessage(this.mapTapHighlight);
                }
                break;
        }
    }
}
