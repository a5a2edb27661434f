/*
 * A single Runnable class serves several background threads: kind decides how target and argument
 * are cast and which UI updates run. Kinds 0 to 3 close a ProgressDlg and refresh either a wizard
 * or the elevation list.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/** Runs UI thread work for several background threads, chosen by kind*/
public final class RunnableDispatcher implements Runnable
{
	/**
	 * Kind must match the runtime types of target and argument, or the casts in run throw
	 * ClassCastException.
	 */
	public final int kind;
	public final Object target;
	public final Object argument;

	public RunnableDispatcher(final Object target, final int kind, final Object argument)
	{
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run()
	{
		final int k = kind;
		final Object a = argument;
		final Object t = target;
		switch(k) {
			case 0: {
				final CountryBboxLoadThread thread = (CountryBboxLoadThread)t;
				final ProgressDlg dialog = (ProgressDlg)a;
				thread.wizzard.refreshCountryAdapter();
				thread.wizzard.updateSelectedCountriesText();
				ProgressDlg.dismissSafely(dialog, thread.wizzard);
				break;
			}
			case 1: {
				final WizzardRefreshThread thread = (WizzardRefreshThread)t;
				ProgressDlg.dismissSafely((ProgressDlg)a, thread.wizzard);
				thread.wizzard.updateSummaryRows();
				thread.wizzard.showStep(1);
				break;
			}
			case 2: {
				final ActivityResultThread thread = (ActivityResultThread)t;
				ProgressDlg.dismissSafely((ProgressDlg)a, thread.wizzard);
				thread.wizzard.updateSummaryRows();
				break;
			}
			case 3: {
				final ElevTilesThread thread = (ElevTilesThread)t;
				ProgressDlg.dismissSafely((ProgressDlg)a, thread.activity);
				thread.activity.adapter.notifyDataSetChanged();
				break;
			}
			default:
				// Every kind outside 0 to 3, negative ones included, ends up here, so argument
				// must be a String or null.
				WizardProgress.updateDetail((WizardProgress)t, (String)a); break;
		} // switch
	}
}
