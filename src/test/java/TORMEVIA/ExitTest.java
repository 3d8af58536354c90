package TORMEVIA;

import static TORMEVIA.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Exit from the main list, in a JVM of its own since MicroEmulator may end it.
 */
public class ExitTest {

    @Test
    public void exitKeepsFeedsSettingsLanguageAndCachedChannels() throws Exception {
        RSSMIDlet m = fresh();
        String base = serveFeeds();
        useFeeds(m, base + "english.xml", base + "arabic-1256.xml");
        key(SELECT);
        waitFor(() -> current() == m.itemsScreen);
        key(RIGHT_SOFT);
        menu(3);
        keys(LEFT, LEFT_SOFT); // auto update on, Save
        menu(4); // Arabic
        exit(m);
        stopFeeds();

        RSSMIDlet n = start();
        assertEquals(2, n.Feeds.size());
        assertEquals("arabic-1256.xml", n.mainScreen.getTextAt(1));
        assertTrue(RSSMIDlet.is_Arabic);
        assertTrue(n.updateSettingScreen.aUpdate);
        key(SELECT);
        waitFor(() -> current() == n.itemsScreen);
        assertEquals("Caf\u00e9 opens on the harbour", n.itemsScreen.getTextAt(0));
    }
}
