/*
 * Draws the airspace bands stacked above one point as a vertical profile on an OpenGL ES 1
 * surface, turning altitude into GL Y through two view values: the altitude at the bottom edge and
 * the metres per GL unit. Host-thread calls such as setColumnData, pan, scaleDrag and the setters
 * write volatile fields, and onDrawFrame reads each of them once per frame on the GL thread. Each
 * frame paints sky, grid, cloud band, band fills and outlines, terrain, name blocks, edge labels,
 * ground-gap arrows, cloud line, scale labels, terrain and QNH text, rain, wind arrows and the
 * cloud-base word, in that order. Later steps test the rectangles that earlier steps recorded, so
 * text does not overlap. onSurfaceCreated rebuilds the pattern textures and marks labels for
 * re-upload, and onSurfaceChanged sets a projection in which X spans 0..aspect and Y spans 0..1.
 */
package gps.ils.vor.glasscockpit.opengl.airspace_point_view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.wind.WindManifest;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.data.wind.WindSampler;
import gps.ils.vor.glasscockpit.opengl.AirspaceStateStyle;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;
import gps.ils.vor.glasscockpit.opengl.AirspaceMath;
import gps.ils.vor.glasscockpit.opengl.AirspaceRenderer;
import gps.ils.vor.glasscockpit.opengl.MapZoom;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.opengl.GLShape;
import gps.ils.vor.glasscockpit.opengl.GlTextLabel;
import gps.ils.vor.glasscockpit.opengl.WindArrow;
import gps.ils.vor.glasscockpit.opengl.WindInfo;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OffsetPolyline;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL renderer of an {@link AirspaceColumn}: the airspace bands above one point drawn against a vertical
 * altitude scale, with band names, edge altitude labels, ground-gap arrows, terrain, and optional wind
 * arrows, rain and cloud base.
 *
 * <p>Y runs 0..1 over the view height, X runs 0..aspect.
 */
public final class AirspaceColumnRenderer implements GLSurfaceView.Renderer {

	private static final boolean USE_VP_DESIGN_SET=true;
	/**
	 * Multiplied by the colour set's outline width to give the band outline width in GL units.
	 */
	private static final float OUTLINE_W_GL=0.004f;
	/**
	 * Multiplied by the colour set's fill width for the inner fill band; onDrawFrame caps the
	 * result at half the band height.
	 */
	private static final float FILL_BAND_GL=0.033f;
	/**
	 * Half thickness of a grid line, so each line is a rectangle 0.002 GL tall across the whole
	 * width.
	 */
	private static final float GRID_LINE_HALF_GL=0.001f;
	/**
	 * Widens measured text widths for the extra-bold terrain and QNH labels, whose glyphs are
	 * wider than textWidth reports.
	 */
	private static final float EXTRA_BOLD_W_K=1.04f;
	private static final float CLOUD_LINE_HALF_GL=0.002f;
	/**
	 * Height in metres of the cloud gradient drawn above the base; at 3000 m per GL unit it spans
	 * 500/3000 ≈ 0.167 GL.
	 */
	private static final float CLOUD_BAND_M=500f;
	private static final float RAIN_DROP_LEN_GL=0.032f;
	private static final float RAIN_DROP_W_GL=0.005f;
	/**
	 * Horizontal lean of a rain drop as a fraction of its length; drawRain negates it, so each
	 * drop's bottom sits to the left of its top.
	 */
	private static final float RAIN_SLANT_K=0.18f;
	private static final float TEXT_H_CLOUD=0.028f;
	public static final float TEXT_H_EDGE=0.028f;
	public static final float TEXT_H_SCALE=0.028f;
	private static final boolean SIDE_BY_SIDE_LANES=true;
	private static final float WIND_ALPHA=0.85f;
	private static final float WIND_ARROW_SIZE_GL=0.085f;
	/**
	 * Wind speeds are rounded to multiples of this to share cached arrow shapes; for example 6.4
	 * m/s gives round(2.56)=3, drawn as a 7.5 m/s arrow.
	 */
	private static final float WIND_BUCKET_MS=2.5f;
	/**
	 * Minimum vertical spacing between wind arrows, as a multiple of the arrow size.
	 */
	private static final float WIND_SPACING_K=1.6f;
	/**
	 * Share of the width kept for the wind strip when wind is on; bands then end at 0.84·aspect.
	 */
	private static final float WIND_STRIP_FRACTION=0.16f;
	/**
	 * Once the scale-label cache grows past this many entries, every cached label is released and
	 * the cache starts over.
	 */
	private static final int SCALE_LABEL_CACHE_MAX=80;
	/** Width of "00000" in text-height units, for the left altitude scale. */
	private static final float DIGITS5_W=GlTextLabel.textWidth("00000");
	private static final ColorRgba CLOUD_LINE_COLOR=new ColorRgba(0.35f,0.35f,0.38f,0.9f);
	private static final ColorRgba CLOUD_BAND_COLOR=new ColorRgba(0.92f,0.92f,0.94f,0.8f);
	private static final ColorRgba RAIN_COLOR=new ColorRgba(0.93f,0.96f,1f,0.85f);
	private static final ColorRgba SKY_COLOR=new ColorRgba(0.48f,0.73f,0.93f,1f);
	private static final ColorRgba TERRAIN_COLOR=new ColorRgba(0.04f,0.35f,0.04f,1f);
	private static final ColorRgba GRID_COLOR=new ColorRgba(1f,1f,1f,0.4f);
	private static final ColorRgba TEXT_COLOR=new ColorRgba(1f,1f,1f,1f);
	private static final ColorRgba BLACK=new ColorRgba(0f,0f,0f,1f);
	private static final ColorRgba WHITE=new ColorRgba(1f,1f,1f,1f);
	private static final ColorRgba WIND_FILL=new ColorRgba(0f,0f,0f,0.85f);
	private static final ColorRgba WIND_OUTLINE=new ColorRgba(1f,1f,1f,0.85f);

	private final AirspaceStyles colorsHelper;
	private final float dpi;

	/** Latest column data to display. Null means no column yet: a "please wait" placeholder is drawn. */
	private volatile AirspaceColumn columnData=null;
	/** Column whose text labels are currently uploaded on the GL thread. */
	private AirspaceColumn drawnData=null;

	// View-only pan/zoom state.
	private volatile float viewBottomAlt_m=0f;
	/**
	 * Metres per GL unit; since the view is 1 GL tall, this is also the altitude range shown. It
	 * stays 3000 until setColumnData fits the first column.
	 */
	private volatile float metrePerGlY=3000f;

	public static final float TEXT_H_NAME=0.036f;
	public static final float TEXT_H_TERRAIN=0.0385f;
	/**
	 * The -1e6 anchor marks "no drag in progress"; the first scaleDrag call of a gesture captures
	 * the anchor altitude and the ground's GL Y.
	 */
	private float scaleDragAnchorAlt_m=-1e6f,scaleDragFloorY_gl=0f;
	/**
	 * Stored in metres by setAircraftAlt; -1e6 means unknown.
	 */
	private volatile float aircraftAlt_m=-1e6f;
	private volatile boolean contentHidden=false;

	/**
	 * scaleDrag never zooms in past 150 m over the whole view height.
	 */
	private static final float MIN_WINDOW_RANGE_M=150f;
	/**
	 * Share of the view height left below the ground and above the top, so a fitted stack fills
	 * the middle 90%.
	 */
	private static final float WINDOW_MARGIN_K=0.05f;
	private static final float AIRCRAFT_R_GL=0.015f;
	private static final boolean SHOW_AIRCRAFT_DOT=false;
	/**
	 * 66000 ft in metres (about 20117 m). The zoom-out and pan limits use the larger of this and
	 * the column top.
	 */
	private static final float CEILING_M=66000f*0.3048f;
	/**
	 * Band rectangles are clipped 0.3 GL beyond the view, so the outlines of edges that lie
	 * off-screen stay outside the view.
	 */
	private static final float CLAMP_OVER_GL=0.3f;
	private static final boolean NEST_INNER_BANDS=false;
	private static final float NEST_INSET_K=0.08f;
	private static final float NEST_INSET_MAX_K=0.32f;

	// ----- Rain ------
	private static final float RAIN_MIN_MMH=0.1f,RAIN_MMH_LIGHT=0.2f,RAIN_MMH_HEAVY=8.0f;
	/**
	 * The drop period runs from 0.55 GL for light rain down to 0.12 GL for heavy rain, because
	 * drawRain subtracts up to 0.43 from the maximum.
	 */
	private static final float RAIN_PERIOD_MIN_GL=0.12f,RAIN_PERIOD_MAX_GL=0.55f;
	private static final float RAIN_SPEED_GL_S=0.55f;
	/**
	 * rainFloats is sized for these limits: 6 lanes × 12 drops × 6 vertices × 3 floats.
	 */
	private static final int   RAIN_LANES=6,RAIN_MAX_PER_LANE=12;
	private static final float RAIN_SPEED_SPREAD=0.30f;

	private volatile boolean windEnabled=false;
	/** Wind valid time (epoch ms); times before now are replaced by now. */
	private volatile long windValidTime=0L;
	/**
	 * Cached together with windSamplerManifest; getWindSampler replaces it when the repository
	 * hands out a different manifest object.
	 */
	private WindSampler windSampler=null;
	private WindManifest windSamplerManifest=null;

