/*
 * Holds three int fields; the public constructor ignores its argument.
 */
package gps.ils.vor.glasscockpit.opengl;

public class TextureSlot
{
    int n;
    int texId;
    int pot;

    private TextureSlot()
    {
    }

    public TextureSlot(int ignored)
    {
        this();
    }
}
