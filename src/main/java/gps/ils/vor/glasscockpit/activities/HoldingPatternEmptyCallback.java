/*
 * An action callback whose onAction has an empty body. It is used where a holding pattern dialog
 * requires a callback but no follow-up action is wanted.
 */
package gps.ils.vor.glasscockpit.activities;

// -------------------------------------------------------------------------------------------------
public final class HoldingPatternEmptyCallback implements gps.ils.vor.glasscockpit.dialogs.ActionCallback2
	{
	final HoldingPatternEdit edit;

	// ---------------------------------------------------------------------------------------------
	public HoldingPatternEmptyCallback(HoldingPatternEdit edit)
		{
		this.edit = edit;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onAction()
		{
		}
	}