	/** Lazily builds (and caches) the sampler for the current manifest; null when no usable manifest. */
	public final WindSampler getWindSampler(){
		final WindManifest m=WindRepository.getCurrentManifest();
		if(m==null || WindRepository.getCurrentManifestProblem()!=0)
			return null;
		// The manifest is compared by identity, so the per-frame calls reuse one sampler until a
		// new manifest object appears. Other methods read windSampler directly, but only after a
		// non-null getWindSampler() call in the same method.
		if(windSamplerManifest!=m){
			windSampler=new WindSampler(m,WindRepository.getInstance(context));
			windSamplerManifest=m;
		}
		return windSampler;
	}

	public static final float SCALE_STRIP_FRACTION=0.16f;
	private static final float EDGE_GAP_GL=0.006f;
	private static final float NAME_LINE_K=1.08f;

	private final Context context;
	/**
	 * fillWind writes into this array; its first two entries are used as the u and v components
	 * for direction and speed.
	 */
	private final float[] windUv=new float[3];
	/** Wind arrow shapes keyed by speed bucket. */
	private final HashMap<Integer,OutlineSet> windShapes=new HashMap<Integer,OutlineSet>();
	/**
	 * Arrow size the cached shapes were built for; when textScale changes it, drawWindArrows
	 * clears the cache.
	 */
	private float windShapesSize=0f;
	/**
	 * Set when a sample fails, the manifest is missing or tiles are pending; the host polls
	 * needsWindRetry to schedule another frame.
	 */
	private volatile boolean windNeedsRetry=false;

	// ----- Cloud base text ------
	private volatile String cloudBaseWord="base";
	private GlTextLabel cloudBaseText=null;
	/**
	 * String the current cloudBaseText was built from; the label is rebuilt only when
	 * cloudBaseWord differs from it.
	 */
	private String cloudBaseTextStr=null;

	/** Vertical extents {bottom, top} of the wind arrows drawn this frame. */
	private final ArrayList<float[]> windArrowRects=new ArrayList<float[]>();

	private final GLShape rainShape=new GLShape();
	private final float[] rainFloats=new float[RAIN_LANES*RAIN_MAX_PER_LANE*6*3];
	/**
	 * Cleared at the start of each frame and set by drawRain once the rate reaches the threshold;
	 * the host polls isRainAnimating to keep requesting frames while drops fall.
	 */
	private volatile boolean rainAnimating=false;

	private final GLShape cloudShape=new GLShape();
	/**
	 * Per-vertex colours for the four-vertex cloud strip, alternating the band colour and the same
	 * colour at zero alpha; drawGradient blends between them.
	 */
	private final FloatBuffer cloudGradient=GLShape.buildGradient(new ColorRgba[]{
		CLOUD_BAND_COLOR,new ColorRgba(CLOUD_BAND_COLOR.r,CLOUD_BAND_COLOR.g,CLOUD_BAND_COLOR.b,0f),
		CLOUD_BAND_COLOR,new ColorRgba(CLOUD_BAND_COLOR.r,CLOUD_BAND_COLOR.g,CLOUD_BAND_COLOR.b,0f)});

	// ----- QNH status text ------
	private GlTextLabel qnhText=null;
	private String qnhTextStr=null;
	/**
	 * Width of the built QNH label in text-height units, including the extra-bold factor; used for
	 * fitting and right alignment.
	 */
	private float qnhTextW=0f;
	/**
	 * QNH_MIN_GAP_K is the minimum gap between the terrain text and the QNH text in text-height
	 * units; QNH_MIN_SCALE is the smallest shrink factor applied to both.
	 */
	private static final float QNH_MIN_GAP_K=0.6f,QNH_MIN_SCALE=0.5f;
	/**
	 * Long form of the QNH string and its width, cached so the width is measured again only when
	 * the text changes.
	 */
	private String qnhFullStr=null;
	private float qnhFullW=0f;
	/**
	 * Value from textHeight for the QNH string, used to shift its vertical centre.
	 */
	private float qnhTextDescent=0f;
	private volatile boolean qnhTimeUtc=true;
	private volatile String qnhFormat="QNH %1$s at %2$s";
	private volatile String qnhUnitUtc="UTC",qnhUnitLt="LT";
	private volatile float textScale=1f;

	private volatile float aspect=1f;
	/**
	 * Surface height in pixels; drawPatternFill uses it to turn millimetre spacings into texture
	 * repeats per GL unit.
	 */
	private volatile int heightPx=1;

	/**
	 * Texture ids filled by onSurfaceCreated and used for the stripe, tile and dot pattern fills.
	 */
	private final int[] stripeTex=new int[1];
	private final int[] tileTex=new int[1];
	private final int[] dotTex=new int[1];


	private final GLShape gridFill=new GLShape();
	private final GLShape terrainFill=new GLShape();
	private final GLShape aircraftOuter=new GLShape();
	private final GLShape aircraftInner=new GLShape();
	private final GLShape gapArrow=new GLShape();
	private final GLShape gapBox=new GLShape();
	/**
	 * Scale labels keyed by the displayed value string, with their measured widths kept beside
	 * them, so a label is built once per distinct value.
	 */
	private final HashMap<String,GlTextLabel> scaleLabelCache=new HashMap<String,GlTextLabel>();
	private final HashMap<String,Float> scaleLabelW=new HashMap<String,Float>();
	private GlTextLabel pleaseWaitText=null;
	/** Placed edge labels as {left, right, bottom}. */
	private final ArrayList<float[]> edgeLabelRects=new ArrayList<float[]>();
	/** Placed name blocks as {centreX, bottom, height, halfWidth}. */
	private final ArrayList<float[]> placedNameBlocks=new ArrayList<float[]>();



	public AirspaceColumnRenderer(final Context context){
		this.context=context;
		// Horizontal DPI, used to turn pattern sizes given in millimetres into pixels.
		dpi=context.getResources().getDisplayMetrics().xdpi;
		colorsHelper=AirspaceStyles.forVertProfile(context);

		// Own-altitude dot: an outer disc and a smaller inner disc.
		final float[] dotArr=new float[2*3*12];
		final int[] dotIdx=new int[1];
		// The outer disc has 1.25 times the inner radius. The same vertex array is reused for the
		// inner disc by resetting the index, because each makeFloatBuffer call takes its own
		// vertex count.
		GLShape.addOctanTriangles(dotArr,dotIdx,0f,0f,AIRCRAFT_R_GL*1.25f);
		aircraftOuter.makeFloatBuffer(dotArr,GL10.GL_TRIANGLES,dotIdx[0]*3);
		dotIdx[0]=0;
		GLShape.addOctanTriangles(dotArr,dotIdx,0f,0f,AIRCRAFT_R_GL);
		aircraftInner.makeFloatBuffer(dotArr,GL10.GL_TRIANGLES,dotIdx[0]*3);

		// Shared 6-index (2 triangle) buffer the label drawer expects, built once.
		synchronized(AirspaceColumnRenderer.class){
			if(GlScreenRenderer.mLabelIndexBuffer==null){
				final byte indexData[]={0,1,2,1,2,3};
				final ByteBuffer idxBuf=ByteBuffer.allocateDirect(indexData.length);
				idxBuf.put(indexData);
				idxBuf.position(0);
				GlScreenRenderer.mLabelIndexBufferLength=6;
				GlScreenRenderer.mLabelIndexBuffer=idxBuf;
			}
		}
	}

	// ------------------------------------------------------------------ public host API

	public static float laneLeft(final AirspaceBand b,final float left,final float right){
		if(b.laneCount<=1)return left;
		return (right-left)*b.laneIndex/b.laneCount+left;
	}

	public static float laneRight(final AirspaceBand b,final float left,final float right){
		if(b.laneCount<=1)return right;
		return (right-left)*(b.laneIndex+1)/b.laneCount+left;
	}

	/** Terrain altitude, or 0 when unknown. */
	public static float terrainOrZero(final AirspaceColumn col){
		final float t=col.terrain_m;
		return t==-1e6f?0f:t;
	}

	public final void setCloudBaseWord(final String word){
		cloudBaseWord=word;
	}

	/** Sets the column; the view is reset unless it is the same point with the same top. */
	public final void setColumnData(final AirspaceColumn data){
		// The view is kept only when latitude, longitude and maxAlt_m compare exactly equal, so a
		// refresh of the same spot does not undo the user's pan and zoom.
		final AirspaceColumn old=columnData;
		final boolean sameSpot=old!=null&&old.latitude==data.latitude&&old.longitude==data.longitude
				&&old.maxAlt_m==data.maxAlt_m;
		columnData=data;
		if(!sameSpot){
			final AirspaceColumn col=columnData;
			if(col!=null){
				final float ground=terrainOrZero(col);
				// Fits the ground-to-top stack into the middle 90%. For example ground 200 m and
				// top 5600 m give 5400/0.9 = 6000 m per GL unit and a view bottom of 200−300 =
				// −100 m.
				final float scale=(col.maxAlt_m-ground)/(1f-2f*WINDOW_MARGIN_K);
				metrePerGlY=scale;
				viewBottomAlt_m=ground-scale*WINDOW_MARGIN_K;}}
	}

	public final void setContentHidden(final boolean hidden){
		contentHidden=hidden;
	}

