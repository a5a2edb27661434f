/*
 * Stores a value from a pager value callback as the text size on the pager passed into the call.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class TextSizeChangeListener implements PagerValueCallback {

    final ObjectsCustomizeFragment owner;

    public TextSizeChangeListener(ObjectsCustomizeFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(final ScreenCustomizePager pager, float value) {
        // Store the updated value
        pager.textSize = value;
    }
}
