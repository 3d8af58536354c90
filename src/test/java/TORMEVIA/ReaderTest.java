package TORMEVIA;

import static TORMEVIA.Phone.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import JaltaVia.Channel;

import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * The reader's jobs, driven with the keys a user presses, on the sample feeds served locally.
 */
public class ReaderTest {

    @Test
    public void startShowsTheElevenDefaultFeeds() throws Exception {
        RSSMIDlet m = fresh();
        assertEquals(11, m.Feeds.size());
        assertEquals("Khaleej Times : Middle East News", m.mainScreen.getTextAt(10));
        assertEquals(11, m.mainScreen.channels.size());
    }

    @Test
    public void openFeedListsItemsReopensFromCacheAndReportsUnreachable() throws Exception {
        RSSMIDlet m = fresh();
        useFeeds(m, serveFeeds() + "english.xml", "http://127.0.0.1:1/none.xml");
        key(SELECT);
        waitFor(() -> current() == m.itemsScreen);
        assertEquals("english.xml", m.itemsScreen.headerTitle);
        assertEquals("Caf\u00e9 opens on the harbour", m.itemsScreen.getTextAt(0));
        assertEquals("Library extends opening hours", m.itemsScreen.getTextAt(2));

        key(RIGHT_SOFT);
        int before = requests;
        menu(2); // Open
        waitFor(() -> current() == m.itemsScreen);
        assertEquals(before, requests);

        key(RIGHT_SOFT);
        keys(DOWN, SELECT);
        waitFor(() -> current() instanceof Alert);
        assertEquals("Connection Failed", ((Alert) current()).getString());
    }

    @Test
    public void readItemShowsPlainTextWithItsThumbnailAndReadMoreOpensTheLink() throws Exception {
        List<String> shown = new ArrayList<>();
        Message.addListener((level, title, text, ex) -> shown.add(text));
        RSSMIDlet m = fresh();
        useFeeds(m, serveFeeds() + "english.xml");
        key(SELECT);
        waitFor(() -> current() == m.itemsScreen);
        key(SELECT);
        waitFor(() -> current() == m.itemsReadScreen);
        assertEquals("The new caf\u00e9 serves tea & coffee from 7 am.", text(m.itemsReadScreen));
        waitFor(() -> get(m.itemsReadScreen, "thumb") != null);

        key(LEFT_SOFT);
        waitFor(() -> shown.stream().anyMatch(s -> s.endsWith("http://news.example.org/cafe")));

        keys(RIGHT_SOFT, DOWN, LEFT_SOFT);
        assertEquals("Forecasters say \"light rain\" will fall on Saturday and Sunday. Take an umbrella.",
                text(m.itemsReadScreen));
    }

    @Test
    public void updateAllCachesEveryFeedStopsOnCancelAndEndsOnAFailingFeed() throws Exception {
        RSSMIDlet m = fresh();
        String base = serveFeeds();
        useFeeds(m, base + "english.xml", base + "arabic-1256.xml", base + "arabic-utf8.xml");
        menu(0); // Update All
        waitFor(() -> m.mainScreen.channels.elementAt(2) != null && current() == m.mainScreen);
        assertEquals("Local Sample News", ((Channel) m.mainScreen.channels.elementAt(0)).title);
        assertNotNull(m.mainScreen.channels.elementAt(1));

        useFeeds(m, base + "english.xml", "http://127.0.0.1:1/none.xml", base + "arabic-utf8.xml");
        menu(0);
        waitFor(() -> current() instanceof Alert && current() != m.mainScreen.updateAlert);
        assertEquals("Connection Failed", ((Alert) current()).getString());
        assertNotNull(m.mainScreen.channels.elementAt(0));
        assertNull(m.mainScreen.channels.elementAt(2));
        display().commandAction(Alert.DISMISS_COMMAND, current());
        waitFor(() -> current() == m.mainScreen);

        useFeeds(m, base + "slow/english.xml", base + "slow/arabic-1256.xml", base + "slow/arabic-utf8.xml");
        menu(0);
        waitFor(() -> current() == m.mainScreen.updateAlert);
        display().commandAction(m.mainScreen.upCancel, m.mainScreen.updateAlert);
        waitFor(() -> current() == m.mainScreen);
        waitFor(() -> get(m.mainScreen, "BreakUpdate").equals(false));
        assertNull(m.mainScreen.channels.elementAt(0));
        assertNull(m.mainScreen.channels.elementAt(2));
    }

