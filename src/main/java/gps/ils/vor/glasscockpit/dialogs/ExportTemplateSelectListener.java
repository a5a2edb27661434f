/*
 * Applies a range picker choice to FlightLogExportDialog. The chosen index selects a template from
 * the array given at construction, the template button shows its file name, and the OK button
 * state is checked again.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;

public final class ExportTemplateSelectListener implements RangeListener
{
	/**
	 * The array is held by reference, so indexes from onRangeChanged refer to its order at the
	 * time of the call.
	 */
	final FlightLogTemplate	templates[];
	final FlightLogExportDialog owner;

	public ExportTemplateSelectListener(FlightLogExportDialog flightLogExportDialog,FlightLogTemplate[] templates)
	{
		owner=flightLogExportDialog;
		this.templates=templates;
	}

	/**
	 * Only the first argument is used, as the array index; the second is ignored.
	 */
	@Override
	public final void onRangeChanged(int pBearingOffset, int pDistanceOffset)
	{
		// The first range value indexes the templates array and must be within its bounds; a null
		// template leaves the button text as it was.
		FlightLogExportDialog.setTemplate(owner, templates[pBearingOffset]);
		if(FlightLogExportDialog.getTemplate(owner) != null)
			((Button)owner.findViewById(R.id.templateButton)).setText(FlightLogExportDialog.getTemplate(owner).mFileName);

		// Runs even when the template is null, so the OK button can reflect the cleared choice.
		owner.updateOkButtonState();
	}
}
