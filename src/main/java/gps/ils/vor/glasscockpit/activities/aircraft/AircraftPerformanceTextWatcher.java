/*
 * Watches a text field on the performance page and calls the fragment's updateUsableFuel on every
 * change, including each typed or deleted character. The before-change and after-change callbacks
 * do nothing.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

@SuppressWarnings("all")
public final class AircraftPerformanceTextWatcher
    implements android.text.TextWatcher
{

    @Override
    public final void afterTextChanged(android.text.Editable editable)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        fragment.updateUsableFuel();
    }

    final AircraftPerformanceFragment fragment;

    public AircraftPerformanceTextWatcher(AircraftPerformanceFragment aircraftperformancefragment)
    {
        super();
        fragment = aircraftperformancefragment;
    }
}
