/*
 * Shows and edits the auto-update settings on a full-screen canvas, and runs a background timer
 * that raises the main screen's update flag. Edits change aUpdate and curTime. Save copies them
 * into the backup fields through commit, which also restarts the countdown, while Back restores
 * the backups. Pointer taps are turned into key codes and passed to keyPressed, so both kinds of
 * input share one path. create and toogleLang must both run before the first paint, because paint
 * needs the images, font and strings they load. The timer reads only the committed values.
 */
package TORMEVIA;

import MeltaNia.GListener;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public class RSSsettingScreen extends Canvas implements Runnable {
    Image s_Header;
    Image s_Footer;
    Image bg_Image;
    Image arrowR;
    Image arrowL;
    Image Selection;
    int compWidth;
    Font f;
    int x = 0;
    int y = 0;
    /**
     * Row with focus: 0 is the on/off row and 1 is the interval row. Focus reaches row 1 only
     * while auto update is on.
     */
    int focusIndex = 0;
    /**
     * aUpdate and curTime hold the values being edited. The Bkup fields hold the committed ones,
     * which Back restores and the timer thread reads.
     */
    boolean aUpdate = false;
    boolean aUpdateBkup = false;
    boolean needFullRepaint = true;
    private GListener  glistener;
    private boolean firstPaint = true;
    /**
     * Touch areas in screen coordinates, filled by drawControls. sel1 and sel2 are the two rows,
     * the arUp pair are the arrows of the on/off row, and the arDn pair are those of the interval
     * row.
     */
    Rectangle sel1 = new Rectangle();
    Rectangle sel2 = new Rectangle();
    Rectangle arUpL = new Rectangle();
    Rectangle arUpR = new Rectangle();
    Rectangle arDnL = new Rectangle();
    Rectangle arDnR = new Rectangle();

    final int COMMAND_SAVE = -21;
    final int COMMAND_BACK = -22;

    /**
     * Five labels, one for each case in commit, so keyPressed keeps curTime within 0..4.
     */
    String[] updateTimes;
    public int	curTime = 0;
    public int	curTimeBkup = 0;

    /**
     * updateTime is the chosen interval in milliseconds. TTL is what remains of it, lowered by one
     * minute on each timer tick.
     */
    long	updateTime;
    long	TTL;
    RSSMIDlet parent = null;

    String on;
    String off;
    String auUpdate;
    String every;

    public RSSsettingScreen(RSSMIDlet parent){
        setFullScreenMode(true);
        this.parent = parent;
    }

    /**
     * Loads the arrow and selection images and the font that paint needs, commits the loaded
     * values and starts the timer. If an image fails to load it returns false, and then the thread
     * is not started.
     */
    public boolean create() {
        try {
            bg_Image = parent.main_BG;

            arrowR = Image.createImage("/res/English/Settings/arrow-right.png");
            arrowL = Image.createImage("/res/English/Settings/arrow-left.png");
            Selection = Image.createImage("/res/dialog-selection.png");

            f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            // The stored values, loaded before this runs, arm the countdown as Save does.
            commit();
            (new Thread(this)).start();//Background thread

            return true;

        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void setGListener(GListener listener) {
        glistener = listener;
    }

    public void toogleLang(){
        try{
            // The header and footer come from the current language folder. If a load fails, the
            // error is printed and the previous images stay in place.
            s_Header = Image.createImage("/res/"+RSSMIDlet.curLang+"/Settings/header-settings.png");
            s_Footer = Image.createImage("/res/"+RSSMIDlet.curLang+"/Settings/save+back.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if(RSSMIDlet.is_Arabic){
            every = "كل";
            on  = "تفعيل";
            off = "إلغاء";
            auUpdate = "تحديث تلقائي";
            updateTimes = null;
            updateTimes = new String[]{"10 دقاثق","30 دقيقة","1 ساعة","12 ساعة","24 ساعة"};
        }else{
            every = "Every";
            on  = "ON";
            off = "OFF";
            auUpdate = "Auto Update";
            updateTimes = null;
            updateTimes = new String[]{"10 Minutes","30 Minutes","1 Hour","12 Hours","24 Hours"};
        }
        // The new words change the widths, so the next paint records the hit areas again.
        firstPaint = true;
        repaint();
    }

    protected void paint(Graphics g) {
        g.setFont(f);
        if(needFullRepaint)
            g.drawImage(s_Header, 0, 0, Graphics.TOP|Graphics.LEFT);

        // Moving the origin below the header lets drawControls lay out the background and rows
        // from y 0.
        g.translate(0,s_Header.getHeight());
        drawControls(g, Graphics.TOP|Graphics.LEFT, 50);
        g.translate(0, bg_Image.getHeight());
        // Subtracting the current translation puts the origin back at the screen corner, so the
        // footer is anchored to the real bottom edge.
        g.translate(0, -g.getTranslateY());
        g.drawImage(s_Footer, 0, this.getHeight(), Graphics.BOTTOM|Graphics.LEFT);

    }

    /**
     * Left soft keys act as Save and right ones as Back. Each check scans every code in the
     * listener's list.
     */
    boolean isLeftKey(int key){
        for(int i  = 0; i < GListener.LEFT_KEY.length ; i++){
            if(key == GListener.LEFT_KEY[i]){
                return true;
            }
        }
        return false;
    }

    boolean isRightKey(int key){
        for(int i  = 0; i < GListener.RIGHT_KEY.length ; i++){
            if(key == GListener.RIGHT_KEY[i]){
                return true;
            }
        }
        return false;
    }

    /**
     * The backups taken here are what Back restores, undoing any edits made while this screen is
     * shown.
     */
    void Show() {
        needFullRepaint = true;

        javax.microedition.lcdui.Display.getDisplay(parent).setCurrent(this);
        curTimeBkup =  curTime;
        aUpdateBkup = aUpdate;
    }

    private void drawCommands(Graphics g, int x, int y) {

        g.setColor(0);
        g.drawString("Back", x - 5, y, Graphics.RIGHT|Graphics.BOTTOM);
        g.drawString("Save", 5, y, Graphics.LEFT|Graphics.BOTTOM);
    }

    private void drawControls(Graphics g, int x, int y) {

        // The value column is as wide as the first interval label, and each value is centered
        // inside it.
        int str1Width = f.stringWidth(auUpdate);
        int space1 = 7;
        int arrowWidth = arrowL.getWidth();
        int space2 = 2;
        int str2Width = f.stringWidth(updateTimes[0]);

        // total width
        int startX = (getWidth() - (str1Width + space1 + (space2 * 2) + str2Width + arrowWidth * 2))/2;
        int startY = getHeight()/4;

        g.drawImage(bg_Image, 0,0 , Graphics.TOP|Graphics.LEFT);
        g.drawString(ArabicUtils.ArabicString(auUpdate), startX, startY, Graphics.LEFT|Graphics.TOP);
        g.drawImage(arrowL, startX + space1 + str1Width, startY + (f.getHeight() - arrowL.getHeight())/2 , Graphics.LEFT|Graphics.TOP);
        // Hit areas are recorded only on the first paint after a language switch. Adding
        // getTranslateY converts them to screen coordinates, since pointer events are not
        // translated.
        if(firstPaint) arUpL.setBounds(startX + space1 + str1Width,g.getTranslateY()+ startY + (f.getHeight() - arrowL.getHeight())/2, arrowL.getWidth(),arrowL.getHeight());
        if(aUpdate){
            g.drawString(ArabicUtils.ArabicString(on), startX + str1Width + space1 + arrowWidth + space2 + (str2Width/2 - f.stringWidth(on)/2), startY , Graphics.LEFT|Graphics.TOP);
        }
        else {
            g.drawString(ArabicUtils.ArabicString(off), startX + str1Width + space1 + arrowWidth + space2 + (str2Width/2 - f.stringWidth(off)/2), startY , Graphics.LEFT|Graphics.TOP);
        }
        g.drawImage(arrowR, startX + str1Width + space1 + arrowWidth + space2 + str2Width + space2, startY + ( f.getHeight() - arrowL.getHeight())/2, Graphics.LEFT|Graphics.TOP);
        if(firstPaint) arUpR.setBounds(startX + str1Width + space1 + arrowWidth + space2 + str2Width + space2, g.getTranslateY()+  startY + ( f.getHeight() - arrowL.getHeight())/2, arrowR.getWidth(),arrowR.getHeight());
        // sel1 is recorded only when row 0 has focus during that paint, whereas sel2 is recorded
        // whatever the focus.
        if(focusIndex == 0){
            if(firstPaint) sel1.setBounds((getWidth() - Selection.getWidth())/2,g.getTranslateY()+  startY - (Selection.getHeight() - f.getHeight())/2, Selection.getWidth(),Selection.getHeight());
            g.drawImage(Selection, (getWidth() - Selection.getWidth())/2, startY - (Selection.getHeight() - f.getHeight())/2, Graphics.LEFT|Graphics.TOP);
        }

        // The interval row sits two arrow heights below the on/off row.
        startY += arrowR.getHeight() * 2;

        // Gray marks the interval row as inactive while auto update is off.
        if(!aUpdate){
            g.setColor(0x767676);
        }

        g.drawString(ArabicUtils.ArabicString(every), startX, startY, Graphics.LEFT|Graphics.TOP);
        g.drawImage(arrowL, startX + space1 + str1Width, startY + ( f.getHeight() - arrowL.getHeight())/2, Graphics.LEFT|Graphics.TOP);
        if(firstPaint) arDnL.setBounds(startX + space1 + str1Width,g.getTranslateY()+  startY + ( f.getHeight() - arrowL.getHeight())/2, arrowL.getWidth(),arrowL.getHeight());
        g.drawString(ArabicUtils.ArabicString(updateTimes[curTime]), startX + str1Width + space1 + arrowWidth + space2 + (str2Width/2 - f.stringWidth(updateTimes[curTime])/2), startY , Graphics.LEFT|Graphics.TOP);
        g.drawImage(arrowR, startX + str1Width + space1 + arrowWidth + space2 + str2Width + space2, startY + ( f.getHeight() - arrowL.getHeight())/2, Graphics.LEFT|Graphics.TOP);
        if(firstPaint) arDnR.setBounds(startX + str1Width + space1 + arrowWidth + space2 + str2Width + space2,g.getTranslateY()+  startY + ( f.getHeight() - arrowL.getHeight())/2, arrowR.getWidth(),arrowR.getHeight());
        if(focusIndex == 1){
            g.drawImage(Selection, (getWidth() - Selection.getWidth())/2, startY - (Selection.getHeight() - f.getHeight())/2, Graphics.LEFT|Graphics.TOP);
        }
        if(firstPaint) sel2.setBounds((getWidth() - Selection.getWidth())/2,g.getTranslateY()+  startY - (Selection.getHeight() - f.getHeight())/2, Selection.getWidth(),Selection.getHeight());
        firstPaint = false;
    }

    /**
     * Footer taps near the left edge act as Save and near the right edge as Back. Other taps
     * become UP, DOWN, LEFT or RIGHT key codes, which go through getGameAction in keyPressed. The
     * interval row reacts only while auto update is on.
     */
    protected void pointerReleased(int x, int y) {

        if( x < 55 && y > getHeight() - s_Footer.getHeight() ){
            keyPressed(GListener.LEFT_KEY[0]);
        }else if( x > 180 && y > getHeight() - s_Footer.getHeight() ){
            keyPressed(GListener.RIGHT_KEY[0]);
        }else if(sel1.contains(x,y) && focusIndex != 0){
            keyPressed(getKeyCode(Canvas.UP));
        }else if(sel2.contains(x,y) && aUpdate && focusIndex != 1){
            keyPressed(getKeyCode(Canvas.DOWN));
        }else if(arUpL.contains(x,y)){
            keyPressed(getKeyCode(Canvas.LEFT));
        }else if(arUpR.contains(x,y)){
            keyPressed(getKeyCode(Canvas.RIGHT));
        }else if(arDnL.contains(x,y) && aUpdate){
            keyPressed(getKeyCode(Canvas.LEFT));
        }else if(arDnR.contains(x,y) && aUpdate){
            keyPressed(getKeyCode(Canvas.RIGHT));
        }else{
            aUpdate = !aUpdate;
        }

        repaint();
    }

    protected void keyPressed(int keyCode) {

        // Back switches to the main screen and restores the committed values. Focus is left
        // unchanged and no repaint is requested.
        if(isRightKey(keyCode) ){
            javax.microedition.lcdui.Display.getDisplay( parent).setCurrent(parent.mainScreen);
            aUpdate = aUpdateBkup;
            curTime = curTimeBkup;
            return;
        }

        // Save commits the edits and stores them.
        if(isLeftKey(keyCode) ) {
            // If storing throws, the error is printed and the key then falls through to the
            // direction handling below.
            try {
                javax.microedition.lcdui.Display.getDisplay( parent).setCurrent(parent.mainScreen);
                commit();
                parent.Store.saveDataRS();
                return;
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        int key = 0;
        // getGameAction throws IllegalArgumentException for a code that is not a valid key, and in
        // that case the raw code is compared instead.
        try{
            key = getGameAction(keyCode);
        }catch(Exception ex){
            key = keyCode;
        }
        // DOWN moves focus only when auto update is on, matching the grayed row.
        if(key == Canvas.DOWN && aUpdate){
            focusIndex = 1;
        }
        else if(key == Canvas.UP){
            focusIndex = 0;
        }else if(key == Canvas.LEFT){
            // On row 0, LEFT selects ON and RIGHT selects OFF. On row 1 they step the interval
            // index, clamped to 0..4.
            if(focusIndex == 0){
                aUpdate = true;
            }else{
                if(curTime>0)
                    curTime--;
            }
        }else if(key == Canvas.RIGHT){
            if(focusIndex == 0){
                aUpdate = false;
            }else{
                if(curTime<updateTimes.length-1){
                    curTime++;
                }
            }
        }
        repaint();
    }

    /**
     * Makes the edited values the saved ones and restarts the countdown from the full interval.
     * For example, index 3 gives 12*60*60*1000 = 43,200,000 ms.
     */
    void commit() {
        aUpdateBkup = aUpdate;
        curTimeBkup = curTime;
        // An index with no matching case leaves updateTime at its previous value.
        switch (curTimeBkup) {
            case 0:{
                updateTime =    10L * 60 * 1000;
                break;
            }
            case 1:{
                updateTime =    30L * 60 * 1000;
                break;
            }
            case 2:{
                updateTime =    60L * 60 * 1000;
                break;
            }
            case 3:{
                updateTime =    12L*60*60*1000;
                break;
            }
            case 4:{
                updateTime =    24L*60*60*1000;
                break;
            }
        }
        TTL = updateTime;
    }

    public boolean isUpdateEnabled(){
        return aUpdate;
    }

    /**
     * Ticks once a minute and counts down only while the committed flag is on. With a 10-minute
     * interval, ten ticks take TTL from 600,000 to 0, and the eleventh tick, about ten minutes
     * after commit, sets the flag and reloads 600,000. An interrupt ends the loop for good.
     */
    public void run() {

        try {
            while (true) {
                if(aUpdateBkup){
                    if(TTL<60*1000){//Update Allowed Now
                        parent.mainScreen.b_Update = true; //Force update
                        TTL = updateTime; //Reset Timer
                    }else{
                        TTL -= 60*1000;//Decrease 1 minute
                    }
                }
                Thread.sleep(1*60*1000); //Keep sleeping
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
