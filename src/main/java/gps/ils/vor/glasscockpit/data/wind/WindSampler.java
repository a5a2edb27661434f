package gps.ils.vor.glasscockpit.data.wind;

/**
 * Samples wind (u, v, gust), ceiling, visibility and precipitation from the
 * cached grids at a (lat, lon, time) point, interpolating wind between the
 * pressure levels for the requested altitude.
 */
public final class WindSampler {

    public static final boolean PRECIP_LOG = false;

    private final WindManifest manifest;
    private final WindMarker source;

    private final WindManifest.TimeInterval interval = new WindManifest.TimeInterval();
    private final WindGrid[] pair = new WindGrid[2];
    private final float[] prof0 = new float[2], prof1 = new float[2];
    private final double[] levelZ;
    private final float[] levelU;
    private final float[] levelV;

    /** Whether the last ceiling/precipitation query had a usable grid. */
    private boolean lastCeilingDataAvailable = false;
    private boolean lastPrecipDataAvailable = false;

    // Set when layer E could not be loaded for a point and G was used instead.
    private boolean fallbackToG = false;

    public WindSampler(WindManifest m, WindMarker s) {
        this.manifest = m; this.source = s;
        levelZ = new double[WindGrid.LEVELS_HPA.length];
        levelU = new float[WindGrid.LEVELS_HPA.length];
        levelV = new float[WindGrid.LEVELS_HPA.length];
    }

    /** Wind direction (FROM) in degrees 0..360 from a u, v component. */
    public static float windDirection(float u, float v) {
        // The negated components turn the "toward" vector into the "from" bearing. Adding 360
        // before the modulo keeps the result in 0..360. For example, u = 0 and v = -5 (wind
        // blowing south) gives 0, meaning wind from the north.
        return (float) ((Math.toDegrees(Math.atan2(-u, -v)) + 360.0) % 360.0);
    }

    /**
     * Returns true (and clears the flag) if a previous sampling call fell
     * back from layer E to layer G.
     */
    public synchronized boolean consumeFallbackToG() {
        boolean f = fallbackToG;
        fallbackToG = false;
        return f;
    }

    /**
     * Returns the ceiling at (lat, lon) from the grid that is nearer in time:
     * the earlier one while the time weight is below 0.5, else the later one.
     * `neighborRadiusCells` > 0 takes the neighbourhood value over that many
     * cells, otherwise the value at the point. NaN when no grid is loaded or
     * the grid lacks the ceiling field.
     */
    public synchronized float getCeiling(double lat, double lon, int neighborRadiusCells,
                                         long timeMs) {
        // Cleared first, so a failed load leaves the flag false for isCeilingDataAvailable().
        lastCeilingDataAvailable = false;
        if (!ensureData(lat, lon, timeMs, false)) {
            return Float.NaN;
        }
        lastCeilingDataAvailable = true;
        // Picks the grid nearer in time instead of blending, so a ceiling is always a value one
        // grid really forecast. At w = 0.5 the later grid wins. The w <= 0 test is already covered
        // by w < 0.5.
        boolean exact = pair[1] == pair[0] || interval.w <= 0f || interval.w < 0.5f;
        WindGrid g = exact ? pair[0] : pair[1];
        // Field 24: ceiling.
        if (!g.hasField(24)) return Float.NaN;
        WindGrid.WindField f = g.findField(24, 0);
        return neighborRadiusCells > 0
                ? g.sampleAverage(f, lat, lon, neighborRadiusCells)
                : g.sample(f, lat, lon);
    }

    /**
     * Forecast step of the grid driving getCeiling() at this time; NaN when no
     * grid is loaded, 0 when that grid has no ceiling field.
     */
    public synchronized double getCeilingStep(double lat, double lon, long timeMs) {
        if (!ensureData(lat, lon, timeMs, false)) return Double.NaN;
        // This must stay the same choice as in getCeiling(), or the step reported will belong to a
        // different grid than the ceiling value.
        boolean exact = pair[1] == pair[0] || interval.w <= 0f || interval.w < 0.5f;
        WindGrid g = exact ? pair[0] : pair[1];
        return g.hasField(24) ? g.step : 0;
    }

