package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

/** A block of name lines of one band: position, size and the range of lines to draw. */
public final class LabelBlock
{
    final AirspaceBand band;
    final float x, desiredY, minY, blockH, halfW;
    /**
     * Only lines firstLine up to firstLine+drawLines-1 of the band's name lines are drawn.
     */
    final int firstLine, drawLines;

    public LabelBlock(AirspaceBand band, float x, float desiredY, float minY, float blockH, float halfW, int firstLine, int drawLines)
    {
        this.band = band;
        this.x = x;
        this.desiredY = desiredY;
        this.minY = minY;
        this.blockH = blockH;
        this.halfW = halfW;
        this.firstLine = firstLine;
        this.drawLines = drawLines;
    }

}
