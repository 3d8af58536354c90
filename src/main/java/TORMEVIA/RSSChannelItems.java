package TORMEVIA;

import MeltaNia.GList;
import MeltaNia.GListener;

import JaltaVia.Channel;
import JaltaVia.XMLParse;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RSSChannelItems extends GList implements GListener {

    RSSMIDlet parent = null;
    /**
     * COMMAND_OPTION and COMMAND_OPEN share the value -21.
     */
    final int COMMAND_OPTION = -21;
    final int COMMAND_BACK = -22;
    final int COMMAND_OPEN = -21;
    final int COMMAND_UPDATE = 15;
    Channel curChannel = null;
    String headerTitle;

    public RSSChannelItems(RSSMIDlet parent) throws Exception {
        this.parent = parent;
        this.setGListener(this);
    }

    public void create() {
//set properties
        setBackGround(parent.main_BG);
        setSelection(parent.list_Selection);
        setHeader(parent.Header);
    }

    public boolean Show(Channel curChannel, Feed header) {
        // The list is cleared and curChannel is replaced before the checks, so a false return
        // leaves an empty list.
        removeAll();
        //make a reference to the current channel object
        this.curChannel = curChannel;
        /**
         * Check if the current channel object is null ?!!!!! This means that
         * there is an internal error!!
         */
        if (curChannel == null) {
            return false;
        }
        /**
         * Check if the current channel doesn't have items!!!!
         */
        if (curChannel.items.length < 1) {
            return false;
        }
        /**
         * Renew the RightAllign flag for the XMLParse class to resolve
         * properly!
         */
        XMLParse.rightAllign = curChannel.ArabicContent;
        //now append all items of the channel to the list
        for (int i = 0; i < curChannel.items.length; i++) {
            try {
                // Each title is decoded according to the channel's encoding, and encoding names
                // are compared ignoring case. A title that throws is skipped, and the remaining
                // titles are still added.
                if (curChannel.encoding.equalsIgnoreCase("windows-1256")) {
                    byte[] bytes = curChannel.items[i].title.getBytes();
                    append(Windows1256.resolve(bytes));
                } else if (curChannel.encoding.equalsIgnoreCase("utf-8")) {
                    byte[] bytes = curChannel.items[i].title.getBytes();
                    append(UTF8.decode(bytes, bytes.length));
                } else {
                    append(curChannel.items[i].title);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
//Set the header Title
        headerTitle = header.title;
        // The selection returns to the first item for every channel shown.
        resetSelectedIndex();
        System.gc();
        return true;
    }

    public void toggleLang() {
        //update footer for optionbox
        try {
            setFooter(Image.createImage("/res/" + RSSMIDlet.curLang + "/GList/view+back.png"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        repaint();
    }

    protected void paint(Graphics g) {
        super.paint(g);

        g.setColor(0xffffff);
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(f);
        // The header title is centered horizontally and vertically around y=13.
        g.drawString(headerTitle, this.getWidth() / 2 - f.stringWidth(headerTitle) / 2, 13 - f.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
    }

    public void GFKeyPressed(int key) {
        // FIRE always opens the selected item, because the switch has only a default branch.
        if (key == Canvas.FIRE) {
            int selection = 0;
            switch (selection) {
                default:
                    //show the selected item
                    parent.itemsReadScreen.Show(curChannel.items[getSelectedIndex()]);

            }
        } else {
            if (isLeftKey(key)) {
                //show the selected item
                parent.itemsReadScreen.Show(curChannel.items[getSelectedIndex()]);
            }
            if (isRightKey(key)) {
                // Clears the alignment flag set in Show, so the main screen is not drawn
                // right-aligned.
                XMLParse.rightAllign = false;
                Display.getDisplay(parent).setCurrent(parent.mainScreen);
                System.gc();
            } else if (isLeftKey(key)) {
            }
        }
    }
}