    /**
     * Visibility at (lat, lon), blended in time between the two grids that
     * bracket `timeMs`. Returns the earlier grid's value alone when there is
     * a single grid, or when the later grid lacks the field or its value.
     * Returns NaN when no usable grid is loaded or the earlier grid lacks the
     * visibility field.
     */
    public synchronized float getVisibility(double lat, double lon, long timeMs) {
        if (!ensureData(lat, lon, timeMs, false)) {
            return Float.NaN;
        }
        // Field 14: visibility.
        if (!pair[0].hasField(14)) return Float.NaN;
        float v0 = pair[0].interpolate(lat, lon, 14, 0);
        if (pair[1] == pair[0] || interval.w <= 0f) {
            return v0;
        }
        if (!pair[1].hasField(14)) {
            return v0;
        }
        float v1 = pair[1].interpolate(lat, lon, 14, 0);
        if (Float.isNaN(v1)) return v0;
        return v0 + interval.w * (v1 - v0);
    }

    /**
     * Precipitation at (lat, lon) for `timeMs`, taken from the later of the
     * two bracketing grids once the time weight is above zero. For layer 1
     * grids the value is blended in time with the earlier grid. Returns NaN
     * when no usable grid is loaded or it lacks the precipitation field.
     */
    public synchronized float getPrecipitation(double lat, double lon, long timeMs) {
        lastPrecipDataAvailable = false;
        if (!ensureData(lat, lon, timeMs, false)) {
            return Float.NaN;
        }
        lastPrecipDataAvailable = true;
        // Any positive weight switches to the later grid. For layer 1 grids the value is then
        // blended with the earlier one; for other layers the later grid's value is returned as it
        // is.
        boolean nonPrecip = pair[1] == pair[0] || interval.w <= 0f;
        WindGrid g = nonPrecip ? pair[0] : pair[1];
        // Field 25: precipitation.
        if (!g.hasField(25)) return Float.NaN;
        float v = g.interpolate(lat, lon, 25, 0);
        if (nonPrecip || g.layer != 1) return v;
        // Layer 1: blend with the earlier grid by the time weight.
        float v2 = pair[0].hasField(25)
                ? pair[0].interpolate(lat, lon, 25, 0) : Float.NaN;
        // If either end is NaN, v is returned unblended, and that may itself be NaN. For example,
        // with v2 = 1.0, v = 3.0 and w = 0.25, the result is 1.5.
        return Float.isNaN(v2) || Float.isNaN(v) ? v : v2 + interval.w * (v - v2);
    }

    /**
     * Forecast step of the grid driving getPrecipitation() at this time; NaN
     * when unavailable.
     */
    public synchronized double getForecastStep(double lat, double lon, long timeMs) {
        if (!ensureData(lat, lon, timeMs, false)) return Double.NaN;
        // This repeats the grid choice in getPrecipitation(), so the step matches the grid that
        // supplied the precipitation value.
        WindGrid g = pair[1] == pair[0] || interval.w <= 0f ? pair[0] : pair[1];
        return g.step;
    }

    /**
     * Fills out[0]=u, out[1]=v and, when the array is long enough, out[2]=gust
     * (NaN when the grid has no gust field).
     * For altAgl<=0 uses the surface fields; for altAgl>0 delegates to
     * {@link #fillWindAtAltitude}.
     */
    public boolean fillWind(double lat, double lon, long timeMs, int altAgl,
                            boolean allowOnDemand, float[] out) {
        if (altAgl <= 0) {
            // pair[] is replaced by ensureData(); hold the lock the other
            // sampling methods use while reading it.
            synchronized (this) {
                if (!ensureData(lat, lon, timeMs, allowOnDemand)) return false;
                // Fields 10 and 11: surface u/v wind.
                float u0 = pair[0].interpolate(lat, lon, 10, 0);
                float v0 = pair[0].interpolate(lat, lon, 11, 0);
                if (Float.isNaN(u0) || Float.isNaN(v0)) return false;
                boolean exact = pair[1] == pair[0] || interval.w <= 0f;
                if (exact) {
                    out[0] = u0; out[1] = v0;
                } else {
                    float u1 = pair[1].interpolate(lat, lon, 10, 0);
                    float v1 = pair[1].interpolate(lat, lon, 11, 0);
                    if (Float.isNaN(u1) || Float.isNaN(v1)) return false;
                    out[0] = u0 + interval.w * (u1 - u0);
                    out[1] = v0 + interval.w * (v1 - v0);
                }
                if (out.length >= 3) {
                    // Gust (field 12) from the later grid when blending.
                    WindGrid gs = exact ? pair[0] : pair[1];
                    out[2] = gs.hasField(12)
                            ? gs.interpolate(lat, lon, 12, 0)
                            : Float.NaN;
                }
                return true;
            }
        } else {
            return fillWindAtAltitude(lat, lon, timeMs, altAgl, allowOnDemand, out);
        }
    }

