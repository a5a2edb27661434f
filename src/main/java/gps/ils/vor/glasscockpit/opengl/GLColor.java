package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

/**
 * Color class
 */
public class GLColor
{
	public float r;
	public float g;
	public float b;
	/**
	 * Alpha defaults to opaque, so a color built without setting alpha draws fully visible.
	 */
	public float a = 1.0f;
	
	/**
	 * Constructor
	 * @param r red component (0 to 1.0)
	 * @param g green component (0 to 1.0)
	 * @param b blue component (0 to 1.0)
	 * @param a alpha component (0 to 1.0)
	 */
	public GLColor(float r_, float g_, float b_, float a_)
	{
		r = r_; g = g_; b = b_; a = a_;
	}

	/**
	 * Copy constructor
	 */
	public GLColor(GLColor src)
	{
		r = src.r;
		g = src.g;
		b = src.b;
		a = src.a;
	}

	/**
	 * Assignment method
	 * @param glcolor source color
	 */
	public void Copy(GLColor glcolor)
	{
		r = glcolor.r;
		g = glcolor.g;
		b = glcolor.b;
		a = glcolor.a;
	}

	/**
	 * Setter
	 * @param r red component (0 to 1.0f)
	 * @param g green component (0 to 1.0f)
	 * @param b blue component (0 to 1.0f)
	 * @param a alpha component (0 to 1.0f)
	 */
	public void Set(float r_, float g_, float b_, float a_)
	{
		r = r_; g = g_; b = b_; a = a_;
	}

	/**
	 * Save color to shared preferences
	 * @param prefsEditor shared preferences editor
	 * @param baseName name of the preference
	 */
    public void saveToPrefs(SharedPreferences.Editor prefsEditor, String baseName) 
    {
        // Each component goes under its own key, baseName plus "_r", "_g", "_b" or "_a";
        // loadFromPrefs must read the same four suffixes.
        prefsEditor.putFloat(baseName + "_r", r);
        prefsEditor.putFloat(baseName + "_g", g);
        prefsEditor.putFloat(baseName + "_b", b);
        prefsEditor.putFloat(baseName + "_a", a);
    }

	/**
	 * Load color from shared preferences
	 * @param prefs preferences
	 * @param baseName name of the preference
	 */
    public void loadFromPrefs(SharedPreferences prefs, String baseName, float def_r, float def_g, float def_b, float def_a) 
    {
    	// A missing key falls back to its default one component at a time, so a partly saved color
    	// mixes stored and default values.
    	r = prefs.getFloat(baseName + "_r", def_r);
    	g = prefs.getFloat(baseName + "_g", def_g);
    	b = prefs.getFloat(baseName + "_b", def_b);
    	a = prefs.getFloat(baseName + "_a", def_a);
    }
    
    @Override
    public String toString()
    {
    	// Rounds to two decimals, so this string cannot round-trip the exact stored floats.
    	return String.format("r=%.2f g=%.2f b=%.2f a=%.2f",r,g,b,a);
    }

    /**
     * Colour from 0-255 components, e.g. (220, 120, 40, 60) for a translucent orange.
     */
    public static GLColor getInstanceFromInt(int r, int g, int b, float a)
    {
        return new GLColor(r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f);
    }

    /**
     * Colour saved under baseName, or a copy of def where nothing is saved.
     */
    public static GLColor getInstance(SharedPreferences prefs, String baseName, GLColor def)
    {
        GLColor color = new GLColor(def);
        color.loadFromPrefs(prefs, baseName, def.r, def.g, def.b, def.a);
        return color;
    }
}
