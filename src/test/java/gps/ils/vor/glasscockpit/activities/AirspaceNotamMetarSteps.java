package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import gps.ils.vor.glasscockpit.R;

/** Steps of the airspace, NOTAM and METAR job tests: the app started past its disclaimer, screens opened from its menu. */
public final class AirspaceNotamMetarSteps {

    /** Starts FIFActivity as a fresh process would, agrees the disclaimer and runs the startup up to the trial check. */
    public static FIFActivity startApp() {
        return startApp(null);
    }

    /** As startApp(), with the airspace use plans served from aupServer (when not null). */
    public static FIFActivity startApp(String aupServer) {
        FIFActivity.enableShowDisclaimerDlg = true;
        // No menu of an earlier test is open in a fresh process
        gps.ils.vor.glasscockpit.dialogs.ListDialog.markClosed();
        FIFActivityTest.useLoopbackServers();
        if (aupServer != null)
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                    .putString(gps.ils.vor.glasscockpit.data.aup.AupHelper.SERVER_URL_KEY, aupServer).commit();
        FIFActivity activity = Robolectric.buildActivity(FIFActivity.class).setup().get();
        FIFActivityTest.agreeDisclaimer();
        FIFActivityTest.runStartup(activity);
        return activity;
    }

    /** Opens the main menu with its button, taps the item and returns the intent of the screen it started. */
    public static Intent openFromMainMenu(FIFActivity activity, int titleRes) {
        activity.findViewById(R.id.fifMenuButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(clickInDialogs(activity.getString(titleRes)));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the menu item starts a screen", started);
        return started;
    }

    /** Taps the shown text in the newest showing dialog that has it. */
    public static boolean clickInDialogs(String text) {
        ShadowLooper.idleMainLooper();
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest first, so a menu shown over another dialog is the one tapped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            // The shown dialogs include ones dismissed since, so only dialogs still showing, with
            // a window, are tried.
            if (d.isShowing() && d.getWindow() != null
                    && ScreenTestSupport.clickText(d.getWindow().getDecorView(), text)) {
                ShadowLooper.idleMainLooper();
                return true;
            }
        }
        return false;
    }

    /** Texts of the showing dialogs, for failure messages. */
    public static String dialogTexts() {
        ShadowLooper.idleMainLooper();
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.getWindow() != null)
                sb.append(d.getClass().getSimpleName()).append(": ").append(textOf(d.getWindow().getDecorView())).append('\n');
        return sb.toString();
    }

    private static String textOf(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView)
            sb.append(((android.widget.TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                sb.append(textOf(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Long-taps the nearest long-clickable parent of the shown text view with this text. */
    public static boolean longClickText(android.view.View v, String text) {
        // Hidden views are skipped together with all their children.
        if (v.getVisibility() != android.view.View.VISIBLE)
            return false;
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            // Walks up from the text view through its parents, stopping where the parent is no
            // longer a View.
            for (android.view.View p = v; p != null; p = p.getParent() instanceof android.view.View ? (android.view.View) p.getParent() : null)
                if (p.isLongClickable())
                    return p.performLongClick();
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (longClickText(((android.view.ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The shown text view with this text, null when there is none. */
    public static android.widget.TextView findText(android.view.View v, String text) {
        if (v.getVisibility() != android.view.View.VISIBLE)
            return null;
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()))
            return (android.widget.TextView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.TextView t = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** The newest showing dialog of the class. */
    public static <T extends Dialog> T showingDialog(Class<T> cls) {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (cls.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing())
                return cls.cast(dialogs.get(i));
        return null;
    }

    /** Closes a menu that the screen showed at its start (Robolectric prepares the options menu) with its cancel button. */
    public static void closeMenus() {
        gps.ils.vor.glasscockpit.dialogs.ListDialog menu;
        // Repeats until no menu is showing, since more than one may be open.
        while ((menu = showingDialog(gps.ils.vor.glasscockpit.dialogs.ListDialog.class)) != null) {
            menu.findViewById(R.id.cancelHeaderButton).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Starts an HTTPS server on 127.0.0.1 with a certificate of the test's own, trusted by the default
     * HTTPS connections until stopHttps; it answers each path with the body the function gives (404 for null).
     */
    public static com.sun.net.httpserver.HttpsServer startHttps(java.util.function.Function<String, String> bodies) throws Exception {
        java.io.File ks = java.io.File.createTempFile("keystore", ".p12");
        // Only the unique name is kept: keytool does not accept an existing empty file as a
        // keystore.
        ks.delete();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "t", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-keystore", ks.getPath(), "-storetype", "PKCS12",
                "-storepass", "testpw", "-keypass", "testpw").redirectErrorStream(true).start();
        // The output is drained so keytool cannot block on a full pipe before waitFor returns.
        p.getInputStream().readAllBytes();
        assertTrue(p.waitFor() == 0);
        java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.FileInputStream in = new java.io.FileInputStream(ks)) { store.load(in, "testpw".toCharArray()); }
        // The store is held in memory once loaded, so the file is no longer needed.
        ks.delete();
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "testpw".toCharArray());
        javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as trust store, so the self-signed certificate is accepted by
        // connections using this context.
        tmf.init(store);
        javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Calls pair with stopHttps one at a time. A second start before the stop would keep this
        // test factory as the one to restore.
        oldSslFactory = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        // Port 0 takes a free port; callers read it from the server's address.
        com.sun.net.httpserver.HttpsServer server = com.sun.net.httpserver.HttpsServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ssl));
        server.createContext("/", ex -> {
            String body = bodies.apply(ex.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // For 404, length -1 means no body is sent. For 200, the length is the UTF-8 byte
            // count, not the character count.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (java.io.OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        });
        server.start();
        return server;
    }

    private static javax.net.ssl.SSLSocketFactory oldSslFactory;

    public static void stopHttps(com.sun.net.httpserver.HttpsServer server) {
        // Stops at once, without waiting for open exchanges, then restores the default HTTPS
        // factory.
        server.stop(0);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(oldSslFactory);
    }
}
