/*
 * Drives the main list screen of an RSS reader. It shows one row per configured feed and opens a
 * popup menu with the left soft key, and a background thread fetches and parses feeds. Key and
 * pointer handlers do no network work themselves: they set `url` plus `b_Run` for one feed, or
 * `b_Update` for all feeds. `PageFetcher` polls those flags every 300 ms. It opens the stream with
 * `Connector`, parses it with `XMLParse`, stores the resulting `Channel` in `channels` and
 * switches the display. `status_Updating` keeps a second request waiting while one runs. Cancel on
 * the update alert goes through `commandAction`, which closes the open stream and sets
 * `BreakUpdate`.
 */
package TORMEVIA;

import MeltaNia.GList;
import MeltaNia.GListener;
import MeltaNia.GSubMenu;

import JaltaVia.Channel;
import JaltaVia.XMLParse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RSSMain extends GList implements GListener, Runnable, CommandListener {

    final int COMMAND_OPTION = -21;         //Options
    final int COMMAND_EXIT = -22;           //Exit
    /**
     * Menu codes 0 to 6 are the menu indices in the order `toggleLang` adds the images, so
     * `menu.getSelectedIndex()` is compared with these directly. Reordering the images means
     * renumbering these constants.
     */
    final int COMMAND_UPDATE = 0;           //Menu/Update All Feeds
    final int COMMAND_FEEDS = 1;            //Menu/Manage Feeds
    final int COMMAND_OPEN = 2;             //Menu/Open
    final int COMMAND_SETTING = 3;          //Menu/Settings
    final int TOGGLE_LANG = 4;              //Menu/Toggle Language
    final int COMMAND_HELP = 5;             //Menu/Help
    final int COMMAND_ABOUT = 6;            //Menu/About

    /***********************************************************/
    InputStream curStream = null;
    /**
     * `b_Run` asks for one fetch of `url`, and `b_Update` asks for all feeds to be refreshed. Both
     * are set on the UI side and polled by `PageFetcher`.
     */
    boolean b_Run = false, b_Update = false;
    /**
     * The fetcher sets this to true while it works. Both of its branches test it, so a new request
     * waits until it is cleared.
     */
    boolean status_Updating = false;
    /**
     * While this is true, keys and pointer events go to the popup menu instead of the list.
     */
    boolean isSubMenuShown;

    /**
     * This holds the feed path for the next single fetch. It must be set before `b_Run`.
     */
    String url = "";

    XMLParse parser = new XMLParse();

    RSSMIDlet parent = null;
    Channel curChannel = null;

    GSubMenu menu = null;

    /**
     * Holds the parsed `Channel` for each feed, indexed like `parent.Feeds` and the list rows. It
     * can be shorter than the feed list or contain null slots.
     */
    Vector channels = new Vector();

    PageFetcher curThread = null;

    /**
     * Shown during an update of all feeds. It has no timeout, so only its Cancel command or the
     * end of the update removes it.
     */
    Alert updateAlert = new Alert("Updating Feeds", "Please Wait while all your feeds are updated, this may take a few minutes.", null, null);

    /**
     * Set by `commandAction`. The update loop checks it before and after each feed, then clears it
     * when it stops.
     */
    private boolean BreakUpdate;
    /**
     * These texts depend on the language and are replaced by `toggleLang`. The fetcher uses them
     * for its connection-failed alerts.
     */
    String errorTitle = "Error";
    String errorBody = "Connection Failed";
    /**
     * Recreated with a label in the current language. `toggleLang` removes the previous instance
     * first, so the alert carries a single Cancel.
     */
    Command upCancel;
    private int oldY;

    // Constructor
    public RSSMain(RSSMIDlet parent) throws Exception {
        // The header and footer start as null; `toggleLang` below loads them in the current
        // language.
        super(parent.main_BG, parent.list_Selection, null, null);

        upCancel = new Command("Cancel", Command.CANCEL, 0);
        oldY = getHeight();
        this.updateAlert.setTimeout(Alert.FOREVER);

        this.parent = parent;
        // The list passes its key events to `GFKeyPressed` on this object.
        setGListener(this);
        // The only command this listener is set on is the update alert's Cancel.
        updateAlert.setCommandListener(this);

        // Create Menu
        menu = new GSubMenu(parent.menu_BG, parent.menu_Selection, null);

        // build Threads
        curThread = new PageFetcher(this);
        // The thread starts before any row exists. It only idles, because both request flags start
        // out false.
        curThread.start();
        /***********************************************************/
        // language
        toggleLang();
        /***********************************************************/
        for (int i = 0; i < parent.Feeds.size(); i++) {
            Feed tmpFeed = (Feed) parent.Feeds.elementAt(i);
            append(tmpFeed.title);
        }
    }

    /************************************************************************************************************************
     * ********************************************** PaintING AREA
     * **********************************************************************
     *************************************************************************************************************************/
    protected void paint(Graphics g) {
        // The parser sets this static flag; it is reset before every paint.
        XMLParse.rightAllign = false;
        super.paint(g);
        // The menu is drawn after the list, so it appears on top.
        if (isSubMenuShown) {
            menu.paint(g, getWidth(), getHeight());
        }
    }

    /**
     * The caller must flip `RSSMIDlet.is_Arabic` first, because this method only reads it. The
     * language name becomes the resource folder for every image loaded here. The method then asks
     * each other screen to switch, and rebuilds the alert's texts and Cancel command.
     */
    public void toggleLang() {
        try {
            if (RSSMIDlet.is_Arabic == true) {
                RSSMIDlet.curLang = "Arabic";
                errorTitle = "خطأ";
                errorBody = "فشل الاتصال.";
            } else {
                RSSMIDlet.curLang = "English";
                errorTitle = "Error";
                errorBody = "Connection Failed";
            }

            try {
                setHeader(Image.createImage("/res/" + RSSMIDlet.curLang + "/GList/header-bayan-rss.png"));
                setFooter(Image.createImage("/res/" + RSSMIDlet.curLang + "/GList/options+exit.png"));

                // Clearing first keeps the menu at exactly seven entries, so the indices keep
                // matching the `COMMAND_*` constants.
                menu.removeAllCommands();

                menu.addCommand(Image.createImage("/res/" + RSSMIDlet.curLang + "/Menu/update-all.png"));
                menu.addCommand(Image.createImage("/res/" + RSSMIDlet.curLang + "/Menu/feeds.png"));
                menu.addCommand(Image.createImage("/res/" + RSSMIDlet.curLang + "/Menu/open.png"));
                menu.addCommand(Image.createImage("/res/" + RSSMIDlet.curLang + "/Menu/settings.png"));
                menu.addCommand(Image.createImage("/res/" + RSSMIDlet.curLang + "/Menu/arabic.png"));
                menu.addCommand(Image.createImage("/res/" + RSSMIDlet.curLang + "/Menu/help.png"));
                menu.addCommand(Image.createImage("/res/" + RSSMIDlet.curLang + "/Menu/about.png"));

                menu.img_Footer = Image.createImage("/res/" + RSSMIDlet.curLang + "/Menu/select+back.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            repaint();

            parent.FeedsettingScreen.toggleLang();
            parent.updateSettingScreen.toogleLang();
            parent.itemsScreen.toggleLang();
            parent.itemsReadScreen.toggleLang();
            parent.wait.toggleLang();
            parent.aboutScreen.toggleLang();
            // Of the screens called here, only the help list is checked for null.
            if (parent.helpList != null) {
                parent.helpList.toggleLang();
            }

            // `removeCommand` must receive the same object that was added, so it runs before
            // `upCancel` is replaced. On the first call nothing has been added yet, and MIDP
            // ignores removing a command that is not present.
            updateAlert.removeCommand(upCancel);
            if (RSSMIDlet.is_Arabic == true) {
                this.updateAlert.setString("رجاء الانتظار حتى يتم تحديث كافة التغذيات. قد يستغرق ذلك عدة دقائق.");
                this.updateAlert.setTitle("تحديث التغذيات");
                upCancel = new Command("إلغاء", Command.CANCEL, 0);
            } else {
                upCancel = new Command("Cancel", Command.CANCEL, 0);
                this.updateAlert.setString("Please Wait while all your feeds are updated, this may take a few minutes.");
                this.updateAlert.setTitle("Updating Feeds");
            }
            updateAlert.addCommand(upCancel);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    /**************************************************************************************************************************
     * ********************************************** Key Events
     * ***********************************************************************
     **************************************************************************************************************************/

    protected void pointerDragged(int x, int y) {
        // Dragging over a menu entry moves the highlight. With the menu closed, the list handles
        // the drag.
        if (this.isSubMenuShown) {
            for (int i = 0; i < menu.MenuScreenLocations.size(); i++) {
                if (((Rectangle) (menu.MenuScreenLocations.elementAt(i))).contains(x, y)) {
                    this.menu.setSelectedIndex(i);
                    this.repaint();
                    return;
                }
            }
        } else {
            super.pointerDragged(x, y);
        }
    }

    /**
     * A press only highlights a menu entry. With the menu closed, a press is ignored, and the list
     * acts on the release.
     */
    protected void pointerPressed(int x, int y) {
        if (this.isSubMenuShown) {
            for (int i = 0; i < menu.MenuScreenLocations.size(); i++) {
                if (((Rectangle) (menu.MenuScreenLocations.elementAt(i))).contains(x, y)) {
                    this.menu.setSelectedIndex(i);
                    this.repaint();
                    return;
                }
            }
        }

    }

    /**
     * Releasing over a menu entry selects it. Releases anywhere else, including outside an open
     * menu, go to the list.
     */
    protected void pointerReleased(int x, int y) {
        if (this.isSubMenuShown) {
            for (int i = 0; i < menu.MenuScreenLocations.size(); i++) {
                if (((Rectangle) (menu.MenuScreenLocations.elementAt(i))).contains(x, y)) {
                    this.menu.setSelectedIndex(i);
                    // act as if the select key was pressed
                    this.GFKeyPressed(Canvas.FIRE);
                    return;
                }
            }
        }
        super.pointerReleased(x, y);
    }

    /**
     * With the menu open, UP and DOWN move the highlight, the left soft key acts as select, and
     * the right soft key closes the menu. The select block then acts on the menu entry, or on the
     * highlighted feed when the menu is closed.
     */
    public void GFKeyPressed(int key) {
        // up / down move within the open menu
        if (isSubMenuShown && (key == Canvas.UP || key == Canvas.DOWN)) {
            menu.keyPressed(key);
            repaint();
            return;
        } else if (isSubMenuShown && this.isLeftKey(key)) {
            // its like enter Selected !!!
            key = Canvas.FIRE;
        } else if (isSubMenuShown && this.isRightKey(key)) {
            isSubMenuShown = false;
            GSubMenu.SUBMENU_STATUS = false;
            menu.setSelectedIndex(0);
            repaint();
            return;
        }

        // select key
        if (key == Canvas.FIRE) {
            // -1 matches no menu constant, so with the menu closed the switch falls to `default`
            // and opens the highlighted feed.
            int selection = -1;

            if (!isSubMenuShown) {
                selection = -1;
            } else {
                selection = menu.getSelectedIndex();
            }

            Feed feed;

            switch (selection) {
                case COMMAND_UPDATE:
                    // Update All
                    if (!parent.Feeds.isEmpty()) {
                        // This only raises the flag; the fetcher thread picks it up on its next
                        // poll, within about 300 ms.
                        b_Update = true;
                    }
                    break;

                case COMMAND_FEEDS:
                    // Manage Feeds (Custom)
                    parent.FeedsettingScreen.resetSelectedIndex();
                    parent.FeedsettingScreen.Show();
                    break;

                case COMMAND_OPEN:
                    // Open
                    if (channels.isEmpty()) {
                    } else {
                        try {
                            // If `itemsScreen.Show` returns true, the cached channel is displayed;
                            // otherwise a fetch of that feed is queued. When the row index is past
                            // the end of `channels`, `elementAt` throws and the catch queues the
                            // fetch.
                            if (parent.itemsScreen.Show((Channel) channels.elementAt(getSelectedIndex()), (Feed) parent.Feeds.elementAt(getSelectedIndex())) == true)//Run New Item
                            {
                                Display.getDisplay(parent).setCurrent(parent.itemsScreen);
                            } else { //Update Feeds
                                feed = (Feed) parent.Feeds.elementAt(getSelectedIndex());
                                url = feed.path;
                                b_Run = true;
                            }
                        }catch (Exception ex) {
                            // Update anyway
                            System.out.println("channel dont exist");
                            feed = (Feed) parent.Feeds.elementAt(getSelectedIndex());
                            url = feed.path;
                            b_Run = true;
                        }
                    }
                    break;

                case COMMAND_SETTING:
                    // Open Setting
                    parent.updateSettingScreen.Show();
                    break;

                case TOGGLE_LANG:
                    // The flag is flipped before `toggleLang`, which reads it.
                    RSSMIDlet.is_Arabic = !RSSMIDlet.is_Arabic;
                    toggleLang();
                    break;

                case COMMAND_HELP:
                    //help
                    Display.getDisplay(parent).setCurrent(parent.helpList);
                    break;

                case COMMAND_ABOUT:
                    // about
                    Display.getDisplay(parent).setCurrent(parent.aboutScreen);
                    break;

                default:
                    // on the Feed item
                    try {
                        // Example: 3 feeds, `channels` empty, row 1 highlighted, select with the
                        // menu closed. Selection is -1, so `default` runs. `elementAt(1)` throws,
                        // and the catch sets `url` to feed 1's path and raises `b_Run`.
                        if (parent.itemsScreen.Show((Channel) channels.elementAt(getSelectedIndex()), (Feed) parent.Feeds.elementAt(getSelectedIndex())) == true) {
                            Display.getDisplay(parent).setCurrent(parent.itemsScreen);
                        } else { //Update Feeds
                            feed = (Feed) parent.Feeds.elementAt(getSelectedIndex());
                            url = feed.path;
                            b_Run = true;
                        }
                    } catch (Exception ex) {
                        // Update anyway
                        System.out.println("channel dont exist");
                        feed = (Feed) parent.Feeds.elementAt(getSelectedIndex());
                        url = feed.path;
                        b_Run = true;
                    }
                    break;
            }

            // Every select closes the menu and returns its highlight to the first entry, Update
            // All.
            isSubMenuShown = false;
            GSubMenu.SUBMENU_STATUS = false;

            menu.setSelectedIndex(0);

            repaint();

            return;

        }

        // These key checks come from `GList`. With the menu closed, the right soft key exits the
        // MIDlet and the left one opens the menu.
        if (this.isRightKey(key)) {
            // exit
            try {
                parent.destroyApp(true);
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else if (this.isLeftKey(key)) {
            //Menu
            isSubMenuShown = true;
            // The static `SUBMENU_STATUS` is kept in step with `isSubMenuShown` each time the menu
            // opens or closes.
            GSubMenu.SUBMENU_STATUS = true;
            repaint();
        }

    }

    /*******************************************************************************************************************************
     * *************************************************** Core logic processor event listener C0ntroller
     ******************************************************************************************************************************
     */
    public void commandAction(Command command, Displayable displayable) {
        // Closing the stream makes the fetcher's pending read end. Clearing `b_Update` and setting
        // `BreakUpdate` stop the update loop at its next check. `status_Updating` is cleared here
        // at once, without waiting for the fetcher.
        try {
            if (curStream != null) {
                curStream.close();
                curStream = null;
                System.out.print("Connection closed");
            }
            System.out.println("broke");
            // The list is shown again right away, even before the fetcher thread notices the
            // cancel.
            Display.getDisplay(parent).setCurrent(this);
            this.BreakUpdate = true;
            b_Update = false;
            status_Updating = false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /************************************************************************************************************************
     * ******************************************* The Thread that will run the fetching and parsing processes
     **********************************************************************
     *************************************************************************************************************************/
    private static class PageFetcher extends Thread {

        /**
         * The main list, whose state the thread reads and sets; it is also the screen restored
         * after an error or update.
         */
        private final RSSMain owner;

        public PageFetcher(RSSMain main) {
            owner = main;
        }

        /**
         * Each pass handles at most one single-feed fetch, then one update of all feeds, then
         * sleeps. The early `continue` statements skip the sleep and reset `status_Updating`
         * themselves.
         */
        public void run() {
            while (true) {
                try {
                    if (owner.b_Run && !owner.status_Updating) {
                        Display.getDisplay(owner.parent).setCurrent(owner.parent.wait);
                        try {
                            owner.status_Updating = true;
                            // Cleared at the start so the same request is not taken again on the
                            // next pass.
                            owner.b_Run = false;

                            owner.curStream = Connector.openInputStream(owner.url);

                            owner.curChannel = owner.parser.getParse(owner.curStream);
                            // Cleared after parsing so a later Cancel does not try to close a
                            // finished stream.
                            owner.curStream = null;

                            if (owner.parent.wait.backPressed) // If you clicked the back button
                            {
                                // The user left the wait screen, so the parsed channel is dropped
                                // and not shown.
                                owner.parent.wait.backPressed = false; // set the back button falge to false

                                owner.curChannel = null;
                                owner.status_Updating = false;
                                continue;
                            }

                            if (owner.curChannel == null) // Display the Connection Failed Alert
                            {
                                // Setting the list first means the alert, once dismissed, returns
                                // to the list and not the wait screen.
                                Display.getDisplay(owner.parent).setCurrent(owner);
                                Display.getDisplay(owner.parent).setCurrent(new Alert(owner.errorTitle, owner.errorBody, null, null));
                                owner.status_Updating = false;
                                continue;
                            }

                            // The parser reports encoding and alignment in static fields that the
                            // next parse overwrites, so they are copied into the channel now.
                            owner.curChannel.encoding = XMLParse.encoding;
                            owner.curChannel.ArabicContent = XMLParse.rightAllign;

                            // The row highlighted when the fetch ends selects both the `Feed` and
                            // the `channels` slot.
                            if (owner.parent.itemsScreen.Show(owner.curChannel, (Feed) owner.parent.Feeds.elementAt(owner.getSelectedIndex())) == true) {
                                if (owner.parent.wait.backPressed == false) { // If the user did not click back while loading
                                    Display.getDisplay(owner.parent).setCurrent(owner.parent.itemsScreen); // Display the succefull item screen
                                } else {
                                    owner.parent.wait.backPressed = false;
                                }

                                // Grows the vector with null slots so `setElementAt` gets a valid
                                // index. Example: size 0 and row 2 highlighted give `setSize(3)`,
                                // with slots 0 and 1 null and the channel stored at 2.
                                if (owner.channels.size() < owner.getSelectedIndex() + 1) {
                                    owner.channels.setSize(owner.getSelectedIndex() + 1);
                                }

                                // The channel is cached only when `Show` accepted it, whether or
                                // not the back key was used.
                                owner.channels.setElementAt(owner.curChannel, owner.getSelectedIndex());
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Display.getDisplay(owner.parent).setCurrent(owner); // Display the connection failed alert
                            Display.getDisplay(owner.parent).setCurrent(new Alert("Error", "Connection Failed", null, null));
                        }

                        // Runs after success and after the inner catch. The `continue` paths reset
                        // `status_Updating` before leaving.
                        owner.b_Run = false;
                        owner.status_Updating = false;
                    }
                    // update all will be down here

                    if (owner.b_Update && !owner.status_Updating) {
                        Display.getDisplay(owner.parent).setCurrent(owner.updateAlert);
                        owner.status_Updating = true;

                        // Each slot starts as null and slot i matches feed i. A cancelled or
                        // failed run leaves the later slots null, and opening one of those feeds
                        // then fetches it alone.
                        owner.channels.removeAllElements();
                        owner.channels.setSize(owner.parent.Feeds.size());

                        for (int i = 0; i < owner.parent.Feeds.size(); i++) {


                            // This check runs before each feed. Cancel sets `BreakUpdate` and
                            // clears `b_Update`.
                            if (owner.BreakUpdate || !owner.b_Update) {
                                owner.BreakUpdate = false;
                                break;
                            }

                            Feed feed = (Feed) owner.parent.Feeds.elementAt(i);

                            // A failure to open the stream is not caught here. It leaves the loop
                            // through the outer catch below, which clears the flags and shows the
                            // error alert.
                            owner.curStream = Connector.openInputStream(feed.path);

                            Channel chan = owner.parser.getParse(owner.curStream);
                            owner.curStream = null;

                            // A Cancel that closed the stream mid-parse discards this result and
                            // ends the loop.
                            if (owner.BreakUpdate) {
                                owner.BreakUpdate = false;
                                break;
                            }

                            // The update stops at the first feed that fails to parse. Channels
                            // parsed before it stay stored.
                            if (chan == null) {
                                Display.getDisplay(owner.parent).setCurrent(owner);
                                Display.getDisplay(owner.parent).setCurrent(new Alert(owner.errorTitle, owner.errorBody, null, null));
                                break;
                            }

                            chan.encoding = XMLParse.encoding;
                            chan.ArabicContent = XMLParse.rightAllign;

                            owner.channels.setElementAt(chan, i);
                        }

                        System.out.println("done");
                        // The parser's static alignment flag is cleared once the whole update
                        // ends.
                        XMLParse.rightAllign = false;
                        Display.getDisplay(owner.parent).setCurrent(owner);

                        owner.status_Updating = false;
                        owner.b_Update = false;
                    }

                    // This is the poll interval: a new request waits at most this long before the
                    // thread notices it.
                    Thread.sleep(300);

                } catch (InterruptedException ie) {
                    // An interrupt is only logged, and the loop keeps running.
                    System.out.println("Thread interrupted");
                    System.gc();
                } catch (Exception ex) {
                    // A failed update: clear the flags so later fetches can run
                    owner.status_Updating = false;
                    owner.b_Update = false;
                    Display.getDisplay(owner.parent).setCurrent(owner);
                    Display.getDisplay(owner.parent).setCurrent(new Alert(owner.errorTitle, owner.errorBody, null, null));
                    ex.printStackTrace();
                }
                catch (Throwable th) {
                    // An error such as running out of memory clears the flags too, so later
                    // fetches can run.
                    owner.status_Updating = false;
                    owner.b_Update = false;
                    th.printStackTrace();
                }


            } // while loop
        }
    }
}
