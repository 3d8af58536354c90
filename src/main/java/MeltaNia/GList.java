/*
 * Shows a vertical list of strings on a full-screen canvas as a scrolling window of fixed-height
 * rows, painted over a white fill with optional header, footer, selection image and arrow images.
 * Three indexes drive it: EndIndex is the exclusive end of the visible window of NumberOfLines
 * rows, CurrentSelection is the highlighted row within that window, and SelectedIndex is the
 * element's absolute index, usually EndIndex - NumberOfLines + CurrentSelection. Key presses, taps
 * and drags change these indexes and call repaint, and every key reaches the GListener first. A
 * thread started by each constructor slides a selected string that is too wide for the screen by
 * changing offset and length, which DrawTXT reads.
 */
package MeltaNia;

import JaltaVia.XMLParse;

import TORMEVIA.ArabicUtils;
import TORMEVIA.RSSMIDlet;
import TORMEVIA.Rectangle;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * A scrollable list of text items drawn on a Canvas
 * @see javax.microedition.lcdui
 */
public class GList extends Canvas implements Runnable {

    /**
     * Width and Height hold the canvas size, read once by init; CleanBG and the "No Items" message
     * use them, while other drawing calls getWidth and getHeight each time.
     */
    int Width = 0;
    int lineWidth = 0;
    int Height = 0;
    Image BackGround = null;
    Image Header = null;
    Image Footer = null;
    Image TXTBG = null;
    Image upArrowDimmed = null;
    Image upArrowActive = null;
    Image downArrowDimmed = null;
    Image downArrowActive = null;
    Rectangle upArrow = new Rectangle();
    Rectangle downArrow = new Rectangle();
    protected Vector Element;
    /**
     * Number of rows that fit in the window, set by init; it is -1 only before init runs.
     */
    private int NumberOfLines = -1;
    /**
     * Pixel height of one row; init, DrawTXT, DrawSelection and the tap-to-row mapping all step or
     * divide by it.
     */
    private int LinesHight = 25;
    private int CurrentSelection = 0;
    /**
     * Exclusive end of the visible window, which covers EndIndex - NumberOfLines up to EndIndex -
     * 1; it equals NumberOfLines when the list is shown from the top.
     */
    int EndIndex = 0;
    private int SelectedIndex = 0;
    /**
     * sliding, offset and length are written by the marquee thread and by the key and tap
     * handlers, and read by DrawTXT; offset is the first character shown and length is the number
     * of characters drawn.
     */
    boolean sliding = false;
    int offset;
    int length;
    /**
     * Y of the last drag anchor; 0 means there is none, so the next drag event only records its y.
     */
    private int oldY = 0;
    /**
     * Set by a drag that scrolled, so the release that follows is not also handled as a tap.
     */
    private boolean disableReleaseEffect;

    public Image getBackGround() {
        return BackGround;
    }

    public void setBackGround(Image BackGround) {
        this.BackGround = BackGround;
    }

    public Image getFooter() {
        return Footer;
    }

    public void setFooter(Image Footer) {
        this.Footer = Footer;
    }

    public Image getHeader() {
        return Header;
    }

    public void setHeader(Image Header) {
        this.Header = Header;
    }

    public Image getSelection() {
        return Selection;
    }

    public void setSelection(Image Selection) {
        this.Selection = Selection;
    }

    public Image getTXTBG() {
        return TXTBG;
    }

    public void setTXTBG(Image TXTBG) {
        this.TXTBG = TXTBG;
    }

    public GListener getGlistener() {
        return glistener;
    }

    public void setGListener(GListener glistener) {
        this.glistener = glistener;
    }
    /**
     * Image drawn over the highlighted row by DrawSelection; when it is null, no highlight is
     * drawn.
     */
    Image Selection = null;
    /**
     * When this is true, or when XMLParse.rightAllign is set, rows are drawn anchored to the right
     * edge.
     */
    protected boolean rightAllign = false;
    /**
     * Receives every key press before the list handles it, so it must be set before any key or tap
     * arrives.
     */
    GListener glistener;

    public GList() throws Exception {
        setFullScreenMode(true);
        BackGround = null;
        Selection = null;
        // The arrow images load from JAR resources; a missing resource makes createImage throw out
        // of the constructor.
        upArrowActive = Image.createImage("/res/arrows/up-selected.png");
        upArrowDimmed = Image.createImage("/res/arrows/up-dimmed.png");
        downArrowActive = Image.createImage("/res/arrows/down-selected.png");
        downArrowDimmed = Image.createImage("/res/arrows/down-dimmed.png");

        // init must run before the thread starts, because run reads Element and init creates it.
        init();
        new Thread(this).start();
    }