    @Test
    public void manageFeedsAddsEditsAndDeletesAndRejectsAnUnreachableUrl() throws Exception {
        RSSMIDlet m = fresh();
        RSSFeedSettings feeds = m.FeedsettingScreen;
        String base = serveFeeds();
        menu(1); // Manage Feeds
        waitFor(() -> current() == feeds);

        keys(LEFT_SOFT, SELECT); // Options > Add
        waitFor(() -> current() == feeds.fForm);
        feeds.formTF.setString(base + "slow/english.xml");
        display().commandAction(feeds.done, feeds.fForm);
        assertEquals("Please Wait...", feeds.strItem.getText());
        waitFor(() -> current() == feeds);
        assertEquals("Local Sample News", feeds.getTextAt(11));
        assertEquals("Local Sample News", m.mainScreen.getTextAt(11));
        assertEquals(12, m.mainScreen.channels.size());

        m.mainScreen.channels.setElementAt(new Channel("cached", "", ""), 11);
        for (int i = 0; i < 11; i++) {
            key(DOWN);
        }
        key(SELECT); // Edit
        waitFor(() -> current() == feeds.fForm);
        feeds.formTF.setString(base.replace("http:", "HTTP:") + "arabic-utf8.xml");
        display().commandAction(feeds.done, feeds.fForm);
        waitFor(() -> current() == feeds);
        assertEquals("\u0623\u062e\u0628\u0627\u0631 \u0627\u0644\u0631\u064a\u0627\u0636\u0629", m.mainScreen.getTextAt(11));
        assertEquals(base + "arabic-utf8.xml", ((Feed) m.Feeds.elementAt(11)).path);
        assertNull(m.mainScreen.channels.elementAt(11));

        keys(LEFT_SOFT, DOWN, SELECT); // Options > Delete
        assertEquals(11, m.Feeds.size());
        assertEquals("Khaleej Times : Middle East News", feeds.getTextAt(10));
        assertEquals("Khaleej Times : Middle East News", m.mainScreen.getTextAt(10));

        keys(LEFT_SOFT, SELECT);
        feeds.formTF.setString("127.0.0.1:1/none.xml");
        display().commandAction(feeds.done, feeds.fForm);
        waitFor(() -> feeds.strItem.getText().equals("Connection Error or Invalid URL!"));
        assertSame(feeds.fForm, current());
        display().commandAction(feeds.back, feeds.fForm);
        waitFor(() -> current() == feeds);
        key(RIGHT_SOFT);
        waitFor(() -> current() == m.mainScreen);
        assertEquals(11, m.Feeds.size());
    }

    @Test
    public void settingsSaveArmsTheCountdownAndBackDiscardsEdits() throws Exception {
        RSSMIDlet m = fresh();
        RSSsettingScreen s = m.updateSettingScreen;
        menu(3); // Settings
        waitFor(() -> current() == s);
        keys(LEFT, DOWN, RIGHT, RIGHT, LEFT_SOFT); // on, every 1 hour, Save
        waitFor(() -> current() == m.mainScreen);
        assertTrue(s.aUpdateBkup);
        assertEquals(60 * 60 * 1000L, s.TTL);

        menu(3);
        waitFor(() -> current() == s);
        keys(UP, RIGHT, RIGHT_SOFT); // off, Back
        waitFor(() -> current() == m.mainScreen);
        assertTrue(s.aUpdate);
        assertEquals(2, s.curTime);
    }

