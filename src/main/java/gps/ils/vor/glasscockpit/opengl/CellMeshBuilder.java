/*
 * Turns a row-major grid of group ids into colored triangle geometry. Each group of same-id cells
 * gets an outline with rounded corners, thin dividers between its member cells, and rounded
 * notches where the group turns a concave corner. buildCells walks the cells and works out which
 * sides face another group or the grid edge. It queues quads and arc strips through addQuad,
 * addArc and addArcBackground into the parallel qColors and qTris lists. toMesh then merges the
 * queue into one GLShape per color for a ShapeRenderer; gap, outline width and corner radius are
 * fixed at construction, and enableCornerCutouts only matters if called before buildCells.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.activities.customize.CustomizeDisplayPrefs;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Builds triangle meshes from a flat int[] grid (group id per cell, negative = empty),
 * one mesh per distinct color.
 */
public final class CellMeshBuilder {

    /** Group line-width factor: outlineWidth = k * pct / 100 * strokeWidth. */
    public static final float GROUP_LINE_WIDTH_K = 1.9f;
    /** Group corner-radius factor: cornerRadius = k * strokeWidth. */
    public static final float GROUP_CORNER_RADIUS_K = 3.0f;

    /**
     * Design mode: 0 makes the builder inactive, 2 gives square borders with no gap, and any other
     * value gives gaps and rounded corners.
     */
    private final int design;
    private final ColorRgba[] palette;
    /**
     * Inset of interior borders from the cell edge: half the stroke width, or 0 in design 2.
     */
    private final float gap;
    /**
     * Thickness of outer lines and of corner and notch arcs.
     */
    private final float outlineWidth;
    /**
     * Inner radius of rounded corners and notches: 3 * strokeWidth, or 0 in design 2.
     */
    private final float cornerRadius;
    private final ColorRgba backgroundColor;
    private final float strokeWidth;
    /**
     * The grid's left edge is measured against -maxX, its right against maxX, its top against
     * -maxY and its bottom against maxY to tell how close a grid corner is to a screen corner.
     */
    private final float maxX;
    private final float maxY;
    /** Concave corner cutouts (filled with background color). */
    private boolean cornerCutouts = false;
    /**
     * Only read inside buildCells, so it affects cells built after this call; nothing turns it off
     * again.
     */
    public void enableCornerCutouts() { cornerCutouts = true; }

    // Accumulated (color, triangle data) pairs, in build order.
    private final ArrayList<ColorRgba> qColors = new ArrayList<>();
    /**
     * Entry k holds the triangles for qColors entry k, 9 floats per triangle, which the vertex
     * count in toMesh relies on.
     */
    private final ArrayList<float[]> qTris = new ArrayList<>();
    /**
     * Lazily created divider colors indexed by group id; the fixed length of 10 limits which ids
     * can have dividers.
     */
    private final ColorRgba[] dividerColors = new ColorRgba[10];
    /**
     * Lets toMesh recognise divider groups and place them first.
     */
    private final HashSet<ColorRgba> dividerColorSet = new HashSet<>();

    /**
     * Reads the design and line width percentage stored under groupKey, plus the shared palette,
     * from preferences, then delegates.
     */
    public CellMeshBuilder(SharedPreferences prefs, String groupKey, float strokeWidth,
                           ColorRgba backgroundColor, float maxX, float maxY) {
        this(CustomizeDisplayPrefs.getGroupDesign(prefs, groupKey),
                CustomizeDisplayPrefs.loadPalette(prefs),
                CustomizeDisplayPrefs.getGroupLineWidthPct(prefs, groupKey),
                strokeWidth, backgroundColor, maxX, maxY);
    }