    public GList(Image BackGround, Image Selection, Image Header, Image Footer) throws Exception {
        setFullScreenMode(true);
        this.BackGround = BackGround;
        this.Selection = Selection;
        this.Header = Header;
        this.Footer = Footer;
        upArrowActive = Image.createImage("/res/arrows/up-selected.png");
        upArrowDimmed = Image.createImage("/res/arrows/up-dimmed.png");
        downArrowActive = Image.createImage("/res/arrows/down-selected.png");
        downArrowDimmed = Image.createImage("/res/arrows/down-dimmed.png");

        init();
        new Thread(this).start();
    }

    /**
     * @see javax.microedition
     */
    protected void paint(Graphics g) {

        // Layers go in this order: white fill, background, header, footer, text, then the
        // selection image over the text, then the arrows on top of the footer.
        Font newFont = getsmallFont();
        g.setFont(newFont);
        CleanBG(g);
        DrawBG(g);
        DrawHeader(g);
        DrawFooter(g);
        DrawTXT(g);
        DrawSelection(g);
        drawArrows(g);
    }

    private void drawArrows(Graphics g) {
        // Tap hit boxes: the up box starts at the footer's top edge and the down box ends at the
        // screen bottom, both centred and sized from the up image; this needs a non-null Footer.
        upArrow.setBounds(getWidth() / 2 - upArrowActive.getWidth() / 2, getHeight() - Footer.getHeight(), upArrowActive.getWidth(), upArrowActive.getHeight());
        downArrow.setBounds(getWidth() / 2 - upArrowActive.getWidth() / 2, getHeight() - upArrowActive.getHeight(), upArrowActive.getWidth(), upArrowActive.getHeight());


        // Example with NumberOfLines 8 and 12 elements: EndIndex 8 draws only down, EndIndex 10
        // with SelectedIndex 5 draws both, EndIndex 12 draws only up, and a list of 8 or fewer
        // draws neither.
        if (EndIndex > NumberOfLines && EndIndex != Element.size() && SelectedIndex + 1 < Element.size()) {
            // active both arrows
            g.drawImage(downArrowActive, getWidth() / 2, getHeight() - 3, Graphics.BOTTOM | Graphics.HCENTER);
            // The up arrow sits just above the down arrow, raised by the down image's height.
            g.drawImage(upArrowActive, getWidth() / 2, getHeight() - downArrowActive.getHeight() - 3, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (EndIndex == NumberOfLines && Element.size() <= EndIndex) {
            // disable all arrow
        } else if (EndIndex == Element.size() && EndIndex > NumberOfLines) {
            // active up and disable down
            g.drawImage(upArrowActive, getWidth() / 2, getHeight() - downArrowActive.getHeight() - 3, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (EndIndex == NumberOfLines && Element.size() > EndIndex) {
            // active down and disable up
            g.drawImage(downArrowActive, getWidth() / 2, getHeight() - 3, Graphics.BOTTOM | Graphics.HCENTER);
        }

    }

    private void CleanBG(Graphics g) {
        // The current colour is saved and restored so later drawing keeps it.
        int color = g.getColor();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, Width, Height);
        g.setColor(color);
    }

    private void DrawBG(Graphics g) {
        if (BackGround != null) {
            g.drawImage(BackGround, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void DrawFooter(Graphics g) {
        if (Footer != null) {
            // Anchored bottom-left at the canvas height, so the footer sits on the bottom edge
            // whatever its size.
            g.drawImage(Footer, 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     *
     * @throws java.lang.Exception
     */
    private void init() throws Exception {
        Width = getWidth();
        Height = getHeight();
        lineWidth = Width - 20;
        // Rows stay clear of a 27-pixel band at the top and at the bottom; a 320-pixel-high canvas
        // gives (320 - 54) / 25 = 10 rows.
        NumberOfLines = (Height - 27 - 27) / LinesHight;
        EndIndex = NumberOfLines;
        Element = new Vector();

    }

    /**
     * Checks the raw code against each entry of GListener.LEFT_KEY; keyPressed uses this to keep
     * soft-key codes that have no game action.
     */
    protected boolean isLeftKey(int key) {
        for (int i = 0; i < GListener.LEFT_KEY.length; i++) {
            if (key == GListener.LEFT_KEY[i]) {
                return true;
            }
        }
        return false;
    }

    protected boolean isRightKey(int key) {
        for (int i = 0; i < GListener.RIGHT_KEY.length; i++) {
            if (key == GListener.RIGHT_KEY[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * A drag moves the window one element for every 15 pixels from the anchor: moving up shows
     * later elements and moving down shows earlier ones. The anchor is cleared after each step, so
     * the next event sets a new one.
     */
    protected void pointerDragged(int x, int y) {
        if (oldY == 0) {
            oldY = y;
            return;
        }
        if (y < (oldY - 15)) {
            oldY = 0;
            disableReleaseEffect = true;
            // The window end can grow only up to the element count; incSelectedIndex moves the
            // selection with the window, so the highlighted row stays the same.
            if ((EndIndex + 1) <= Element.size()) {
                EndIndex++;
                incSelectedIndex();
                repaint();
            }
        } else if (y > (oldY + 15)) {
            oldY = 0;
            disableReleaseEffect = true;
            // The window never scrolls above the first element, where EndIndex equals
            // NumberOfLines.
            if (EndIndex > NumberOfLines) {
                EndIndex--;
                decSelectedIndex();
                repaint();
            }
        }
    }

    protected void pointerReleased(int x, int y) {
        oldY = 0;
        // Taps in the footer band act as soft keys: the left 55 pixels send the first left key
        // code and anything right of x 180 sends the first right key code, through keyPressed.
        if (x < 55 && y > getHeight() - Footer.getHeight()) {
            keyPressed(GListener.LEFT_KEY[0]);
        } else if (x > 180 && y > getHeight() - Footer.getHeight()) {
            keyPressed(GListener.RIGHT_KEY[0]);
        }
        // After a scrolling drag the release stops here, so it neither hits an arrow nor selects a
        // row.
        if (disableReleaseEffect) {
            disableReleaseEffect = false;
            return;
        }
        // A tap may move the highlight, so the marquee starts again from the front, as for keys.
        sliding = false;
        offset = 0;

        if (upArrow.contains(x, y)) {
            scrollUp();
        } else if (downArrow.contains(x, y)) {
            scrollDown();
        } else if (y > Header.getHeight() && y < getHeight() - Footer.getHeight()) {
            // Both operands are ints, so Math.ceil receives a whole number and changes nothing:
            // with a 27-pixel header, y 80 gives (80 - 27) / 25 = row 2. Tapping the highlighted
            // row sends FIRE to the listener, and tapping another row moves the highlight.
            if (CurrentSelection == (int) Math.ceil((y - Header.getHeight()) / LinesHight)) {
                glistener.GFKeyPressed(Canvas.FIRE);
            } else {
                int selected = (int) Math.ceil((y - Header.getHeight()) / LinesHight);
                // A row number that is not below the element count keeps the current row.
                setCurrentSelection((selected < Element.size()) ? selected : CurrentSelection);
            }
            repaint();
        }
    }

    protected void keyPressed(int key) {
        // Left and right soft keys without a game action keep their raw code so the listener can
        // tell them apart; every other key becomes a game action, so it can be compared with UP,
        // DOWN and FIRE.
        if ((isLeftKey(key) || isRightKey(key)) && getGameAction(key) == 0) {
        } else {
            key = getGameAction(key);
        }
        glistener.GFKeyPressed(key);
        // The listener has already seen the key; while a submenu is shown, the list's own
        // selection does not move.
        if (GSubMenu.isShown()) {
            return;
        }
        if (key == Canvas.UP) {
            sliding = false;
            offset = 0;

            // On the top row with the window scrolled, UP shifts the window back one element and
            // the row stays at 0; otherwise the row moves up.
            if (SelectedIndex - 1 < EndIndex && EndIndex > NumberOfLines && CurrentSelection == 0) {
                EndIndex--;
            }
            if (CurrentSelection > 0) {
                CurrentSelection--;
            }
            if (SelectedIndex > 0) {
                SelectedIndex--;
            }
        } else if (key == Canvas.DOWN) {
            sliding = false;
            offset = 0;

            if (CurrentSelection < NumberOfLines - 1 && CurrentSelection < Element.size() - 1) {
                CurrentSelection++;
            }
            if (SelectedIndex < Element.size() - 1) {
                SelectedIndex++;
            }

            // Example with 8 rows, on row 7 with SelectedIndex 7 and EndIndex 8: DOWN keeps the
            // row at 7, moves SelectedIndex to 8 and EndIndex to 9, so the window now shows
            // elements 1 to 8.
            if (SelectedIndex > EndIndex - 1 && EndIndex < Element.size()) {
                EndIndex++;
            }
        } else if (key == Canvas.FIRE) {
            // FIRE only restarts the marquee here; acting on it is left to the listener.
            sliding = false;
            offset = 0;
        }

        repaint();
    }

    private void DrawHeader(Graphics g) {
        if (Header != null) {
            g.drawImage(Header, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    public void remove(int index) {
        // An empty list returns before Vector is touched, so removing from it does not throw.
        if (Element.size() < 1) {
            return;
        }
        Element.removeElementAt(index);

        // The selection steps back one when the removed index is at or above it, so it stays on
        // the same element or, when that one was removed, moves to the one before. An index out
        // of range makes Vector throw.
        if (Element.size() > 0) {
            if (SelectedIndex > 0 && index <= SelectedIndex) {
                SelectedIndex--;
                // If the window is scrolled, it shifts up one and the highlight keeps its row; at
                // the top, the highlighted row moves up instead.
                if (EndIndex > NumberOfLines) {
                    EndIndex--;
                } else {
                    CurrentSelection--;
                }
            }
        }
        repaint();
    }

    public void removeAll() {
        // The selection and window indexes are left as they are; resetSelectedIndex puts them back
        // to the top.
        Element.removeAllElements();
        repaint();
    }

    public String getTextAt(int index) {
        // append and setTextAt store Strings, which this cast expects.
        return (String) Element.elementAt(index);
    }

    public void setTextAt(String text, int index) {
        // Replaces the text in place without a repaint, so the change shows at the next paint.
        Element.setElementAt(text, index);
    }

    public void append(String txt) {
        // The window and selection are not moved; the new element shows if it falls inside the
        // window, and the arrows update on repaint.
        Element.addElement(txt);
        repaint();
    }

    private void DrawSelection(Graphics g) {
        if (Selection == null || Element.size() == 0) {
            return;
        }
        // The 27 here must match the top band used in DrawTXT. Row 3 is drawn at y = 102.
        g.drawImage(Selection, 0, CurrentSelection * LinesHight + 27, Graphics.LEFT | Graphics.TOP);
    }

    private void DrawTXT(Graphics g) {
        // Text is shifted down 3 pixels only within this method and shifted back at the end, so
        // the selection image and arrows are not moved.
        g.translate(0, 3);
        int startx = 2;
        int starty = 27;
        int Allignment = Graphics.LEFT | Graphics.TOP;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // An empty list shows a centred message instead, in Arabic when RSSMIDlet.is_Arabic is
        // set.
        if (Element.size() == 0) {
            if (RSSMIDlet.is_Arabic) {
                g.drawString(ArabicUtils.ArabicString("لا يوجد عنصر"), Width / 2, Height / 2, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString("No Items", Width / 2, Height / 2, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            int size = Element.size();
            // The loop covers the window and stops early when the list ends inside it, so a short
            // list leaves the lower rows blank.
            for (int i = EndIndex - NumberOfLines; i < EndIndex && i <= size - 1; i++) {
                if (sliding && i == SelectedIndex) {
                    try {
                        // length may still hold the count from a longer string after the selection
                        // changed, so it is clipped to this string and the slide goes back to the
                        // start.
                        if (length > ((String) Element.elementAt(i)).length()) {
                            length = ((String) Element.elementAt(i)).length();
                            offset = 0;
                        }
                        if (XMLParse.rightAllign || rightAllign) {
                            // Right-aligned text always starts from the first character; offset is
                            // used only for left-aligned text.
                            g.drawSubstring(ArabicUtils.ArabicString((String) Element.elementAt(i)), 0, length, (getWidth()) - startx, starty, Graphics.RIGHT | Graphics.TOP);
                        } else {
                            g.drawSubstring(ArabicUtils.ArabicString((String) Element.elementAt(i)), offset, length, startx, starty, Allignment);
                        }
                    } catch (Exception ex) {
                        // A drawing error is printed and that row is left empty; starty still
                        // advances, so later rows keep their places.
                        ex.printStackTrace();
                    }
                } else {
                    if (!XMLParse.rightAllign && !rightAllign) {
                        g.drawString(ArabicUtils.ArabicString((String) Element.elementAt(i)), startx, starty, Allignment);
                    } else {
                        g.drawString(ArabicUtils.ArabicString((String) Element.elementAt(i)), (getWidth()) - startx, starty, Graphics.RIGHT | Graphics.TOP);
                    }
                }
                starty += LinesHight;
            }
        }
        g.translate(0, -3);
    }

    private Font getsmallFont() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public int getSelectedIndex() {
        return SelectedIndex;
    }

    /**
     * Changes only the absolute index, bounded by the list end; moving the window or the row is
     * left to the caller.
     */
    public void incSelectedIndex() {
        if ((SelectedIndex + 1) < Element.size()) {
            SelectedIndex++;
        }
    }

    public void decSelectedIndex() {
        if (SelectedIndex > 0) {
            SelectedIndex--;
        }
    }

    public void setSelectedIndex(int index) {
        SelectedIndex = index;
        // An index outside the window moves the window so that it shows the index on its last
        // row, or on its first row when it lies above. There is no check against the element
        // count.
        if (index >= EndIndex) {
            EndIndex = index + 1;
        } else if (index < EndIndex - NumberOfLines) {
            EndIndex = index + NumberOfLines;
        }
        // Example with 8 rows and EndIndex 8: index 12 sets EndIndex to 13 and the row to 12 - 5 =
        // 7; index 2 then lies above 5, so EndIndex becomes 10 and the row 0.
        CurrentSelection = index - (EndIndex - NumberOfLines);
    }

    protected void setCurrentSelection(int selection) {
        // Rows past the window are ignored; the absolute index follows from the window start, so
        // EndIndex 10 with 8 rows and row 3 gives SelectedIndex 5.
        if (selection >= NumberOfLines) {
            return;
        }
        int diff = selection - CurrentSelection;
        CurrentSelection = selection;
        SelectedIndex = EndIndex - NumberOfLines + CurrentSelection;

    }

    /**
     * Puts the window at the top with the first element highlighted.
     */
    public void resetSelectedIndex() {
        SelectedIndex = 0;
        CurrentSelection = 0;
        EndIndex = NumberOfLines;
    }

    private void scrollUp() {
        // Follows the same rule as the UP key, but the absolute index is recomputed from the
        // window rather than counted down.
        if (EndIndex > NumberOfLines && CurrentSelection == 0) {
            EndIndex--;
        }
        if (CurrentSelection > 0) {
            CurrentSelection--;
        }
        SelectedIndex = EndIndex - NumberOfLines + CurrentSelection;
        repaint();
    }

    private void scrollDown() {
        // The window moves only when the highlight is on the last row and more elements remain
        // below. The highlight stops at the last element.
        if (Element.size() > EndIndex && CurrentSelection + 1 == NumberOfLines) {
            EndIndex++;
        }
        if (CurrentSelection + 1 < NumberOfLines && CurrentSelection + 1 < Element.size()) {
            CurrentSelection++;
        }
        // Recomputing SelectedIndex from the window and row keeps the three indexes in step.
        SelectedIndex = EndIndex - NumberOfLines + CurrentSelection;
        repaint();
    }

    public void run() {
        boolean left = false;
        boolean right = false;
    
        while (true) {
            try {
                if (Element.size() > 1) {
                    String s = (String) Element.elementAt(SelectedIndex);
                    // Only a string wider than the canvas minus 5 pixels, on a screen that is
                    // shown, slides; otherwise the slide resets and the loop checks again after
                    // 200 ms.
                    if ((ArabicUtils.stringWidth(s, getsmallFont()) > getWidth() - 5) && isShown()) {
                        sliding = true;
                        //walk forward
                        if (ArabicUtils.stringWidth(s.substring(offset), getsmallFont()) <= getWidth() - 5) {
                            //switch to walk backwards
                            left = false;
                            right = true;
                        } //walk backwards
                        if (offset == 0) {
                            left = true;
                            right = false;
                        }
                        if (left) {
                            offset += 2;
                            // length counts the characters from offset to the end of the string,
                            // which is what DrawTXT draws.
                            length = s.length() - offset;
                        } else if (right) {
                            offset -= 2;
                            length = s.length() - offset;
                        }
                       
                        Thread.sleep(1000);
                        repaint();
                    } else {
                        sliding = false;
                        offset = 0;
                        Thread.sleep(200);
                    }
                }
            } catch (Exception ex) {
                // Any error, such as a SelectedIndex past the list end after elements are removed,
                // is printed and the loop carries on.
                ex.printStackTrace();
            }

        }
    }
}
