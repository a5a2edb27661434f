package gps.ils.vor.glasscockpit.tools;

// Grid on the sample-index lattice keeping the highest cost seen per cell and its direction.
public final class RaySampleGrid
{
    final int n, half;
    /**
     * Adding half centres metre zero on cell half, and the extra 0.5 makes the int cast round. For
     * example, with 30 m cells and half 100, +45 m gives (int)(1.5+100.5)=102.
     */
    final double invCell, offset;      // sampleIdx = (int)(meters*invCell + offset)
    final double[] best;
    final boolean[] seeded;
    final float[] dir;

    public RaySampleGrid( int n_, int half_, double cellMetres, double[] best_,
                          boolean[] seeded_, float[] dir_ )
    {
        n = n_; half = half_; invCell = 1.0 / cellMetres; offset = half + 0.5;
        best = best_; seeded = seeded_; dir = dir_;
    }

    // Stores the candidate if it lies inside the grid border and beats the cell's best cost.
    public final void recordCandidate( double dEastM, double dNorthM, double cost, double vx, double vy )
    {
        // Rows are taken from north and columns from east; the index is xIdx * n + yIdx.
        int xIdx = (int) (dNorthM * invCell + offset);
        int yIdx = (int) (dEastM  * invCell + offset);

        // The outermost ring of cells is never written, so neighbour lookups from any written cell
        // stay in bounds.
        if( xIdx < 1 || xIdx >= n - 1 || yIdx < 1 || yIdx >= n - 1 )
            return;
        int idx = xIdx * n + yIdx;
        // Ties keep the earlier candidate. best must be pre-filled lower than any real cost.
        if( cost <= best[idx] )
            return;
        best[idx] = cost;
        seeded[idx] = true;
        // atan2(vx, vy) gives the angle measured from the vy axis toward vx.
        dir[idx] = (float) Math.atan2( vx, vy );
    }
}