    /**
     * Samples wind at altitude `altAgl`: each grid's profile is interpolated
     * in height between the surface and the pressure levels, then the two
     * grids are blended in time.
     */
    public synchronized boolean fillWindAtAltitude(double lat, double lon, long timeMs,
                                                   double altAgl, boolean allowOnDemand,
                                                   float[] out) {
        if (!ensureData(lat, lon, timeMs, allowOnDemand)) return false;
        // The earlier grid must have a profile at this point.
        if (!interpolateProfile(pair[0], lat, lon, altAgl, prof0)) return false;
        boolean exact = pair[1] == pair[0] || interval.w <= 0f;
        if (exact) {
            out[0] = prof0[0]; out[1] = prof0[1];
        } else if (!interpolateProfile(pair[1], lat, lon, altAgl, prof1)) {
            return false;
        } else {
            // Time-interpolate between the two bracketing grids, as
            // fillWind does at the surface.
            out[0] = prof0[0] + interval.w * (prof1[0] - prof0[0]);
            out[1] = prof0[1] + interval.w * (prof1[1] - prof0[1]);
        }
        if (out.length >= 3) out[2] = Float.NaN;  // no gust on pressure levels
        return true;
    }

    // Writes u/v at altitude altAgl from grid g into out; levelZ/levelU/levelV
    // are reused as scratch.
    public final boolean interpolateProfile(WindGrid g, double lat, double lon,
                                            double altAgl, float[] out) {
        // Fields 13, 10 and 11: surface pressure and surface u/v wind.
        float sp = g.interpolate(lat, lon, 13, 0);
        float u0 = g.interpolate(lat, lon, 10, 0);
        float v0 = g.interpolate(lat, lon, 11, 0);
        if (Float.isNaN(sp) || Float.isNaN(u0) || Float.isNaN(v0)) return false;

        // Per pressure level: field 5 plus the ISA altitude of the level
        // pressure gives its height, fields 1 and 2 are u/v. A missing level
        // gets NaN height.
        for (int i = 0; i < WindGrid.LEVELS_HPA.length; i++) {
            float gph = g.interpolate(lat, lon, 5, WindGrid.LEVELS_HPA[i]);
            levelU[i] = g.interpolate(lat, lon, 1, WindGrid.LEVELS_HPA[i]);
            levelV[i] = g.interpolate(lat, lon, 2, WindGrid.LEVELS_HPA[i]);
            // The ISA pressure-altitude term adds to field 5. For example, 500 hPa gives 44330.77
            // * (1 - (500/1013.25)^0.190263), which is about 5574 m.
            levelZ[i] = Float.isNaN(gph)
                    ? Double.NaN
                    : gph + 44330.77 * (1.0 - Math.pow(
                            WindGrid.LEVELS_HPA[i] / 1013.25,
                            0.190263));
        }
        // Surface height: log-pressure interpolation between the two levels
        // bracketing the surface pressure (the first two when it is at or
        // above the first level). Both first levels must be present.
        if (Double.isNaN(levelZ[0]) || Double.isNaN(levelZ[1])) return false;
        double altSurface;
        // When the surface pressure is at or above the first level, the surface lies below that
        // level. Log-pressure is extrapolated from the first two levels, so the fraction comes out
        // negative here.
        if (sp >= WindGrid.LEVELS_HPA[0]) {
            altSurface = levelZ[0] + (levelZ[1] - levelZ[0])
                    * (Math.log(sp) - Math.log(WindGrid.LEVELS_HPA[0]))
                    / (Math.log(WindGrid.LEVELS_HPA[1]) - Math.log(WindGrid.LEVELS_HPA[0]));
        } else {
            altSurface = Double.NaN;
            for (int i = 0; i + 1 < WindGrid.LEVELS_HPA.length; i++) {
                // This assumes LEVELS_HPA falls with the index, so each step brackets one pressure
                // slice. If sp is below every level, no slice matches and the method returns
                // false.
                if (sp < WindGrid.LEVELS_HPA[i] && sp >= WindGrid.LEVELS_HPA[i + 1]) {
                    if (Double.isNaN(levelZ[i]) || Double.isNaN(levelZ[i + 1])) return false;
                    altSurface = levelZ[i] + (levelZ[i + 1] - levelZ[i])
                            * (Math.log(sp) - Math.log(WindGrid.LEVELS_HPA[i]))
                            / (Math.log(WindGrid.LEVELS_HPA[i + 1]) - Math.log(WindGrid.LEVELS_HPA[i]));
                    break;
                }
            }
            if (Double.isNaN(altSurface)) return false;
        }

        // Below a point 10 m above the surface height, the surface u/v is returned as it is.
        double ag = altSurface + 10.0;
        if (altAgl <= ag) {
            out[0] = u0; out[1] = v0; return true;
        }

        // Walk up through the levels above the surface, interpolating in
        // height between the last level passed and the next one.
        double zPrev = ag;  float uPrev = u0, vPrev = v0;
        for (int i = 0; i < WindGrid.LEVELS_HPA.length; i++) {
            // Levels at or under the surface pressure sit below ground and are skipped. Their
            // missing values therefore never cause a failure.
            if (WindGrid.LEVELS_HPA[i] >= sp) continue;  // at or below the surface
            if (Double.isNaN(levelZ[i]) || Float.isNaN(levelU[i]) || Float.isNaN(levelV[i]))
                return false;  // missing level
            double zNext = levelZ[i];
            // A level not above the last height used would give a zero or negative span, so it is
            // skipped to avoid dividing by zero.
            if (zNext <= zPrev) continue;
            if (altAgl <= zNext) {
                // For example, with zPrev = 100, zNext = 1100 and altAgl = 600, f is 0.5.
                float f = (float) ((altAgl - zPrev) / (zNext - zPrev));
                out[0] = uPrev + f * (levelU[i] - uPrev);
                out[1] = vPrev + f * (levelV[i] - vPrev);
                return true;
            }
            uPrev = levelU[i]; vPrev = levelV[i]; zPrev = zNext;
        }
        // Above the highest level.
        return false;
    }