    public CellMeshBuilder(int design, ColorRgba[] palette, int lineWidthPct, float strokeWidth,
                           ColorRgba backgroundColor, float maxX, float maxY) {
        this.strokeWidth = strokeWidth;
        this.design = design;
        this.palette = palette;
        // Example: pct 100 and strokeWidth 2 give 100 * 1.9 / 100 * 2 = 3.8.
        this.outlineWidth = lineWidthPct * GROUP_LINE_WIDTH_K / 100.0f * strokeWidth;
        // Design 2 drops both the gap and the corner radius, so borders sit flush with the cell
        // edges.
        this.gap = (design == 2) ? 0 : strokeWidth / 2.0f;
        this.cornerRadius = (design == 2) ? 0 : strokeWidth * GROUP_CORNER_RADIUS_K;
        this.backgroundColor = backgroundColor;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * buildCells queues nothing while this is false.
     */
    public boolean isActive() { return design != 0 && palette != null; }

    /**
     * Creates the divider color from palette[idx] on first use and reuses it afterwards. idx must
     * be below 10 and a valid palette index. The new object, not the palette entry, is what goes
     * into dividerColorSet.
     */
    public ColorRgba getDividerColor(int idx) {
        if (dividerColors[idx] == null) {
            dividerColors[idx] = new ColorRgba(palette[idx].r, palette[idx].g, palette[idx].b, palette[idx].a);
            dividerColorSet.add(dividerColors[idx]);
        }
        return dividerColors[idx];
    }

    /**
     * Gives the radius a grid corner needs to follow a screen corner. The result is 0 when the
     * screen radius is not positive or the corner is at least that far away; otherwise it is
     * radius + half stroke - distance. Example: radius 20, distance 3 and strokeWidth 2 give 20 +
     * 1 - 3 = 18.
     */
    public float edgeOffset(float radius, float distFromCornerCircleCenter) {
        return (radius <= 0 || distFromCornerCircleCenter >= radius) ? 0 : radius + strokeWidth / 2.0f - distFromCornerCircleCenter;
    }

    /**
     * Returns a - b when a is positive and larger than b, else 0; e.g. (5, 2) gives 3 and (5, 7)
     * gives 0.
     */
    public static float positiveDelta(float a, float b) { return (a <= 0 || b >= a) ? 0 : a - b; }

    public void addQuad(ColorRgba c, float x0, float x1, float y0, float y1) {
        // Empty or inverted boxes are dropped, which happens when corner radii or notches clip a
        // short line away entirely.
        if (x1 <= x0 || y1 <= y0) return;
        // Two triangles of 9 floats each.
        float[] tri = new float[18];
        GLShape.addRectangle(tri, new int[1], x0, x1, y0, y1);
        qColors.add(c);
        qTris.add(tri);
    }

    public void addArc(ColorRgba c, float cx, float cy, float r, float sw, float startAngle) {
        // Inner radius of the ring. When the stroke reaches the radius it is clamped to 0 and the
        // strip becomes a filled quarter disc, which the notch code gets by passing sw equal to r.
        float x1 = r - sw;
        if (x1 < 0) x1 = 0;
        int maxLen = 10;
        // Ten segments of two triangles each: 20 triangles, 180 floats.
        float[] arcTris = new float[180];
        int[] p = new int[1];
        double a1 = startAngle;
        float rcosa1 = (float) Math.cos(Math.toRadians(a1));
        float rsina1 = (float) Math.sin(Math.toRadians(a1));
        // Each step joins the previous direction to the next one, whose angle ListUtils.stepAngle
        // derives from step n and the start angle. The two triangles emitted span the ring between
        // those directions.
        for (int n = 1; n <= maxLen; n++) {
            double a2 = (float) Math.toRadians(ListUtils.stepAngle(n, 90.0, 10.0, a1));
            float rcosa2 = (float) Math.cos(a2);
            float rsina2 = (float) Math.sin(a2);
            float yr1a = r * rsina2 + cy;
            float y1s = x1 * rsina1 + cy;
            float yrs = r * rsina1 + cy;
            float xr1a = r * rcosa2 + cx;
            float x1s = x1 * rcosa1 + cx;
            float xrs = r * rcosa1 + cx;
            GLShape.AddTriangle(arcTris, p, 1.0f, xrs, yrs, xr1a, yr1a, x1s, y1s);
            GLShape.AddTriangle(arcTris, p, 1.0f, x1s, y1s, cx + x1 * rcosa2, cy + x1 * rsina2, xr1a, yr1a);
            // Carries the end direction forward so consecutive segments share an edge without
            // recomputing it.
            rcosa1 = rcosa2;
            rsina1 = rsina2;
        }
        qColors.add(c);
        qTris.add(arcTris);
    }

    /**
     * Fans ten triangles in the background color from the square corner (centerX, centerY) to
     * points on the arc of radius r around (edgeX, edgeY). This covers the area between the square
     * corner and the rounded one.
     */
    public void addArcBackground(float centerX, float centerY, float edgeX, float edgeY, float r, float startAngle) {
        int maxLen = 10;
        // Ten triangles of 9 floats.
        float[] arcTris = new float[90];
        int[] p = new int[1];
        double a1 = startAngle;
        float rcosa1 = (float) Math.cos(Math.toRadians(a1));
        float rsina1 = (float) Math.sin(Math.toRadians(a1));
        for (int n = 1; n <= maxLen; n++) {
            double a2 = (float) Math.toRadians(ListUtils.stepAngle(n, 90.0, 10.0, a1));
            float rcosa2 = (float) Math.cos(a2);
            float rsina2 = (float) Math.sin(a2);
            GLShape.AddTriangle(arcTris, p, 1.0f,
                    centerX, centerY,
                    edgeX + r * rcosa1, edgeY + r * rsina1,
                    edgeX + r * rcosa2, edgeY + r * rsina2);
            rcosa1 = rcosa2;
            rsina1 = rsina2;
        }
        qColors.add(backgroundColor);
        qTris.add(arcTris);
    }

    /**
     * Emits outlines, dividers and corner arcs for a grid of grouped cells.
     *
     * @param nbRow row count, nbCol column count
     * @param cellWidth cell width; cellHeight cell height
     * @param left grid left; top likewise
     * @param cellIds per-cell group id (negative = empty), row-major length nbRow*nbCol
     * @param lineSinks optional per-cell line output; index = cell index
     */
    public void buildCells(int nbRow, int nbCol, float left, float top, float cellWidth, float cellHeight,
                            int[] cellIds, LineSink[] lineSinks) {
        // An inactive builder queues nothing here.
        if (!isActive()) return;

        // Half width of the divider lines between cells of the same group
        float halfDividerWidth = outlineWidth * 0.8f / 2.0f;

        // Outer grid bounds, used only to measure the grid corners against the screen edges.
        float right = left + nbCol * cellWidth;
        float bottom = top + nbRow * cellHeight;

        // Each grid corner's distance from its screen corner is the larger of its two axis
        // distances from the edges at plus or minus maxX and maxY. edgeOffset turns that distance
        // into the minimum radius the corner needs.
        float curveTLBL = edgeOffset(GlScreenRenderer.getRoundedCornerBottomLeftGl(), Math.max(Math.abs(left + maxX), Math.abs(top + maxY)));
        float curveTRBR = edgeOffset(GlScreenRenderer.getRoundedCornerBottomRightGl(), Math.max(Math.abs(right - maxX), Math.abs(top + maxY)));
        float curveTLBR = edgeOffset(GlScreenRenderer.getRoundedCornerTopLeftGl(), Math.max(Math.abs(left + maxX), Math.abs(bottom - maxY)));
        float curveTRBL = edgeOffset(GlScreenRenderer.getRoundedCornerTopRightGl(), Math.max(Math.abs(right - maxX), Math.abs(bottom - maxY)));

        for (int i = 0; i < nbRow; i++) {
            float cellTop = top + i * cellHeight;
            float cellBottom = top + (i + 1) * cellHeight;
            for (int j = 0; j < nbCol; j++) {
                int index = i * nbCol + j;
                float cellLeft = left + j * cellWidth;
                float cellRight = left + (j + 1) * cellWidth;
                int cellId = cellIds[index];

                // Empty cells draw nothing; their neighbours see a different id and draw borders
                // toward them.
                if (cellId < 0) continue;
                // Outer lines and corner arcs use the palette entry itself; dividers use the
                // object from getDividerColor.
                ColorRgba fillColor = palette[cellId];

                // A side gets a border when it is on the grid edge or faces a different id. The
                // edge test comes first, so no neighbour outside the row or grid is read.
                boolean drawLeftBorder = (j == 0) || (cellIds[index - 1] != cellId);
                boolean drawRightBorder = ((j == (nbCol - 1)) || (cellIds[index + 1] != cellId));
                boolean drawTopBorder = (i == 0) || (cellIds[index - nbCol] != cellId);
                boolean drawBottomBorder = ((i == (nbRow - 1)) || (cellIds[index + nbCol] != cellId));

                // The Split flags mark borders lying on the grid's outer edge.
                boolean drawLeftSplit = (drawLeftBorder && (j == 0));
                boolean drawRightSplit = (drawRightBorder && (j == (nbCol - 1)));
                boolean drawTopSplit = (drawTopBorder && (i == 0));
                boolean drawBottomSplit = (drawBottomBorder && (i == (nbRow - 1)));

                float halfStroke = strokeWidth / 2.0f;
                // Grid-edge borders move out by half the stroke, while interior ones move in by
                // gap. Two neighbouring groups therefore leave 2 * gap between their outlines.
                float borderLeft = drawLeftSplit ? cellLeft - halfStroke : cellLeft + gap;
                float borderRight = drawRightSplit ? cellRight + halfStroke : cellRight - gap;
                float borderTop = drawTopSplit ? cellTop - halfStroke : cellTop + gap;
                float borderBottom = drawBottomSplit ? cellBottom + halfStroke : cellBottom - gap;

                // Vertical divider on the right edge when the right neighbour is in the same
                // group.
                if ((j < (nbCol - 1)) && (cellIds[index + 1] == cellId)) {
                    // The divider starts below the top outline when neither the cell above nor the
                    // one above-right is in the group. Otherwise it extends halfDividerWidth into
                    // the row above. Example: outlineWidth 3.8 gives halfDividerWidth 3.8 * 0.8 /
                    // 2 = 1.52.
                    boolean drawOutlineLeftLine = (i == 0) || ((cellIds[index - nbCol] != cellId) && (cellIds[index - nbCol + 1] != cellId));
                    boolean drawOutlineRightLine = (i == (nbRow - 1)) || ((cellIds[index + nbCol] != cellId) && (cellIds[index + nbCol + 1] != cellId));

                    ColorRgba splitColor = getDividerColor(cellId);
                    float verticalLineLeftX = cellRight - halfDividerWidth;
                    float verticalLineRightX = cellRight + halfDividerWidth;
                    float verticalLineTopY = drawOutlineLeftLine ? (borderTop + outlineWidth) : (cellTop - halfDividerWidth);
                    float verticalLineBottomY = drawOutlineRightLine ? (borderBottom - outlineWidth) : (cellBottom + halfDividerWidth);

                    addQuad(splitColor, verticalLineLeftX, verticalLineRightX, verticalLineTopY, verticalLineBottomY);
                }

                // Horizontal divider on the bottom edge, built the same way with columns in place
                // of rows.
                if ((i < (nbRow - 1)) && (cellIds[index + nbCol] == cellId)) {
                    boolean drawTopOutlineStart = (j == 0) || ((cellIds[index - 1] != cellId) && (cellIds[index + nbCol - 1] != cellId));
                    boolean drawTopOutlineEnd = (j == (nbCol - 1)) || ((cellIds[index + 1] != cellId) && (cellIds[index + nbCol + 1] != cellId));

                    ColorRgba splitColor = getDividerColor(cellId);
                    float horizontalLineTopY = cellBottom - halfDividerWidth;
                    float horizontalLineBottomY = cellBottom + halfDividerWidth;
                    float horizontalLineLeftX = drawTopOutlineStart ? (borderLeft + outlineWidth) : (cellLeft - halfDividerWidth);
                    float horizontalLineRightX = drawTopOutlineEnd ? (borderRight - outlineWidth) : (cellRight + halfDividerWidth);

                    addQuad(splitColor, horizontalLineLeftX, horizontalLineRightX, horizontalLineTopY, horizontalLineBottomY);
                }

                // A corner is rounded only where both of its borders are drawn. If either of them
                // lies on the grid edge, the radius grows by outlineWidth. Example: strokeWidth 2
                // and pct 100 give 6 inside and 6 + 3.8 = 9.8 on the grid edge.
                float rcTL = (drawLeftBorder && drawTopBorder) ? (drawLeftSplit || drawTopSplit) ? (cornerRadius + outlineWidth) : cornerRadius : 0;
                float rcTR = (drawRightBorder && drawTopBorder) ? ((drawRightSplit || drawTopSplit) ? (cornerRadius + outlineWidth) : cornerRadius) : 0;
                float rcBL = (drawLeftBorder && drawBottomBorder) ? ((drawLeftSplit || drawBottomSplit) ? (cornerRadius + outlineWidth) : cornerRadius) : 0;
                float rcBR = (drawRightBorder && drawBottomBorder) ? ((drawRightSplit || drawBottomSplit) ? (cornerRadius + outlineWidth) : cornerRadius) : 0;

                // Needed even though cornerRadius is already 0 in design 2, because grid-edge
                // corners would otherwise keep the outlineWidth term.
                if (design == 2) {
                    rcTL = 0;
                    rcTR = 0;
                    rcBL = 0;
                    rcBR = 0;
                }
                // Grid corners follow the rounded screen corners
                if ((i == 0) && (j == 0) && drawLeftBorder && drawTopBorder) rcTL = Math.max(rcTL, curveTLBL);
                if ((i == 0) && (j == (nbCol - 1)) && drawRightBorder && drawTopBorder) rcTR = Math.max(rcTR, curveTRBR);
                if ((i == (nbRow - 1)) && (j == 0) && drawLeftBorder && drawBottomBorder) rcBL = Math.max(rcBL, curveTLBR);
                if ((i == (nbRow - 1)) && (j == (nbCol - 1)) && drawRightBorder && drawBottomBorder) rcBR = Math.max(rcBR, curveTRBL);

                // Detect same-group diagonal neighbors to create stepped notch corners.
                boolean hasDiagTL = drawLeftBorder && !drawLeftSplit && !drawTopBorder
                        && (j > 0) && (cellIds[index - nbCol - 1] == cellId);
                // A vertical-line flag needs a drawn side that is not on the grid edge. The cell
                // above or below must also be in the group, and so must the diagonal cell beyond
                // the side. The group then bends around a concave corner there, and the line ends
                // at a notch.
                boolean hasDiagBL = drawLeftBorder && !drawLeftSplit && !drawBottomBorder
                        && (j > 0) && (cellIds[index + nbCol - 1] == cellId);
                boolean hasDiagTR = drawRightBorder && !drawRightSplit && !drawTopBorder
                        && (j < nbCol - 1) && (cellIds[index - nbCol + 1] == cellId);
                boolean hasDiagBR = drawRightBorder && !drawRightSplit && !drawBottomBorder
                        && (j < nbCol - 1) && (cellIds[index + nbCol + 1] == cellId);
                // The T, T2, B and B2 flags apply the same test to top and bottom lines, looking
                // past an open left or right side.
                boolean hasDiagT = drawTopBorder && !drawTopSplit && !drawLeftBorder
                        && (i > 0) && (cellIds[index - nbCol - 1] == cellId);
                boolean hasDiagT2 = drawTopBorder && !drawTopSplit && !drawRightBorder
                        && (i > 0) && (cellIds[index - nbCol + 1] == cellId);
                boolean hasDiagB = drawBottomBorder && !drawBottomSplit && !drawLeftBorder
                        && (i < nbRow - 1) && (cellIds[index + nbCol - 1] == cellId);
                boolean hasDiagB2 = drawBottomBorder && !drawBottomSplit && !drawRightBorder
                        && (i < nbRow - 1) && (cellIds[index + nbCol + 1] == cellId);

                // Notch offset of vertical outer lines next to a diagonal neighbor
                float notch = (design == 2)
                        ? -outlineWidth : (cornerRadius - gap);
                // Notch offset of horizontal outer lines next to a diagonal neighbor
                float notchW = (design == 2)
                        ? 0 : (cornerRadius - gap);

                // Left outer line — clipped at top/bottom by rounded corners or notches
                if (drawLeftBorder) {
                    // Where the top border is drawn, the line starts after the corner radius.
                    // Beside a diagonal neighbour it stops notch short of the cell edge; otherwise
                    // it runs to the edge to join the next cell's line. Example: cornerRadius 6
                    // and gap 1 give notch 5, and design 2 gives -outlineWidth, so the line runs
                    // that far past the edge.
                    float tTop = drawTopBorder ? (borderTop + rcTL) : (hasDiagTL ? (cellTop + notch) : cellTop);
                    float tBot = drawBottomBorder ? (borderBottom - rcBL) : (hasDiagBL ? (cellBottom - notch) : cellBottom);
                    addQuad(fillColor, borderLeft, borderLeft + outlineWidth, tTop, tBot);
                }
                // Right outer line
                if (drawRightBorder) {
                    float tTop = drawTopBorder ? (borderTop + rcTR) : (hasDiagTR ? (cellTop + notch) : cellTop);
                    float tBot = drawBottomBorder ? (borderBottom - rcBR) : (hasDiagBR ? (cellBottom - notch) : cellBottom);
                    addQuad(fillColor, borderRight - outlineWidth, borderRight, tTop, tBot);
                }
                // Top outer line
                if (drawTopBorder) {
                    // Same clipping for horizontal lines, using notchW, which is 0 in design 2.
                    float tLeft = drawLeftBorder ? (borderLeft + rcTL) : (hasDiagT ? (cellLeft + notchW) : cellLeft);
                    float tRight = drawRightBorder ? (borderRight - rcTR) : (hasDiagT2 ? (cellRight - notchW) : cellRight);
                    addQuad(fillColor, tLeft, tRight, borderTop, borderTop + outlineWidth);
                }
                // Bottom outer line
                if (drawBottomBorder) {
                    float tLeft = drawLeftBorder ? (borderLeft + rcBL) : (hasDiagB ? (cellLeft + notchW) : cellLeft);
                    float tRight = drawRightBorder ? (borderRight - rcBR) : (hasDiagB2 ? (cellRight - notchW) : cellRight);
                    addQuad(fillColor, tLeft, tRight, borderBottom - outlineWidth, borderBottom);
                }

                // Rounded corners
                if (rcTL > 0) {
                    // Start angles 180, 270, 90 and 0 put each arc's first point where one
                    // adjoining straight line ends, here (borderLeft, borderTop + rcTL).
                    addArc(fillColor, borderLeft + rcTL, borderTop + rcTL, rcTL, outlineWidth, 180);
                }
                if (rcTR > 0) {
                    addArc(fillColor, borderRight - rcTR, borderTop + rcTR, rcTR, outlineWidth, 270);
                }
                if (rcBL > 0) {
                    addArc(fillColor, borderLeft + rcBL, borderBottom - rcBL, rcBL, outlineWidth, 90);
                }
                if (rcBR > 0) {
                    addArc(fillColor, borderRight - rcBR, borderBottom - rcBR, rcBR, outlineWidth, 0);
                }

                // Concave corner cutouts — filled with backgroundColor between the
                // outer corner and the rounded arc.
                if (cornerCutouts) {
                    // Paints the region outside each rounded arc, up to the square border corner,
                    // in the background color.
                    if (rcTL > 0) addArcBackground(borderLeft, borderTop,
                            borderLeft + rcTL, borderTop + rcTL, rcTL, 180);
                    if (rcTR > 0) addArcBackground(borderRight, borderTop,
                            borderRight - rcTR, borderTop + rcTR, rcTR, 270);
                    if (rcBL > 0) addArcBackground(borderLeft, borderBottom,
                            borderLeft + rcBL, borderBottom - rcBL, rcBL, 90);
                    if (rcBR > 0) addArcBackground(borderRight, borderBottom,
                            borderRight - rcBR, borderBottom - rcBR, rcBR, 0);
                }

                // Reports the cell's outer box (border position on bordered sides, cell edge
                // elsewhere) and its four corner radii. When given, lineSinks must be at least
                // nbRow * nbCol long.
                if ((lineSinks != null) && (lineSinks[index] != null)) {
                    lineSinks[index].accept(
                            drawLeftBorder ? borderLeft : cellLeft,
                            drawRightBorder ? borderRight : cellRight,
                            drawTopBorder ? borderTop : cellTop,
                            drawBottomBorder ? borderBottom : cellBottom,
                            rcTL, rcTR, rcBL, rcBR);
                }

                // Stepped corner notches: background arc, then outline arc in the fill color.
                if (design != 2) {
                // Notch: first a filled quarter disc of background, since the ring width equals
                // its radius, centred outside the cell. Then a fill-color ring from cornerRadius
                // to cornerRadius + outlineWidth around the same centre. Example: cellLeft 0,
                // cellTop 0, gap 1 and cornerRadius 6 centre both at (-5, 5).
                if (hasDiagTL) {
                    addArc(backgroundColor,
                            cellLeft + gap - cornerRadius, cellTop - gap + cornerRadius,
                            cornerRadius, cornerRadius, 270);
                    addArc(fillColor,
                            cellLeft + gap - cornerRadius, cellTop - gap + cornerRadius,
                            cornerRadius + outlineWidth, outlineWidth, 270);
                }

                if (hasDiagBL) {
                    addArc(backgroundColor,
                            cellLeft + gap - cornerRadius, cellBottom + gap - cornerRadius,
                            cornerRadius, cornerRadius, 0);
                    addArc(fillColor,
                            cellLeft + gap - cornerRadius, cellBottom + gap - cornerRadius,
                            cornerRadius + outlineWidth, outlineWidth, 0);
                }

                // Right-side notches place the centre at cellRight - gap + cornerRadius, mirroring
                // the left-side ones.
                if (hasDiagTR) {
                    addArc(backgroundColor,
                            cellRight - gap + cornerRadius, cellTop - gap + cornerRadius,
                            cornerRadius, cornerRadius, 180);
                    addArc(fillColor,
                            cellRight - gap + cornerRadius, cellTop - gap + cornerRadius,
                            cornerRadius + outlineWidth, outlineWidth, 180);
                }

                if (hasDiagBR) {
                    addArc(backgroundColor,
                            cellRight - gap + cornerRadius, cellBottom + gap - cornerRadius,
                            cornerRadius, cornerRadius, 90);
                    addArc(fillColor,
                            cellRight - gap + cornerRadius, cellBottom + gap - cornerRadius,
                            cornerRadius + outlineWidth, outlineWidth, 90);
                }
                }
            }
        }
    }

    /** Consume accumulated primitives into one GLShape mesh per distinct color. */
    public ShapeRenderer toMesh() {
        // Returns null when nothing was queued. The queues are read but not cleared, so later
        // builds add to the same data.
        if (qTris.isEmpty()) return null;

        // Groups triangle arrays by color in first-queued order, matching colors through
        // ColorRgba's equals and hashCode.
        LinkedHashMap<ColorRgba, ArrayList<float[]>> groups = new LinkedHashMap<>();
        for (int i = 0; i < qTris.size(); i++) {
            ArrayList<float[]> list = groups.get(qColors.get(i));
            if (list == null) {
                list = new ArrayList<>();
                groups.put(qColors.get(i), list);
            }
            list.add(qTris.get(i));
        }

        // Draw order: divider colors first, then the background color, then all other colors.
        ArrayList<ColorRgba> ordered = new ArrayList<>();
        for (ColorRgba c : groups.keySet()) {
            if (dividerColorSet.contains(c)) ordered.add(c);
        }
        // The background group, if queued, comes after the dividers and before every other color.
        if (groups.containsKey(backgroundColor)) {
            ordered.add(backgroundColor);
        }
        // Remaining colors keep their first-queued order.
        for (ColorRgba c : groups.keySet()) {
            if (dividerColorSet.contains(c)) continue;
            if (c == backgroundColor) continue;
            ordered.add(c);
        }

        // Each group's arrays are concatenated into one buffer.
        GLShape[] shapes = new GLShape[ordered.size()];
        ColorRgba[] colors = new ColorRgba[ordered.size()];
        for (int g = 0; g < ordered.size(); g++) {
            ArrayList<float[]> list = groups.get(ordered.get(g));
            int total = 0;
            for (float[] t : list) total += t.length;
            float[] data = new float[total];
            int off = 0;
            for (float[] t : list) {
                System.arraycopy(t, 0, data, off, t.length);
                off += t.length;
            }
            GLShape shape = new GLShape();
            // Vertex count is total / 9 * 3, whole 9-float triangles times three vertices; e.g.
            // one quad's 18 floats give 6 vertices.
            shape.makeFloatBuffer(data, 4, total / 9 * 3);
            shapes[g] = shape;
            colors[g] = ordered.get(g);
        }

        // Shapes and colors are paired by index, in the order built above.
        return new ShapeRenderer(shapes, colors);
    }
}
