/*
 * Builds flat shapes (every z is 0) as vertex arrays for OpenGL ES 1.x and draws them from a
 * native-order direct FloatBuffer with glVertexPointer and glDrawArrays. Static helpers write 9
 * floats per triangle into a caller's array and advance a one-element int[] cursor.
 * MakeFloatBufferFromTriangle then turns that cursor count into a vertex count. AddVertex instead
 * counts in the object's own mVertexNum, so Clear must run before reusing it. Aircraft symbols
 * exist both as filled triangles and as ordered outline points, and the variant is picked by a
 * static setting shared by all instances and read by LoadPreferences. Every draw call draws
 * nothing and returns false while the vertex count is 0.
 */
package gps.ils.vor.glasscockpit;

import android.content.SharedPreferences;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class GLShape {
	
	/**
	 * Vertex data as x,y,z triples; null until one of the Make methods runs, and replaced by a new
	 * buffer each time one of them runs.
	 */
	private FloatBuffer mTriangles = null;
	/**
	 * Number of vertices handed to glDrawArrays. It is set explicitly by MakeFloatBuffer with a
	 * count, or grown one at a time by AddVertex; the one-argument MakeFloatBuffer leaves it as it
	 * is.
	 */
	private int mVertexNum = 0;
	/**
	 * Primitive type read only by DrawMode; Draw, DrawFan, DrawStrip and DrawPoints each use a
	 * fixed primitive or one passed in.
	 */
	private int mMode = GL10.GL_TRIANGLES;
	
	/**
	 * Symbol variant shared by every GLShape. The top-view switches map 1, 2 and 3 to their own
	 * shapes and any other value to variant 0. The side-view switches have no variant 1, so 1 also
	 * falls to variant 0 there.
	 */
	private static int mAircraftSymbol = 1;
    public static void LoadPreferences( SharedPreferences prefs )
    {
    	// Stored as a string with "1" as the default; Integer.parseInt throws
    	// NumberFormatException if the stored text is not an integer.
    	String sAirSymbol = prefs.getString("aircraftSymbol", "1");
    	mAircraftSymbol = Integer.parseInt(sAirSymbol);
    }
	
	/**
	 * Count is the number of triangles written, so the vertex count becomes Count*3; a cursor of 7
	 * after CreateRadarAircraft gives 21 vertices.
	 */
	public void MakeFloatBufferFromTriangle( float[] CFloats, int Count )
	{
		MakeFloatBuffer( CFloats, GL10.GL_TRIANGLES, Count*3 );
	}
	public void MakeFloatBuffer( float[] CFloats, int Mode, int VertexNum )
	{
		mMode = Mode;
		mVertexNum = VertexNum;
		MakeFloatBuffer( CFloats );
	}

	/**
	 * The whole array is copied, including any unused tail, but only mVertexNum vertices are drawn
	 * from it. Native byte order is needed because GL reads the buffer's memory directly. The
	 * position is reset to 0 after put advanced it, so GL starts at the first vertex.
	 */
	public void MakeFloatBuffer( float[] CFloats )
	{
	    ByteBuffer tbb = ByteBuffer.allocateDirect(CFloats.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		mTriangles = tbb.asFloatBuffer(); 
		mTriangles.put(CFloats);
    	mTriangles.position(0);        			
	}

	public void MakeFloatBufferMode( float[] CFloats, int Mode )
	{
		mMode = Mode;
		MakeFloatBuffer(CFloats);    		
	}
	
	/**
	 * The colour is set on the GL context and stays current after return, so later draws that set
	 * no colour use it too.
	 */
	public boolean Draw(GL10 gl, float red, float green, float blue, float Alpha )
	{
        gl.glColor4f(red,green,blue,Alpha);
        return Draw( gl );
	}

	public boolean Draw(GL10 gl, GLColor color )
	{
        gl.glColor4f(color.r, color.g, color.b, color.a);
        return Draw( gl );
	}
	
	/**
	 * Always draws GL_TRIANGLES whatever mMode holds; use DrawMode for shapes built as fans or
	 * strips.
	 */
	public boolean Draw(GL10 gl )
	{
		if( mVertexNum != 0 )
		{
    		gl.glVertexPointer(3,GL10.GL_FLOAT,0,mTriangles);
			gl.glDrawArrays(GL10.GL_TRIANGLES,0,mVertexNum);
			return true;
		}
		return false;
	}
	
	public boolean DrawMode(GL10 gl, float red, float green, float blue, float Alpha )
	{
        gl.glColor4f(red,green,blue,Alpha);
        return DrawMode( gl );
	}
	
	public boolean DrawMode(GL10 gl, GLColor color )
	{
        gl.glColor4f(color.r, color.g, color.b, color.a);
        return DrawMode( gl );
	}
	
	/**
	 * Uses the stored mMode. MakeFloatBuffer with a mode, MakeFloatBufferMode and
	 * MakeLineLoopStrip set it, and Clear resets it to GL_TRIANGLES.
	 */
	public boolean DrawMode(GL10 gl )
	{
		if( mVertexNum != 0 )
		{
    		gl.glVertexPointer(3,GL10.GL_FLOAT,0,mTriangles);
			gl.glDrawArrays(mMode,0,mVertexNum);
			return true;
		}
		return false;
	}

	/**
	 * Treats the vertices as a fan: the first is the hub and each later pair forms a triangle with
	 * it, as InitCirleFan builds.
	 */
	public boolean DrawFan(GL10 gl )
	{
		if( mVertexNum != 0 )
		{
    		gl.glVertexPointer(3,GL10.GL_FLOAT,0,mTriangles);
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN,0,mVertexNum);
			return true;
		}
		return false;
	}

	public boolean DrawFan(GL10 gl, float red, float green, float blue, float Alpha )
	{
        gl.glColor4f(red,green,blue,Alpha);
        return DrawFan( gl );
	}
	
	public boolean DrawFan(GL10 gl, GLColor color )
	{
        gl.glColor4f(color.r, color.g, color.b, color.a);
        return DrawFan( gl );
	}
	
	/**
	 * Lets the caller pick the primitive for this one call without changing mMode.
	 */
	public boolean Draw(GL10 gl,  int Mode )
	{
		if( mVertexNum != 0 )
		{
    		gl.glVertexPointer(3,GL10.GL_FLOAT,0,mTriangles);
			gl.glDrawArrays(Mode,0,mVertexNum);
			return true;
		}
		return false;
	}
	
	public boolean Draw(GL10 gl, int Mode, float red, float green, float blue, float Alpha )
	{
        gl.glColor4f(red,green,blue,Alpha);
        return Draw( gl, Mode );
	}
	
	/**
	 * Returns before touching any line state when there is nothing to draw. Line smoothing is
	 * enabled only around this one draw, but the colour and line width set here stay current
	 * afterwards. The width goes through FIFRenderer.GetPixelSize, unlike DrawLinesPixelSize,
	 * which passes its value unchanged.
	 */
	public boolean DrawLines(GL10 gl, int Mode, float PixelSize, float red, float green, float blue, float Alpha, boolean Enhanced )
	{
		if( mVertexNum == 0 )
			return false;
		if( Enhanced )
		{
    		gl.glEnable(GL10.GL_LINE_SMOOTH); 
		}
        gl.glColor4f(red,green,blue,Alpha);
        gl.glLineWidth(FIFRenderer.GetPixelSize(PixelSize));
        boolean RetVal = Draw( gl, Mode );
		if( Enhanced )
		{
    		gl.glDisable (GL10.GL_LINE_SMOOTH);  
		}
        return RetVal;
	}

	/**
	 * Same as DrawLines except that PixelSize goes to glLineWidth exactly as given.
	 */
	public boolean DrawLinesPixelSize(GL10 gl, int Mode, float PixelSize, float red, float green, float blue, float Alpha, boolean Enhanced )
	{
		if( mVertexNum == 0 )
			return false;
		if( Enhanced )
		{
    		gl.glEnable(GL10.GL_LINE_SMOOTH); 
		}
        gl.glColor4f(red,green,blue,Alpha);
        gl.glLineWidth(PixelSize);
        boolean RetVal = Draw( gl, Mode );
		if( Enhanced )
		{
    		gl.glDisable (GL10.GL_LINE_SMOOTH);  
		}
        return RetVal;
	}
	
	/**
	 * BufferPos is a one-element array so the caller sees the advanced triangle index across
	 * calls. The check needs 9 free floats starting at index BufferPos[0]*9. With a 36-float
	 * array, index 3 writes floats 27 to 35, while index 4 gives 36-36-9 = -9 and returns false
	 * without writing. Each x and y is multiplied by Dist, so a shape can be designed in a fixed
	 * unit space and scaled once.
	 */
	public static boolean AddTriangle( float[] CFloats, int[] BufferPos, float Dist, float X1, float Y1, float X2, float Y2, float X3, float Y3 )
	{
		if( CFloats.length - BufferPos[0]*9 - 9 < 0 )
			return false;
		CFloats[BufferPos[0]*9 + 0] = X1*Dist;
		CFloats[BufferPos[0]*9 + 1] = Y1*Dist;
		CFloats[BufferPos[0]*9 + 2] = 0;
		CFloats[BufferPos[0]*9 + 3] = X2*Dist;
		CFloats[BufferPos[0]*9 + 4] = Y2*Dist;
		CFloats[BufferPos[0]*9 + 5] = 0;
		CFloats[BufferPos[0]*9 + 6] = X3*Dist;
		CFloats[BufferPos[0]*9 + 7] = Y3*Dist;
		CFloats[BufferPos[0]*9 + 8] = 0;
		BufferPos[0]+=1;
		return true;
	}

	/**
	 * Rotates each corner about the origin by DirToNorth degrees with the standard rotation
	 * matrix, so positive angles turn counterclockwise in x/y. It then shifts by ShiftLon and
	 * ShiftLat; for example, 90 degrees maps (1,0) to (0,1) before the shift. No scale factor is
	 * applied.
	 */
	public static boolean AddTriangleWithTurn( float[] CFloats, int[] BufferPos, double DirToNorth, float X1, float Y1, float X2, float Y2, float X3, float Y3, float ShiftLon, float ShiftLat )
	{
		if( CFloats.length - BufferPos[0]*9 - 9 < 0 )
			return false;
		
		float SinA = (float)Math.sin( Math.toRadians(DirToNorth) );
		float CosA = (float)Math.cos( Math.toRadians(DirToNorth) );

		float NewX1 = X1*CosA - Y1*SinA + ShiftLon;
		float NewY1 = X1*SinA + Y1*CosA + ShiftLat;

		float NewX2 = X2*CosA - Y2*SinA + ShiftLon;
		float NewY2 = X2*SinA + Y2*CosA + ShiftLat;

		float NewX3 = X3*CosA - Y3*SinA + ShiftLon;
		float NewY3 = X3*SinA + Y3*CosA + ShiftLat;

		
		CFloats[BufferPos[0]*9 + 0] = NewX1;
		CFloats[BufferPos[0]*9 + 1] = NewY1;
		CFloats[BufferPos[0]*9 + 2] = 0;
		CFloats[BufferPos[0]*9 + 3] = NewX2;
		CFloats[BufferPos[0]*9 + 4] = NewY2;
		CFloats[BufferPos[0]*9 + 5] = 0;
		CFloats[BufferPos[0]*9 + 6] = NewX3;
		CFloats[BufferPos[0]*9 + 7] = NewY3;
		CFloats[BufferPos[0]*9 + 8] = 0;
		BufferPos[0]+=1;
		return true;
	}
	
	/**
	 * Writes a band of thickness Width around the segment as two triangles, so the check asks for
	 * 18 free floats rather than 9.
	 */
	public static boolean AddLineTriangles( float[] CFloats, int[] BufferPos, float X1, float Y1, float X2, float Y2, float Width )
	{
		if( CFloats.length - BufferPos[0]*9 - 18 < 0 )
			return false;
		
		float dX = X2 - X1;
		float dY = Y2 - Y1;
		float LineLenght = (float)Math.sqrt( dX*dX + dY*dY);
		float dLX;
		float dLY;
		// The offset (dY, -dX) scaled to half the width is perpendicular to the segment. For
		// (0,0)-(0,10) with Width 2, dLX = 1 and dLY = 0, giving corners (±1,0) and (±1,10). A
		// zero-length segment makes LineLenght 0, and both offsets become 0/0, which is NaN.
		dLX = dY/LineLenght * Width / 2;
		dLY = dX/LineLenght * Width / 2;
		
		CFloats[BufferPos[0]*9 + 0] = X1 + dLX;
		CFloats[BufferPos[0]*9 + 1] = Y1 - dLY;
		CFloats[BufferPos[0]*9 + 2] = 0;
		CFloats[BufferPos[0]*9 + 3] = X1 - dLX;
		CFloats[BufferPos[0]*9 + 4] = Y1 + dLY;
		CFloats[BufferPos[0]*9 + 5] = 0;
		CFloats[BufferPos[0]*9 + 6] = X2 + dLX;
		CFloats[BufferPos[0]*9 + 7] = Y2 - dLY;
		CFloats[BufferPos[0]*9 + 8] = 0;
		BufferPos[0]+=1;

		CFloats[BufferPos[0]*9 + 0] = X2 + dLX;
		CFloats[BufferPos[0]*9 + 1] = Y2 - dLY;
		CFloats[BufferPos[0]*9 + 2] = 0;
		CFloats[BufferPos[0]*9 + 3] = X2 - dLX;
		CFloats[BufferPos[0]*9 + 4] = Y2 + dLY;
		CFloats[BufferPos[0]*9 + 5] = 0;
		CFloats[BufferPos[0]*9 + 6] = X1 - dLX;
		CFloats[BufferPos[0]*9 + 7] = Y1 + dLY;
		CFloats[BufferPos[0]*9 + 8] = 0;
		BufferPos[0]+=1;
		
		return true;
	}
	
	/**
	 * Builds a filled octagon around (Lon,Lat) as 8 triangles that all share the centre. Angles
	 * run from +Y toward +X (sin for x, cos for y), so the first triangle spans 0 to 45 degrees,
	 * from (Lon, Lat+Radius) to about (Lon+0.707·Radius, Lat+0.707·Radius). It needs 72 free
	 * floats. AddTriangle's false result is ignored, so triangles past the array's end are
	 * dropped.
	 */
	public static void addOctanTriangles(float[] CFloats, int[] CurPos, float Lon, float Lat, float Radius) {
		int FromOctan = 0;
		int ToOctan = 8;
		double Angle;
		int OctanA = 45;

		double PrevX;
		double PrevY;
		double CurX;
		double CurY;

			// First rim point at 0 degrees; the last loop pass at 360 degrees comes back to it and
			// closes the ring.
			PrevX = Lon + Radius * Math.sin( Math.toRadians(FromOctan*OctanA) ) ;
			PrevY = Lat + Radius * Math.cos( Math.toRadians(FromOctan*OctanA) ) ;
			
			for( int Octan = FromOctan + 1; Octan <= ToOctan; Octan++ ) {
				
				Angle = Octan*OctanA;
	
				CurX = Lon + Radius * Math.sin( Math.toRadians(Angle) );
				CurY = Lat + Radius * Math.cos( Math.toRadians(Angle) );

				GLShape.AddTriangle(CFloats,CurPos,1,(float)CurX,(float)CurY,(float)PrevX,(float)PrevY,Lon,Lat);
				
				PrevX = CurX;
				PrevY = CurY;
			}

	}

	/**
	 * Arguments are ordered X1, X2, Y1, Y2, unlike the X1, Y1, X2, Y2 order of the other rectangle
	 * helpers. The two triangles share the diagonal from (X1,Y1) to (X2,Y2).
	 */
	public static void AddRectangle(float[] CFloats, int[] CurPos, float X1, float X2, float Y1, float Y2 ) {
		AddTriangle(CFloats,CurPos,1,X1, Y1, X2, Y1, X2, Y2); 
		AddTriangle(CFloats,CurPos,1,X1, Y1, X1, Y2, X2, Y2);
	}

	/**
	 * The vertex order suits GL_TRIANGLE_STRIP: (X1,Y1),(X1,Y2),(X2,Y1) and
	 * (X1,Y2),(X2,Y1),(X2,Y2) are the two halves. It uses mVertexNum as the cursor, so call Clear
	 * first and then pass the array to a MakeFloatBuffer variant that keeps that count.
	 */
	public void AddStripRectangle( float[] CFloats, float X1, float Y1, float X2, float Y2 ) {
		AddVertex( CFloats, X1, Y1 );
		AddVertex( CFloats, X1, Y2 );
		AddVertex( CFloats, X2, Y1 );
		AddVertex( CFloats, X2, Y2 );
	}
	
	/**
	 * The check makes sure the z slot fits. With a 6-float array, vertices 0 and 1 fit (2 and 5
	 * are below 6), and the third gives 8 and returns false. The caller's array must be the one
	 * later given to a Make method, since the count lives in this object.
	 */
	public boolean AddVertex( float[] CFloats, float X, float Y )
	{
		if( mVertexNum*3 + 2 >= CFloats.length )
			return false;
		CFloats[mVertexNum*3 + 0] = X;
		CFloats[mVertexNum*3 + 1] = Y;
		CFloats[mVertexNum*3 + 2] = 0;
		mVertexNum++;
		return true;
	}

	/**
	 * Two vertices per call, suited to GL_LINES.
	 */
	public void AddVertexLine( float[] CFloats, float X1, float Y1, float X2, float Y2 ) {
		AddVertex( CFloats, X1, Y1 );
		AddVertex( CFloats, X2, Y2 );
	}

	/**
	 * Corners in perimeter order, suited to GL_LINE_LOOP.
	 */
	public void AddLineStripRectangle( float[] CFloats, float X1, float Y1, float X2, float Y2 ) {
		AddVertex( CFloats, X1, Y1 );
		AddVertex( CFloats, X2, Y1 );
		AddVertex( CFloats, X2, Y2 );
		AddVertex( CFloats, X1, Y2 );
	}
	
    /**
     * The symbol is designed in a 24-unit space, so k = AircraftSize/24. At size 48, k is 2 and
     * the bar from -12 to 12 spans -24 to 24. Seven triangles fill the 63-float array exactly.
     */
    public void CreateRadarAircraft( float AircraftSize )
    {
    	float SymbolSize = 24;
    	float k = AircraftSize/SymbolSize;
    	
        int[] CurPos = new int[1]; CurPos[0] = 0;
        float[] CFloats = new float[7*9];

        // Horizontal bar from x -12 to 12 and y 0 to 4.
        AddTriangle(CFloats,CurPos,k,-12,0,12,0,12,4);
        AddTriangle(CFloats,CurPos,k,-12,0,-12,4,12,4);

        // Vertical bar from x -1.5 to 1.5 and y -3 to 7.
        AddTriangle(CFloats,CurPos,k,-1.5f,-3,1.5f,-3,1.5f,7);
        AddTriangle(CFloats,CurPos,k,-1.5f,-3,-1.5f,7,1.5f,7);

        // A wedge from the vertical bar's lower end to the point (0,-12), then a crossbar from x
        // -4 to 4 and y -10.5 to -8.
        AddTriangle(CFloats,CurPos,k,-1.5f,-3,1.5f,-3,0,-12);
        AddTriangle(CFloats,CurPos,k,-4,-10.5f,4,-10.5f,4,-8);
        AddTriangle(CFloats,CurPos,k,-4,-10.5f,-4,-8,4,-8);

        MakeFloatBufferFromTriangle(CFloats,CurPos[0]);
    }

    /**
     * Lists the outline of the CreateRadarAircraft shape in order around it: 18 points in the same
     * 24-unit space, each given the factor k.
     */
    public static ArrayXY InitRadarAircraftArrayXY( float AircraftSize ) {
    	ArrayXY XY = new ArrayXY(18);
    	
    	float SymbolSize = 24;
    	float k = AircraftSize/SymbolSize;

    	int i = 0;
    	// Where the wedge edge from (1.5,-3) to (0,-12) meets the line y = -8. The edge drops 9 in
    	// y over 1.5 in x, so it reaches -8 at 5/9 of the way and Inter is about (0.667,-8). The
    	// left side uses -Inter.x, which relies on the symbol being symmetric about x = 0.
    	FloatPoint Inter = GLShape.Intersection(1.5f,-3,0,-12,-4,-8,4,-8);
		XY.Set(i, k, -1.5f,-3); i++;
		XY.Set(i, k, -1.5f,0); i++;
		XY.Set(i, k, -12,0); i++;
		XY.Set(i, k, -12,4); i++;
		XY.Set(i, k, -1.5f,4); i++;
		XY.Set(i, k, -1.5f,7); i++;
		XY.Set(i, k, 1.5f,7); i++;
		XY.Set(i, k, 1.5f,4); i++;
		XY.Set(i, k, 12,4); i++;  
		XY.Set(i, k, 12,0); i++;  
		XY.Set(i, k, 1.5f,0); i++;
		XY.Set(i, k, 1.5f,-3); i++;
		XY.Set(i, k, Inter.x,Inter.y); i++;
		XY.Set(i, k, 4,-8); i++;
		XY.Set(i, k, 4,-10.5f); i++;
		XY.Set(i, k, -4,-10.5f); i++;
		XY.Set(i, k, -4,-8); i++;
		XY.Set(i, k, -Inter.x,Inter.y); 

		return XY;
    }

    /**
     * The outline thickness is AircraftSize/30, but never less than 1.1 times the GL length of one
     * pixel from FIFRenderer.PixelToGL. For example, size 30 gives 1 unless one pixel is longer
     * than 1/1.1 GL units.
     */
    public void CreateRadarAircraftOutline( float AircraftSize )
    {
    	float Width = AircraftSize/30;
    	if( Width < FIFRenderer.PixelToGL( 1 )*1.1f )
    		Width = 1.1f*FIFRenderer.PixelToGL( 1 );

    	ArrayXY XY = InitRadarAircraftArrayXY( AircraftSize );
    	
		// These three calls are made on the outline in this order before its point sets are passed
		// to MakeLineLoopStrip, which joins them into a closed ring strip.
		XY.IsLeftInside();
		XY.TurnToLeft = true;
    	XY.CountInsidePoints( Width, Width );
    	
    	MakeLineLoopStrip( XY.x, XY.y, XY.x1, XY.y1 );
    }
    
    
	/**
	 * Fills this shape with the triangles of the current symbol variant; values other than 1, 2
	 * and 3 use variant 0.
	 */
	public void InitAircraftTriangles( float AircraftSize ) {
		switch( mAircraftSymbol ) {
		case 1: AddAircraftTriangles1(AircraftSize); break;
		case 2: AddAircraftTriangles2(AircraftSize); break;
		case 3: AddAircraftTriangles3(AircraftSize); break;
		default: AddAircraftTriangles0(AircraftSize); break;
		}

	}
	
	/**
	 * Static counterpart that returns the outline points of the same variant, so fill and outline
	 * match when both are built with the same size.
	 */
	public static ArrayXY InitAircraftArrayXY( float AircraftSize ) {
		switch( mAircraftSymbol ) {
		case 1: return InitAircraftArrayXY1(AircraftSize);
		case 2: return InitAircraftArrayXY2(AircraftSize);
		case 3: return InitAircraftArrayXY3(AircraftSize);
		default: return InitAircraftArrayXY0(AircraftSize);
		}
	}

	/**
	 * Variant 0 in a 10-unit space (Koef = AircraftSize/10). Four triangles fill the 36-float
	 * array exactly, and the bar reaches x = ±10.
	 */
	public void AddAircraftTriangles0(float AircraftSize) {
    	int[] CurPos = new int[1]; CurPos[0] = 0;
        float[] CFloats = new float[4*9];
        float Koef = AircraftSize/10;
        
	    AddTriangle( CFloats, CurPos, Koef, 0, 8, -1,3,1,3 );
	    AddTriangle( CFloats, CurPos, Koef, 0,-7, -1,3,1,3 );
	    AddTriangle( CFloats, CurPos, Koef, -10,1, 10,1, 0,4 );
	    AddTriangle( CFloats, CurPos, Koef, -3,-7, 3,-7, 0,-6 );
	    MakeFloatBufferFromTriangle( CFloats, CurPos[0] );		}

	/**
	 * Outline of variant 0: 11 points, each coordinate multiplied by k. None of the three line
	 * pairs is parallel, so Intersection returns a point for each. The left half mirrors them by
	 * negating x.
	 */
	public static ArrayXY InitAircraftArrayXY0( float AircraftSize ) {
    	ArrayXY XY = new ArrayXY(11);
		float k = AircraftSize/10;
    	int i = 0;
    	
    	FloatPoint Inter1 = GLShape.Intersection(0,8,1,3,0,4,10,1);
    	FloatPoint Inter2 = GLShape.Intersection(0,-8,1,3,0,1,10,1);
    	FloatPoint Inter3 = GLShape.Intersection(0,-8,1,3,3,-7,0,-6);
    	
		XY.x[i] = 0*k; XY.y[i] = 8*k; i++;  
		XY.x[i] = Inter1.x*k; XY.y[i] = Inter1.y*k; i++;  
		XY.x[i] = 10*k; XY.y[i] = 1*k; i++;  
		XY.x[i] = Inter2.x*k; XY.y[i] = Inter2.y*k; i++;  
		XY.x[i] = Inter3.x*k; XY.y[i] = Inter3.y*k; i++;  
		XY.x[i] = 3*k; XY.y[i] = -7*k; i++; 
		XY.x[i] = -3*k; XY.y[i] = -7*k; i++;  
		XY.x[i] = -Inter3.x*k; XY.y[i] = Inter3.y*k; i++;  
		XY.x[i] = -Inter2.x*k; XY.y[i] = Inter2.y*k; i++;  
		XY.x[i] = -10*k; XY.y[i] = 1*k; i++;  
		XY.x[i] = -Inter1.x*k; XY.y[i] = Inter1.y*k; 

		return XY;
	}

	/**
	 * Variant 1, also in a 10-unit space; 13 triangles fill the 117-float array exactly.
	 */
	public void AddAircraftTriangles1( float AircraftSize)				{
    	int[] CurPos = new int[1]; CurPos[0] = 0;
        float[] CFloats = new float[13*9];
        float Koef = AircraftSize/10;
        
	    AddTriangle( CFloats, CurPos, Koef, 2,7, -2,7, 0,9 );
	    AddTriangle( CFloats, CurPos, Koef, 2,7, -2,7, 2,0 );
	    AddTriangle( CFloats, CurPos, Koef, -2,7, -2,0, 2,0 );
	    AddTriangle( CFloats, CurPos, Koef, -2,0, -1,0, -1,-5 );
	    AddTriangle( CFloats, CurPos, Koef, 2,0, 1,0, 1,-5 );
	    AddTriangle( CFloats, CurPos, Koef, -1,0, 1,0, -1,-5 );
	    AddTriangle( CFloats, CurPos, Koef, 1,0, 1,-5, -1,-5 );

	    AddTriangle( CFloats, CurPos, Koef, -10,2, 10,2, 0,4.5f );
	    AddTriangle( CFloats, CurPos, Koef, -10,2, 10,2, -10,0 );
	    AddTriangle( CFloats, CurPos, Koef, -10,0, 10,0, 10,2 );
	    AddTriangle( CFloats, CurPos, Koef, -5,-7, 5,-7, 0,-4.5f );
	    AddTriangle( CFloats, CurPos, Koef, -5,-7, 5,-7, -5,-8 );
	    AddTriangle( CFloats, CurPos, Koef, -5,-8, 5,-8, 5,-7 );

	    MakeFloatBufferFromTriangle( CFloats, CurPos[0] );
	}

	/**
	 * 17 outline points for variant 1. Inter1 is where the edge from (0,4.5) to (10,2) crosses x =
	 * 2. That edge drops 0.25 per unit, so Inter1 is (2,4), mirrored as (-2,4).
	 */
	public static ArrayXY InitAircraftArrayXY1( float AircraftSize )
	{
    	ArrayXY XY = new ArrayXY( 4*4+1 );
		float k = AircraftSize/10;
    	int i = 0;
    	FloatPoint Inter1 = GLShape.Intersection(0,4.5f,10,2,2,7,2,0);

		XY.Set(i, k, 0,9); i++; 

		XY.Set(i, k, 2,7); i++; 
		XY.Set(i, k, Inter1.x,Inter1.y); i++; 
		XY.Set(i, k, 10,2 ); i++; 
		XY.Set(i, k, 10,0 ); i++; 
		XY.Set(i, k, 2,0 ); i++; 
		XY.Set(i, k, 1,-5 ); i++; 
		XY.Set(i, k, 5,-7 ); i++; 
		XY.Set(i, k, 5,-8 ); i++; 
		XY.Set(i, k, -5,-8 ); i++; 
		XY.Set(i, k, -5,-7 ); i++; 
		XY.Set(i, k, -1,-5 ); i++; 
		XY.Set(i, k, -2,0 ); i++; 
		XY.Set(i, k, -10,0 ); i++; 
		XY.Set(i, k, -10,2 ); i++; 
		XY.Set(i, k, -Inter1.x,Inter1.y); i++; 
		XY.Set(i, k, -2,7); 
		
		return XY;
	}
	
	/**
	 * Variant 2 in a 25-unit space; 12 triangles use 108 of the 109 floats.
	 */
	public void AddAircraftTriangles2( float AircraftSize)				{
    	int[] CurPos = new int[1]; CurPos[0] = 0;
        float[] CFloats = new float[109];
        float Koef = AircraftSize/25;

        AddTriangle( CFloats, CurPos, Koef, -21,-19, 19,21, 22,18 );
        AddTriangle( CFloats, CurPos, Koef, -21,-19, -18,-22, 22,18 );
        AddTriangle( CFloats, CurPos, Koef, 21,-19, -19,21, -22,18 );
        AddTriangle( CFloats, CurPos, Koef, 21,-19, 18,-22, -22,18 );
        AddTriangle( CFloats, CurPos, Koef, 0,22, -7,16, 7,16 );
        AddTriangle( CFloats, CurPos, Koef, -7,0, -7,16, 7,16 );
        AddTriangle( CFloats, CurPos, Koef, -7,0, 7,16, 7,0 );
        AddTriangle( CFloats, CurPos, Koef, -7,0, 0,-12, 7,0 );
        AddTriangle( CFloats, CurPos, Koef, -2,-8, -2,-28, 2,-8 );
        AddTriangle( CFloats, CurPos, Koef, -2,-28, 2,-8, 2,-28 );
        AddTriangle( CFloats, CurPos, Koef, -8,-28, -8,-32, 8,-28 );
        AddTriangle( CFloats, CurPos, Koef, -8,-32, 8,-28, 8,-32 );

        MakeFloatBufferFromTriangle( CFloats, CurPos[0] );
	}

	/**
	 * 29 outline points for variant 2. The line through (-21,-19) and (19,21) is y = x + 2, so
	 * Inter1 at x = 7 is (7,9). The line through (-18,-22) and (22,18) is y = x - 4, so Inter2 is
	 * (7,3). Inter3 and Inter4 are where the other two diagonals meet the edge from (7,0) to
	 * (2,-8).
	 */
	public static ArrayXY InitAircraftArrayXY2( float AircraftSize )
	{
    	ArrayXY XY = new ArrayXY( 6*4+5 );
		float k = AircraftSize/25;
    	int i = 0;
    	FloatPoint Inter1 = GLShape.Intersection(-21,-19,19,21,7,0,7,16);
    	FloatPoint Inter2 = GLShape.Intersection(-18,-22,22,18,7,0,7,16);
    	FloatPoint Inter3 = GLShape.Intersection(-19,21,21,-19,7,0,2,-8);
    	FloatPoint Inter4 = GLShape.Intersection(-22,18,18,-22,7,0,2,-8);

		XY.Set(i, k, 0,22); i++; 

		XY.Set(i, k, 7,16); i++; 
		XY.Set(i, k, Inter1.x,Inter1.y); i++; 
		XY.Set(i, k, 19,21); i++; 
		XY.Set(i, k, 22,18); i++; 
		XY.Set(i, k, Inter2.x,Inter2.y); i++; 
		XY.Set(i, k, 7,0); i++; 
		XY.Set(i, k, Inter3.x,Inter3.y); i++; 
		XY.Set(i, k, 21,-19 ); i++; 
		XY.Set(i, k, 18,-22 ); i++; 
		XY.Set(i, k, Inter4.x,Inter4.y); i++; 
		XY.Set(i, k, 2,-8 ); i++; 
		XY.Set(i, k, 2,-28 ); i++; 
		XY.Set(i, k, 8,-28 ); i++; 
		XY.Set(i, k, 8,-32 ); i++; 
		XY.Set(i, k, -8,-32 ); i++; 
		XY.Set(i, k, -8,-28 ); i++; 
		XY.Set(i, k, -2,-28 ); i++; 
		XY.Set(i, k, -2,-8 ); i++; 
		XY.Set(i, k, -Inter4.x,Inter4.y); i++; 
		XY.Set(i, k, -18,-22); i++; 
		XY.Set(i, k, -21,-19); i++; 
		XY.Set(i, k, -Inter3.x,Inter3.y); i++; 
		XY.Set(i, k, -7,0); i++; 
		XY.Set(i, k, -Inter2.x,Inter2.y); i++; 
		XY.Set(i, k, -22,18); i++; 
		XY.Set(i, k, -19,21 ); i++; 
		XY.Set(i, k, -Inter1.x,Inter1.y); i++; 
		XY.Set(i, k, -7,16); 

		return XY;
	}
	
	/**
	 * Variant 3 in a 30-unit space; 18 triangles fill the 162-float array exactly.
	 */
	public void AddAircraftTriangles3( float AircraftSize) {
    	int[] CurPos = new int[1]; CurPos[0] = 0;
        float[] CFloats = new float[18*9];
        float Koef = AircraftSize/30;
        
	    AddTriangle( CFloats, CurPos, Koef, -3,30, 3,30, 0,35 );
	    AddTriangle( CFloats, CurPos, Koef, -3,30, 3,30, 3,-18 );
	    AddTriangle( CFloats, CurPos, Koef, 3,-18, -3,-18, -3,30 );
	    AddTriangle( CFloats, CurPos, Koef, -1,-18, 1,-18, -1,-28 );
	    AddTriangle( CFloats, CurPos, Koef, 1,-18, -1,-28, 1,-28 );
	    AddTriangle( CFloats, CurPos, Koef, -3,-18, -1,-18, -1,-22 );
	    AddTriangle( CFloats, CurPos, Koef, 3,-18, 1,-18, 1,-22 );
	    AddTriangle( CFloats, CurPos, Koef, -1,-28, 1,-28, 0,-30 );
	    AddTriangle( CFloats, CurPos, Koef, -1,-22, -1,-28, -10,-32 );
	    AddTriangle( CFloats, CurPos, Koef, -1,-22, -10,-28, -10,-32 );
	    AddTriangle( CFloats, CurPos, Koef, 1,-22, 1,-28, 10,-32 );
	    AddTriangle( CFloats, CurPos, Koef, 1,-22, 10,-28, 10,-32 );
	    AddTriangle( CFloats, CurPos, Koef, -12,0, -3,0, -3,14 );
	    AddTriangle( CFloats, CurPos, Koef, -12,0, -32,-6, -32,-2 );
	    AddTriangle( CFloats, CurPos, Koef, -12,0, -32,-2, -3,14 );
	    AddTriangle( CFloats, CurPos, Koef, 12,0, 3,0, 3,14 );
	    AddTriangle( CFloats, CurPos, Koef, 12,0, 32,-6, 32,-2 );
	    AddTriangle( CFloats, CurPos, Koef, 12,0, 32,-2, 3,14 );
	    
	    MakeFloatBufferFromTriangle( CFloats, CurPos[0] );
	}

	/**
	 * 24 outline points. Each one is a corner of a variant 3 triangle, so no intersections are
	 * needed.
	 */
	public static ArrayXY InitAircraftArrayXY3( float AircraftSize )
	{
    	ArrayXY XY = new ArrayXY( 6*4 );
		float k = AircraftSize/30;
    	int i = 0;
    	
		XY.Set(i, k, 0,35); i++; 

		XY.Set(i, k, 3,30); i++; 
		XY.Set(i, k, 3,14); i++; 
		XY.Set(i, k, 32,-2); i++; 
		XY.Set(i, k, 32,-6); i++; 
		XY.Set(i, k, 12,0); i++; 
		XY.Set(i, k, 3,0 ); i++; 
		XY.Set(i, k, 3,-18 ); i++; 
		XY.Set(i, k, 1,-22 ); i++; 
		XY.Set(i, k, 10,-28 ); i++; 
		XY.Set(i, k, 10,-32 ); i++; 
		XY.Set(i, k, 1,-28 ); i++; 
		XY.Set(i, k, 0,-30 ); i++; 
		XY.Set(i, k, -1,-28 ); i++; 
		XY.Set(i, k, -10,-32 ); i++; 
		XY.Set(i, k, -10,-28 ); i++; 
		XY.Set(i, k, -1,-22 ); i++; 
		XY.Set(i, k, -3,-18 ); i++; 
		XY.Set(i, k, -3,0 ); i++; 
		XY.Set(i, k, -12,0); i++; 
		XY.Set(i, k, -32,-6); i++; 
		XY.Set(i, k, -32,-2); i++; 
		XY.Set(i, k, -3,14); i++; 
		XY.Set(i, k, -3,30); 

		return XY;
	}

	/**
	 * Side-view outline. Only variants 2 and 3 have their own, so 1 and any other value use
	 * variant 0.
	 */
	public static ArrayXY InitSideAircraftArrayXY( float AircraftSize )
	{
		switch( mAircraftSymbol )
		{
		case 2: return InitSideAircraftArrayXY2( AircraftSize );
		case 3: return InitSideAircraftArrayXY3( AircraftSize );
		default: return InitSideAircraftArrayXY0( AircraftSize );
		}		
	}

	/**
	 * Fill counterpart of InitSideAircraftArrayXY, with the same variant mapping.
	 */
	public void InitSideAircraftTriangles( float AircraftSize ) {
		switch( mAircraftSymbol ) {
		case 2: AddSideAircraftTriangles2(AircraftSize); break;
		case 3: AddSideAircraftTriangles3(AircraftSize); break;
		default: AddSideAircraftTriangles0(AircraftSize); break;
		}
		
	}

	/**
	 * 13 outline points for side variant 0, in a 10-unit space scaled a further 1.5 times, so Koef
	 * is AircraftSize·0.15.
	 */
	public static ArrayXY InitSideAircraftArrayXY0( float AircraftSize )
	{
		ArrayXY XY = new ArrayXY(13);
    	float Koef = AircraftSize/10*1.5f;

    	int i = 0;
    	
		XY.Set(i, Koef, -8,0); i++; 
		XY.Set(i, Koef, -2.5f,-1); i++; 
		XY.Set(i, Koef, 4,-1); i++; 
		XY.Set(i, Koef, 4.8f,-0.6f); i++; 
		XY.Set(i, Koef, 5.6f,0); i++; 
		XY.Set(i, Koef, 4.8f,0.6f); i++; 
		XY.Set(i, Koef, 2.3f,0.6f); i++; 
		XY.Set(i, Koef, 1.0f,1.5f); i++; 
		XY.Set(i, Koef, 0.0f,1.5f); i++; 
		XY.Set(i, Koef, -2.0f,0.8f); i++; 
		XY.Set(i, Koef, -6.0f,0.6f); i++; 
		XY.Set(i, Koef, -7.5f,3); i++; 
		XY.Set(i, Koef, -8.5f,3); i++; 
		
		return XY;
	}
	
	/**
	 * The array is 3*9+4*9+4*9 = 99 floats, exactly room for the 11 triangles written. Most of
	 * them share the corner (-2.5,-1) and fan out around it.
	 */
	private void AddSideAircraftTriangles0( float AircraftSize )
	{
    	int[] CurPos = new int[1]; CurPos[0] = 0;
        float[] CFloats = new float[3*9+4*9+4*9];
    	float Koef = AircraftSize/10*1.5f;

        AddTriangle( CFloats, CurPos, Koef, -8.0f,0.0f, -8.5f,3, -7.5f,3 );
        AddTriangle( CFloats, CurPos, Koef, -8.0f,0.0f, -6.0f,0.6f, -7.5f,3 );
        AddTriangle( CFloats, CurPos, Koef, -8.0f,0.0f, -6.0f,0.6f, -2.5f,-1 );
        AddTriangle( CFloats, CurPos, Koef, -2.0f,0.8f, -6.0f,0.6f, -2.5f,-1 );
        AddTriangle( CFloats, CurPos, Koef, -2.0f,0.8f, 0.0f,1.5f, -2.5f,-1 );
        AddTriangle( CFloats, CurPos, Koef, 1.0f,1.5f, 0.0f,1.5f, -2.5f,-1 );
        AddTriangle( CFloats, CurPos, Koef, 1.0f,1.5f, 2.3f,0.6f, -2.5f,-1 );
        AddTriangle( CFloats, CurPos, Koef, 4.8f,0.6f, 2.3f,0.6f, -2.5f,-1 );
        AddTriangle( CFloats, CurPos, Koef, 4.8f,0.6f, 5.6f,0.0f, -2.5f,-1 );
        AddTriangle( CFloats, CurPos, Koef, 4.8f,-0.6f, 5.6f,0.0f, -2.5f,-1 );
        AddTriangle( CFloats, CurPos, Koef, 4.8f,-0.6f, 4,-1, -2.5f,-1 );

		MakeFloatBufferFromTriangle( CFloats, CurPos[0] );
	}

	/**
	 * 16 points (4*2+3*2+2) for side variant 2, with scale AircraftSize·0.18.
	 */
	public static ArrayXY InitSideAircraftArrayXY2( float AircraftSize )
	{
		ArrayXY XY = new ArrayXY(4*2+3*2+2);
    	float Koef = AircraftSize/10*1.8f;

    	int i = 0;
    	
		XY.Set(i, Koef, -2.5f,-1.4f); i++; 
		XY.Set(i, Koef, 3,-1.4f); i++; 
		XY.Set(i, Koef, 4,-0.7f); i++; 
		XY.Set(i, Koef, 3,0); i++; 
		XY.Set(i, Koef, 2.5f,0.8f); i++; 
		XY.Set(i, Koef, 1.5f,0.8f); i++; 
		XY.Set(i, Koef, 1,1.3f); i++; 
		XY.Set(i, Koef, -1.8f,1.3f); i++; 
		XY.Set(i, Koef, -3.5f,0.5f); i++; 
		XY.Set(i, Koef, -6,0.5f); i++; 
		XY.Set(i, Koef, -7,1.8f); i++; 
		XY.Set(i, Koef, -7.4f,1.8f); i++; 
		XY.Set(i, Koef, -6.5f,0.3f); i++; 
		XY.Set(i, Koef, -7.2f,-1); i++; 
		XY.Set(i, Koef, -6.8f,-1); i++; 
		XY.Set(i, Koef, -6,-0.2f); i++; 
		
		return XY;
	}

	/**
	 * 14 triangles fill the 126 floats exactly. The first nine share (3,-1.4) and the rest share
	 * (-6.5,0.3).
	 */
	private void AddSideAircraftTriangles2( float AircraftSize )
	{
    	int[] CurPos = new int[1]; CurPos[0] = 0;
        float[] CFloats = new float[14*9];
    	float Koef = AircraftSize/10*1.8f;

        AddTriangle( CFloats, CurPos, Koef, 3,-1.4f, 3,0, 4,-0.7f );
        AddTriangle( CFloats, CurPos, Koef, 3,-1.4f, 3,0, 2.5f,0.8f );
        AddTriangle( CFloats, CurPos, Koef, 3,-1.4f, 1.5f,0.8f, 2.5f,0.8f );
        AddTriangle( CFloats, CurPos, Koef, 3,-1.4f, 1.5f,0.8f, 1,1.3f );
        AddTriangle( CFloats, CurPos, Koef, 3,-1.4f, -1.8f,1.3f, 1,1.3f );
        AddTriangle( CFloats, CurPos, Koef, 3,-1.4f, -1.8f,1.3f, -3.5f,0.5f );
        AddTriangle( CFloats, CurPos, Koef, 3,-1.4f, -6,0.5f, -3.5f,0.5f );
        AddTriangle( CFloats, CurPos, Koef, 3,-1.4f, -6,0.5f, -6,-0.2f );
        AddTriangle( CFloats, CurPos, Koef, 3,-1.4f, -2.5f,-1.4f, -6,-0.2f );
        
        AddTriangle( CFloats, CurPos, Koef, -6.5f,0.3f, -6,0.6f, -6,-0.2f );
        AddTriangle( CFloats, CurPos, Koef, -6.5f,0.3f, -6,0.6f, -7,1.8f );
        AddTriangle( CFloats, CurPos, Koef, -6.5f,0.3f, -7.4f,1.8f, -7,1.8f );
        
        AddTriangle( CFloats, CurPos, Koef, -6.5f,0.3f, -6.8f,-1, -6,-0.2f );
        AddTriangle( CFloats, CurPos, Koef, -6.5f,0.3f, -6.8f,-1, -7.2f,-1 );

		MakeFloatBufferFromTriangle( CFloats, CurPos[0] );
	}

	/**
	 * 11 points for side variant 3, in a 13-unit space.
	 */
	public static ArrayXY InitSideAircraftArrayXY3( float AircraftSize )
	{
		ArrayXY XY = new ArrayXY(11);
    	float Koef = AircraftSize/13;

    	int i = 0;
    	
		XY.Set(i, Koef, 18,0); i++; 
		XY.Set(i, Koef, 15,-2); i++; 
		XY.Set(i, Koef, -7,-2); i++; 
		XY.Set(i, Koef, -18,1); i++; 
		XY.Set(i, Koef, -18,3); i++; 
		XY.Set(i, Koef, -20,9); i++; 
		XY.Set(i, Koef, -16,8); i++; 
		XY.Set(i, Koef, -12,3); i++; 
		XY.Set(i, Koef, -8,2); i++; 
		XY.Set(i, Koef, 14,2);  i++; 
		XY.Set(i, Koef, 15,1);  
		
		return XY;
	}
	
	/**
	 * Nine triangles fill the 81 floats exactly.
	 */
	private void AddSideAircraftTriangles3( float AircraftSize )
	{
    	int[] CurPos = new int[1]; CurPos[0] = 0;
        float[] CFloats = new float[9*9];
    	float Koef = AircraftSize/13;

        AddTriangle( CFloats, CurPos, Koef, 15,-2, 18,0, 15,1 );
        AddTriangle( CFloats, CurPos, Koef, 15,-2, 15,1, 14,2 );
        AddTriangle( CFloats, CurPos, Koef, 15,-2, 14,2, -8,2 );
        AddTriangle( CFloats, CurPos, Koef, 15,-2, -8,2, -7,-2 );
        AddTriangle( CFloats, CurPos, Koef, -18,1, -7,-2, -8,2 );
        AddTriangle( CFloats, CurPos, Koef, -18,1, -8,2, -12,3 );
        AddTriangle( CFloats, CurPos, Koef, -18,1, -12,3, -18,3 );
        AddTriangle( CFloats, CurPos, Koef, -18,3, -12,3, -16,8 );
        AddTriangle( CFloats, CurPos, Koef, -18,3, -16,8, -20,9 );

		MakeFloatBufferFromTriangle( CFloats, CurPos[0] );
	}

	/**
	 * Intersects the infinite lines through the two point pairs, not the segments, so the point
	 * may lie outside both. d is the 2×2 determinant of the direction vectors. Exactly 0 means
	 * parallel or coincident lines and gives null, while nearly parallel lines give very large
	 * coordinates. Example: (0,0)-(2,2) and (0,2)-(2,0) give d = -8 and the point (1,1).
	 */
	public static FloatPoint Intersection(float ax1, float ay1, float ax2, float ay2,
			float bx1, float by1, float bx2, float by2)
	{
	   float d = (ax1-ax2)*(by1-by2) - (ay1-ay2)*(bx1-bx2);
	   FloatPoint RetPoint;
	   
	   if(d == 0)
		   RetPoint = null;
	   else {
		   RetPoint = new FloatPoint();
	       RetPoint.x = ((bx1-bx2)*(ax1*ay2-ay1*ax2) - (ax1-ax2)*(bx1*by2-by1*bx2))/d;
	       RetPoint.y = ((by1-by2)*(ax1*ay2-ay1*ax2) - (ay1-ay2)*(bx1*by2-by1*bx2))/d;	   
	   }
	   return RetPoint;
	}

    /**
     * The array holds 74 triangles: 2 for the piece between y = AircraftSize and y = Top, plus 18
     * steps × 2 mirrored segments × 2 triangles. That fills the 666 floats exactly.
     */
    public void InitCircleTriangles(	float AircraftSize, float Width, 
    		float Radius, float Top ) {
    	
        int[] CurPos = new int[1]; CurPos[0]=0;
        float[] CFloats = new float[666];

       AddTriangle( CFloats, CurPos, 1, -Width/2,AircraftSize, Width/2,AircraftSize, Width,Top );
       AddTriangle( CFloats, CurPos, 1, -Width/2,AircraftSize, -Width/2,Top, Width,Top );

    	float PrevLon = 0;
    	float PrevLat = Radius;

    	// Angles are measured from +Y toward +X, so the arc starts at the top point (0,Radius).
    	// Each 5-degree step adds a thick segment on the right and its mirror on the left,
    	// reaching (±Radius,0) at 90 degrees.
    	for( int Angle = 5; Angle <= 90; Angle += 5 ) {
    		// Degrees to radians by hand; 5 degrees becomes about 0.0873.
    		float Rad = Angle / 180.0f * (float)Math.PI;
    		float h = Radius * (float)Math.cos( Rad );
    		float Lo = Radius * (float)Math.sin( Rad );
    		
    		AddLineTriangles( CFloats, CurPos, PrevLon, PrevLat, Lo, h, Width );
    		AddLineTriangles( CFloats, CurPos, -PrevLon, PrevLat, -Lo, h, Width );
    		
    	   	PrevLon = Lo;
        	PrevLat = h;
    	}

    	MakeFloatBufferFromTriangle(CFloats,CurPos[0]);
    }
    
	/**
	 * The same arc as InitCircleTriangles, but only 20 degrees either side of the top. Four steps
	 * × 4 triangles fill the 144 floats exactly.
	 */
	public void InitCircleTrianglesVC(	float Width, float Radius, float Top ) {
    	
    	float PrevLon = 0;
    	float PrevLat = Radius;
        int[] CurPos = new int[1]; CurPos[0]=0;
        float[] CFloats = new float[16*9];

    	for( int Angle = 5; Angle <= 20; Angle += 5 ) {
    		float Rad = Angle / 180.0f * (float)Math.PI;
    		float h = Radius * (float)Math.cos( Rad );
    		float Lo = Radius * (float)Math.sin( Rad );
    		
    		AddLineTriangles( CFloats, CurPos, PrevLon, PrevLat, Lo, h, Width );
    		AddLineTriangles( CFloats, CurPos, -PrevLon, PrevLat, -Lo, h, Width );
    		
    	   	PrevLon = Lo;
        	PrevLat = h;
    	}
    	MakeFloatBufferFromTriangle(CFloats,CurPos[0]);
    }

	/**
	 * A full ring of 18 segments of 20 degrees each, plus four tick lines. That makes 44
	 * triangles, so 396 of the 666 floats are used.
	 */
	public void InitZoomCircleTriangles(	float Width, float Radius ) {
    	
        int[] CurPos = new int[1]; CurPos[0]=0;
        float[] CFloats = new float[666];

    	float PrevLon = 0;
    	float PrevLat = Radius;

    	// The step at 360 degrees ends back at (0,Radius), which closes the ring.
    	for( int Angle = 20; Angle <= 360; Angle += 20 ) {
    		float Rad = Angle / 180.0f * (float)Math.PI;
    		float h = Radius * (float)Math.cos( Rad );
    		float Lo = Radius * (float)Math.sin( Rad );
    		
    		AddLineTriangles( CFloats, CurPos, PrevLon, PrevLat, Lo, h, Width );
    		
    	   	PrevLon = Lo;
        	PrevLat = h;
    	}
    	
		// cross hairs around the circle
		AddLineTriangles( CFloats, CurPos, 0, 0.5f * Radius, 0, 1.3f * Radius, Width );
		// Each tick runs from 0.5 to 1.3 times Radius, so it crosses the ring; these calls add the
		// downward, right and left ticks after the upward one.
		AddLineTriangles( CFloats, CurPos, 0, -0.5f * Radius, 0, -1.3f * Radius, Width );
		AddLineTriangles( CFloats, CurPos, 0.5f * Radius, 0, 1.3f * Radius, 0, Width );
		AddLineTriangles( CFloats, CurPos, -0.5f * Radius, 0, -1.3f * Radius, 0, Width );
    	
    	MakeFloatBufferFromTriangle(CFloats,CurPos[0]);
    }

	/**
	 * Fan around (Lonit,Lat), with angles counterclockwise from +X, unlike the octagon helper.
	 * Clear resets mVertexNum so AddVertex starts at index 0. The array has 6 floats per rim
	 * point, twice what is used: with Step 10 it holds 225 floats, while the centre and 37 rim
	 * points use 114. The rim closes only if Step divides 360, and Step 0 makes 360/Step throw
	 * ArithmeticException.
	 */
	public void InitCirleFan( int Step, float Radius, float Lonit, float Lat )
	{
		float CFloats[] = new float[(360/Step + 1)*6 + 3];
		Clear();
		
		AddVertex( CFloats, Lonit, Lat );
		
		for( int i = 0; i <= 360; i+= Step )
		{
			float angle = (float)Math.toRadians(i);
			AddVertex( CFloats, Lonit + (float)(Radius*(Math.cos(angle))), Lat + (float)(Radius*(Math.sin(angle))) );
		}
		
		// MakeFloatBufferMode keeps the count from AddVertex and stores GL_TRIANGLE_FAN, so either
		// DrawMode or DrawFan draws it.
		MakeFloatBufferMode( CFloats, GL10.GL_TRIANGLE_FAN );
	}
	
	/**
	 * FloatBuffer.clear only resets position and limit. The old values stay in the buffer until a
	 * Make method replaces it.
	 */
	public void Clear()
	{
		mVertexNum = 0;
		mMode = GL10.GL_TRIANGLES;
		if( mTriangles != null )
			mTriangles.clear();
	}
	
	public int GetVertexNum()
	{
		return mVertexNum;
	}
	
	/**
	 * Takes two parallel point sets; index i of each becomes a pair of consecutive strip vertices,
	 * so the strip runs between the two outlines. ArrayX1 must not be empty, since index 0 is read
	 * again to close the ring. The other three arrays must be at least as long as ArrayX1. The
	 * float array is sized exactly: 18 points give 19 pairs, 38 vertices and 114 floats.
	 */
	public void MakeLineLoopStrip( double ArrayX1[], double ArrayY1[], double ArrayX2[], double ArrayY2[] )
	{
		Clear();
		float CFloats[] = new float[ (ArrayX1.length+1)*2*3];
		
		for( int i = 0; i < ArrayX1.length; i++ ) {
			AddVertex( CFloats, (float)ArrayX1[i], (float)ArrayY1[i] );
			AddVertex( CFloats, (float)ArrayX2[i], (float)ArrayY2[i] );
		}
		// repeat the first pair to close the strip
		AddVertex( CFloats, (float)ArrayX1[0], (float)ArrayY1[0] );
		AddVertex( CFloats, (float)ArrayX2[0], (float)ArrayY2[0] );
		// Set after Clear, which resets the mode. The one-argument MakeFloatBuffer then keeps both
		// this mode and the vertex count.
		mMode = GL10.GL_TRIANGLE_STRIP;
		MakeFloatBuffer( CFloats );
	}

	/**
	 * Reads the second vertex of each strip pair, floats 3 and 4 of every 6, which are the
	 * ArrayX2/ArrayY2 points given to MakeLineLoopStrip. It sizes the result from the buffer
	 * capacity, which equals the array length given to MakeFloatBuffer, so the closing repeat is
	 * included: 18 points give 19 rows. Fewer than 30 floats (5 pairs) returns null, and
	 * mTriangles must already exist.
	 */
	public float[][] GetFloatArrayFromLineLoopStrip()
    {
    	float[][] Array = null;
    	
    	int len = mTriangles.capacity();
    	if( len < 30 )
    		return null;
		
		int NumPoint = len/6;
		Array = new float[NumPoint][2];
		
 		for( int a = 0; a < NumPoint; a++ )
		{
			Array[a][0] = mTriangles.get( a*6+3 ); 
			Array[a][1] = mTriangles.get( a*6+4 ); 
		}
     	
		return Array;    	
    }

	/**
	 * Like MakeLineLoopStrip but without the closing pair. mMode stays GL_TRIANGLES after Clear,
	 * so draw the result with DrawStrip, which supplies the strip primitive itself.
	 */
	public void MakeLineStrip( double ArrayX1[], double ArrayY1[], double ArrayX2[], double ArrayY2[] )
	{
		Clear();
		float CFloats[] = new float[ (ArrayX1.length)*2*3];
		
		for( int i = 0; i < ArrayX1.length; i++ ) {
			AddVertex( CFloats, (float)ArrayX1[i], (float)ArrayY1[i] );
			AddVertex( CFloats, (float)ArrayX2[i], (float)ArrayY2[i] );
		}
		MakeFloatBuffer( CFloats );
	}

	/**
	 * Unlike the other draw methods, it also checks for a missing buffer, as after AddVertex calls
	 * with no Make call.
	 */
	public boolean DrawStrip( GL10 gl ) {
		if( ( mVertexNum == 0 ) || ( mTriangles == null ) )
			return false;
		gl.glVertexPointer(3,GL10.GL_FLOAT,0,mTriangles);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP,0,mVertexNum);
		return true;

	}
	
	public boolean DrawStrip(GL10 gl, float red, float green, float blue, float Alpha )
	{
        gl.glColor4f(red,green,blue,Alpha);
        return DrawStrip( gl );
	}
	
	public boolean DrawStrip(GL10 gl, GLColor color )
	{
        gl.glColor4f(color.r, color.g, color.b, color.a);
        return DrawStrip( gl );
	}
	
	/**
	 * Sets the point size on the GL context, where it stays for later DrawPoints calls.
	 */
	public static void SetPointSize( GL10 gl, float pSize )
	{
		gl.glPointSize(pSize);
	}

	/**
	 * Draws each vertex as a separate point.
	 */
	public boolean DrawPoints(GL10 gl) {
		if( mVertexNum == 0 )
			return false;
		gl.glVertexPointer(3,GL10.GL_FLOAT,0,mTriangles);
		gl.glDrawArrays(GL10.GL_POINTS,0,mVertexNum);
		return true;
	}
	
	public boolean DrawPoints(GL10 gl, float red, float green, float blue, float Alpha) {
        gl.glColor4f(red,green,blue,Alpha);
		return DrawPoints( gl );
	}
	
	/**
	 * Takes the corners as bottom-left, bottom-right, top-left, top-right and stores them as
	 * top-left, top-right, bottom-left, bottom-right, the order in which a 4-vertex
	 * GL_TRIANGLE_STRIP covers the quad. It uses no instance state and returns a new native-order
	 * buffer positioned at 0.
	 */
	public static FloatBuffer GetFloatBufferFromGLCoord( float ALeftBottomGLX, float ALeftBottomGLY, float ARightBottomGLX, float ARightBottomGLY, float ALeftTopGLX, float ALeftTopGLY, float ARightTopGLX, float ARightTopGLY )
    {
    	float[] CFloats = new float[12];
    	
		int i = 0;
    	CFloats[i++] = ALeftTopGLX; CFloats[i++] = ALeftTopGLY; CFloats[i++] = 0;
    	CFloats[i++] = ARightTopGLX; CFloats[i++] = ARightTopGLY; CFloats[i++] = 0;
    	CFloats[i++] = ALeftBottomGLX; CFloats[i++] = ALeftBottomGLY; CFloats[i++] = 0;
    	CFloats[i++] = ARightBottomGLX; CFloats[i++] = ARightBottomGLY; CFloats[i++] = 0;
    	
	    ByteBuffer tbb = ByteBuffer.allocateDirect(CFloats.length * 4);
		tbb.order(ByteOrder.nativeOrder());
    	FloatBuffer mVertices = tbb.asFloatBuffer(); 
    	mVertices.put(CFloats);
    	mVertices.position(0);        			
    	
    	return mVertices;
    }

	/**
	 * Uses each corner's longitude as x and latitude as y, with scale 1. A null or empty list
	 * returns early and leaves the previous shape and count unchanged. Otherwise the array is
	 * sized for exactly one triangle per entry.
	 */
	public void MakeTriangles( ArrayList<LatLonTriangle> Triangles )
	{
		if( Triangles == null )
			return;
		
		int count = Triangles.size();
		if( count < 1 )
			return;
		
        int[] CurPos = new int[1]; CurPos[0] = 0;
        float[] CFloats = new float[count*9];

        for( int a = 0; a < count; a++ )
        {
        	LatLonTriangle tri = Triangles.get(a);
        	AddTriangle( CFloats, CurPos, 1, tri.latLon[0].mLongitude, tri.latLon[0].mLatitude, tri.latLon[1].mLongitude, tri.latLon[1].mLatitude, tri.latLon[2].mLongitude, tri.latLon[2].mLatitude );
        }
        MakeFloatBufferFromTriangle(CFloats,CurPos[0]);
	}
}
