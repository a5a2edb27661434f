/*
 * Draws the weather symbol for one airport: a ring filled with the color of the report's color
 * rule and, when the wind has both direction and speed, an arrow whose size depends on the speed
 * band; otherwise a plain circle outline. loadColors builds one solid color and one gradient
 * buffer per rule, and updateGeometry derives all sizes from icon size and zoom, then rebuilds the
 * ring, the calm outline and the four arrow styles. drawWeather picks the METAR or the matching
 * TAF period from metarTafState and passes its values to drawWindBarb. The color and arrow arrays
 * are swapped as whole arrays and copied to locals once per draw, so a draw never mixes old and
 * new sets.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import gps.ils.vor.glasscockpit.data.metar_taf.Metar;
import gps.ils.vor.glasscockpit.data.metar_taf.TafPeriod;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherColorRules;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherReport;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.OffsetPolyline;
import gps.ils.vor.glasscockpit.tools.GeometryUtil;

// METAR / TAF airport symbols with wind arrows
public final class MetarSymbolRenderer
{
    //----------------------------------------------------------------------------------------------
    // Constants and variables

    private Context context;

    // Selects the color buffer instead of a plain color for the symbol circle
    private boolean isAnyAirportDisplayed = true;

    /**
     * Scheme id of the loaded colors; drawWindBarb skips any report whose scheme id differs, so a
     * report colored under an older scheme is not drawn with the new colors.
     */
    private int colorSchemeId = -1;

    // Replaced as a whole in loadColors(), read by the drawing code
    private volatile ColorRgba[] colorArr = null;

    /**
     * One gradient buffer per color rule, at the same index as colorArr; each is built from 38
     * colors that alternate full alpha and 0.5 alpha.
     */
    private volatile FloatBuffer[] colorBufferArr = null;

    private ColorRgba outlineColor = new ColorRgba(0,0,0,1);

    private GLShape symbolCircleFill = new GLShape();

    // Outline used when there is no wind direction to show
    private GLShape symbolOutlineCalm = new GLShape();

    /**
     * Ring radius and ring width, recalculated by updateGeometry from icon size and zoom.
     */
    private float metarFillOutlineRadius;
    private float metarFillRingWidth;
    /**
     * Width of the dark outline drawn around both the calm circle and the arrow.
     */
    private float metarOutlineWidth;

    /**
     * Shaft width and head offset limits; each speed band gets values between these, from the
     * smallest band at one end to the largest at the other.
     */
    private float windBarbMinWidth;
    private float windBarbMaxWidth;
    private float windBarbMinNoseLength;
    private float windBarbMaxNoseLength;

    /**
     * Shapes only exist after updateGeometry has run; until then the GLShape fields are empty.
     */
    private float iconSize;

    private float scaleDiameterGL;

    private float scaleDiameterMetre;

    // Wind speed limits of the arrow sizes
    static private final float[] WINDSPEED_ARROW_PARAMS_KT = new float[] {4.8f,9.8f,14.7f};

    /**
     * Step in degrees between circle points; 360 / 20 gives the 18 points of the arrow outline
     * circle.
     */
    private static final int ANGULAR_STEP = 20;

    /**
     * Four styles: up to 4.8 kt, 4.8 to 9.8 kt, 9.8 to 14.7 kt and above 14.7 kt.
     */
    private volatile WindSpeedStyle[] windShapes = new WindSpeedStyle[WINDSPEED_ARROW_PARAMS_KT.length+1];

    /**
     * 1 is METAR, 2 to 10 are TAF states whose forecast offset comes from
     * NearbyObjects.METAR_TAF_LOOP_TIME; any other value draws no weather.
     */
    private int metarTafState = 0;

    /**
     * 90 minutes, that is 5,400,000 ms.
     */
    private static long maxMetarDisplayedAgeMilis = 90L * 60L * 1000L;


    //----------------------------------------------------------------------------------------------
    // Functions


    static public long getMaxMetarDisplayedAgeMilis() {
        return maxMetarDisplayedAgeMilis;
    }

    /**
     * Current when the METAR was observed less than 90 minutes ago or the TAF is still valid; a
     * METAR 100 minutes old with an expired TAF fails both tests.
     */
    static public boolean isMetarOrTafCurrent(WeatherReport weather, long now) {
        return weather.metarObservationTime > now - maxMetarDisplayedAgeMilis
                || weather.tafValidTo > now;
    }

    public MetarSymbolRenderer(Context context)
    {
        this.context=context;
        loadColors(context);
    }

    // Draws the METAR symbol in the METAR state, otherwise the TAF period matching the
    // forecast time of the current state
    public final void drawWeather(GL10 gl, WeatherReport weather)
    {
        // In state 1 with no METAR data the switch has no matching case, so nothing is drawn.
        if(isMetarState() && weather.metarData!=null)
            drawWindBarb(gl, weather.metarColorSchemeId, weather.metarData.ruleOrder, weather.metarData.windDir, weather.metarData.windSpeed);
        else switch(metarTafState) {

            // TAF states
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                if (weather.tafDataArr != null) {
                    long now = NavigationState.getUtc();
                    if (now < weather.tafValidTo) {
                        // The forecast time is now plus the offset of the state, and only the
                        // first period that strictly contains it is drawn; a target exactly on a
                        // period boundary matches neither neighbor.
                        long targetTime = now + NearbyObjects.METAR_TAF_LOOP_TIME[metarTafState];
                        for (TafPeriod period : weather.tafDataArr) {
                            if (targetTime > period.timeFrom && targetTime < period.timeTo) {
                                drawWindBarb(gl, weather.tafColorSchemeId, period.ruleOrder, period.windDir, period.windSpeed);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    public final void drawWindBarb( GL10 gl, int colorSchemeId, int ruleOrder, float windDir, float windSpeed )
    {
        // The volatile fields are read once into locals so that a concurrent loadColors or
        // updateGeometry cannot swap arrays partway through this draw.
        FloatBuffer[] colorBufferArr = this.colorBufferArr;
        ColorRgba[] colorArr = this.colorArr;
        WindSpeedStyle[] windShapes = this.windShapes;
        GLShape windArrow;

        // Draws nothing unless the report's scheme matches the loaded one and ruleOrder is a valid
        // index into both color arrays.
        if( colorSchemeId == -1 || colorSchemeId != this.colorSchemeId || colorBufferArr == null || colorArr == null ||
                ruleOrder < 0 || ruleOrder >= colorBufferArr.length || ruleOrder >= colorArr.length)
            return;

        // 3 = wind with direction and speed
        if( Metar.getWindType( windDir, windSpeed ) == 3 ) {
            // The arrow is built pointing along +y; this rotation is applied to the current GL
            // matrix and is not undone here, so it stays on the matrix after return.
            gl.glRotatef( 180 - windDir, 0, 0, 1 );

            // Picks the first style whose upper limit reaches the speed: 12 kt fails 4.8 and 9.8
            // and stops at 14.7, giving index 2. If no style matches, index 0 is kept.
            int windSpeedId = 0;
            if( windShapes != null )
                for(int ii=0; ii < windShapes.length; ii++) {
                    WindSpeedStyle windStyle = windShapes[ii];
                    if( windStyle != null && windSpeed <= windStyle.maxWindSpeed ) {
                        windSpeedId = ii;
                        break;
                    }
                }

            if( windShapes != null && windSpeedId >= 0 && windSpeedId < windShapes.length ) {
                WindSpeedStyle windStyle = windShapes[windSpeedId];
                if (windStyle != null) {
                    windArrow = windStyle.fill;
                    GLShape windArrowOutline = windStyle.outline;
                    // With airports shown the ring uses the gradient buffer, otherwise a single
                    // flat color.
                    if (isAnyAirportDisplayed) {
                        symbolCircleFill.drawStrip(gl, colorBufferArr[ruleOrder]);
                    } else {
                        symbolCircleFill.drawMode( gl, colorArr[ruleOrder] );
                    }
                    // Fill first, then outline, so the dark outline lies on top of the arrow and
                    // ring edge.
                    windArrow.drawMode(gl, colorArr[ruleOrder]);
                    windArrowOutline.drawMode(gl, outlineColor);
                }
            }
        }
        else {
            // Wind without a usable direction and speed: ring and circular outline only, no
            // rotation.
            if( isAnyAirportDisplayed ) symbolCircleFill.drawStrip(gl, colorBufferArr[ruleOrder]);
            else symbolCircleFill.drawMode( gl, colorArr[ruleOrder] );
            symbolOutlineCalm.drawMode(gl, outlineColor);
        }
    }


    public final int getMetarTafState() { return metarTafState; }

    // State 1 is METAR
    public final boolean isMetarState() {
        return metarTafState == 1;
    }
    /**
     * True for the METAR state and all TAF states, 1 to 10.
     */
    public final boolean isWeatherState()
    {
        switch (metarTafState){
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return true;
        }
        return false;
    }
    public final void setMetarTafState( int state ) {
        metarTafState = state;
    }

    /**
     * Reads the rule colors again each call, so changed color rules take effect at the next
     * geometry update.
     */
    public final void loadColors(Context context)
    {
        WeatherColorRules weatherRules = new WeatherColorRules( context );
        ColorRgba[] colorArr = weatherRules.getRuleColors();
        FloatBuffer[] colorBufferArr = new FloatBuffer[colorArr.length];

        for(int ii = 0; ii < colorArr.length; ii++ )
        {
            // Each color is copied so the gradient entries do not share objects with colorArr.
            ColorRgba colors[] = new ColorRgba[38];
            for( int jj = 0; jj < 19; jj++ ) {
                colors[jj*2] = new ColorRgba(colorArr[ii]);
                colors[jj*2+1] = new ColorRgba(colorArr[ii].r, colorArr[ii].g,colorArr[ii].b, 0.5f);
            }
            colorBufferArr[ii] = GLShape.buildGradient(colors);
        }

        // Replace the references as a whole, the drawing code reads them without locking
        this.colorArr = colorArr;
        this.colorBufferArr = colorBufferArr;
        // The scheme id is set after both arrays so a draw that sees the new id also finds the new
        // arrays.
        colorSchemeId = weatherRules.getColorScheme();
    }

    /**
     * Recomputes every dimension and shape; the drawing code reads nothing useful from the shapes
     * until this has run once.
     */
    public final void updateGeometry(float iconSize, float scaleDiameterGL, float scaleDiameterMetre, int zoomId, boolean visible)
    {
        this.iconSize = iconSize;
        this.scaleDiameterGL = scaleDiameterGL;
        this.scaleDiameterMetre = scaleDiameterMetre;
        isAnyAirportDisplayed = visible;

        // Colors are reloaded on every geometry update as well as in the constructor.
        loadColors(context);

        // Symbol scale shrinks from 1.0 to 0.3 over the zoom levels
        float scaleRatio;
        if( isAnyAirportDisplayed ) {
            try {
                float fillMinDiameterGL = MapZoom.getZoomRadius(1, 0);
                float fillMaxDiameterGL = MapZoom.getZoomRadius(1, MapZoom.getZoomCount() - 1);
                float fillThisDiameterGL = MapZoom.getZoomRadius(1, zoomId);
                // At zoom 0 the radius equals the minimum, giving 1.0; at the last zoom it equals
                // the maximum, giving 0.3. If the zoom lookup throws, the full size 1 is used.
                scaleRatio = 0.3f + 0.7f * (1 - (fillThisDiameterGL - fillMinDiameterGL) / (fillMaxDiameterGL - fillMinDiameterGL));
            }
            catch( Exception ee ) {
                scaleRatio = 1;
                ee.printStackTrace();
            }
        }
        else
            scaleRatio = 1 - 0.7f * zoomId/((float)(MapZoom.getZoomCount()-1));

        // Dimension calculation
        if( isAnyAirportDisplayed ) {
            // All sizes are fractions of iconSize * 1.3 * scaleRatio; with iconSize 10 and ratio 1
            // the radius is 9.945, the ring width 3.445 and the outline 0.65.
            this.metarFillOutlineRadius =          iconSize*1.3f * scaleRatio * 0.765f;
            this.metarFillRingWidth =          iconSize*1.3f * scaleRatio * 0.265f;
            this.metarOutlineWidth =               iconSize*1.3f * scaleRatio * 0.05f;
            this.windBarbMinWidth =      iconSize*1.3f * scaleRatio * 0.22f;
            this.windBarbMaxWidth =      iconSize*1.3f * scaleRatio * 0.3f;
            this.windBarbMinNoseLength =       iconSize*1.3f * scaleRatio * 0.2f;
            this.windBarbMaxNoseLength =       iconSize*1.3f * scaleRatio * 0.9f;
        }
        else {
            // In this branch the ring width equals the ring radius.
            this.metarFillOutlineRadius =          iconSize*0.8449999f * scaleRatio;
            this.metarFillRingWidth =          iconSize*0.8449999f * scaleRatio;
            this.metarOutlineWidth =               iconSize*0.8449999f * scaleRatio * 0.05f;
            this.windBarbMinWidth =      iconSize*0.8449999f * scaleRatio * 0.32999998f;
            this.windBarbMaxWidth =      iconSize*0.8449999f * scaleRatio * 0.45000002f;
            this.windBarbMinNoseLength =       iconSize*0.8449999f * scaleRatio * 0.3f;
            this.windBarbMaxNoseLength =       iconSize*0.8449999f * scaleRatio * 1.3499999f;
        }

        // The same circle path is offset twice: first by the ring width for the filled ring, then
        // by the outline width for the calm outline. Each strip is built before the offsets are
        // recomputed.
        OffsetPolyline circle = GLShape.createCirclePath(metarFillOutlineRadius, ANGULAR_STEP);
        circle.determineTurnDirection();
        circle.computeOffsetPoints( metarFillRingWidth, metarFillRingWidth );
        symbolCircleFill.makeLineLoopStrip(circle.x, circle.y, circle.x1, circle.y1);
        circle.computeOffsetPoints( metarOutlineWidth, metarOutlineWidth );
        symbolOutlineCalm.makeLineLoopStrip(circle.x, circle.y, circle.x1, circle.y1);

        // Styles are built into a new array and published only at the end, so drawing keeps the
        // previous complete set meanwhile.
        WindSpeedStyle[] tmpShapes = new WindSpeedStyle[WINDSPEED_ARROW_PARAMS_KT.length+1];
        for(int ii=0; ii <= WINDSPEED_ARROW_PARAMS_KT.length; ii++ )
        {
            WindSpeedStyle windStyle = new WindSpeedStyle(this);
            tmpShapes[ii]=windStyle;

            // Gives 0, 1/3, 2/3 and 1 for the four bands.
            float interCoef = (float)ii/WINDSPEED_ARROW_PARAMS_KT.length;

            if( ii == 0 ) {
                windStyle.minWindSpeed = 0;
                windStyle.maxWindSpeed = WINDSPEED_ARROW_PARAMS_KT[ii];
            }
            else if( ii == WINDSPEED_ARROW_PARAMS_KT.length ) {
                windStyle.minWindSpeed = WINDSPEED_ARROW_PARAMS_KT[ii-1];
                // The last band is open-ended; 10,000,000 kt acts as no upper limit.
                windStyle.maxWindSpeed = 10000000;
            }
            else {
                windStyle.minWindSpeed = WINDSPEED_ARROW_PARAMS_KT[ii-1];
                windStyle.maxWindSpeed = WINDSPEED_ARROW_PARAMS_KT[ii];
            }

            // Nose length and shaft width for this band come from GeometryUtil.interpolate over
            // interCoef, between the max and min values set above.
            float noseLength = GeometryUtil.interpolate(windBarbMaxNoseLength, windBarbMinNoseLength, interCoef, windBarbMinNoseLength);
            float barbWidth = GeometryUtil.interpolate(windBarbMaxWidth, windBarbMinWidth, interCoef, windBarbMinWidth);;

            GLShape windArrow = windStyle.fill;
            GLShape windArrowOutline = windStyle.outline;

            int outlinePointCount = 6;
            // Capacity 25 is exactly used: 18 circle points plus 7 arrow points.
            OffsetPolyline windArrowPolylineOutline = new OffsetPolyline(outlinePointCount + 19);
            int index = 0;

            // Circle part of the outline
            for( int jj = 0; jj < 18; jj++ )
            {
                // Points sit half a step off the axis, at 10°, 30°, … 350°, measured clockwise
                // from +y (sin gives x, cos gives y). The arrow points that follow fill the gap
                // between 350° and 10° at the top of the circle.
                double angleDegrees = jj * ANGULAR_STEP;
                double angleRadians = angleDegrees + ANGULAR_STEP / 2.0;
                angleRadians = Math.toRadians(angleRadians);
                float pointX = (float) Math.sin( angleRadians) * metarFillOutlineRadius;
                float pointY = (float)Math.cos( angleRadians) * metarFillOutlineRadius;
                windArrowPolylineOutline.setScaledPoint(1, index++, pointX, pointY);
            }

            // Arrow points, x across the arrow, y along it
            float baseLeftX = -barbWidth / 2.0f;
            // Head half-width is barbWidth / 0.7. With barbWidth 3, radius 10 and nose 2 this
            // gives base x ±1.5, head x ±4.29, headY 12, tipY 18 and innerY 9.
            float headLeftX = -barbWidth / 0.7f;
            float headRightX = -headLeftX;
            float headY = noseLength + metarFillOutlineRadius;
            float tipY = 2.0f * barbWidth + headY;
            // innerY lies slightly inside the ring radius, so the shaft fill overlaps the ring and
            // leaves no gap.
            float innerY = metarFillOutlineRadius - barbWidth / 3.0f;
            float baseRightX = -baseLeftX;

            windArrowPolylineOutline.setScaledPoint(1, index++, baseLeftX, metarFillOutlineRadius);
            windArrowPolylineOutline.setScaledPoint(1, index++, baseLeftX, headY);
            windArrowPolylineOutline.setScaledPoint(1, index++, headLeftX, headY);
            windArrowPolylineOutline.setScaledPoint(1, index++, 0, tipY);
            windArrowPolylineOutline.setScaledPoint(1, index++, headRightX, headY);
            windArrowPolylineOutline.setScaledPoint(1, index++, baseRightX, headY);
            windArrowPolylineOutline.setScaledPoint(1, index++, baseRightX, metarFillOutlineRadius);

            // Filling: two triangles for the shaft, one for the head
            float[] triangleCoords = new float[27];
            int[] triangleCount = new int[1];
            windArrow.clear();
            GLShape.AddTriangle(triangleCoords, triangleCount, 1.0f, baseLeftX, innerY, baseLeftX, headY, baseRightX, innerY);
            GLShape.AddTriangle(triangleCoords, triangleCount, 1.0f, baseRightX, headY, baseLeftX, headY, baseRightX, innerY);
            GLShape.AddTriangle(triangleCoords, triangleCount, 1.0f, headLeftX, headY, 0.0f, tipY, headRightX, headY);
            windArrow.makeFloatBuffer(triangleCoords, GL10.GL_TRIANGLES, triangleCount[0] * 3);

            // Outline shape
            windArrowPolylineOutline.determineTurnDirection();
            // The arrow outline is offset by the same width as the calm outline, so both outlines
            // look alike.
            windArrowPolylineOutline.computeOffsetPoints( metarOutlineWidth, metarOutlineWidth );

            windArrowOutline.makeLineLoopStrip(
                    windArrowPolylineOutline.x, windArrowPolylineOutline.y,
                    windArrowPolylineOutline.x1, windArrowPolylineOutline.y1);
         }

        // Replace all arrow shapes at once
        this.windShapes = tmpShapes;
    }
}
