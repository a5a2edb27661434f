/*
 * Implements CountryListener only by holding the DownloadWizzard given at construction; it
 * declares no methods.
 */
package gps.ils.vor.glasscockpit.activities.download;

public final class DownloadWizardStepListener implements CountryListener {
    final DownloadWizzard wizard;

    public DownloadWizardStepListener(DownloadWizzard wizard) {
        this.wizard = wizard;
    }
}
