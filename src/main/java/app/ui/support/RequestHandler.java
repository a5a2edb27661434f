/*
 * Contract for code that processes one Request and may throw errors.RequestException.
 */
package app.ui.support;

public interface RequestHandler {
    void handle(Request request) throws errors.RequestException;
}
