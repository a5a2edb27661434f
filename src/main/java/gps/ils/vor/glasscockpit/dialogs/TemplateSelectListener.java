package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;

/** RangeListener that applies the {@code FlightLogTemplate} chosen at position {@code p} (or none for {@code -2}). */
public final class TemplateSelectListener implements RangeListener {
    final FlightBriefingDialog owner;
    final FlightLogTemplate[] templates;
    public TemplateSelectListener(FlightBriefingDialog owner, FlightLogTemplate[] templates) {
        this.owner = owner; this.templates = templates;
    }
    /**
     * The second argument is ignored. -2 clears the template; any other index outside the array is
     * ignored.
     */
    @Override public void onRangeChanged(int p, int unused) {
        if (p == -2) owner.setFlightLogTemplate(null);
        else if (p >= 0 && p < templates.length) owner.setFlightLogTemplate(templates[p]);
    }
}
