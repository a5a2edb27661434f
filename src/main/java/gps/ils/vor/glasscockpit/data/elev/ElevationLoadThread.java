/*
 * Updates an elevation field on its own thread and then reads a cut. It checks the grid against
 * the latitude, builds or refills the field when needed, stores the scale, runs the given cut
 * reader and marks the data ready. The in-location flag is set at the start and cleared in
 * finally.
 */
package gps.ils.vor.glasscockpit.data.elev;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class ElevationLoadThread extends Thread {

	// Input
    final float latitude;
    final float longitude;
    final float scaleDiameterMetreK;
	final int dataType; 
	final float scaleDiameterMetre;     // Initial scale diameter
	final ElevationField field;
	final Runnable readCut;

	// Constructor
	public ElevationLoadThread(ElevationField _field, float _latitude, float _scaleDiameterMetreK, 
			                   int _dataType, float _longitude, float _scaleDiameterMetre, Runnable _readCut) {
		field = _field; 
		latitude = _latitude;
		scaleDiameterMetreK = _scaleDiameterMetreK;
		dataType = _dataType;
		longitude = _longitude;
		scaleDiameterMetre = _scaleDiameterMetre;
		readCut = _readCut;
	}

	@Override
	public final void run() {
		int generation;
		double ErrorS;

		ElevationField.setInNewLocationThread(field, true);
		try {
			// The generation is read before loading, so a header change during the load leaves the
			// stored value old and the next run refills the field.
			generation = ElevationField.getHeadersGeneration(); 

			if (field.fieldInitialized) {
				// Compares the longitude step with the latitude step times cos(latitude): at 60
				// degrees, dLat 0.02 and dLon 0.01 give an error of 0, and an error above 0.003
				// asks for a reset.
				ErrorS = 1.0D - field.dLon / (field.dLat * Math.cos(latitude * Math.PI / 180D));
				if (ErrorS < 0.0D)
					ErrorS = -ErrorS;
				if (ErrorS > 0.0030000000000000001D) {
					field.resetScaleTryNum++;
					field.wantResetScale = true;
					// While the digit texture is being updated the field is not reset here; only
					// wantResetScale is left set.
					if(!field.isInUpdateDigitTexture){
						field.resetField();
					}
				} 
			}
			
			if(!field.fieldInitialized || field.latNum == 0){
				// The load diameter is six times the scale below 1000 and five times from 1000 up:
				// 800 gives 4800 and 2000 gives 10000.
				if (scaleDiameterMetreK < 1000.0F)
					ElevationField.initElevField(field, dataType, latitude, longitude, scaleDiameterMetreK * 6.0F);
				else
					ElevationField.initElevField(field, dataType, latitude, longitude, scaleDiameterMetreK * 5.0F);
				ElevationField.setLast2DMapLatitude(field, latitude);
				ElevationField.setLast2DMapLongitude(field, longitude);
				ElevationField.setFieldHeadersGeneration(field, generation);
			} else if(Math.abs(latitude - ElevationField.getLast2DMapLatitude(field)) > ElevationField.getMin2DDiffForReload1Mile(field) * scaleDiameterMetreK / 1800 || 
					Math.abs(longitude - ElevationField.getLast2DMapLongitude(field)) > ElevationField.getMin2DDiffForReload1Mile(field) * scaleDiameterMetreK / 1800 || 
					ElevationField.getFieldHeadersGeneration(field) != generation){
				// A refill happens when latitude or longitude moved more than the minimum
				// difference times scale/1800, for example twice that minimum at scale 3600, or
				// when the header generation changed.
				field.fillField(latitude, longitude, dataType);
				ElevationField.setLast2DMapLatitude(field, latitude);
				ElevationField.setLast2DMapLongitude(field, longitude);
				ElevationField.setFieldHeadersGeneration(field, generation);
			}
						
			ElevationField.setScaleDiameterMetre(field, scaleDiameterMetre);

			//... Read new local cut data
			readCut.run();

			ElevationField.setDataReadyFinish(field);
			GlScreenRenderer.requestRenderIfDirty();

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			// Clearing the flag before the pending request runs means it is already false then,
			// also after an exception or OutOfMemoryError.
			ElevationField.setInNewLocationThread(field, false);
			field.runPendingNewLocation();
		}
	}
}
