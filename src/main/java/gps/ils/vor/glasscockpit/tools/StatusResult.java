/*
 * Pairs an integer status with its text, both set by the constructor.
 */
package gps.ils.vor.glasscockpit.tools;

public final class StatusResult {

    int status;
    String text;

    public StatusResult(int status_, String text_) {
        status = status_;
        text = text_;
    }

}
