/*
 * Draws a pop-up menu of image items stacked above the bottom of the screen, with an optional
 * background, selection image and footer, and keeps the highlighted item's index. The open state
 * is a static flag shared by every instance, and GList reads it through isShown to stop its own
 * key handling. MenuItems and MenuScreenLocations are parallel vectors kept in step by add and
 * remove; paint fills each Rectangle with its item's screen bounds so a caller can hit-test taps.
 * Every item's height is taken from the first image.
 */
package MeltaNia;

import TORMEVIA.Rectangle;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * to create Submenu 
 */

public class GSubMenu {


    /**
     * tells if the SubMenu is shown
     */
    public static boolean SUBMENU_STATUS = false;

    /**
     * opens the SubMenu
     */
    public void Open() {
        SUBMENU_STATUS = true;
    }

    /**
     * closes the SubMenu
     */
    public void Close() {
        // Closing moves the highlight back to the first item for the next time the menu opens.
        selectedItemIndex = 0;

        SUBMENU_STATUS = false;
    }

    /**
     *
     * @return is the SubMenu open
     */
    public static boolean isShown() {
        return SUBMENU_STATUS;
    }
    private Vector MenuItems;

    /**
     * screen bounds of each menu item
     */
    public Vector MenuScreenLocations = new Vector();
    private int selectedItemIndex = 0;

    public Image img_Footer = null;

    /**
     * selected image
     */
    public Image img_selected = null;

    /**
     * the background of the menu
     */
    public Image img_BG = null;
    /**
     * Screen y of the first item, recomputed on each paint.
     */
    private int SubMenuY;
    private int ScreenHight;
    private int ScreenWidth;

    /**
     * Creates a new instance of the SUBMENU
     */
    public GSubMenu() {

        MenuItems = new Vector();
        img_selected = null;
        img_Footer = null;
        img_BG = null;
    }

    public GSubMenu(Image BG, Image Selection, Image Footer) {
        MenuItems = new Vector();
        img_selected = Selection;
        img_Footer = Footer;
        img_BG = BG;
    }

    public void paint(Graphics g, int width, int height) {
        // The screen size comes from each paint call, and drawBG and drawSubMenu place the menu
        // from it.
        ScreenHight = height;
        ScreenWidth = width;
        
        drawBG(g);
        drawSubMenu(g);
        


    }

    public void setBG(Image BG) {
        img_BG = BG;
    }

    public void setFooter(Image Footer) {
        img_Footer = Footer;
    }

    public void setSelectionImage(Image Selection) {
        img_selected = Selection;
    }

    private void drawBG(Graphics g) {
        // Clears any translation left by the caller so the background is placed in screen
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        if (img_BG != null && !MenuItems.isEmpty()) {
            // Example with 3 items 20 pixels high: a 68-pixel strip from the top of the background
            // image is drawn at y = height - 95, which is 8 pixels above the first item, and it
            // ends at height - 27, where the footer starts.
            g.drawRegion(img_BG, 0, 0, img_BG.getWidth(), (MenuItems.size() * ((Image) MenuItems.firstElement()).getHeight()) + 8, Sprite.TRANS_NONE, 0, ScreenHight - (35 + (MenuItems.size() * ((Image) MenuItems.firstElement()).getHeight())), Graphics.TOP | Graphics.LEFT);

        }
    }

    private void drawSubMenu(Graphics g) {
        if (MenuItems.isEmpty()) {
            return;
        }
        int MenuItemHight = ((Image) MenuItems.firstElement()).getHeight();
        // The last item ends 27 pixels above the screen bottom.
        SubMenuY = ScreenHight - ((MenuItems.size() * MenuItemHight) + 27);
        int starty = 0;
        g.translate(0, SubMenuY);
        for (int i = 0; i < MenuItems.size(); i++) {
            ((Rectangle) MenuScreenLocations.elementAt(i)).setBounds(0, starty + SubMenuY, ((Image) MenuItems.elementAt(i)).getWidth(), MenuItemHight);
            g.drawImage((Image) MenuItems.elementAt(i), 0, starty, Graphics.LEFT | Graphics.TOP);
            starty += MenuItemHight;
        }

        if (img_selected != null) {

            // Drawn 3 pixels in from the left, on the highlighted item's row.
            g.drawImage(img_selected, 3, selectedItemIndex * MenuItemHight, Graphics.LEFT | Graphics.TOP);

        }

        if (img_Footer != null) {
            g.drawImage(img_Footer, 0, starty, Graphics.LEFT | Graphics.TOP);
        }
        g.translate(0, -SubMenuY);
    }

    public boolean removeAllCommands() {
        MenuItems.removeAllElements();
        MenuScreenLocations.removeAllElements();
        return true;
    }

    public boolean removeCommand(int index) {
        // An index out of range makes Vector throw; otherwise both vectors lose the same position.
        MenuItems.removeElementAt(index);
        MenuScreenLocations.removeElementAt(index);
        return true;
    }

    public void setSelectedIndex(int index) {
        selectedItemIndex = index;
    }

    public void addCommand(Image img_Item) {
        MenuItems.addElement(img_Item);
        // An empty Rectangle for each item keeps the two vectors the same length; its bounds are
        // filled at the next paint.
        MenuScreenLocations.addElement(new Rectangle());
    }

    public int getSelectedIndex() {
        return selectedItemIndex;
    }

    public void keyPressed(int keyCode) {
        switch (keyCode) {

            case Canvas.DOWN:
                // DOWN past the last item wraps to the first, and UP before the first wraps to the
                // last; other keys are ignored, and nothing is repainted here.
                if (selectedItemIndex < MenuItems.size() - 1) {
                    selectedItemIndex++;
                } else {
                    selectedItemIndex = 0;
                }
                break;

            case Canvas.UP:
                if (selectedItemIndex > 0) {
                    selectedItemIndex--;
                } else {
                    selectedItemIndex = MenuItems.size() - 1;
                }
                break;
        }
    }
}
