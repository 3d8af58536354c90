package TORMEVIA;

import static TORMEVIA.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import JaltaVia.Channel;

/**
 * What the record store carries from one start to the next.
 */
public class StoreTest {

    @Test
    public void languageSwitchesEveryScreenAndIsRestoredAtTheNextStart() throws Exception {
        RSSMIDlet m = fresh();
        RSSsettingScreen s = m.updateSettingScreen;
        menu(3); // Settings, drawn in English
        waitFor(() -> current() == s);
        display().paint(Image.createImage(240, 320).getGraphics());
        key(RIGHT_SOFT);
        menu(4); // language
        assertEquals("Arabic", RSSMIDlet.curLang);
        menu(3);
        waitFor(() -> current() == s);
        display().paint(Image.createImage(240, 320).getGraphics());
        // the arrows' hit areas follow the Arabic words' widths
        assertEquals(12 + s.f.stringWidth(s.updateTimes[0]), s.arUpR.X - s.arUpL.X);
        key(RIGHT_SOFT);
        assertEquals("\u0642\u0631\u0627\u0621\u0629 \u0627\u0644\u0623\u062e\u0628\u0627\u0631", m.helpList.getTextAt(0));
        assertEquals("\u0625\u0644\u063a\u0627\u0621", m.mainScreen.upCancel.getLabel());
        menu(4);
        assertEquals("English", RSSMIDlet.curLang);
        assertEquals("Reading news", m.helpList.getTextAt(0));
        menu(4);
        m.Store.saveDataRS();

        RSSMIDlet n = start();
        assertTrue(RSSMIDlet.is_Arabic);
        assertEquals("\u0642\u0631\u0627\u0621\u0629 \u0627\u0644\u0623\u062e\u0628\u0627\u0631", n.helpList.getTextAt(0));
        assertTrue(ArabicUtils.hasArabic((String) get(n.helpList, "Helptitle")));
        assertEquals("10 \u062f\u0642\u0627\u062b\u0642", n.updateSettingScreen.updateTimes[0]);
    }

    @Test
    public void storedAutoUpdateArmsTheCountdownAfterAStart() throws Exception {
        RSSMIDlet m = fresh();
        menu(3); // Settings
        keys(LEFT, DOWN, RIGHT, LEFT_SOFT); // on, every 30 minutes, Save
        RSSMIDlet n = start();
        assertTrue(n.updateSettingScreen.aUpdateBkup);
        assertEquals(30 * 60 * 1000L, n.updateSettingScreen.updateTime);

        menu(3);
        keys(RIGHT, LEFT_SOFT); // off, Save
        assertFalse(start().updateSettingScreen.aUpdateBkup);
    }

    @Test
    public void aStoreWithAnEmptyChannelSlotLoads() throws Exception {
        RSSMIDlet m = fresh();
        String base = serveFeeds();
        useFeeds(m, base + "english.xml", base + "arabic-utf8.xml");
        keys(DOWN, SELECT);
        waitFor(() -> current() == m.itemsScreen);
        m.Store.saveDataRS();

        RSSMIDlet n = start();
        assertTrue(n.Store.loadDataRS());
        assertNull(n.mainScreen.channels.elementAt(0));
        assertEquals(2, ((Channel) n.mainScreen.channels.elementAt(1)).items.length);
    }

    @Test
    public void silentUpdateRefreshesTheCacheForTheReadersNextStart() throws Exception {
        RSSMIDlet m = fresh();
        String base = serveFeeds();
        useFeeds(m, base + "english.xml");
        menu(4); // Arabic
        menu(3);
        keys(LEFT, LEFT_SOFT); // auto update on, Save
        assertNull(m.mainScreen.channels.elementAt(0));
        exit(m);

        RSSMIDlet.is_Arabic = false;
        launch(SilentUpdate.class);
        stopFeeds();
        RSSMIDlet n = start();
        assertTrue(RSSMIDlet.is_Arabic);
        key(SELECT);
        waitFor(() -> current() == n.itemsScreen);
        assertEquals("Library extends opening hours", n.itemsScreen.getTextAt(2));
    }
}
