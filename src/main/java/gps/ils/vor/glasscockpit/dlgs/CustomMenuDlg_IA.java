/*
 * Declares an empty final class with no members.
 */
package gps.ils.vor.glasscockpit.dlgs;

public final class CustomMenuDlg_IA
{
}
