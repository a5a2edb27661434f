package gps.ils.vor.glasscockpit.activities.helper;

// Listener for actions called from JavaScript
public interface JsListener {
}
