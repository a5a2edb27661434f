package gps.ils.vor.glasscockpit.opengl;

// color-coded wind speed symbol coloring parameters, fill, outline
public final class WindSpeedStyle
{
    final MetarSymbolRenderer owner;

    /**
     * Both start at 0, so the bracket is empty until they are set.
     */
    float minWindSpeed; // bracket of this style
    float maxWindSpeed;

    GLShape fill;
    GLShape outline;

    public WindSpeedStyle(MetarSymbolRenderer owner)
    {
        this.owner = owner;
        minWindSpeed = 0;
        maxWindSpeed = 0;
        fill = new GLShape();
        outline = new GLShape();
    } // WindSpeedStyle
} // WindSpeedStyle
