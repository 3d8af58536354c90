/*
 * Shows a waiting screen while a feed downloads. It draws a language-specific message over the
 * parent's background, header and back footer. Pressing the right key closes the main screen's
 * current stream and returns to the main screen.
 */
package TORMEVIA;

import MeltaNia.GForm;
import MeltaNia.GListener;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class waitForm extends GForm implements GListener {

    RSSMIDlet parent;
    /**
     * Set to true by the right key; nothing in this class resets it.
     */
    boolean backPressed = false;

    /**
     * Registering itself as the listener routes key presses to GFKeyPressed.
     */
    public waitForm(RSSMIDlet parent) throws Exception {
        this.parent = parent;
        setGListener(this);
        drawArrows = false;
    }

    /**
     * Returns false if toggleLang fails to load the footer image.
     */
    public boolean create() {
        try {
            setBackGround(parent.main_BG);
            setHeader(parent.Header);
            toggleLang();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void GFKeyPressed(int key) {
        if (isRightKey(key)) {
            backPressed = true;
            try {
                // If curStream is already null, the NullPointerException is caught and printed,
                // and the main screen is still shown.
                parent.mainScreen.curStream.close();
                parent.mainScreen.curStream = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            //Re draw main form

            Display.getDisplay(parent).setCurrent(parent.mainScreen);
        }
    }

    protected void DrawImageTXT(Graphics g) {
        if (MyStringWrabbed == null) {
            return;
        }
        g.translate(10, 30);
        g.setColor(0, 0, 0);
        int starty = 0;
        int startx = 0;
        int Allignment = Graphics.LEFT | Graphics.TOP;
        // After translate(10, 30), Direction 1 anchors the text's right edge at Width - 20 in
        // screen terms; any other value keeps the left defaults.
        if (Direction == 0) {
            startx = 0;
            Allignment = Graphics.LEFT | Graphics.TOP;
        } else if (Direction == 1) {
            startx = Width - 30;
            Allignment = Graphics.RIGHT | Graphics.TOP;
        }
        for (int i = CurrentLine; i < CurrentLine + NumberOfLines && i < MyStringWrabbed.length; i++) {
            // Arabic always right-aligns, ignoring Direction.
            if (RSSMIDlet.is_Arabic) {
                g.drawString(ArabicUtils.ArabicString(MyStringWrabbed[i]), getWidth() - 20, starty, Graphics.RIGHT | Graphics.TOP);
            } else {
                g.drawString(MyStringWrabbed[i], startx, starty, Allignment);
            }
            starty += getsmallFont().getHeight();
        }
    }

    protected void paint(Graphics g) {
        g.setFont(getsmallFont());
        DrawBG(g);
        DrawHeader(g);
        DrawFooter(g);
        // Text is drawn last so it sits above the background, header and footer.
        DrawImageTXT(g);
    }

    void toggleLang() throws IOException {
        // The footer path depends on curLang, so calling this again after a language change
        // reloads it.
        setFooter(Image.createImage("/res/" + RSSMIDlet.curLang + "/GForm/back.png"));
        removeString();
        if (RSSMIDlet.is_Arabic) {
            append("رجاء الانتظار حتى يتم تنزيل معلومات التغذية.", "", "");
        } else {
            append("Please wait while feed information is being downloaded.", "", "");
        }
    }
}