    public final boolean ensureData(double lat, double lon, long timeMs, boolean allowOnDemand) {
        String layerKey = manifest.layerCovering(lat, lon, allowOnDemand);
        if (layerKey == null) return false;
        // First try the layer the manifest picked.
        if (loadRun(lat, lon, timeMs, layerKey)) return true;
        // If the manifest picked E but no E grids could be loaded for this
        // point, use G instead and flag the fallback.
        if ("E".equals(layerKey)
                && loadRun(lat, lon, timeMs, "G")) {
            fallbackToG = true;
            return true;
        }
        return false;
    }

    public final boolean loadRun(double lat, double lon, long timeMs, String layerKey) {
        WindManifest.Layer l = manifest.getLayer(layerKey);
        if (l == null || l.run == null) return false;
        String tile = manifest.tileKey(lat, lon, l.area, manifest.tileDeg);
        if (!manifest.hasTile(l, tile)) return false;
        // Fills interval with the bracketing indices i0/i1 and the weight w. The shared field is
        // reused across calls, so it is changed even when this method goes on to return false.
        if (!manifest.findTimeInterval(l, timeMs, interval)) return false;

        String t0  = l.times[interval.i0];
        String t1  = l.times[interval.i1];
        TileKey k0 = new TileKey(layerKey, l.run, tile, t0);
        // When both times are the same, one key is shared. The identity checks k1 == k0 and
        // pair[1] == pair[0] depend on this to mean "no blending".
        TileKey k1 = interval.i1 == interval.i0
                ? k0 : new TileKey(layerKey, l.run, tile, t1);

        // Request tiles that are not cached, unless they are in backoff.
        WindGrid g0 = ((WindRepository) source).getCachedTile(k0);
        WindGrid g1 = k1 == k0 ? g0 : ((WindRepository) source).getCachedTile(k1);
        // Tiles are requested only on a cache miss and outside backoff. This call still returns
        // false until the tile is cached.
        if (g0 == null && !((WindRepository) source).isInBackoff(k0)) ((WindRepository) source).requestTile(k0);
        if (g1 == null && k1 != k0 && !((WindRepository) source).isInBackoff(k1)) ((WindRepository) source).requestTile(k1);
        if (g0 == null || g1 == null) {
            // Current run is missing this tile — fall back to any other run
            // that has both bracketing times cached for this point.
            for (String other : ((WindRepository) source).getAvailableRuns(layerKey, tile, t0)) {
                if (other.equals(l.run)) continue;
                TileKey o0 = new TileKey(layerKey, other, tile, t0);
                TileKey o1 = k1 == k0 ? o0 : new TileKey(layerKey, other, tile, t1);
                WindGrid og0 = ((WindRepository) source).getCachedTile(o0);
                WindGrid og1 = o1 == o0 ? og0 : ((WindRepository) source).getCachedTile(o1);
                if (og0 != null && og1 != null) {
                    pair[0] = og0; pair[1] = og1;
                    return true;
                }
            }
            return false;
        }
        pair[0] = g0; pair[1] = g1;
        return true;
    }

    /** True if the last getCeiling call had a usable grid. */
    public boolean isCeilingDataAvailable() { return lastCeilingDataAvailable; }
    /** True if the last getPrecipitation call had a usable grid. */
    public boolean isPrecipDataAvailable() { return lastPrecipDataAvailable; }
}
