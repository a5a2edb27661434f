/*
 * The confirmed file kind is passed as a plain int code.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Told which kind of file the user confirmed for import (implemented by activities.FileImportConfirmListener).
 */
public interface FileImportCallback {
    void onFileImportConfirmed(int fileKind);
}
