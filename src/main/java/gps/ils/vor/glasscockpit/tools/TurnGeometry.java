package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.opengl.ElevationGrid;
import gps.ils.vor.glasscockpit.tools.ListUtils;

/**
 * A single flat-earth turn geometry, parameterised by bank angle.
 */
public class TurnGeometry
  {
  // ── Constants ────────────────────────────────────────────────────────────

  public  static final int    BIN_DEG       = 5;
  /**
   * 360 divided by 5 gives 72; BIN_DEG must divide 360 evenly.
   */
  public  static final int    BINS          = 360 / BIN_DEG;  // 72 buckets

  /** Bank angle used by both climb and glide turns. */
  public  static final float  BANK_DEG      = 20f;
  /** Sink/climb multiplier for banked turns: (1 / cos(BANK_DEG))^1.5. */
  public  static final float  TURN_SINK_KOEF = (float) Math.pow(
      1.0 / Math.cos(Math.toRadians(BANK_DEG)), 1.5);
  /**
   * Standard gravity in m/s².
   */
  private static final double G             = 9.80665;

  // ── Turn-arc parameters ──────────────────────────────────────────────────

  /** Arc step in degrees for ray sampling. */
  public static final double ANGLE_STEP_DEG = 2.5;

  /** Maximum turn angle in degrees (lookahead arc). */
  public static final int    MAX_TURN_DEG    = 270;

  /** Number of ray angles to one side: 0..MAX_TURN_DEG at ANGLE_STEP_DEG. */
  public static final int    HALF_RAYS       = (int)(MAX_TURN_DEG / ANGLE_STEP_DEG);

  // ── Glide ray tracing ────────────────────────────────────────────────────

  /**
   * Safety limit on the number of steps per ray.
   */
  private static final int MAX_STEPS = 100_000;

  /**
   * Bin accumulator — subdivides the full 360° around the start into {@link #BINS} buckets
   * of {@link #BIN_DEG}° each, and retains the one boundary point per bucket that
   * is farthest from the start position.
   */
  public static class RadialBins
    {
    /** Bin boundary points: xy[0][b] = x metres, xy[1][b] = y metres. */
    final float[][]  xy;
    /** Squared distance from start for the current best point in each bin. */
    final double[]          dist2;

    private RadialBins()
      {
      xy    = new float[2][BINS];
      dist2 = new double[BINS];
      }

    /**
     * Consider the point (x, y) metres from the start for inclusion.
     * Updates the bin's best point if this point is farther from start.
     */
    public final void addPoint(double x, double y)
      {
      double d2 = x * x + y * y;
      // The start point itself has no bearing, so it is skipped.
      if (d2 <= 0) return;

      // atan2(x, y) gives a bearing clockwise from +y. For example, (1,1) gives 45°, which falls
      // in bin 9.
      double ang = Math.toDegrees(Math.atan2(x, y));
      if (ang < 0) ang += 360;
      int bin = (int)(ang / BIN_DEG);
      // This guards against rounding that would place an angle near 360 in bin 72.
      if (bin >= BINS) bin = BINS - 1;

      if (d2 > dist2[bin])
        {
        dist2[bin] = d2;
        xy[0][bin] = (float) x;
        xy[1][bin] = (float) y;
        }
      }
    }

  /**
   * Trace one ray, streaming boundary points into a {@link RadialBins}
   * accumulator and every step into the ray store.
   * Returns false when the elevation grid has no data for a visited point.
   */
  public static boolean traceGlideRay(
      double startX, double startY, double startAlt,
      double bearDeg, double tas,
      double sinkRate, double cruiseAlt,
      float[] rayAltKeys, float[] rayOffAlongKeys, float[] rayOffPerpKeys,
      ElevationGrid elevGrid, double stepDistance,
      double[] buf, RadialBins bins, RaySampleGrid rayStore)
    {

    float groundM = elevGrid.sampleElevation(startX, startY);
    if (Float.isNaN(groundM))
      return false;

    double bearRad  = Math.toRadians(bearDeg);
    double vXRef    = Math.sin(bearRad) * tas;
    double vYRef    = Math.cos(bearRad) * tas;
    // stepDistance is divided by TAS here, so each step covers a fixed distance rather than a
    // fixed time.
    double stepSecs = stepDistance / tas;

    double x  = startX;
    double y  = startY;
    double alt = startAlt;
    // The height is measured above ground plus cruiseAlt; the ray ends when this reaches zero.
    double altAboveGround = alt - groundM - cruiseAlt;

    for (int step = 0; step < MAX_STEPS && altAboveGround > 0; step++)
      {
      // Offset for this altitude from the profile keys (zero if there are none).

      interpolateAt(alt, rayAltKeys, rayOffAlongKeys, rayOffPerpKeys, buf);

      double vX = vXRef + buf[0];
      double vY = vYRef + buf[1];

      double nextX   = x + vX * stepSecs;
      double nextY   = y + vY * stepSecs;
      // sinkRate is the sink per second of step time.
      double nextAlt = alt - sinkRate * stepSecs;

      float  groundNext = elevGrid.sampleElevation(nextX, nextY);
      if (Float.isNaN(groundNext))
        return false;
      double nextAltAboveGround = nextAlt - groundNext - cruiseAlt;

      if (nextAltAboveGround <= 0)
        {
        // This is the fraction of the last step at which the height reached zero. For example,
        // heights of 10 and -30 give 0.25.
        double frac = altAboveGround / (altAboveGround - nextAltAboveGround);
        double crossX = ListUtils.interpolate(nextX, x, frac, x);
        double crossY = ListUtils.interpolate(nextY, y, frac, y);
        bins.addPoint(crossX, crossY);
        return true;
        }

      // Only steps that stay above the limit are stored; the crossing point goes into the bins
      // alone.
      rayStore.recordCandidate(nextX, nextY, nextAlt, nextX - x, nextY - y);
      bins.addPoint(nextX, nextY);

      x               = nextX;
      y               = nextY;
      alt             = nextAlt;
      altAboveGround  = nextAltAboveGround;
      }

    // Step limit reached or start not above the minimum altitude.
    return true;
    }

  /**
   * Find the first key not below {@code alt} in an ascending altitude array, then
   * linearly interpolate between it and the previous key.
   *
   * @param buf      caller-supplied length-2 array; result written as {@code buf[0]=offAlong, buf[1]=offPerp}
   */
  public static void interpolateAt(double alt,
      float[] keys, float[] offKmVal, float[] perpKmVal,
      double[] buf)
    {
    if (keys == null || keys.length == 0)
      { buf[0] = 0; buf[1] = 0; return; }
    int last = keys.length - 1;

    // Outside the key range, the offset is held at the end value instead of being extrapolated.
    if (alt <= keys[0])
      { buf[0] = offKmVal[0]; buf[1] = perpKmVal[0]; return; }
    if (alt >= keys[last])
      { buf[0] = offKmVal[last]; buf[1] = perpKmVal[last]; return; }

    // alt lies between keys[0] and keys[last], so this loop stops before the end.
    int k = 1;
    while (keys[k] < alt) k++;
    int   lo = k - 1;
    float kLo = keys[lo];
    // Keys must be strictly ascending at k, or the division is by zero.
    double t = (alt - kLo) / (keys[k] - kLo);
    buf[0] = offKmVal[lo] + t * (offKmVal[k] - offKmVal[lo]);
    buf[1] = perpKmVal[lo] + t * (perpKmVal[k] - perpKmVal[lo]);
    }
  }
