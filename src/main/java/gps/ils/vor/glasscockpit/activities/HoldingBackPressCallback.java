/*
 * Back-button handler for the holding pattern editor that hides the soft keyboard and finishes the
 * editor. This is the same path as the title bar's back button.
 */
package gps.ils.vor.glasscockpit.activities;

// -------------------------------------------------------------------------------------------------
public final class HoldingBackPressCallback extends androidx.activity.OnBackPressedCallback
	{
	final HoldingPatternEdit edit;

	// ---------------------------------------------------------------------------------------------
	public HoldingBackPressCallback(HoldingPatternEdit edit)
		{
		// Created enabled, so it receives back presses while it is registered.
		super (true);
		this.edit = edit;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void handleOnBackPressed()
		{
		edit.hideKeyboardAndFinish();
		}
	}
