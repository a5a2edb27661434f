/*
 * Concrete class adding no members; it only implements the DialogTagA interface.
 */
package gps.ils.vor.glasscockpit.dialogs;

public class DialogBase implements DialogTagA {
}
