package TORMEVIA;

import static TORMEVIA.Phone.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;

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
}
