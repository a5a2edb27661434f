/*
 * Value callback that stores each reported value straight into the pager's iconSize field, without
 * any range check.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class IconSizeCallback implements PagerValueCallback {
    final ObjectsCustomizeFragment fragment;

    public IconSizeCallback(ObjectsCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChanged(ScreenCustomizePager pager, float value) {
        pager.iconSize = value;
    }
}
