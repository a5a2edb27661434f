/*
 * Holds the caption and numeric id of a left and a right button; clone copies all four fields into
 * a new instance.
 */
package gps.ils.vor.glasscockpit.tools;

public class ButtonsAction {
    public String leftButtonText = "";
    public String rightButtonText = "";
    public int leftButtonId = 0;
    public int rightButtonId = 0;

    public ButtonsAction(String leftButtonText, int leftButtonId, String rightButtonText, int rightButtonId) {
        this.leftButtonText = leftButtonText;
        this.rightButtonText = rightButtonText;
        this.leftButtonId = leftButtonId;
        this.rightButtonId = rightButtonId;
    }

    @Override
    public ButtonsAction clone() {
        return new ButtonsAction(leftButtonText, leftButtonId, rightButtonText, rightButtonId);
    }

    /**
     * True only when both captions are empty strings; the ids are not looked at, so a pair with
     * ids but no text still counts as empty.
     */
    public boolean isEmpty() {
        if (!leftButtonText.isEmpty()) return false;
        if (!rightButtonText.isEmpty()) return false;
        return true;
    }
}
