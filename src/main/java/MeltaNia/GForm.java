/*
 * Shows a scrollable page of word-wrapped text on a full-screen canvas, framed by optional
 * background, header, footer and text-panel images, with an optional picture fetched from a URL
 * below the text. Text given to append or setFullString is wrapped by initString into
 * MyStringWrabbed using the small system font, and paint draws NumberOfLines rows starting at
 * CurrentLine. Key and touch events go to the GListener, and the up and down keys move CurrentLine
 * within totalFormHeight, the row count of text plus picture. A thread started by each constructor
 * polls b_Run, loads curImg and hands the picture to paint through thumb.
 */
package MeltaNia;

import JaltaVia.XMLParse;

import TORMEVIA.ArabicUtils;
import TORMEVIA.Rectangle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Runnable only so the constructors can run the image loader on its own thread; run never returns.
 */
public class GForm extends Canvas implements Runnable {

    /**
     * Canvas size captured once by init; CleanBG fills this area and Direction 1 anchors rows from
     * Width, so neither follows later size changes.
     */
    protected int Width = 0;
    /**
     * Set by init to Width - 30; initString lets each row take lineWidth - 10 pixels.
     */
    int lineWidth = 0;
    int Height = 0;
    /**
     * Background image
     */
    Image BackGround = null;
    /**
     * Header
     */
    Image Header = null;
    /**
     * Footer
     */
    Image Footer = null;

    /**
     * Drawn at (10, 30), the same corner DrawImageTXT moves the origin to.
     */
    Image TXTBG = null;

    /**
     * Written by the image thread; append clears it at once so an old picture is never shown with
     * new text.
     */
    Image thumb = null;
    /**
     * Gap to right
     */
    private int WrappingRight = 2;
    /**
     * URL
     */
    public String curLink = "";
    /**
     * Read by the image thread as the source to open, and again after loading to tell whether
     * append has replaced it.
     */
    public String curImg = "";
    /**
     * String needs to be wrapped
     */
    String FullString = null;
    /**
     * Wrapped String
     */
    protected String[] MyStringWrabbed = null;
    /**
     * Line Pointer
     */
    protected int CurrentLine = -1;
    /**
     * Number of Lines
     */
    protected int NumberOfLines = -1;
    /**
     * Bottom-centre areas of the arrows, recomputed by drawArrows on each paint; both take the up
     * arrow image's size.
     */
    Rectangle upArrow = new Rectangle();
    Rectangle downArrow = new Rectangle();
    /**
     * Text Direction
     */
    protected int Direction = 0;
    /**
     * GListener instance
     */
    private GListener gListener;
    /**
     * Tells the image thread to load curImg
     */
    private volatile boolean b_Run = false;

    /**
     * Get methods
     */
    public Image getBackGround() {
        return BackGround;
    }

    /**
     * Set Methods
     */
    public void setBackGround(Image BackGround) {
        this.BackGround = BackGround;
    }

    public int getCurrentLine() {
        return CurrentLine;
    }

    /**
     * The value is taken as is; only DownPressed and UpPressed keep the index inside the scroll
     * range.
     */
    public void setCurrentLine(int CurrentLine) {
        this.CurrentLine = CurrentLine;
    }

    /**
     * Linear scan of GListener.LEFT_KEY; keyPressed uses it to keep raw codes of soft keys.
     */
    protected boolean isLeftKey(int key) {

        int i;
        for (i = 0; i < GListener.LEFT_KEY.length; i++) {
            if (key == GListener.LEFT_KEY[i]) {
                return true;
            }
        }
        return false;

    }

