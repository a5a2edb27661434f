/*
 * Kotlin Function1 adapter that casts the incoming value to Integer and passes it to
 * MetarActivity.onSourceSegmentChanged, then returns null. A value that is not an Integer throws
 * ClassCastException.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import kotlin.jvm.functions.Function1;

public final class MetarValueCallback implements Function1<Object, Object> {
    final MetarActivity activity;


    public MetarValueCallback(final MetarActivity metarActivity) {
        activity = metarActivity;
    }
    @Override
    public final Object invoke(Object value) {
        Integer num = (Integer) value;
        MetarActivity.onSourceSegmentChanged(activity, num);
        return null;
    }
}
