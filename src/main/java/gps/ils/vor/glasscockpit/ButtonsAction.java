/*
 * Holds the text and id of a left and a right button. It counts as empty when both texts are
 * empty, and clone copies all four fields into a new instance.
 */
package gps.ils.vor.glasscockpit;

class ButtonsAction {
    public String   mLeftButtonText = "";
    public String   mRightButtonText = "";
    public int      mLeftButtonID = -1;
    public int      mRightButtonID = -1;

    public ButtonsAction (String leftText, int leftID, String rightText, int rightID)
    {
        mLeftButtonText = leftText;
        mRightButtonText = rightText;
        mLeftButtonID = leftID;
        mRightButtonID = rightID;
    }

    public boolean isEmpty()
    {
        return mLeftButtonText.isEmpty() && mRightButtonText.isEmpty();
    }

    @Override
    public ButtonsAction clone()
    {
        return new ButtonsAction(mLeftButtonText, mLeftButtonID, mRightButtonText, mRightButtonID);
    }

}
