/*
 * Draws a full-screen about page with background, header and footer images, a title centred in the
 * header, and five centred lines for name, version, build, rights and company. The constructor
 * splits the MIDlet-Version property into version and build. create() must run before painting,
 * since it takes the images from the parent, builds the font and calls toggleLang(), which loads
 * the language footer and fills the text. A right key, or a tap on the footer's right side,
 * returns to the main screen.
 */
package TORMEVIA;

import MeltaNia.GListener;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RSSAbout extends Canvas {

    Image header;
    Image footer;
    Image bg;
    RSSMIDlet parent;
    String[] des;
    String stBuild;
    String stVer;
    String company;
    String title;
    Font f;

    public RSSAbout(RSSMIDlet parent) {
        des = new String[5];
        setFullScreenMode(true);
        this.parent = parent;
        String ver = parent.getAppProperty("MIDlet-Version");
        // The last dot splits the version, so "1.2.15" gives version "1.2" and build "15".
        int iindx = ver.lastIndexOf('.');
        stVer = ver.substring(0, iindx);
        stBuild = ver.substring(iindx + 1);
    }

    public void create() {
        bg = parent.main_BG;
        header = parent.Header;
        f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        toggleLang();
    }

    protected void paint(Graphics g) {
        g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(header, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(footer, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        // Body lines start a quarter of the way down, and each next line sits one font height plus
        // 5 pixels lower.
        int starty = getHeight() / 4;
        g.setColor(0xffffff);
        g.setFont(f);
        // Centring uses the width of the stored title, not the width of the string ArabicUtils
        // returns.
        g.drawString(ArabicUtils.ArabicString(title), getWidth() / 2 - f.stringWidth(title) / 2, header.getHeight() / 2 - f.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
        for (int i = 0; i < des.length; i++) {
            g.drawString(ArabicUtils.ArabicString(des[i]), getWidth() / 2 - f.stringWidth(des[i]) / 2, starty, Graphics.LEFT | Graphics.TOP);
            starty += f.getHeight() + 5;
        }
    }

    public void toggleLang() {
        try {
            // The footer path follows curLang, for example "/res/English/GForm/back.png"; if
            // loading fails, the previous footer is kept.
            footer = Image.createImage("/res/" + RSSMIDlet.curLang + "/GForm/back.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (RSSMIDlet.is_Arabic) {
            des[0] = "Bayan RSS";
            des[1] = "الأصدار " + ArabicUtils.reverseString(stVer);
            des[2] = "الأنشاء " + ArabicUtils.reverseString(stBuild);
            des[3] = "جميع الحقوق محفوظه";
            des[4] = "Example Mobile Labs";
            title = "نبذه";
        } else {
            des[0] = "Bayan RSS";
            des[1] = "Version " + stVer;
            des[2] = "Build " + stBuild;
            des[3] = "All Rights Reserved";
            des[4] = "Example Mobile Labs";
            title = "About";
        }
    }

    boolean isRightKey(int key) {
        for (int i = 0; i < GListener.RIGHT_KEY.length; i++) {
            if (key == GListener.RIGHT_KEY[i]) {
                return true;
            }
        }
        return false;
    }

    protected void pointerReleased(int x, int y) {
        // A release counts only right of x 180 and within the footer's height at the bottom, and
        // is passed on as the first right-key code so keyPressed handles it.
        if (x > 180 && y > getHeight() - footer.getHeight()) {
            keyPressed(GListener.RIGHT_KEY[0]);
        }
    }

    protected void keyPressed(int keyCode) {
        if (isRightKey(keyCode)) {
            Display.getDisplay(parent).setCurrent(parent.mainScreen);
        }
    }
}