    protected boolean isRightKey(int key) {
        int i;
        for (i = 0; i < GListener.RIGHT_KEY.length; i++) {
            if (key == GListener.RIGHT_KEY[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get Methods
     */
    public Image getFooter() {
        return Footer;
    }

    /**
     * Set Methods
     */
    public void setFooter(Image Footer) {
        this.Footer = Footer;
    }

    /**
     * Get methods
     */
    public String getFullString() {
        return FullString;
    }

    /**
     * Set Methods
     */
    public void setFullString(String FullString) {
        this.FullString = FullString;
        // Rewraps at once so paint and scrolling see the new rows; CurrentLine is kept.
        initString();
    }

    /**
     * Get Methods
     */
    public Image getHeader() {
        return Header;
    }

    /**
     * Set Methods
     */
    public void setHeader(Image Header) {
        this.Header = Header;
    }

    /**
     * Get Methods
     */
    public Image getTXTBG() {
        return TXTBG;
    }

    /**
     * Set Methods
     */
    public void setTXTBG(Image TXTBG) {
        this.TXTBG = TXTBG;
    }

    public GForm() throws Exception {
        super();
        // Set before init so the sizes init reads are taken after the switch.
        this.setFullScreenMode(true);
        this.BackGround = null;
        this.Header = null;
        this.Footer = null;
        this.TXTBG = null;
        this.FullString = null;
        // Loaded from the application's resources; if one is missing, createImage throws and the
        // constructor fails.
        upArrowActive = Image.createImage("/res/arrows/up-selected.png");
        upArrowDimmed = Image.createImage("/res/arrows/up-dimmed.png");
        downArrowActive = Image.createImage("/res/arrows/down-selected.png");
        downArrowDimmed = Image.createImage("/res/arrows/down-dimmed.png");
        // init needs the size and NumberOfLines before wrapping; here FullString is null, so no
        // rows exist yet.
        init();
        // The thread runs the image loader in run() for as long as the program lives.
        new Thread(this).start();
    }

    public GForm(Image BackGround, Image Header, Image Footer, Image TxtBG, String FullString) throws Exception {
        super();
        this.setFullScreenMode(true);
        this.BackGround = BackGround;
        this.Header = Header;
        this.Footer = Footer;
        this.TXTBG = TxtBG;
        this.FullString = FullString;
        upArrowActive = Image.createImage("/res/arrows/up-selected.png");
        upArrowDimmed = Image.createImage("/res/arrows/up-dimmed.png");
        downArrowActive = Image.createImage("/res/arrows/down-selected.png");
        downArrowDimmed = Image.createImage("/res/arrows/down-dimmed.png");
        init();
        // The thread runs the image loader in run() for as long as the program lives.
        new Thread(this).start();
    }

    /**
     * Remove Canvas Data
     */
    public boolean removeString() {
        this.FullString = null;
        this.MyStringWrabbed = null;
        // A zero row count makes drawArrows show nothing; thumb is not cleared, so a loaded
        // picture stays on screen.
        this.totalFormHeight = 0;
        this.CurrentLine = 0;
        this.repaint();
        return true;
    }

    /**
     * append String
     */
    public boolean append(String FullString, String link, String imgSrc) {
        // Replaces rather than extends the text, and CurrentLine is kept, so the new rows show
        // from the same offset.
        this.FullString = FullString;
        this.curLink = link;
        this.curImg = imgSrc;
        // Only a non-empty source starts a load.
        if (imgSrc != null && imgSrc.length() > 0) {
            b_Run = true;
        }
        thumb = null;
        // Returns false only when FullString is null, leaving the old rows in place.
        return initString();
    }

    /**
     * Set gListener
     */
    public void setGListener(GListener gListener) {
        this.gListener = gListener;
    }

    /**
     * Pointer Released event
     */
    protected void pointerReleased(int x, int y) {
        // Taps in the footer band act as soft keys: x below 55 as the first left key, x above 180
        // as the first right key; other taps are ignored. Footer must be set.
        if (x < 55 && y > this.getHeight() - Footer.getHeight()) {
            keyPressed(GListener.LEFT_KEY[0]);
        } else if (x > 180 && y > this.getHeight() - Footer.getHeight()) {
            keyPressed(GListener.RIGHT_KEY[0]);
        }

    }

    /**
     * Key Pressed event
     */
    protected void keyPressed(int key) {
        // Soft keys keep their raw code when the device gives them no game action (0), so the
        // listener can still tell them apart; every other key becomes its game action.
        if (isLeftKey(key) || isRightKey(key)) {
            if (getGameAction(key) == 0) {
            } else {
                key = getGameAction(key);
            }
        } else {
            key = getGameAction(key);
        }
        // The listener sees every key first, so setGListener must be called before keys arrive;
        // only UP and DOWN then scroll and repaint.
        gListener.GFKeyPressed(key);
        if (key == Canvas.DOWN) {
            DownPressed();
            this.repaint();
        } else if (key == Canvas.UP) {
            UpPressed();
            this.repaint();
        }

    }

    /**
     * Picture height in text rows, added to totalFormHeight so scrolling can reach the rows under
     * the text.
     */
    private int imgNumLines;
    /**
     * Scrollable row count: wrapped lines, plus picture rows once loaded; 0 after removeString.
     */
    private int totalFormHeight;
    /**
     * Bottom of the last drawn row, relative to the text origin; the picture is placed there.
     */
    private int imgStartY;
    public boolean drawArrows = true;

    /**
     * Paint
     */
    protected void paint(Graphics g) {

        // The same font measures widths in initString and row heights, so drawn rows match the
        // wrapping.
        Font newFont = this.getsmallFont();

        g.setFont(newFont);

        // Layers go white fill, background, header, footer, then text, each painting over the
        // last.
        CleanBG(g);
        DrawBG(g);
        DrawHeader(g);
        DrawFooter(g);
        DrawTXT(g);

        // Undoes DrawImageTXT's shift, so the arrows are placed in screen coordinates.
        g.translate(-10, -30);

        // The arrows are placed against the footer, so a form without one has none.
        if (drawArrows && Footer != null) {
            drawArrows(g);
        }

        // The origin moves 30 pixels down again, so the picture lands just below the text rows.
        g.translate(0, 30);
        if (thumb != null) {
            // The height is cut to the space between the text and the footer top. Example: a
            // 320-pixel screen, 40-pixel footer and imgStartY 100 leave 320 - 40 - 130 = 150, so a
            // 200-pixel picture shows its top 150. Footer must be set whenever a picture exists.
            g.drawRegion(thumb,
                    0, 0,
                    thumb.getWidth(), thumb.getHeight() > this.getHeight() - Footer.getHeight() - (imgStartY + 30) ? this.getHeight() - Footer.getHeight() - (imgStartY + 30) : thumb.getHeight(),
                    Sprite.TRANS_NONE,
                    this.getWidth() / 2, imgStartY,
                    Graphics.TOP | Graphics.HCENTER);

        }
    }

    Image upArrowDimmed = null;
    Image upArrowActive = null;
    Image downArrowDimmed = null;
    Image downArrowActive = null;

    private void drawArrows(Graphics g) {
        upArrow.setBounds(this.getWidth() / 2 - upArrowActive.getWidth() / 2,
                this.getHeight() - Footer.getHeight(),
                upArrowActive.getWidth(),
                upArrowActive.getHeight());
        downArrow.setBounds(this.getWidth() / 2 - upArrowActive.getWidth() / 2,
                this.getHeight() - upArrowActive.getHeight(),
                upArrowActive.getWidth(),
                upArrowActive.getHeight());
        // Arrows follow the scroll position. With NumberOfLines 10 and totalFormHeight 25:
        // CurrentLine 0 shows only the down arrow, 1 to 14 show both, 15 shows only the up arrow;
        // at most 10 rows shows none.
        if (CurrentLine > 0
                && totalFormHeight > NumberOfLines
                && CurrentLine + NumberOfLines != totalFormHeight) {
            // The down arrow sits 3 pixels above the bottom edge, the up arrow directly above it.
            g.drawImage(downArrowActive, this.getWidth() / 2, this.getHeight() - 3, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawImage(upArrowActive, this.getWidth() / 2, this.getHeight() - downArrowActive.getHeight() - 3, Graphics.BOTTOM | Graphics.HCENTER);

        } else if (totalFormHeight <= NumberOfLines) {
            //no arrows
            return;
        } else if (CurrentLine == 0 && totalFormHeight > NumberOfLines) {
            g.drawImage(downArrowActive, this.getWidth() / 2, this.getHeight() - 3, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (CurrentLine + NumberOfLines == totalFormHeight) {
            g.drawImage(upArrowActive, this.getWidth() / 2, this.getHeight() - downArrowActive.getHeight() - 3, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    private void CleanBG(Graphics g) {
        // Restores the caller's colour so later drawing is unaffected.
        int color = g.getColor();
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, Width, Height);
        g.setColor(color);
    }

    private void DownPressed() {
        // Scrolls while rows remain below the window, so the last row, text or picture, stops at
        // the bottom. Example: 25 rows with 10 visible stop CurrentLine at 15.
        if (totalFormHeight > CurrentLine + NumberOfLines) {
            CurrentLine++;
            return;
        }
        if (MyStringWrabbed == null || MyStringWrabbed.length - CurrentLine <= NumberOfLines) {
            return;
        }
        if (CurrentLine < MyStringWrabbed.length - 1) {
            CurrentLine++;
        }
    }

    private void UpPressed() {
        // Stops at the first row.
        if (CurrentLine > 0) {
            CurrentLine--;
        }
    }

    protected void DrawBG(Graphics g) {
        if (BackGround != null) {
            g.drawImage(BackGround, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    protected void DrawFooter(Graphics g) {
        if (Footer != null) {
            g.drawImage(Footer, 0, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    protected void DrawImageTXT(Graphics g) {
        // The shift is made even with no text, since paint undoes it.
        g.translate(10, 30);
        if (MyStringWrabbed == null) {
            return;
        }

        g.setColor(0, 0, 0);
        // Direction 0 left-aligns rows at the origin; Direction 1 right-aligns them at Width - 30,
        // 20 pixels from the right edge after the shift; any other value keeps left alignment.
        int startx = 0,
                alignment = Graphics.LEFT | Graphics.TOP;
        if (Direction == 0) {
            startx = 0;
            alignment = Graphics.LEFT | Graphics.TOP;
        }

        else if (Direction == 1) {
            startx = (Width) - 30;
            alignment = Graphics.RIGHT | Graphics.TOP;
        }

        int starty = 0;
        // At most NumberOfLines rows from CurrentLine, fewer at the end of the text.
        for (int i = CurrentLine; i < (CurrentLine + NumberOfLines) && i < MyStringWrabbed.length; i++) {
            // Right-to-left mode, from this form or XMLParse.rightAllign, overrides Direction:
            // each row is reshaped by ArabicUtils.ArabicString and right-aligned 10 pixels from
            // the screen edge.
            if (XMLParse.rightAllign || rightAllign) {
                g.drawString(ArabicUtils.ArabicString(MyStringWrabbed[i]),
                        this.getWidth() - 20,
                        starty,
                        Graphics.RIGHT | Graphics.TOP);
            } else {
                g.drawString(MyStringWrabbed[i],
                        startx,
                        starty,
                        alignment);
            }
            starty += getsmallFont().getHeight();
        }

        // Counts only drawn rows, so the picture rises as text scrolls away. Example: 8 rows of a
        // 14-pixel font give 112.
        imgStartY = starty;
    }

    protected Font getsmallFont() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    protected void DrawHeader(Graphics g) {
        if (this.Header != null) {
            g.drawImage(Header, 0, 0, Graphics.LEFT | Graphics.TOP);
        }

    }

    private void DrawTXT(Graphics g) {
        if (TXTBG != null) {
            g.drawImage(TXTBG, 10, 30, Graphics.LEFT | Graphics.TOP);
        }
        DrawImageTXT(g);


    }

    /**
     * Sets up the dimensions and wraps the current string
     */
    private void init() throws Exception {
        Width = this.getWidth();
        Height = this.getHeight();
        // Example: a 240-pixel canvas gives 210.
        lineWidth = Width - 20;
        lineWidth = lineWidth - 10;
        this.CurrentLine = 0;
        int TextHeight = getsmallFont().getHeight();
        // Example: a 320-pixel canvas with a 14-pixel font gives (320 - 54) / 14 = 19 rows,
        // rounded down.
        NumberOfLines = (this.Height - (54)) / TextHeight;
        initString();
    }
    /**
     * Per-form switch for right-to-left drawing in DrawImageTXT; false by default.
     */
    protected boolean rightAllign;

    /**
     * Init the full strings, and Wrapped string
     */
    private boolean initString() {
        // A null text leaves the rows and totalFormHeight unchanged; an empty text gives zero
        // rows.
        if (FullString != null) {
            String text = FullString;
            String currentLine = "";
            Vector Lines = new Vector();
            Font font = this.getsmallFont();
            int index = -1;
            String nextWord = "";
            // Wrapping consumes FullString: each pass trims words off its front, and the text is
            // put back once the lines are built, so getFullString still returns it. Lines must
            // fit in lineWidth - 10 pixels; with a 240-pixel screen that is 240 - 30 - 10 = 200.
            while (FullString.length() > 0) {
                // If all the rest fits after the current line, it is added in one go and the loop
                // ends.
                if (ArabicUtils.stringWidth(currentLine + FullString, font) <= lineWidth - 10) {
                    currentLine += " " + FullString;
                    // Words are cut at spaces only, so newlines are split here or when a line
                    // overflows. Example: 'a b', a newline and 'c' become the rows 'a b' and 'c'.
                    int lineIndex = currentLine.indexOf("\n");
                    while (lineIndex != -1) {
                        // Keeps the text before the newline, trimmed of a '\r', and carries what
                        // follows into the next line.
                        String toAppend = currentLine.substring(0, lineIndex).trim();
                        currentLine = currentLine.substring(lineIndex + 1);
                        lineIndex = currentLine.indexOf("\n");
                        Lines.addElement(toAppend);
                    }
                    if (currentLine.length() > 0) {
                        Lines.addElement(currentLine.trim());
                    }
                    FullString = "";
                    continue;
                }
                //check if string has words or not
                index = FullString.indexOf(" ");
                // The rest of the text has no space left to break at, so it becomes one line even
                // if it is wider than the limit, and wrapping stops.
                if (index == -1) {
                    Lines.addElement(currentLine.trim());
                    Lines.addElement(FullString.trim());
                    break;
                }
                // index++ skips the space, so the rest starts at the next word.
                nextWord = FullString.substring(0, index++);
                FullString = FullString.substring(index);
                //word doesn't fit, check if there is enter in the current line
                if (ArabicUtils.stringWidth(currentLine + nextWord, font) > lineWidth - 10) {
                    int lineIndex = currentLine.indexOf("\n");
                    if (lineIndex != -1) {
                        String whole = currentLine;
                        currentLine = currentLine.substring(0, lineIndex).trim();
                        FullString = whole.substring(lineIndex + 1) + " " + nextWord + " " + FullString;
                        Lines.addElement(currentLine.trim());
                        currentLine = "";
                        continue;
                    }
                    //end checking enters
                    Lines.addElement(currentLine.trim());
                    currentLine = "" + nextWord;
                } else {
                    currentLine = currentLine + " " + nextWord;
                }
            }
            MyStringWrabbed = new String[Lines.size()];
            for (int i = 0; i < Lines.size(); i++) {
                MyStringWrabbed[i] = (String) Lines.elementAt(i);
            }

            // Text rows only; run adds the picture rows after a load.
            totalFormHeight = MyStringWrabbed.length;
            FullString = text;
            Lines = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Image thread
     */
    public void run() {
        InputStream is = null;
        // Polls the flag; the loop never ends, and errors are printed and skipped.
        while (true) {
            try {
                if (b_Run) {
                    // Cleared before loading, so an append during the load sets it again and
                    // causes another pass.
                    b_Run = false;
                    // An image that append has replaced during the load is dropped.
                    String src = curImg;
                    try {
                        is = Connector.openInputStream(src);
                        Image img = Image.createImage(is );
                        if (img != null && src.equals(curImg)) {
                            thumb = img;
                            // Example: a 90-pixel picture with a 14-pixel font adds 6 rows to the
                            // scroll range.
                            imgNumLines = thumb.getHeight() / getsmallFont().getHeight();
                            totalFormHeight = MyStringWrabbed.length + imgNumLines;
                            repaint();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException ex1) {
                            ex1.printStackTrace();
                        }
                    } finally {
                        // Closes the stream on every path, success or failure.
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    
                } else {
                    // A load starts up to about a second after append sets the flag.
                    Thread.sleep(1000);

                }
            } catch (InterruptedException ex) {
            ex.printStackTrace();
            }

        }
    }
}
