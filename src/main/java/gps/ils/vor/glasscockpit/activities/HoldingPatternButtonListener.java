/*
 * Routes the holding pattern editor's title bar buttons to the editor. The back button hides the
 * keyboard and finishes the editor; the right button saves.
 */
package gps.ils.vor.glasscockpit.activities;

// -------------------------------------------------------------------------------------------------
public final class HoldingPatternButtonListener implements gps.ils.vor.glasscockpit.views.TitleBarActions
	{
	final HoldingPatternEdit edit;

	// ---------------------------------------------------------------------------------------------
	public HoldingPatternButtonListener(HoldingPatternEdit edit)
		{
		this.edit = edit;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onBackClick()
		{
		edit.hideKeyboardAndFinish();
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onRightClick()
		{
		// null is passed as the argument, because no view started this save.
		edit.onSavePressed (null);
		}
	}