    @Test
    public void helpListHasItsTitleAtStartAndOpensATopic() throws Exception {
        RSSMIDlet m = fresh();
        assertNotEquals("", get(m.helpList, "Helptitle"));
        menu(5); // Help
        waitFor(() -> current() == m.helpList);
        assertEquals("Managing feeds", m.helpList.getTextAt(1));
        keys(DOWN, SELECT);
        waitFor(() -> current() == m.helpList.dispForm);
        assertEquals("Managing feeds", m.helpList.dispForm.title);
        assertTrue(text(m.helpList.dispForm).startsWith("Menu > Manage Feeds lists your feeds."));
        key(RIGHT_SOFT);
        waitFor(() -> current() == m.helpList);
        key(RIGHT_SOFT);
        waitFor(() -> current() == m.mainScreen);
    }

    @Test
    public void aboutShowsTheManifestVersionAndBuild() throws Exception {
        RSSMIDlet m = fresh();
        menu(6); // About
        waitFor(() -> current() == m.aboutScreen);
        assertEquals("Version 1.0", m.aboutScreen.des[1]);
        assertEquals("Build 3", m.aboutScreen.des[2]);
        key(RIGHT_SOFT);
        waitFor(() -> current() == m.mainScreen);
    }

    @Test
    public void tapsScrollTheListOpenTheMenuAndPickAnEntry() throws Exception {
        RSSMIDlet m = fresh();
        display().paint(Image.createImage(240, 320).getGraphics());
        tap(120, 316); // down arrow
        assertEquals(1, m.mainScreen.getSelectedIndex());
        tap(120, 296); // up arrow
        assertEquals(0, m.mainScreen.getSelectedIndex());

        tap(10, 315); // left footer zone
        assertTrue(m.mainScreen.isSubMenuShown);
        display().paint(Image.createImage(240, 320).getGraphics());
        Rectangle about = (Rectangle) m.mainScreen.menu.MenuScreenLocations.elementAt(6);
        tap(about.X + 5, about.Y + 5);
        waitFor(() -> current() == m.aboutScreen);

        key(RIGHT_SOFT);
        useFeeds(m, "http://127.0.0.1:1/a.xml", "http://127.0.0.1:1/b.xml");
        tap(120, 316);
        tap(120, 316);
        assertEquals(1, m.mainScreen.getSelectedIndex());
    }

    @Test
    public void arabicFeedsListDecodedTitlesAndDescriptions() throws Exception {
        RSSMIDlet m = fresh();
        String base = serveFeeds();
        useFeeds(m, base + "arabic-1256.xml", base + "arabic-utf8.xml");
        key(SELECT);
        waitFor(() -> current() == m.itemsScreen);
        assertEquals("\u0627\u0641\u062a\u062a\u0627\u062d \u0645\u0643\u062a\u0628\u0629 \u062c\u062f\u064a\u062f\u0629", m.itemsScreen.getTextAt(0));
        assertTrue(((Channel) m.mainScreen.channels.elementAt(0)).ArabicContent);
        key(SELECT);
        waitFor(() -> current() == m.itemsReadScreen);
        assertTrue(text(m.itemsReadScreen).startsWith("\u0627\u0641\u062a\u062a\u062d\u062a \u0627\u0644\u0645\u0643\u062a\u0628\u0629"));

        keys(RIGHT_SOFT, RIGHT_SOFT, DOWN, SELECT);
        waitFor(() -> current() == m.itemsScreen && m.mainScreen.channels.elementAt(1) != null);
        assertEquals("\u0641\u0648\u0632 \u0627\u0644\u0641\u0631\u064a\u0642 \u0627\u0644\u0645\u062d\u0644\u064a", m.itemsScreen.getTextAt(0));
        assertTrue(((Channel) m.mainScreen.channels.elementAt(1)).ArabicContent);
    }
}
