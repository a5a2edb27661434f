package gps.ils.vor.glasscockpit.views;

/**
 * Told by {@link SearchView} when its search field's focus changes, so that it can hide what it shows.
 */
public interface ChartMarkerListener {
    void hide();

}
