/*
 * A done callback that sets finishImportThread to true on the object that
 * MaxTerrainElevCalculator.getMaxTerrain returns for the stored calculator, and does nothing else.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback;

public final class MaxTerrainDoneCallback implements ActionCallback
{
	final MaxTerrainElevCalculator owner;
	
	public MaxTerrainDoneCallback(MaxTerrainElevCalculator owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onDone()
	{
		MaxTerrainElevCalculator.getMaxTerrain(owner).finishImportThread = true;
	}
}
