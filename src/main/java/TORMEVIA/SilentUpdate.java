package TORMEVIA;

import JaltaVia.Channel;
import JaltaVia.XMLParse;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The suite's second MIDlet: refreshes the cached channel of every stored feed without the
 * reader's screens, when auto update is on, and saves them for the reader's next start.
 */
public class SilentUpdate extends MIDlet {

    Vector Feeds = new Vector();
    Vector channels = new Vector();
    boolean aUpdate = false;
    int curTime = 0;

    protected void startApp() throws MIDletStateChangeException {
        DataStore store = new DataStore(this);
        // Keeps the stored language, since saveDataSilent writes RSSMIDlet.is_Arabic.
        store.loadLang();
        try {
            // With no record store there is nothing to refresh, and loading returns false.
            if (store.loadDataRS() && aUpdate) {
                XMLParse parser = new XMLParse();
                channels.setSize(Feeds.size());
                for (int i = 0; i < Feeds.size(); i++) {
                    Feed feed = (Feed) Feeds.elementAt(i);
                    try {
                        Channel chan = parser.getParse(Connector.openInputStream(feed.path));
                        // A feed that fails keeps its old cache.
                        if (chan != null) {
                            chan.encoding = XMLParse.encoding;
                            chan.ArabicContent = XMLParse.rightAllign;
                            channels.setElementAt(chan, i);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                store.saveDataSilent();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
}
