/*
 * Shows a splash image full screen while its own thread waits, then hands the display to the main
 * screen. The thread starts in the constructor, so the timing begins as soon as the canvas is
 * built.
 */
package TORMEVIA;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RSSsplash extends Canvas implements Runnable {

    Image   splash = null;
    boolean expired = false;
    RSSMIDlet parent = null;

    public RSSsplash(RSSMIDlet parent, Image splash) {
        setFullScreenMode (true);
        this.splash = splash;
        this.parent = parent;
        (new Thread(this)).start(); //Start timer thread
    }

    protected void paint(Graphics g) {
        g.drawImage(splash, 0, 0, Graphics.TOP |Graphics.LEFT);
    }

    public void run() {
        int counter = 0;
        try {
            // Polls every 300 ms. If the thread is interrupted, the wait ends at once and the
            // display switch still happens.
            while (counter < 3000 || parent.mainScreen == null) { //Show for at least 3 seconds and until the main screen exists
                Thread.sleep(300);
                counter += 300;
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        Display.getDisplay(parent).setCurrent(parent.mainScreen);
    }
}
