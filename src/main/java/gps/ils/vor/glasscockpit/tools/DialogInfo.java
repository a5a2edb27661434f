/*
 * Holds the text and id of a dialog's left and right buttons; clone builds a new instance from the
 * same four values instead of calling Object.clone.
 */
package gps.ils.vor.glasscockpit.tools;

public final  class DialogInfo
{
public String leftButtonText, rightButtonText;
public int leftButtonId, rightButtonId;

    public DialogInfo (String trLeft, int idLeft, String trRight, int idRight)
      {
        leftButtonText = trLeft;
        rightButtonText = trRight;
        leftButtonId = idLeft;
        rightButtonId = idRight;
    }

    @Override
    public final Object clone()
      {DialogInfo d = new DialogInfo (leftButtonText, leftButtonId, rightButtonText, rightButtonId);
       return d;
    }
}
