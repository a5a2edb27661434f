package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.data.RouteQuery;

/**
 * Immutable precomputed route data together with the inputs it was computed from.
 */
public final class RouteSnapshot
{ final long timeMillis;
  /** The inputs this route was computed from. */
  final RouteQuery.RouteInfo info;
  final float[] dist_m;
  final float[] base_m;
  final boolean complete;

  public RouteSnapshot(RouteQuery.RouteInfo i, long t, float[] dist_m, float[] base_m, boolean complete)
  { info=i; timeMillis=t; this.dist_m=dist_m; this.base_m=base_m; this.complete=complete; }
}
