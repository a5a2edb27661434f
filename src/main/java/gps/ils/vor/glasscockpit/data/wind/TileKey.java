/*
 * Identifies one tile by layer, model run, tile id and time, and serves as both a map key and the
 * relative path of the tile's gzip file.
 */
package gps.ils.vor.glasscockpit.data.wind;

/** A tile request/cache identity: layer + model run + tile + time. */
public final class TileKey {
    public final String layer;
    public final String run;
    public final String tileId;
    public final String time;

    public TileKey(String layer, String run, String tileId, String time) {
        this.layer = layer;
        this.run = run;
        this.tileId = tileId;
        this.time = time;
    }

    /**
     * Joins the four parts with slashes, so ("a","b","c","d") gives "a/b/c/d.bin.gz".
     */
    public final String path() {
        return layer + "/" + run + "/" + tileId + "/" + time + ".bin.gz";
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TileKey)) return false;
        TileKey k = (TileKey) o;
        // All four fields must be non-null, or equals and hashCode throw NullPointerException.
        return layer.equals(k.layer) && run.equals(k.run)
                && tileId.equals(k.tileId) && time.equals(k.time);
    }

    @Override public final int hashCode() {
        int h = layer.hashCode();
        h = 31 * h + run.hashCode();
        h = 31 * h + tileId.hashCode();
        h = 31 * h + time.hashCode();
        return h;
    }

    @Override public final String toString() {
        return path();
    }
}