	/**
	 * The format is expected to take positional argument 1 as the pressure and argument 2 as the
	 * time, as formatWind passes them.
	 */
	public final void setQnhFormat(final String format,final String utcUnit,final String ltUnit,final boolean isUtc){
		qnhFormat=format;
		qnhTimeUtc=isUtc;
		qnhUnitUtc=utcUnit;
		qnhUnitLt=ltUnit;
	}

	public final void setTextScale(final float scale){
		// Zero or negative scales fall back to 1, so text heights never collapse or invert.
		textScale=scale>0f?scale:1f;
	}

	/** Enables wind and sets its valid time. */
	public final void setWindValidTime(final long validTime){
		windEnabled=true;
		windValidTime=validTime;
	}

	/** QNH text for the column (pressure and time), or null when not available. */
	public final String formatWind(final AirspaceColumn col,final boolean withUnit){
		if(getWindSampler()==null)return null;
		final long now=AppUtils.getUtcNowMillis();
		// A valid time in the past is replaced by the current UTC time, so the sample never looks
		// backwards.
		final long vt=windValidTime>now?windValidTime:now;
		// The value sampled with getVisibility is formatted with formatPressure; NaN means no
		// data, and the method then returns null.
		final float q=windSampler.getVisibility(col.latitude,col.longitude,vt);
		if(Float.isNaN(q))return null;
		final String p=AirDataHelper.formatPressure(q,AirDataHelper.mPressureUnit,withUnit);
		// The time is formatted in UTC or in the default time zone and gets the matching unit word
		// set by setQnhFormat.
		final String time=AppUtils.formatTime(vt,qnhTimeUtc?java.util.TimeZone.getTimeZone("UTC"):java.util.TimeZone.getDefault())+" "+(qnhTimeUtc?qnhUnitUtc:qnhUnitLt);
		return String.format(qnhFormat,p,time);
	}

	/** Clamp the drawn window to the data: never zoom out past one terrain→ceiling stack,
	 *  never pan the stack off-screen. */
	public final void clampViewRange(final AirspaceColumn col){
		float scale=metrePerGlY;
		// Same 90% fit as setColumnData, but against at least CEILING_M, so the user can zoom out
		// until the ceiling stack fits.
		final float maxScale=(Math.max(col.maxAlt_m,CEILING_M)-terrainOrZero(col))/(1f-2f*WINDOW_MARGIN_K);
		if(scale>maxScale)scale=maxScale;
		metrePerGlY=scale;
		final float margin=WINDOW_MARGIN_K*scale;
		final float floor=terrainOrZero(col)-margin;
		final float ceil=Math.max(col.maxAlt_m,CEILING_M)+margin;
		float vb=viewBottomAlt_m;
		// The top limit is applied first and the floor limit last, so the floor wins if both
		// press. Because scale never exceeds maxScale both can hold; at maxScale the window runs
		// exactly from ground−5% to ceiling+5%. The negated test also turns a NaN bottom into the
		// floor.
		if(vb+scale>ceil)vb=ceil-scale;
		viewBottomAlt_m=!(vb<floor)?vb:floor;
	}

	/** True when the given rectangle overlaps a name block placed this frame. */
	public final boolean overlapsPlacedName(final float nameL,final float nameR,final float blockY,final float blockH){
		// Blocks are stored as centre, bottom, height and half-width, and the strict comparisons
		// mean touching edges do not count. The list holds blocks placed in the current frame, so
		// this is meaningful only on the GL thread after the name pass.
		final int sz=placedNameBlocks.size();
		for(int i=0;i<sz;i++){
			final float[] p=placedNameBlocks.get(i);
			final boolean ys=blockY<p[1]+p[2]&&blockY+blockH>p[1];
			final boolean xs=nameL<p[0]+p[3]&&nameR>p[0]-p[3];
			if(ys&&xs)return true;
		}
		return false;
	}

	/** Zoom by dragging on the scale: keeps the ground fixed and the grabbed altitude under the finger. */
	public final boolean scaleDrag(final float anchorY,final float currentY){
		final AirspaceColumn col=columnData;
		if(col==null)return false;
		final float ground=terrainOrZero(col);
		if(scaleDragAnchorAlt_m==-1e6f){
			// Captured once per gesture: the altitude under the finger's start point and the
			// ground's current GL Y.
			scaleDragAnchorAlt_m=anchorY*metrePerGlY+viewBottomAlt_m;
			scaleDragFloorY_gl=(ground-viewBottomAlt_m)/metrePerGlY;}
		// The new scale keeps the ground at floorY and the anchor altitude under the finger, from
		// anchorAlt−ground = (currentY−floorY)·scale. For example ground 0, bottom −300 and 6000
		// m/GL put floorY at 0.05; an anchor at y 0.55 is 3000 m, and dragging to 0.8 gives
		// 3000/0.75 = 4000 m/GL with a bottom of −200 m. Denominators under 0.02 are refused,
		// which stops the scale from blowing up or flipping when the finger nears or passes the
		// ground.
		final float denom=currentY-scaleDragFloorY_gl;
		if(denom<0.02f)return false;
		float newScale=(scaleDragAnchorAlt_m-ground)/denom;
		if(newScale<=0f)return false;
		final float maxScale=(Math.max(col.maxAlt_m,CEILING_M)-terrainOrZero(col))/(1f-2f*WINDOW_MARGIN_K);
		if(newScale<MIN_WINDOW_RANGE_M)newScale=MIN_WINDOW_RANGE_M;
		if(newScale>maxScale)newScale=maxScale;
		// Returns false when the clamped scale is unchanged, so the host can skip a redraw.
		if(newScale==metrePerGlY)return false;
		metrePerGlY=newScale;
		viewBottomAlt_m=ground-scaleDragFloorY_gl*newScale;
		clampViewRange(col);
		return true;
	}



	public static void drawText(final GL10 gl,final GlTextLabel label,final float cx,final float cy,final ColorRgba color){
		// The label is drawn in a pushed matrix translated to (cx,cy), and blending is switched
		// back on afterwards whatever state drawTinted leaves.
		gl.glPushMatrix();
		gl.glTranslatef(cx,cy,0f);
		label.drawTinted(gl,color);
		gl.glPopMatrix();
		gl.glEnable(GL10.GL_BLEND);
	}

	/** Animated slanted rain drops in the wind strip, down to the ground. */
	public final void drawRain(final GL10 gl,final AirspaceColumn col,final float viewBottom,final float metrePerGl){
		if(!windEnabled||getWindSampler()==null)return;
		final long now=AppUtils.getUtcNowMillis();
		final long vt=windValidTime>now?windValidTime:now;
		final float rate=windSampler.getPrecipitation(col.latitude,col.longitude,vt);
		if(Float.isNaN(rate)){
			// A NaN rate while precipitation data is missing asks the host to try again later; NaN
			// for other reasons just skips rain.
			if(!windSampler.isPrecipDataAvailable())windNeedsRetry=true;
			return;}
		if(rate<RAIN_MIN_MMH)return;
		final float dropLen=textScale*RAIN_DROP_LEN_GL;
		final float dropW=textScale*RAIN_DROP_W_GL;
		final float slant=-RAIN_SLANT_K*dropLen;
		// GL Y of the ground, clamped to the bottom edge; drops are cut off there.
		final float floorY=Math.max(0f,(terrainOrZero(col)-viewBottom)/metrePerGl);
		// No rain when less than one drop length of sky is visible above the ground.
		if(1f-floorY<dropLen)return;
		// drop spacing goes from the max (light rain) to the min (heavy rain) on a log scale
		final float period=(Math.min(1f,(float)(Math.log(Math.max(rate,RAIN_MMH_LIGHT)/RAIN_MMH_LIGHT)/Math.log(40.0)))*-0.43f
				+RAIN_PERIOD_MAX_GL)*textScale;
		// Lanes start one drop width right of the wind-strip edge and stop so the slanted bottoms
		// stay inside the view.
		final float firstLaneX=aspect*(1f-WIND_STRIP_FRACTION)+dropW;
		final float laneStep=(aspect-dropW+slant-firstLaneX)/RAIN_LANES;
		// Travel comes from the uptime clock, so each call rebuilds every drop at its current
		// position and the animation continues smoothly from frame to frame.
		final double travel=SystemClock.uptimeMillis()/1000.0*RAIN_SPEED_GL_S;
		final float dropNorm=(float)Math.sqrt(dropLen*dropLen+slant*slant);
		// nx and ny offset the drop's centre line perpendicular to itself by half the drop width,
		// giving each drop a constant thickness along the slant.
		final float nx=dropLen/dropNorm*dropW/2f;
		final float ny=slant/dropNorm*dropW/2f;
		rainShape.clear();
		for(int lane=0;lane<RAIN_LANES;lane++){
			final float lf=lane;
			final float laneX=(lf+0.5f)*laneStep+firstLaneX;
			// golden-ratio steps give each lane its own phase and speed
			final float ph=0.618034f*lf+0.17f;
			final float phase=ph-(float)Math.floor(ph);
			final float sp=lf*0.381966f+0.41f;
			final double pos=((sp-(float)Math.floor(sp)-0.5f)*RAIN_SPEED_SPREAD+1f)*travel/period+phase;
			// Head of the first drop, cycling from 1+dropLen down by one period; later drops in
			// the lane follow one period lower each.
			final float head=1f+dropLen-(float)(pos-Math.floor(pos))*period;
			for(int k=0;k<RAIN_MAX_PER_LANE;k++){
				float top=head-k*period;
				float bot=top-dropLen;
				// Stops the lane once a drop's top is below the ground.
				if(bot<floorY-dropLen)break;
				float botX=laneX+slant;
				final float topX;
				// A drop poking above the top edge is cut at y=1, with its top X slid back along
				// the slant by the same proportion.
				if(top>1f){
					topX=(top-1f)*slant/dropLen+laneX;
					top=1f;
				}else topX=laneX;
				// Likewise a drop reaching below the ground is cut at floorY, and its bottom X is
				// moved back along the slant.
				if(bot<floorY){
					botX-=(floorY-bot)*slant/dropLen;
					bot=floorY;}
				// Skips clipped slivers shorter than the drop width.
				if(top-bot<dropW)continue;
				// Two triangles form the quad between the offset top and bottom points.
				rainShape.addVertex(rainFloats, topX-nx, top-ny);
				rainShape.addVertex(rainFloats, topX+nx, top+ny);
				rainShape.addVertex(rainFloats, botX+nx, bot+ny);
				rainShape.addVertex(rainFloats, topX-nx, top-ny);
				rainShape.addVertex(rainFloats, botX+nx, bot+ny);
				rainShape.addVertex(rainFloats, botX-nx, bot-ny);}}
		// Marked as animating even when every drop was clipped away, so frames keep coming while
		// rain is reported.
		rainAnimating=true;
		if(rainShape.GetVertexNum()!=0){
			rainShape.makeFloatBuffer(rainFloats);
			rainShape.setMode(GL10.GL_TRIANGLES);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
			rainShape.draw(gl,RAIN_COLOR);}
	}

