/*
 * Draws a picture as a textured quad centred on the origin, rebuilding the quad on every draw
 * call. By default it is a fixed square from -0.5 to 0.5; after showCenter it is a square sized to
 * a percentage of the smaller aspect value.
 */
package gps.ils.vor.glasscockpit.opengl;

public final class GeoPictureOverlay
{

    public static final int SOURCE_ASSETS = 1;
    public static final int SOURCE_DRAWABLE = 2;

    public static final int DISPLAYING_CENTER_PERCENT = 1;

    private int[] mTexture = new int[1];

    private int mSourceType = -1;
    private String mFileName = "";
    private int mDisplaying = -1;
    private float mPercent = 0;
    private TexturedQuad mPicture = new TexturedQuad();

    public GeoPictureOverlay()
    {
        this.mSourceType = SOURCE_ASSETS;
        this.mFileName = "geo90.dat";
        // -1 means no texture until one is loaded.
        this.mTexture[0] = -1;
    }

    public final void draw(float aspectX, float aspectY)
    {
        mPicture.release();
        mPicture.buildTextureTriangles(0, 1.0F, 0, 1.0F);

        if (mDisplaying == DISPLAYING_CENTER_PERCENT) {

            // Example: aspectX 1.5, aspectY 1.0 and percent 0.9 give dim 0.9, so the quad spans
            // -0.9 to 0.9 on both axes.
            float dim = mPercent * (aspectX < aspectY ? aspectX : aspectY);
            mPicture.buildTriangles(-dim, dim, -dim, dim);
        } else
            mPicture.buildTriangles(-0.50F, 0.50F, -0.50F, 0.50F);

    }

    public final void showCenter()
    {
        mDisplaying = DISPLAYING_CENTER_PERCENT;
        mPercent = 0.9F;
    }
}
