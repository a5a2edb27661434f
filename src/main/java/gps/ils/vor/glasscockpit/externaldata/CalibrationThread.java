package gps.ils.vor.glasscockpit.externaldata;

import gps.ils.vor.glasscockpit.tools.HttpHelper;

/**
 * Calibrates GDL90 device by setting level
 */
public final class CalibrationThread extends Thread {
    final Gdl90Decoder decoder;

    /**
     * Initialization
     *
     * @param decoder - GDL90 decoder object
     */
    public CalibrationThread(Gdl90Decoder decoder) {
        this.decoder = decoder;
    }

    /**
     * Send calibration to Stratux unit
     */
    @Override
    public final void run() {
        // Level orientation
        String message = "http://" + ExportTask.getDeviceAddress() + "/calibrateAHRS";
        // Posts run on this thread's own context, so a slow or failing request never blocks the
        // caller; the cage request is sent only after the level request returns.
        HttpHelper.sendPost(message);

        // Cage instruments
        message = "http://" + ExportTask.getDeviceAddress() + "/cageAHRS";
        HttpHelper.sendPost(message);
    }
}
