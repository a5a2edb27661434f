/*
 * Draws one airport weather symbol: a ring filled in the flight-rule colour, plus either a plain
 * black outline for calm wind or a wind barb that is rotated to the wind direction and sized by
 * speed band. The constructor loads the colour scheme. reloadAll must run before draw, because it
 * sets the sizes and builds every shape from them. draw uses the METAR when metarTafState is 1.
 * For states 2 to 10 it uses the TAF period that contains the current UTC plus a per-state loop
 * offset. drawSymbol returns without drawing when the weather was coloured with a different scheme
 * than the one loaded.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.data.metar_taf.AirportWeather;
import gps.ils.vor.glasscockpit.data.metar_taf.AptTafData;
import gps.ils.vor.glasscockpit.data.metar_taf.Metar;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherCondColorScheme;
import gps.ils.vor.glasscockpit.tools.ArrayXY;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLMetatTaf {
    /**
     * Three speed thresholds give four bands: up to 4.8, 4.8 to 9.8, 9.8 to 14.7, and above 14.7.
     */
    final private static float WIND_LEVELS[] =  {4.8F, 9.8F, 14.7F};
    /**
     * A METAR older than 90 minutes (5,400,000 ms) no longer counts as displayable in
     * isDrawPossible; the field is static, so every instance shares it.
     */
    private static long maxMetarDisplayedAgeMilis = 90 * 60 * 1000;

    /**
     * Circle tessellation step in degrees: 360 / 20 gives 18 points around each ring.
     */
    final private static int ANGULAR_STEP = 20;

    /**
     * Selects the ring colouring in drawSymbol: true uses the per-vertex colour buffer with
     * half-alpha odd vertices, false uses one solid colour.
     */
    private boolean isAnyAirportDisplayed = true;
    /**
     * Stays -1 until loadPreferences runs; drawSymbol draws nothing unless the weather's scheme id
     * equals this value.
     */
    private int colorSchemeId = -1;
    private GLColor[] colorArr = null;
    private FloatBuffer[] colorBufferArr = null;

    private GLColor outlineColor = new GLColor(0.0F, 0.0F, 0.0F, 1.0F);

    private float scaleDiameterGL;
    private float scaleDiameterMetre;

    private float metarFillOutlineRadius;
    private float metarFillRingWidth;
    private float metarOutlineWidth;

    private float iconSize;
    private float windBarbMinWidth, windBarbMinNoseLength;
    private float windBarbMaxWidth, windBarbMaxNoseLength;

    private int metarTafState = 0;
    private GLShape symbolCircleFill = new GLShape();
    private GLShape symbolOutlineCalm = new GLShape();
    /**
     * One shape set per speed band, indexed in band order, so getWindShapeOrder's result indexes
     * it directly.
     */
    private WindShape[] windShapes = new WindShape[WIND_LEVELS.length + 1];

    private Context context;

    public OpenGLMetatTaf(Context appContext)
    {
        context = appContext;
        loadPreferences(context);
    }

    /**
     * windSpeedOrderConst is i / 3, giving 0, 1/3, 2/3 and 1, which interpolates barb width and
     * nose length from the minimum to the maximum. The last band's 1E7 upper bound catches any
     * realistic speed. The field is replaced only after all bands are built, so it never holds a
     * partly filled array.
     */
    private void creatWindShapeArr()
    {
        WindShape[] windShapesTmp = new WindShape[WIND_LEVELS.length + 1];

        for(int i=0; i<=WIND_LEVELS.length; i++) {
            WindShape wind = new WindShape();
            windShapesTmp[i] = wind;
            float windSpeedOrderConst = (float)i / (float)WIND_LEVELS.length;
            if(i == 0) {
                wind.minWindSpeed = 0.0F;
                wind.maxWindSpeed = WIND_LEVELS[i];
            }
            else if(i == WIND_LEVELS.length) {
                wind.minWindSpeed = WIND_LEVELS[i-1];
                wind.maxWindSpeed = 1E7F;
            }
            else {
                wind.minWindSpeed = WIND_LEVELS[i-1];
                wind.maxWindSpeed = WIND_LEVELS[i];
            }
            createWindShape(wind, windSpeedOrderConst);
        }
        windShapes = windShapesTmp;
    }

    /**
     * The ring width and the outline width both come from initBaseValues, so this must run after
     * it; the second calculateInsidePoints call reuses the same outer circle points with the
     * narrower outline width.
     */
    private void createCalmShapes()
    {
        //calm circle
        //the circle is filled with the weather color and surrounded by a black outline
        ArrayXY arRing = GLShape.initCircle(metarFillOutlineRadius, ANGULAR_STEP);
        arRing.calculateDirection();
        arRing.calculateInsidePoints(metarFillRingWidth, metarFillRingWidth);
        symbolCircleFill.makeLineLoopStrip(arRing.x, arRing.y, arRing.x1, arRing.y1);

        //outline circle
        arRing.calculateInsidePoints(metarOutlineWidth, metarOutlineWidth);
        symbolOutlineCalm.makeLineLoopStrip(arRing.x, arRing.y, arRing.x1, arRing.y1);
    }

    /**
     * Each scheme colour gets 19 vertex pairs ((360 / 20 + 1) * 2 = 38 entries). Even entries keep
     * the colour and odd entries copy it at alpha 0.5, matching the two point sets of a line loop
     * strip.
     */
    private static FloatBuffer[] createColorBufferArr(GLColor[] colorDefault)
    {
        int i;
        FloatBuffer[] colorBufferArr = new FloatBuffer[colorDefault.length];
        for(i=0; i<colorDefault.length; i++) {
            //color array
            int arraySize = (360 / ANGULAR_STEP + 1) * 2;  //line loop strip
            GLColor[] colorArr = new GLColor[arraySize];
            for(int j=0; j<arraySize; j+=2) {
                colorArr[j] = new GLColor(colorDefault[i]);
                colorArr[j+1] = new GLColor(colorDefault[i].r, colorDefault[i].g,
                            colorDefault[i].b, 0.5F);
            }

            //color float buffer
            colorBufferArr[i] = GLShape.createColorFloatBufferTest(colorArr);
        }
        return colorBufferArr;
    }

    /**
     * Both builders read the size fields set by initBaseValues, so reloadAll calls this only after
     * those are set.
     */
    private void createShapes()
    {
        createCalmShapes();
        creatWindShapeArr();
    }

    /**
     * Linear interpolation by band. For example, with size s in band 1 (const 1/3), nose = 0.2s +
     * 0.7s / 3 ≈ 0.433s and width = 0.22s + 0.08s / 3 ≈ 0.247s. The filled triangles go into
     * windShape.fill, and the outline strip is built from the returned points.
     */
    private void createWindShape(WindShape windShape, float windSpeedOrderConst)
    {
        float noseLength = windBarbMinNoseLength + (windBarbMaxNoseLength - windBarbMinNoseLength) * windSpeedOrderConst;
        float windBarbWidth = windBarbMinWidth + (windBarbMaxWidth - windBarbMinWidth) * windSpeedOrderConst;
         ArrayXY arRing = initWindBarbCircle(windShape.fill, metarFillOutlineRadius, ANGULAR_STEP, windBarbWidth, noseLength);
        arRing.calculateDirection();
        arRing.calculateInsidePoints(metarOutlineWidth, metarOutlineWidth);
        windShape.outline.makeLineLoopStrip(arRing.x, arRing.y, arRing.x1, arRing.y1);
     }

    public static long getMaxMetarDisplayedAgeMilis()
    {
        return maxMetarDisplayedAgeMilis;
    }

    /**
     * Maps the scale order to a factor from 1.0 at the smallest zoom radius (order 0) to 0.3 at
     * the largest (last order). A radius halfway between gives orderConst 0.5 and a factor of
     * 0.65. Any exception from MapScale leaves the factor at 1.0.
     */
    private float getScaleOrderConst(int scaleOrder)
    {
        float scaleOrderConst = 1.0F;
        try {
            float zoomRadiusMetreMin = MapScale.getZoomRadiusMetre(1, 0);
            float zoomRadiusMetreMax = MapScale.getZoomRadiusMetre(1, MapScale.getScaleCount() - 1);
            float zoomRadiusMetre = MapScale.getZoomRadiusMetre(1, scaleOrder);
            float orderConst = 1.0F - ((zoomRadiusMetre - zoomRadiusMetreMin) / (zoomRadiusMetreMax - zoomRadiusMetreMin));

            scaleOrderConst = 0.7F * orderConst + 0.3F; //minimum factor 0.3
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return scaleOrderConst;
    }

    /**
     * Returns the first band whose upper bound is at least the speed. For example, 9.8 gives band
     * 1 because the test is inclusive, and 10 gives band 2. A speed that matches nothing, such as
     * NaN or a value above 1E7, falls back to band 0.
     */
    private int getWindShapeOrder(float windSpeed)
    {
        for(int i=0; i<windShapes.length; i++) {
             if(windSpeed <= windShapes[i].maxWindSpeed) {
                 return i;
             }
        }
        return 0;
    }

    /**
     * Every symbol dimension is proportional to size. With iconSize 1 and factor 1, size is 1.3,
     * ring width 0.65, outline 0.065, and the nose length ranges from 0.26 to 1.17.
     */
    private void initBaseValues(int scaleOrder)
    {
        float scaleOrderConst  = getScaleOrderConst(scaleOrder);
        if(isAnyAirportDisplayed) {
            float size = 1.3F * iconSize * scaleOrderConst;
            metarFillOutlineRadius = size;
            metarFillRingWidth = 0.5F * size;
            metarOutlineWidth = 0.05F * size;
            windBarbMinWidth = 0.22F * size;
            windBarbMaxWidth = 0.30F * size;
            windBarbMinNoseLength = 0.20F * size;
            windBarbMaxNoseLength = 0.9F * size;
        }
        else {
            float size = 1.3F * iconSize * scaleOrderConst;
            metarFillOutlineRadius = size;
            metarFillRingWidth = 0.5F * size;
            metarOutlineWidth = 0.05F * size;
            windBarbMinWidth = 0.22F * size;
            windBarbMaxWidth = 0.30F * size;
            windBarbMinNoseLength = 0.20F * size;
            windBarbMaxNoseLength = 0.9F * size;
        }
    }

    /**
     * The 18 ring points sit at half-step angles (10°, 30° … 350°), so none lies on the +y axis
     * where the barb attaches. The 7 barb outline points follow the last ring point, giving 25
     * points in total. The 27-float array holds three triangles of three xyz vertices each. The
     * ANGULAR_STEP parameter shadows the class constant.
     */
    public static ArrayXY initWindBarbCircle(GLShape glShape, float radius, int ANGULAR_STEP, float width, float noseLength)
    {
        int i, triangleCount;
        float x1, y1;
        double alfa;

        int pointCount = 360 / ANGULAR_STEP;
        ArrayXY arRing = new ArrayXY(pointCount + 7);

        for(i=0, triangleCount=0; i<pointCount; triangleCount+=ANGULAR_STEP, i++) {
            alfa = Math.toRadians((double)triangleCount + (double)ANGULAR_STEP / 2.0);
            x1 = radius *(float)Math.sin(alfa);
            y1 = radius *(float)Math.cos(alfa);
            arRing.set(i, 1.0, x1, y1);
        }

        // halfWidth and wingWidth are negative, so the outline runs from the left of the shaft up
        // to the nose and back down the right. For example, width 0.3 gives halfWidth -0.15,
        // wingWidth ≈ -0.43 and noseTip = noseBase + 0.6.
        float halfWidth = -width / 2.0F;
        float wingWidth = -width / 0.7F;
        float noseBase = radius + noseLength;
        float noseTip = noseBase + 2.0F * width;
        // The shaft fill starts width / 3 below the ring radius, so it overlaps the ring rather
        // than leaving a gap.
        float innerY = radius - width / 3.0F;

        //wind barb outline points
        arRing.set(i, 1.0, halfWidth, radius);
        arRing.set(i + 1, 1.0, halfWidth, noseBase);
        arRing.set(i + 2, 1.0, wingWidth, noseBase);
        arRing.set(i + 3, 1.0, 0.0, noseTip);
        arRing.set(i + 4, 1.0, -wingWidth, noseBase);
        arRing.set(i + 5, 1.0, -halfWidth, noseBase);
        arRing.set(i + 6, 1.0, -halfWidth, radius);

        float[] triangleArray = new float[27];
        // A one-element array lets the AddTriangle calls share a float count, which
        // makeFloatBufferFromTriangle then reads.
        int[] floatCount = new int[1];
        // Cleared first because the same fill shape is rebuilt on every reloadAll.
        glShape.clear();
        // The first two triangles form the shaft rectangle from innerY to noseBase; the third
        // forms the arrowhead between the wings and the tip.
        GLShape.AddTriangle(triangleArray, floatCount,
                1.0F, halfWidth, innerY,
                halfWidth, noseBase, -halfWidth, innerY);
        GLShape.AddTriangle(triangleArray, floatCount,
                1.0F, -halfWidth, noseBase,
                halfWidth, noseBase, -halfWidth, innerY);
        GLShape.AddTriangle(triangleArray, floatCount,
                1.0F, wingWidth, noseBase,
                0.0F, noseTip, -wingWidth, noseBase);

        glShape.makeFloatBufferFromTriangle(triangleArray, floatCount[0]);
        return arRing;
    }

    /**
     * colorBufferArr is built from the same colorArr, so both arrays index the same rule orders
     * that drawSymbol range-checks.
     */
    private void loadPreferences(Context context)
    {
        WeatherCondColorScheme weatherColorScheme = new WeatherCondColorScheme(context);
        colorSchemeId = weatherColorScheme.getColorSchemeId();
        colorArr = weatherColorScheme.getColorArr(1.0F);
        colorBufferArr = null;
        colorBufferArr = createColorBufferArr(colorArr);
    }

    /**
     * If state is 1 but metarData is null, neither branch draws. TAF data is used only before
     * tafValidTo. The loop offset array is indexed by state, so it needs entries up to index 10. A
     * period matches only when the shifted time lies strictly inside it, so a time exactly on a
     * boundary matches neither neighbour, and only the first match is drawn.
     */
    public void draw(GL10 gl, AirportWeather airportWeather)
    {
        //METAR
        if(isMetarDisplayed() && (airportWeather.metarData != null)) {
            drawSymbol(gl, airportWeather.metarColorSchemeId, airportWeather.metarData.ruleOrder, airportWeather.metarData.windDir, airportWeather.metarData.windSpeed);
        }
        //TAF
        else if(isTafDisplayed()) {
            if(isTafDisplayed()) {
                if(airportWeather.tafDataArr != null) {
                    long utc = NavigationEngine.getUTC();
                    if (utc < airportWeather.tafValidTo) {
                        //get time with loop
                        long utcLoop = utc + OpenGLDatabaseObjects.METAR_TAF_LOOP_TIME[metarTafState];
                        for(AptTafData aptTafData : airportWeather.tafDataArr) {
                            if(utcLoop > aptTafData.timeFrom  && utcLoop < aptTafData.timeTo) {
                                drawSymbol(gl, airportWeather.tafColorSchemeId, aptTafData.ruleOrder, aptTafData.windDir, aptTafData.windSpeed);
                                break;
                            }
                        }
                  }
                }
            }
        }
    }

    /**
     * Wind type 3 selects the barb and any other type the calm symbol. The rotation changes the
     * caller's current matrix without restoring it; for example, windDir 90 rotates by 90°. The
     * barb outline is drawn last, so it lies above the ring and the barb fill.
     */
    public void drawSymbol(GL10 gl, int metarColorSchemeId, int ruleOrder, float windDir, float windSpeed)
    {
        if ((metarColorSchemeId == -1) || (metarColorSchemeId != colorSchemeId)) {
            return;
        }
        if ((colorBufferArr == null) || (ruleOrder < 0) || (ruleOrder >= colorBufferArr.length)) {
            return;
        }
        //Wind
        if (Metar.getWindType(windDir, windSpeed) == 3) {
            gl.glRotatef(180 - windDir, 0.0F, 0.0F, 1.0F);
            int i = getWindShapeOrder(windSpeed);
            GLShape fillWindSymbol = windShapes[i].fill;
            GLShape outlineWindSymbol = windShapes[i].outline;

            //circle with wind
            //draw fill circle
            if(isAnyAirportDisplayed) {
                symbolCircleFill.drawStrip(gl, colorBufferArr[ruleOrder]);
            }
            else {
                symbolCircleFill.drawStrip(gl, colorArr[ruleOrder]);
            }
            //draw  wind symbol color
            fillWindSymbol.draw(gl, colorArr[ruleOrder]);

            //draw wind symbol outline
            outlineWindSymbol.drawStrip(gl, outlineColor);
         }
        //Calm
        else {
            //circle fill color
            if(isAnyAirportDisplayed) {
                symbolCircleFill.drawStrip(gl, colorBufferArr[ruleOrder]);
            }
            else {
                symbolCircleFill.drawStrip(gl, colorArr[ruleOrder]);
            }
            //black outline
            symbolOutlineCalm.drawStrip(gl, outlineColor);
        }
    }

    public int getMetarTafState() {
        return metarTafState;
    }

    /**
     * True while either source is fresh. For example, an observation 89 minutes before utc returns
     * true even when the TAF has expired.
     */
    public boolean isDrawPossible(AirportWeather airportWeather, long utc)
    {
        if((utc < airportWeather.metarObservationTime + maxMetarDisplayedAgeMilis)
            || (utc < airportWeather.tafValidTo)) {
                return true;
        }
        else {
            return false;
        }
    }

    public boolean isMetarDisplayed() {
        return metarTafState == 1;
    }

    public boolean isMetarOrTafDisplayed() {
        return isMetarDisplayed() || isTafDisplayed();
    }

    /**
     * States 2 to 10 each select a TAF view, and draw uses each one to index the loop offset.
     */
    public boolean isTafDisplayed() {
        switch (metarTafState) {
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
            default:
                return false;
        }
    }

    /**
     * The order matters: colours first, then dimensions from the new scale order, then shapes,
     * which read those dimensions.
     */
    public void reloadAll(float openGLIconSize, float openGLDiameterGL, float openGLDiameterMetre, int openGLScaleOrder, boolean openGLIsAnyAirportDisplayed)
    {
        iconSize = openGLIconSize;
        scaleDiameterGL = openGLDiameterGL;
        scaleDiameterMetre = openGLDiameterMetre;
        isAnyAirportDisplayed = openGLIsAnyAirportDisplayed;
        loadPreferences(context);
        initBaseValues(openGLScaleOrder);
        createShapes();
    }

    public void setMetarTafState(int newMetarTafState) {
        metarTafState = newMetarTafState;
    }

    /**
     * One wind band: its speed range, its filled barb triangles and its outline strip.
     */
    class WindShape
    {
        float minWindSpeed, maxWindSpeed;
        GLShape fill, outline;

        WindShape()
        {
            minWindSpeed = 0.0F;
            maxWindSpeed = 0.0F;
            fill = new GLShape();
            outline = new GLShape();
        }
    }
}
