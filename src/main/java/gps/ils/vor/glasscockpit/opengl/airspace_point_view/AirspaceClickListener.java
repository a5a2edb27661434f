package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

/** Click listener of {@link AirspaceAtPointView}; the view calls it as an
 *  {@code AirspaceSelectionHandler}. */
public interface AirspaceClickListener
{
}