	/** Terrain fill from the bottom of the view up to ground level. */
	public final void drawTerrainFill(final GL10 gl,final AirspaceColumn col,final float viewBottom,final float metrePerGl){
		final float terrain=col.terrain_m;
		// Nothing is drawn when terrain is unknown (-1e6) or lies below the view.
		if(terrain==-1e6f)return;
		final float top=(terrain-viewBottom)/metrePerGl;
		if(top<=0f)return;
		// The fill rectangle runs from the bottom edge up to the ground, capped at the top of the
		// view.
		final float clamped=top>1f?1f:top;
		final float[] verts=new float[18];
		final int[] idx=new int[1];
		GLShape.addRectangle(verts,idx,0f,aspect,0f,clamped);
		terrainFill.makeFloatBuffer(verts,GL10.GL_TRIANGLES,idx[0]*3);
		terrainFill.draw(gl,TERRAIN_COLOR);
	}

	/** Draws a strip with a pattern texture scaled to the given spacing (mm) and rotated by the given angle;
	 *  {@code crossed} adds a second pass rotated by 90°. */
	public final void drawPatternFill(final GL10 gl,final GLShape strip,final ColorRgba color,
			final int tex,final float spacingMm,final float angleDeg,final boolean crossed){
		// L is twice the spacing converted to pixels. With the texture matrix scaled by
		// heightPx/L, and 1 GL being heightPx pixels tall, the pattern repeats every L pixels. For
		// example 2 mm at 420 dpi gives L ≈ 66 px, and a 1000 px view gives ≈15 repeats per GL
		// unit.
		final float L=spacingMm*2f*dpi/25.4f;
		final float scale=L>0f?heightPx/L:1f;
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glScalef(scale,scale,1f);
		gl.glRotatef(angleDeg,0f,0f,1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		strip.drawTextured(gl,color,tex);
		// The crossed variant draws the same strip again with the texture rotated a further 90°,
		// turning stripes into a grid.
		if(crossed){
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glScalef(scale,scale,1f);
			gl.glRotatef(angleDeg+90f,0f,0f,1f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			strip.drawTextured(gl,color,tex);
		}
		// The texture matrix is reset afterwards so later textured draws are not scaled or
		// rotated.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	/** Draws one wind arrow (or calm symbol) at (x,y); false when the wind could not be sampled. */
	public final boolean drawWindArrow(final GL10 gl,final AirspaceColumn col,final long validTime,final int alt_m,
			final float x,final float y,final float size){
		// Callers must have had a non-null getWindSampler() first, since windSampler is used
		// directly here. A failed sample asks for a retry.
		if(!windSampler.fillWind(col.latitude,col.longitude,validTime,alt_m,false,windUv)){
			windNeedsRetry=true;
			return false;}
		final float dir=WindSampler.windDirection(windUv[0],windUv[1]);
		// Speed is the length of the (u,v) vector, rounded to a bucket index; each bucket's shape
		// is built once per arrow size.
		final int bucket=Math.round((float)Math.hypot(windUv[0],windUv[1])/WIND_BUCKET_MS);
		OutlineSet shape=windShapes.get(bucket);
		if(shape==null){
			shape=new OutlineSet();
			final WindInfo info=new WindInfo();
			// The shape is built from a WindInfo holding the bucket speed. When isArrow is false,
			// a calm circle with an extra inner outline is built instead.
			info.update(0f,bucket*WIND_BUCKET_MS,-1e6f);
			if(info.isArrow()){
				WindArrow.buildWindArrow(info,size,shape.fill,shape.outline);
				shape.calm=false;
			}else{
				WindArrow.buildCircle(size,shape.fill,shape.outline,shape.outlineIn);
				shape.calm=true;}
			windShapes.put(bucket,shape);}
		gl.glPushMatrix();
		gl.glTranslatef(x,y,0f);
		// Rotates the arrow by 180°−direction about its own centre.
		gl.glRotatef(180f-dir,0f,0f,1f);
		if(shape.calm){
			shape.fill.drawMode(gl,WIND_FILL);
			shape.outline.drawMode(gl,WIND_OUTLINE);
			shape.outlineIn.drawMode(gl,WIND_OUTLINE);
		}else{
			shape.fill.draw(gl,WIND_FILL);
			shape.outline.drawMode(gl,WIND_OUTLINE);}
		gl.glPopMatrix();
		return true;
	}

	/** Wind arrows on a grid of altitudes down the right strip, plus one just above the ground if it fits. */
	public final void drawWindArrows(final GL10 gl,final AirspaceColumn col,final float viewBottom,final float metrePerGl){
		windNeedsRetry=false;
		windArrowRects.clear();
		if(!windEnabled)return;
		if(getWindSampler()==null){
			// Without a usable sampler a retry is requested only when the manifest is missing
			// outright, not when it merely has a problem code.
			windNeedsRetry=WindRepository.getCurrentManifest()==null;
			return;}
		final float size=textScale*WIND_ARROW_SIZE_GL;
		if(windShapesSize!=size){
			windShapes.clear();
			windShapesSize=size;}
		final long now=AppUtils.getUtcNowMillis();
		final long vt=windValidTime>now?windValidTime:now;
		// Arrows sit at 92% of the width, inside the wind strip that starts at 84%.
		final float x=aspect*0.92f;
		final float half=size/2f;
		final int unit=UnitConverter.getAltUnit();
		final float spacing=size*WIND_SPACING_K;
		// The altitude step is the grid step nearest to the arrow spacing converted to metres, in
		// the current altitude unit.
		final float step=(float)MapZoom.nearestGridStep(spacing*metrePerGl,unit);
		final float ground=terrainOrZero(col);
		float alt=(float)(Math.ceil(viewBottom/step)*step);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		float lowestY=2f;
		for(;alt<=viewBottom+metrePerGl;alt+=step){
			// Skips grid altitudes within 10 m above the ground.
			if(alt<10f+ground)continue;
			final float y=(alt-viewBottom)/metrePerGl;
			// Arrows whose half size would cross the top or bottom edge are skipped. Each drawn
			// arrow records its vertical extent for the cloud-base word, and lowestY tracks the
			// lowest one.
			if(!(y<half)&&!(y>1f-half)&&drawWindArrow(gl,col,vt,(int)alt,x,y,size)){
				lowestY=Math.min(lowestY,y);
				windArrowRects.add(new float[]{y-half,y+half});}}
		// An extra arrow, sampled at altitude 0, sits half an arrow plus 0.01 above the ground. It
		// is drawn only if it fits in the view and lies at least 0.7 spacings below the lowest
		// grid arrow.
		final float groundY=(ground-viewBottom)/metrePerGl+half+0.01f;
		if(groundY>=half&&groundY<=1f-half&&lowestY-groundY>=spacing*0.7f&&drawWindArrow(gl,col,vt,0,x,groundY,size))
			windArrowRects.add(new float[]{groundY-half,groundY+half});
		gl.glDisable(GL10.GL_BLEND);
		// Pending tiles keep the retry flag set, so frames are requested until the data arrives.
		if(WindRepository.getHasPendingTiles())windNeedsRetry=true;
	}

	public final AirspaceStyles getColorsHelper(){
		return colorsHelper;
	}

	@Override
	public final void onDrawFrame(final GL10 gl){
		final AirspaceColumn col=columnData;
		// When the column object changes, the previous column's label textures and the QNH and
		// cloud-base labels are released here on the GL thread, because releasing needs the GL
		// context.
		if(col!=drawnData){
			if(drawnData!=null){
				for(final AirspaceBand b : drawnData.bands){
					for(final GlTextLabel t : b.nameTexts)t.release(gl);
					b.bottomText.release(gl);
					b.topText.release(gl);
					if(b.gapText!=null)b.gapText.release(gl);
				}
				drawnData.terrainText.release(gl);
				if(qnhText!=null){qnhText.release(gl);qnhText=null;qnhTextStr=null;}
				if(cloudBaseText!=null){cloudBaseText.release(gl);cloudBaseText=null;cloudBaseTextStr=null;}
			}
			drawnData=col;
		}
		gl.glColorMask(true,true,true,true);
		// Reset so only a drawRain call in this frame can report animation.
		rainAnimating=false;
		// A hidden view is cleared to transparent black, and nothing else is drawn.
		if(contentHidden){ gl.glClearColor(0f,0f,0f,0f); gl.glClear(GL10.GL_COLOR_BUFFER_BIT); return; }
		gl.glClearColor(SKY_COLOR.r,SKY_COLOR.g,SKY_COLOR.b,1f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// Alpha writes are turned off after the clear, so blended shapes do not change the
		// framebuffer's alpha and the sky stays opaque.
		gl.glColorMask(true,true,true,false);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);

		if(col==null){
			// placeholder until the first column arrives, centred
			if(pleaseWaitText==null){
				pleaseWaitText=new GlTextLabel();
				pleaseWaitText.invertColors();
				final String s=context.getString(R.string.dialogs_PleaseWait);
				pleaseWaitText.buildTextLabel(s,0f,0f,textScale*TEXT_H_NAME,2,true,0f);}
			drawText(gl,pleaseWaitText,aspect/2f,0.5f,TEXT_COLOR);
			return;}

		final float viewBottom=viewBottomAlt_m;
		final float metrePerGl=metrePerGlY;
		// Guards against dividing by a non-positive scale in the conversions below.
		if(metrePerGl<=0f)return;

		// Left margin wide enough for a five-digit scale label plus padding; findItemAt uses the
		// same formula, so taps match the drawn lanes.
		final float scaleLeft=0.008f+(getScaleTextHeight()*DIGITS5_W+0.012f);
		final float scaleRight=windEnabled?aspect*(1f-WIND_STRIP_FRACTION):aspect;
		final int scaleUnit=UnitConverter.getAltUnit();
		// The grid spacing aims at 2.4 scale-text heights. For example 0.028 × 2.4 × 6000 ≈ 403 m,
		// which nearestGridStep rounds to a grid step in the current unit.
		final float step=(float)MapZoom.nearestGridStep(getScaleTextHeight()*2.4f*metrePerGl,scaleUnit);
		final float topAlt=viewBottom+metrePerGl;
		{
			final float firstLine=(float)(Math.ceil(viewBottom/step)*step);
			// For example a bottom of −100 m, a top of 5900 m and a 500 m step give a first line
			// at 0 and floor(5900/500)+1 = 12 lines, from 0 to 5500.
			final int nLines=(int)Math.floor((topAlt-firstLine)/step)+1;
			if(nLines>0){
				final float[] gridVerts=new float[nLines*2*3*3];
				final int[] gridIdx=new int[1];
				for(int i=0;i<nLines;i++){
					final float gy=((firstLine+i*step)-viewBottom)/metrePerGl;
					GLShape.addRectangle(gridVerts,gridIdx,0f,aspect,gy-GRID_LINE_HALF_GL,gy+GRID_LINE_HALF_GL);}
				gridFill.makeFloatBuffer(gridVerts,GL10.GL_TRIANGLES,gridIdx[0]*3);
				gridFill.draw(gl,GRID_COLOR);}}

		// Stays NaN when wind is off or no ceiling is sampled; the cloud band, cloud line and
		// cloud-base word all key off it.
		float rawCeilGl=Float.NaN;
		if(windEnabled&&getWindSampler()!=null){
			final long now=AppUtils.getUtcNowMillis();
			final long vt=windValidTime>now?windValidTime:now;
			final float ceil=windSampler.getCeiling(col.latitude,col.longitude,1,vt);
			if(!Float.isNaN(ceil))rawCeilGl=(ceil-viewBottom)/metrePerGl;}
		if(!Float.isNaN(rawCeilGl)){
			final float cloudTopGl=CLOUD_BAND_M/metrePerGl+rawCeilGl;
			// The band is drawn only if some part of it lies between the base and 500 m above it
			// inside the view.
			if(!(cloudTopGl<0f)&&!(rawCeilGl>1f)){
				// cloud band above the base: vertical gradient fading out upwards
				final float[] sv=new float[12];
				cloudShape.clear();
				cloudShape.fillStrip(sv,0f,rawCeilGl,aspect,cloudTopGl);
				cloudShape.makeFloatBuffer(sv);
				cloudShape.setMode(GL10.GL_TRIANGLE_STRIP);
				cloudShape.drawGradient(gl,cloudGradient);
				gl.glEnable(GL10.GL_BLEND);}}

		for(final AirspaceBand b : col.bands){
			// Both edges are clamped to 0.3 GL beyond the view; a band clamped to nothing is
			// skipped.
			final float yLo=Math.max((b.bottom_m-viewBottom)/metrePerGl,-CLAMP_OVER_GL);
			final float yHi=Math.min((b.top_m-viewBottom)/metrePerGl,1f+CLAMP_OVER_GL);
			if(yHi<=yLo)continue;
			final float bandL=laneLeft(b,scaleLeft,scaleRight)+0f,bandR=laneRight(b,scaleLeft,scaleRight)-0f;
			final AirspaceItem it=b.item;
			final int type=it.colorSet.getFillStyle(it.tag);
			// The band rectangle as a four-point polyline. Its turn direction is computed rather
			// than assumed before offsetting by the outline width and fill band.
			final OffsetPolyline po=new OffsetPolyline(4);
			po.addPoint(bandL,yHi);
			po.addPoint(bandR,yHi);
			po.addPoint(bandR,yLo);
			po.addPoint(bandL,yLo);
			// inner fill band, capped to half the band height
			float fillBand=it.colorSet.getFillWidth()*FILL_BAND_GL;
			final float maxBand=(yHi-yLo)*0.5f;
			if(fillBand>maxBand)fillBand=maxBand;
			final float outW=it.colorSet.getOutlineWidth()*OUTLINE_W_GL;
			po.determineTurnDirection();
			po.computeOffsetPoints(outW,fillBand);
			po.computeSegments(po.turnToLeft);
			// Fill geometry is rebuilt every frame because pan and zoom move the band.
			b.fillGls.clear();
			// type 0: no fill; even types 2..10: whole band filled; other types: inner band only
			if(type!=AirspaceStyles.WITHOUT_FILL){
				if(type!=AirspaceStyles.FULL_FILL&&type!=AirspaceStyles.STRIP_FULL_FILL&&type!=AirspaceStyles.TILE_FULL_FILL&&type!=AirspaceStyles.DOT_FULL_FILL&&type!=AirspaceStyles.GRID_FULL_FILL){
					b.fillGls.addSegments(po.x,po.y,po.xS,po.yS);}
				else{
					final float[] fillStrip=new float[12];
					b.fillGls.fillStrip(fillStrip,bandL,yLo,bandR,yHi);
					b.fillGls.makeFloatBuffer(fillStrip);
					b.fillGls.setMode(GL10.GL_TRIANGLE_STRIP);}}
			// finishFill runs for every type in the range from STRIP_LINE_FILL to GRID_FULL_FILL,
			// so this test depends on the numeric order of those constants.
			if(type>=AirspaceStyles.STRIP_LINE_FILL&&type<=AirspaceStyles.GRID_FULL_FILL){
				b.fillGls.finishFill();}
			AirspaceRenderer.buildOutline(b.outlineGls,po,outW,it.colorSet.getOutlineStyle(),true,4.0);
			final AirspaceStateStyle sty=it.colorSet.stateStyleOf(it);
			// A band whose colour set gives no state style is neither filled nor outlined.
			if(sty!=null){
				if(type!=AirspaceStyles.WITHOUT_FILL){
					// Each pattern type draws its texture with the colour set's spacing and angle;
					// the grid types reuse the stripe texture in crossed mode.
					switch(type){
						case AirspaceStyles.STRIP_LINE_FILL: case AirspaceStyles.STRIP_FULL_FILL:
							drawPatternFill(gl,b.fillGls,sty.getFill(),stripeTex[0],it.colorSet.getStripeWidthMm(),it.colorSet.getStripeAngleDeg(),false);
							break;
						case AirspaceStyles.TILE_LINE_FILL: case AirspaceStyles.TILE_FULL_FILL:
							drawPatternFill(gl,b.fillGls,sty.getFill(),tileTex[0],it.colorSet.getTileSizeMm(),it.colorSet.getTileAngleDeg(),false);
							break;
						case AirspaceStyles.DOT_LINE_FILL: case AirspaceStyles.DOT_FULL_FILL:
							drawPatternFill(gl,b.fillGls,sty.getFill(),dotTex[0],it.colorSet.getDotSizeMm(),it.colorSet.getDotAngleDeg(),false);
							break;
						case AirspaceStyles.GRID_LINE_FILL: case AirspaceStyles.GRID_FULL_FILL:
							drawPatternFill(gl,b.fillGls,sty.getFill(),stripeTex[0],it.colorSet.getStripeWidthMm(),it.colorSet.getStripeAngleDeg(),true);
							break;
						default:
							b.fillGls.drawMode(gl,sty.getFill());
							break;}}
				b.outlineGls.drawMode(gl,sty.getOutline());}}

		// Terrain is painted after the bands, so any band parts below ground are covered.
		drawTerrainFill(gl,col,viewBottom,metrePerGl);

		final ArrayList<PlacedLabel> placed=new ArrayList<PlacedLabel>();
		final ArrayList<LabelBlock> nameBlocks=new ArrayList<LabelBlock>();
		// Name blocks are centred on the part of the band between the ground and the ceiling, not
		// on its full extent.
		final float groundLabelAlt=terrainOrZero(col);
		final float ceilLabelAlt=Math.max(col.maxAlt_m,CEILING_M);
		for(final AirspaceBand b : col.bands){
			final float yLoF=(b.bottom_m-viewBottom)/metrePerGl;
			final float yHiF=(b.top_m-viewBottom)/metrePerGl;
			final float xL=laneLeft(b,scaleLeft,scaleRight),xR=laneRight(b,scaleLeft,scaleRight),xMid=(xL+xR)/2f;
			// Thin bands shift their bottom and top labels a sixth of the lane width left and
			// right of centre.
			final float sideShift=(xR-xL)/6f;
			final int total=b.nameTexts.size();

			boolean hasBlock=false,fitsWithLabels=false;
			float blockDesiredY=0f,blockMinY=0f,blockH=0f,blockHalfW=0f;
			int drawFirst=0,drawCount=0;
			if(total>0){
				final float nameLine=b.nameTextH*NAME_LINE_K;
				final float yLoView=(Math.max(b.bottom_m,groundLabelAlt)-viewBottom)/metrePerGl;
				final float yHiView=(Math.min(b.top_m,ceilLabelAlt)-viewBottom)/metrePerGl;
				if(yHiView>0f&&yLoView<1f){
					final float lo=Math.max(yLoView,0f),hi=Math.min(yHiView,1f);
					float blockTopY=-1f;
					// try all lines, then the lines without the VHF ones, then the class line alone
					for(int mode=0;mode<3&&drawCount==0;mode++){
						final int f;
						final int c;
						// Mode 0 takes every line; mode 1 drops the trailing VHF lines; mode 2
						// keeps only the line just before the VHF lines, and only when the class
						// string is non-empty and more than one non-VHF line exists.
						if(mode==0){f=0;c=total;}
						else if(mode==1){if(b.vhfLineCount==0)continue;f=0;c=total-b.vhfLineCount;}
						else{if(b.classStr.isEmpty())continue;final int rest=total-b.vhfLineCount;if(rest<=1)continue;f=rest-1;c=1;}
						if(c<=0)continue;
						// leave room for the edge labels plus a gap, then for the labels alone, then none
						for(int s=0;s<3;s++){
							final float labelH=s==0?getEdgeTextHeight()+0.012f:(s==1?getEdgeTextHeight():0f);
							final float bottomPad=yLoF>=0f?labelH:0f;
							final float topPad=yHiF<=1f?labelH:0f;
							final float h=c*nameLine;
							final float low=lo+bottomPad+EDGE_GAP_GL,high=hi-topPad-h-EDGE_GAP_GL;
							// The first mode and padding pair that fits wins. fitsWithLabels is
							// true only when room for the edge labels was kept (s=0 or s=1), and
							// [blockMinY, blockTopY] is the allowed range for the block's bottom.
							if(low<=high){fitsWithLabels=s<2;blockH=h;drawFirst=f;blockMinY=low;blockTopY=high;drawCount=c;break;}}}
					if(drawCount>0){
						// The block is centred in the visible part of the band, then clamped into
						// its allowed range.
						float desired=(yLoView+yHiView)/2f-blockH/2f;
						if(desired<blockMinY)desired=blockMinY;
						blockDesiredY=desired>blockTopY?blockTopY:desired;
						float w=0f;
						for(int i=drawFirst;i<drawFirst+drawCount;i++)w=Math.max(w,GlTextLabel.textWidth(b.nameLines.get(i)));
						// The widest chosen line, in text-height units, times the band's name
						// height gives the block width.
						blockHalfW=w*b.nameTextH/2f;
						hasBlock=true;}}}

			final float bottomX,bottomEdgeY;
			final float topX,topEdgeY;
			final boolean inside;
			final float span=yHiF-yLoF;
			// A band shorter than two label heights plus gaps is thin, for example under 0.068 GL
			// at textScale 1.
			if(span<(getEdgeTextHeight()+EDGE_GAP_GL)*2f){
				// thin band: labels shifted sideways, inside or centred
				bottomX=xMid-sideShift;topX=xMid+sideShift;
				// Labels sit at their own edges if one label height plus two gaps fits; otherwise
				// both share the band's vertical centre.
				if(span>=getEdgeTextHeight()+2f*EDGE_GAP_GL){
					topEdgeY=yHiF-getEdgeTextHeight()-EDGE_GAP_GL;
					bottomEdgeY=yLoF+EDGE_GAP_GL;
				}else{
					bottomEdgeY=(yLoF+yHiF)/2f-getEdgeTextHeight()/2f;
					topEdgeY=bottomEdgeY;}
				inside=true;}
			else if(hasBlock&&!fitsWithLabels){
				// name fills the band: labels go outside
				bottomX=topX=xMid;
				inside=false;
				bottomEdgeY=yLoF-getEdgeTextHeight()-EDGE_GAP_GL;
				topEdgeY=yHiF+EDGE_GAP_GL;}
			else{
				bottomX=topX=xMid;
				inside=true;
				bottomEdgeY=yLoF+EDGE_GAP_GL;
				topEdgeY=yHiF-getEdgeTextHeight()-EDGE_GAP_GL;}
			// Only labels that lie wholly inside the view vertically are placed.
			if(bottomEdgeY>=0f&&bottomEdgeY<=1f-getEdgeTextHeight())
				placed.add(new PlacedLabel(b.bottomText,b.bottomLabel,b.bottomLabelW,bottomX,bottomEdgeY,yLoF,inside));
			if(topEdgeY>=0f&&topEdgeY<=1f-getEdgeTextHeight())
				placed.add(new PlacedLabel(b.topText,b.topLabel,b.topLabelW,topX,topEdgeY,yHiF,inside));
			if(hasBlock)
				nameBlocks.add(new LabelBlock(b,xMid,blockDesiredY,blockMinY,blockH,blockHalfW,drawFirst,drawCount));}

		// Blocks are placed in the order set by LabelOrderComparator(0), and earlier blocks keep
		// their spots.
		Collections.sort(nameBlocks,new LabelOrderComparator(0));
		placedNameBlocks.clear();
		for(final LabelBlock part : nameBlocks){
			float y=part.desiredY;
			boolean shifted=true;
			// push the block down below any overlapping block, but not under its minimum
			while(shifted){
				shifted=false;
				for(final float[] p : placedNameBlocks){
					final boolean xs=Math.abs(part.x-p[0])<(part.halfW+p[3]);
					final boolean ys=y<p[1]+p[2]&&part.blockH+y>p[1];
					if(xs&&ys){
						y=p[1]-part.blockH-textScale*TEXT_H_NAME*0.15f;shifted=true;}}
				if(y<=part.minY){y=part.minY;break;}}
			// Drawn if any part of it is in view, one line at a time from the block's top down.
			if(y>-part.blockH&&y<1f){
				final AirspaceBand b=part.band;
				final float cx=part.x;
				final int ff=part.firstLine,drawCount=part.drawLines;
				final float nameLineGl=b.nameTextH*NAME_LINE_K;
				for(int i=0;i<drawCount;i++)
					drawText(gl,b.nameTexts.get(ff+i),cx,y+part.blockH-(i+1)*nameLineGl,TEXT_COLOR);
				// Recorded so edge labels, gap arrows and scale labels can avoid it.
				placedNameBlocks.add(new float[]{part.x,y,part.blockH,part.halfW});}}

		// drop duplicate labels at the same edge, preferring the inside one
		for(int i=0;i<placed.size();i++){
			PlacedLabel a=placed.get(i);
			for(int j=placed.size()-1;j>i;j--){
				final PlacedLabel q=placed.get(j);
				// Two labels are duplicates when their text is equal and their edges lie within
				// 0.003 GL; the survivor takes the first slot.
				if(a.label.equals(q.label)&&Math.abs(a.edgeY-q.edgeY)<0.003f){
					if(!a.inside&&q.inside){placed.set(i,q);a=q;}
					placed.remove(j);}}}
		Collections.sort(placed,new LabelOrderComparator(1));
		edgeLabelRects.clear();
		for(final PlacedLabel pl : placed){
			final float halfW=getEdgeTextHeight()*pl.w/2f;
			final float labelL=pl.x-halfW,labelR=pl.x+halfW;
			float ey=pl.desiredY;
			boolean moved=true;
			// A label that overlaps an already drawn one (with 0.004 padding) moves up to just
			// above it, repeating until it is clear or pushed past the top.
			while(moved&&ey<=1f){
				moved=false;
				for(final float[] r : edgeLabelRects){
					final boolean xs=labelL<r[1]+0.004f&&labelR+0.004f>r[0];
					final boolean ys=ey<getEdgeTextHeight()+r[2]+0.004f&&getEdgeTextHeight()+ey+0.004f>r[2];
					if(xs&&ys){
						ey=getEdgeTextHeight()+r[2]+EDGE_GAP_GL;
						moved=true;}}}
			// Labels pushed off the top, or onto a name block, are not drawn at all.
			if(ey>1f-getEdgeTextHeight())continue;
			if(overlapsPlacedName(labelL,labelR,ey,getEdgeTextHeight()))continue;
			drawText(gl,pl.text,pl.x,ey,TEXT_COLOR);
			edgeLabelRects.add(new float[]{labelL,labelR,ey});}

		// ----- Ground-gap arrows between terrain and band bottoms
		final float groundGl=(col.terrain_m-viewBottom)/metrePerGl;
		final float gapArrowH=getEdgeTextHeight()*0.7f;
		final float gapArrowW=gapArrowH*0.6f;
		final float gapLabelPad=getEdgeTextHeight()*0.15f;
		final ArrayList<AirspaceBand> gapBands=new ArrayList<AirspaceBand>();
		for(final AirspaceBand b : col.bands)
			if(b.groundGap_m!=-1e6f&&b.gapText!=null)gapBands.add(b);
		Collections.sort(gapBands,new ProjectedDistanceComparator(scaleLeft,scaleRight));
		int gi=0;
		while(gi<gapBands.size()){
			final AirspaceBand b=gapBands.get(gi);
			final float gbL=laneLeft(b,scaleLeft,scaleRight);
			float gbR=laneRight(b,scaleLeft,scaleRight);
			// merge adjacent bands with the same bottom into one arrow
			while(true){
				gi++;
				if(gi>=gapBands.size()
						||!(Math.abs(gapBands.get(gi).bottom_m-b.bottom_m)<1f)
						||!(laneLeft(gapBands.get(gi),scaleLeft,scaleRight)<=gbR+0.002f))break;
				gbR=Math.max(gbR,laneRight(gapBands.get(gi),scaleLeft,scaleRight));}
			final float bottomGl=(b.bottom_m-viewBottom)/metrePerGl;
			final float labelX=(gbL+gbR)/2f;
			// An arrowhead is drawn only at ends that lie inside the view; an end outside is cut
			// at the edge without a head.
			final boolean hasLowArrow=groundGl>=0f,hasHighArrow=bottomGl<=1f;
			float dashLo=Math.max(groundGl,0f),dashHi=Math.min(bottomGl,1f);
			final float hw=getEdgeTextHeight()*b.gapLabelW/2f+gapLabelPad;
			// shorten the arrow around edge labels in its way
			for(final float[] r : edgeLabelRects){
				if(!(r[0]<labelX+hw)||!(r[1]>labelX-hw))continue;
				final float rt=getEdgeTextHeight()+r[2];
				if(r[2]>dashLo&&r[2]<dashHi&&rt>=dashHi-0.001f)dashHi=r[2]-EDGE_GAP_GL;
				else if(rt>dashLo&&rt<dashHi&&r[2]<=dashLo+0.001f)dashLo=rt+EDGE_GAP_GL;
				else if(r[2]<dashHi&&rt>dashLo){dashLo=1f;dashHi=0f;break;}}
			final float labL=labelX-hw,labR=labelX+hw;
			final float gapDashH=dashHi-dashLo;
			if(overlapsPlacedName(labL,labR,dashLo,gapDashH))continue;
			final float boxH=gapLabelPad*2f+getEdgeTextHeight();
			// The shaft must hold two arrowheads with gaps plus the label box, or the arrow is
			// skipped.
			if(gapDashH<(gapArrowH+EDGE_GAP_GL)*2f+boxH)continue;
			final float cy=(dashLo+dashHi)/2f;
			final float[] arrTris=new float[2*3*6];
			final int[] arrIdx=new int[1];
			GLShape.buildLine(arrTris,arrIdx,labelX,dashLo,labelX,dashHi,0.0025f);
			if(hasLowArrow){
				final float tipHalfW=gapArrowW/2f,tipY=dashLo+gapArrowH;
				GLShape.AddTriangle(arrTris,arrIdx,1f,labelX,dashLo,labelX-tipHalfW,tipY,labelX+tipHalfW,tipY);}
			if(hasHighArrow){
				final float tipHalfW=gapArrowW/2f,tipY=dashHi-gapArrowH;
				GLShape.AddTriangle(arrTris,arrIdx,1f,labelX,dashHi,labelX-tipHalfW,tipY,labelX+tipHalfW,tipY);}
			gapArrow.makeFloatBuffer(arrTris,GL10.GL_TRIANGLES,arrIdx[0]*3);
			gapArrow.draw(gl,BLACK);
			// A black rectangle 0.0015 larger on each side is drawn before the white box, leaving
			// a thin border.
			final float[] boxTris=new float[6*3];
			arrIdx[0]=0;
			final float boxHalfH=boxH/2f;
			final float boxB=cy-boxHalfH,boxT=cy+boxHalfH;
			final float oW=0.0015f;
			GLShape.addRectangle(boxTris,arrIdx,labL-oW,labR+oW,boxB-oW,boxT+oW);
			gapBox.makeFloatBuffer(boxTris,GL10.GL_TRIANGLES,arrIdx[0]*3);
			gapBox.draw(gl,BLACK);
			arrIdx[0]=0;
			GLShape.addRectangle(boxTris,arrIdx,labL,labR,boxB,boxT);
			gapBox.makeFloatBuffer(boxTris,GL10.GL_TRIANGLES,arrIdx[0]*3);
			gapBox.draw(gl,WHITE);
			drawText(gl,b.gapText,labelX,cy-getEdgeTextHeight()/2f,TEXT_COLOR);}

		// ----- Cloud-base line across the full width
		if(!Float.isNaN(rawCeilGl)&&!(rawCeilGl<0f)&&!(rawCeilGl>1f)){
			final float[] cl=new float[6*3];
			final int[] ci=new int[1];
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
			GLShape.addRectangle(cl,ci,0f,aspect,rawCeilGl-CLOUD_LINE_HALF_GL,rawCeilGl+CLOUD_LINE_HALF_GL);
			cloudShape.makeFloatBuffer(cl,GL10.GL_TRIANGLES,ci[0]*3);
			cloudShape.draw(gl,CLOUD_LINE_COLOR);}

		// ----- Altitude scale labels
		final float firstSAlt=(float)(Math.ceil(viewBottom/step)*step);
		final int nS=(int)Math.floor((topAlt-firstSAlt)/step)+1;
		// Eviction runs before the loop, so every label drawn this frame stays cached.
		if(scaleLabelCache.size()>SCALE_LABEL_CACHE_MAX){
			for(final GlTextLabel t : scaleLabelCache.values())t.release(gl);
			scaleLabelCache.clear();
			scaleLabelW.clear();
		}
		for(int i=0;i<nS;i++){
			final float alt=i*step+firstSAlt;
			// Label bottom placed so the text is vertically centred on its grid line.
			final float gy=(alt-viewBottom)/metrePerGl-getScaleTextHeight()/2f;
			// The altitude is converted to the current unit and rounded; this string is both the
			// displayed text and the cache key.
			final String valueStr=String.valueOf(Math.round(UnitConverter.convertAltitudeToCurrentUnit(alt,1)));
			Float valueW=scaleLabelW.get(valueStr);
			if(valueW==null){valueW=GlTextLabel.textWidth(valueStr);scaleLabelW.put(valueStr,valueW);}
			final float valR=getScaleTextHeight()*valueW+0.01f;
			boolean skip=false;
			// Skips the value when its rectangle, with 0.004 padding, touches an edge label drawn
			// this frame.
			for(final float[] r : edgeLabelRects){
				if((gy<getEdgeTextHeight()+r[2]+0.004f&&getScaleTextHeight()+gy+0.004f>r[2])
						&&(0.01f<r[1]+0.004f&&valR+0.004f>r[0])){skip=true;break;}}
			if(skip)continue;
			if(overlapsPlacedName(0.01f,valR,gy,getScaleTextHeight()))continue;
			GlTextLabel sl=scaleLabelCache.get(valueStr);
			if(sl==null){
				sl=new GlTextLabel();
				sl.invertColors();
				sl.buildTextLabel(valueStr,0f,0f,getScaleTextHeight(),0,true,0f);
				scaleLabelCache.put(valueStr,sl);
			}
			drawText(gl,sl,0.01f,gy,TEXT_COLOR);}


		// Terrain is painted again here, so it lies over the cloud line, gap arrows and scale
		// labels drawn below the ground before the terrain text goes on top.
		drawTerrainFill(gl,col,viewBottom,metrePerGl);
		final float wordLabelCx=(scaleLeft+scaleRight)/2f;
		final float groundAltM=col.terrain_m;
		// With unknown terrain the terrain text sits at the bottom edge.
		if(groundAltM==-1e6f){
			drawText(gl,col.terrainText,wordLabelCx,0.01f,WHITE);}
		else{
			final float groundYGl=(groundAltM-viewBottom)/metrePerGl;
			// The QNH text appears only when wind is on and formatWind returns a value.
			String wIn=windEnabled?formatWind(col,true):null;
			if(wIn==null){
				final GlTextLabel t=col.terrainText;
				final float win=textScale*TEXT_H_TERRAIN;
				// inside the terrain fill when the ground is in view, else just below the top
				final float gy=groundYGl<=1f?groundYGl/2f-win/2f:groundYGl-win-0.012f;
				drawText(gl,t,wordLabelCx,gy,WHITE);
			}else{
				// terrain text on the left, QNH on the right, both shrunk together to fit the width
				final float win=textScale*TEXT_H_TERRAIN,twnCap=col.terrainTextW*EXTRA_BOLD_W_K;
				final float maxBlockW=aspect-0.01f-0.01f;
				// The long form's width is measured only when its text changes.
				if(!wIn.equals(qnhFullStr)){qnhFullStr=wIn;qnhFullW=GlTextLabel.textWidth(wIn)*EXTRA_BOLD_W_K;}
				final float gapW=twnCap+QNH_MIN_GAP_K;
				// Switches to the text without the unit when the long form and the gap are wider
				// than the view minus margins.
				if((qnhFullW+gapW)*win>maxBlockW){
					final String shortText=formatWind(col,false);
					if(shortText!=null)wIn=shortText;}
				if(!wIn.equals(qnhTextStr)){
					if(qnhText!=null)qnhText.release(gl);
					qnhText=new GlTextLabel();
					qnhText.enableExtraBold();
					qnhText.buildTextLabel(wIn,0f,0f,win,2,true,0f);
					qnhTextStr=wIn;
					qnhTextW=GlTextLabel.textWidth(wIn)*EXTRA_BOLD_W_K;
					qnhTextDescent=GlTextLabel.textHeight(wIn);
				}
				// Shrinks both texts together to fit. For example aspect 0.5 gives a maximum of
				// 0.48; a combined width of 14 text heights at 0.0385 is 0.539, so fit ≈ 0.89, but
				// never below 0.5.
				float fit=Math.min(1f,maxBlockW/((gapW+qnhTextW)*win));
				if(fit<QNH_MIN_SCALE)fit=QNH_MIN_SCALE;
				final float fscale=win*fit;
				final float tCy=groundYGl<=1f?groundYGl/2f-fscale/2f:groundYGl-fscale-0.012f;
				final GlTextLabel twn=col.terrainText;
				// Each text is shifted by half its scaled descent, so both share a baseline line.
				final float twnCy=tCy-col.terrainTextDescent*win*fit/2f;
				gl.glPushMatrix();
				// The terrain text is centred at half its scaled width plus 0.01, which
				// left-aligns it at x = 0.01.
				gl.glTranslatef(twnCap*win*fit/2f+0.01f,twnCy,0f);
				gl.glScalef(fit,fit,1f);
				twn.drawTinted(gl,WHITE);
				gl.glPopMatrix();
				gl.glEnable(GL10.GL_BLEND);
				final GlTextLabel qt=qnhText;
				// The QNH text is centred at its scaled half width in from aspect−0.01, so it is
				// right-aligned.
				final float qtCx=aspect-0.01f-qnhTextW*win*fit/2f;
				final float qtCy=tCy-qnhTextDescent*win*fit/2f;
				gl.glPushMatrix();
				gl.glTranslatef(qtCx,qtCy,0f);
				gl.glScalef(fit,fit,1f);
				qt.drawTinted(gl,WHITE);
				gl.glPopMatrix();
				gl.glEnable(GL10.GL_BLEND);}}


		// Rain and wind arrows are drawn after the labels, so they lie over them.
		drawRain(gl,col,viewBottom,metrePerGl);

		drawWindArrows(gl,col,viewBottom,metrePerGl);

		// ----- Cloud-base word: above the line if free of wind arrows, else below
		if(windEnabled&&!Float.isNaN(rawCeilGl)&&!(rawCeilGl<0f)&&!(rawCeilGl>1f)){
			if(!cloudBaseWord.equals(cloudBaseTextStr)){
				if(cloudBaseText!=null)cloudBaseText.release(gl);
				cloudBaseText=new GlTextLabel();
				cloudBaseText.invertColors();
				cloudBaseText.buildTextLabel(cloudBaseWord,0f,0f,textScale*TEXT_H_CLOUD,2,true,0f);
				cloudBaseTextStr=cloudBaseWord;
			}
			final float cbH=textScale*TEXT_H_CLOUD;
			final float aboveY=rawCeilGl+CLOUD_LINE_HALF_GL+EDGE_GAP_GL;
			final float belowY=rawCeilGl-CLOUD_LINE_HALF_GL-EDGE_GAP_GL-cbH;
			final float cbX=aspect*0.92f;
			final float aboveTop=aboveY+cbH;
			// Placed above the line when it fits under the top and clears the wind arrows; the
			// return ends the frame there. Otherwise it goes below the line if that space is free.
			if(aboveTop<=1f&&!overlapsWindArrow(aboveY,aboveTop)){
				drawText(gl,cloudBaseText,cbX,aboveY,TEXT_COLOR);
				return;}
			if(belowY>=0f&&!overlapsWindArrow(belowY,cbH+belowY))
				drawText(gl,cloudBaseText,cbX,belowY,TEXT_COLOR);
		}

	}

	@Override
	public final void onSurfaceChanged(final GL10 gl,final int width,int height){
		// A zero height is raised to 1 so the aspect division stays finite.
		if(height<=0)height=1;
		heightPx=height;
		aspect=(float)width/height;
		gl.glViewport(0,0,width,height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Orthographic projection with X over 0..aspect and Y over 0..1, the coordinate system
		// every drawing step assumes.
		gl.glOrthof(0f,aspect,0f,1f,-1f,1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public final void onSurfaceCreated(final GL10 gl,final EGLConfig config){
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DITHER);
		// Pattern textures are created fresh for each new GL context.
		AirspaceMath.createStripeTexture(gl,stripeTex);
		AirspaceMath.createTileTexture(gl,tileTex);
		AirspaceMath.createDotTexture(gl,dotTex);
		// After the context is recreated, old texture ids are invalid, so labels are marked to
		// rebuild, band gap texts and the QNH and cloud-base labels included.
		final AirspaceColumn col=columnData;
		if(col!=null){
		for(final AirspaceBand b : col.bands){
			for(final GlTextLabel t : b.nameTexts)t.invalidateTexture();
			b.bottomText.invalidateTexture();
			b.topText.invalidateTexture();
			if(b.gapText!=null)b.gapText.invalidateTexture();
		}
		col.terrainText.invalidateTexture();
		}
		if(qnhText!=null)qnhText.invalidateTexture();
		if(cloudBaseText!=null)cloudBaseText.invalidateTexture();
		// Scale labels are invalidated rather than dropped, so they keep their cache keys and are
		// re-uploaded on their next draw.
		for(final GlTextLabel t : scaleLabelCache.values())t.invalidateTexture();
		if(pleaseWaitText!=null)pleaseWaitText.invalidateTexture();
	}

	public final float getTextScale(){return textScale;}

	public final float getEdgeTextHeight(){
		return textScale*TEXT_H_EDGE;}
	public final float getScaleTextHeight(){
		return textScale*TEXT_H_SCALE;}

	/** Airspace item of the band under the touch point (x as a fraction of the width, y in GL units), or null. */
	public final AirspaceItem findItemAt(final float xFraction,final float y){
		final AirspaceColumn col=columnData;
		if(col==null)return null;
		final float x=xFraction*aspect;
		final float left=getScaleTextHeight()*DIGITS5_W+0.012f+0.008f;
		final float right=windEnabled?aspect*(1f-WIND_STRIP_FRACTION):aspect;
		final float alt=y*metrePerGlY+viewBottomAlt_m;
		for(final AirspaceBand b : col.bands)
			if(alt>=b.bottom_m&&alt<=b.top_m&&x>=laneLeft(b,left,right)&&x<=laneRight(b,left,right))return b.item;
		return null;
	}

	/**
	 * Reports the hiddenOnMap flag of the first band holding the same item reference; false when
	 * there is no column, the item is null or no band matches.
	 */
	public final boolean isItemHidden(final AirspaceItem item){
		final AirspaceColumn col=columnData;
		if(col==null||item==null)return false;
		for(final AirspaceBand b : col.bands)
			if(b.item==item)return b.hiddenOnMap;
		return false;}

	public final boolean isRainAnimating(){return rainAnimating;}

	public final boolean needsWindRetry(){return windNeedsRetry;}

	/** True when the vertical range overlaps a wind arrow drawn this frame. */
	public final boolean overlapsWindArrow(final float bottom,final float top){
		for(final float[] r : windArrowRects)
			if(bottom<r[1]+EDGE_GAP_GL&&top>r[0]-EDGE_GAP_GL)return true;
		return false;
	}

	/** Pans the view by the given GL distance; false when nothing moved. */
	public final boolean pan(final float dy){
		final AirspaceColumn col=columnData;
		if(col==null||dy==0f)return false;
		viewBottomAlt_m-=dy*metrePerGlY;
		clampViewRange(col);
		return true;
	}

	/**
	 * Restores the sentinel, so the next scaleDrag captures a fresh anchor.
	 */
	public final void endScaleDrag(){
		scaleDragAnchorAlt_m=-1e6f;
	}

	/**
	 * Converts feet to metres and keeps the -1e6 "unknown" marker unchanged.
	 */
	public final void setAircraftAlt(final float altFt){
		aircraftAlt_m=altFt!=-1e6f?0.3048f*altFt:-1e6f;
	}
}
