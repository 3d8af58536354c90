package TORMEVIA;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

import JaltaVia.XMLParse;
import MeltaNia.GSubMenu;

/**
 * Runs the suite in MicroEmulator without a window, as a phone would, and serves stubs/feeds on
 * 127.0.0.1. Keys are the codes that MicroEmulator sends for a user's keys.
 */
class Phone {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static HttpServer server;
    static volatile int requests;

    /** Serves stubs/feeds; paths under /slow/ answer after a second. Returns the base URL. */
    static String serveFeeds() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                requests++;
                String path = ex.getRequestURI().getPath();
                if (path.startsWith("/slow/")) {
                    sleep(1000);
                    path = path.substring(5);
                }
                File f = new File("stubs/feeds", path);
                byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
                if (body != null && path.endsWith(".xml")) {
                    String port = String.valueOf(server.getAddress().getPort());
                    body = new String(body, StandardCharsets.ISO_8859_1).replace("127.0.0.1:8000", "127.0.0.1:" + port)
                            .getBytes(StandardCharsets.ISO_8859_1);
                }
                ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    ex.getResponseBody().write(body);
                }
                ex.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    static void stopFeeds() {
        server.stop(0);
        server = null;
    }

    /**
     * Starts the reader as a new run of the phone would: the running MIDlet ended, language
     * statics back to their initial values, the record store kept. Waits for the main list.
     */
    static RSSMIDlet start() throws Exception {
        return start(false);
    }

    /** A freshly installed reader: no record store, the 11 default feeds. */
    static RSSMIDlet fresh() throws Exception {
        return start(true);
    }

    private static RSSMIDlet start(boolean wipeStore) throws Exception {
        if (common() != null) {
            try {
                MIDletBridge.getMIDletAccess().destroyApp(true);
            } catch (NullPointerException ex) {
                // RSSMIDlet.destroyApp reaches its Display after notifyDestroyed has ended it
            }
        }
        RSSMIDlet.is_Arabic = false;
        RSSMIDlet.curLang = "English";
        XMLParse.rightAllign = false;
        GSubMenu.SUBMENU_STATUS = false;
        if (common() == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                    "TORMEVIA.RSSMIDlet", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        } else {
            if (wipeStore) {
                common().setRecordStoreManager(new MemoryRecordStoreManager());
            }
            launch(RSSMIDlet.class);
        }
        RSSMIDlet m = (RSSMIDlet) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> current() == m.mainScreen && m.aboutScreen.footer != null);
        return m;
    }

    /** Starts another MIDlet of the suite in the running emulator, ending the current one. */
    static void launch(Class<? extends MIDlet> midlet) throws Exception {
        Method m = Common.class.getDeclaredMethod("startMidlet", Class.class, org.microemu.MIDletAccess.class);
        m.setAccessible(true);
        m.invoke(common(), midlet, MIDletBridge.getMIDletAccess());
    }

    /** Puts these feeds in place of the list, as a load from the store does. */
    static void useFeeds(RSSMIDlet m, String... urls) {
        m.Feeds.removeAllElements();
        m.mainScreen.removeAll();
        for (String url : urls) {
            m.Feeds.addElement(new Feed(url.substring(url.lastIndexOf('/') + 1), url));
            m.mainScreen.append(url.substring(url.lastIndexOf('/') + 1));
        }
        m.mainScreen.channels.removeAllElements();
        m.mainScreen.channels.setSize(urls.length);
        m.mainScreen.resetSelectedIndex();
    }

    /** A field of the screen or of one of its superclasses. */
    static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException ex) {
                if (c.getSuperclass() == null) {
                    throw ex;
                }
            }
        }
    }

    /** The lines a GForm shows, joined with spaces. */
    static String text(Object form) throws Exception {
        return String.join(" ", (String[]) get(form, "MyStringWrabbed"));
    }

    private static Common common() throws Exception {
        Field f = Common.class.getDeclaredField("instance");
        f.setAccessible(true);
        return (Common) f.get(null);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, then waits until the screen has handled it. */
    static void key(int code) throws Exception {
        display().keyPressed(code);
        display().keyReleased(code);
        settle();
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            key(code);
        }
    }

    /** The right soft key on the main list, which ends the reader. */
    static void exit(RSSMIDlet m) throws Exception {
        display().keyPressed(RIGHT_SOFT);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != m);
    }

    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    /** Opens the main menu and picks entry i with the arrows and select. */
    static void menu(int i) throws Exception {
        key(LEFT_SOFT);
        for (int k = 0; k < i; k++) {
            key(DOWN);
        }
        key(SELECT);
    }

    static void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
