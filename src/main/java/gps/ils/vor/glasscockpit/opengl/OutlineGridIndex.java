package gps.ils.vor.glasscockpit.opengl;

import java.util.ArrayList;
import java.util.Arrays;

import gps.ils.vor.glasscockpit.tools.OffsetPolyline;

// Uniform grid index over outline segments for proximity queries. Cells hold
// outline-segment references (outlineIdx<<SEG_BITS | segIdx); each segment is inserted
// into every cell touched by its bounding box expanded by +-tol.
public final class OutlineGridIndex
	{
	private static final int GRID = 64;
	/**
	 * Segment indices must be below 2^20 and outline indices fit the remaining bits of an int.
	 */
	private static final int SEG_BITS = 20;
	private final ArrayList<OffsetPolyline> outlines;
	private final float minX, minY, cellW, cellH, tol;
	private final int[][] cells;
	
	public OutlineGridIndex( ArrayList<OffsetPolyline> outlines, float tol )
		{
		this.outlines = outlines;
		this.tol = tol;
		cells = new int[GRID*GRID][];
		float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		float minX0 = Float.MAX_VALUE, minY0 = Float.MAX_VALUE;
		for( OffsetPolyline o : outlines )
			for( int i = 0, n = o.x.length; i < n; i++ )
				{
				float x = (float)o.x[i], y = (float)o.y[i];
				if( x < minX0 ) minX0 = x;  if( x > maxX ) maxX = x;
				if( y < minY0 ) minY0 = y;  if( y > maxY ) maxY = y;
				}
		// Widens a degenerate extent to 1 so cell size is never zero. With no vertices at all the
		// bounds stay at the float extremes.
		if( maxX <= minX0 ) maxX = minX0 + 1f;
		if( maxY <= minY0 ) maxY = minY0 + 1f;
		minX = minX0 - tol;
		minY = minY0 - tol;
		cellW = (maxX - minX0 + 2*tol) / GRID;
		cellH = (maxY - minY0 + 2*tol) / GRID;
		int[] fill = new int[GRID*GRID];
		// Counting first lets each cell array be allocated at its exact size, without growing
		// lists.
		for( int pass = 0; pass < 2; pass++ )			// 0 = count, 1 = fill (exactly sized)
			{
			if( pass == 1 )
				{
				for( int c = 0; c < cells.length; c++ ) cells[c] = new int[fill[c]];
				Arrays.fill(fill, 0);
				}
			for( int oi = 0; oi < outlines.size(); oi++ )
				{
				OffsetPolyline o = outlines.get(oi);
				int n = o.x.length;
				for( int si = 0; si < n; si++ )		// segment from vertex si to the next vertex
					{
					int sj = o.nextIndex(si);
					float x1 = (float)o.x[si], y1 = (float)o.y[si];
					float x2 = (float)o.x[sj], y2 = (float)o.y[sj];
					// Coordinates outside the grid are clamped into the border cells, so far
					// segments still land in some cell.
					int cx1 = clampToGrid((Math.min(x1,x2)-tol-minX)/cellW);
					int cx2 = clampToGrid((Math.max(x1,x2)+tol-minX)/cellW);
					int cy1 = clampToGrid((Math.min(y1,y2)-tol-minY)/cellH);
					int cy2 = clampToGrid((Math.max(y1,y2)+tol-minY)/cellH);
					int ref = (oi << SEG_BITS) | si;
					for( int gy = cy1; gy <= cy2; gy++ )
						for( int gx = cx1; gx <= cx2; gx++ )
							{
							int cell = gy*GRID+gx;
							if( pass == 1 ) cells[cell][fill[cell]] = ref;
							fill[cell]++;
							}
					}
				}
			}
		}
	
	public static int clampToGrid( float g )
		{
		int i = (int)g;
		return i < 0 ? 0 : (i >= GRID ? GRID-1 : i);
		}
	
	// true when the point (x,y) lies within tol of any outline edge except those of 'own'.
	public final boolean isNearEdge( float x, float y, OffsetPolyline own )
		{
		int cell = clampToGrid((y-minY)/cellH)*GRID + clampToGrid((x-minX)/cellW);
		for( int ref : cells[cell] )
			{
			OffsetPolyline o = outlines.get(ref >>> SEG_BITS);
			if( o == own ) continue;
			int si = ref & ((1 << SEG_BITS)-1);
			int sj = o.nextIndex(si);
			if( LabelPlacer.pointSegmentDistance(x, y, (float)o.x[si], (float)o.y[si],
					(float)o.x[sj], (float)o.y[sj]) <= tol ) return true;
			}
		return false;
		}
	}
