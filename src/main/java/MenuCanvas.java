/*
 * Runs the full-screen main menu. Each time the canvas is shown, a thread from showNotify runs
 * run(). On the first start it shows the two logo images and then moves to the menu, where
 * LEFT/RIGHT cycle through seven items and FIRE or key code -6 activates one. Item actions start
 * or resume the game through MainMidlet, open the sound options dialog, show the help List/Form
 * pair or the about Form (both handled by commandAction), or quit. The state field is written by
 * the key handlers and by the run thread, and paint reads it. The sound setting is stored as one
 * byte in the "sRMS" record store, and the static playSound plays byte tune data through a Nokia
 * Sound.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

final class MenuCanvas extends FullCanvas implements Runnable, CommandListener
{

    /**
     * Set when LEFT is pressed and cleared when it is released, so paint draws the left arrow with
     * frame 1 while the key is held.
     */
    private boolean leftPressed;
    static final int STATE_MENU = 0;
    /**
     * RIGHT wraps back to 0 at this count, and LEFT wraps to the literal 6, so the two must stay
     * in step if items are added.
     */
    private final int ITEM_COUNT = 7;
    static final int NO_FLAG = -1;
    static final int STATE_PLAY = 1;
    private boolean rightPressed;
    public static final byte soundStart[] = {
        2, 74, 58, 72, -52, -52, 4, 0, 18, -39, 
        100, -103, -127, -56, 24, -127, -88, 40, -100, 0, 
        0
    };
    public static final byte soundKey[] = {
        2, 74, 58, 72, -40, -40, 4, 0, 16, -39, 
        53, 17, -126, 75, 64, -100, 8, -64, 0
    };
    public static final byte soundSelect[] = {
        2, 74, 58, -128, 64, 0, -46, -56, 49, 3, 
        -112, 35, 18, -80, 0
    };
    static final int STATE_SPLASH = 2;
    static final int STATE_OPTIONS = 6;
    /**
     * Set by any key during the splash; run checks it after each logo wait and stops showing
     * further logos.
     */
    private boolean skipRequested;
    private int spacing;
    private Form helpForm;
    private Form aboutForm;
    private Image menuImage;
    /**
     * True only until the logo loop in run first finishes, so later showNotify restarts go
     * straight to the menu.
     */
    private boolean showingLogo;
    private List helpList;
    int selectedItem = 0;
    TileSprite spriteSheet;
    public static Random random = new Random();
    static boolean soundOn = true;
    private volatile Thread thread;
    private static Sound sound;
    private Image logoImage;
    /**
     * Holds STATE_SPLASH, STATE_MENU or STATE_OPTIONS here; it is written from key events and from
     * the run thread.
     */
    int state;
    int spare;
    /**
     * Highlighted row in the options dialog: 0 turns sound on when confirmed, 1 turns it off.
     */
    int optionIndex;
    /**
     * True while activateItem runs, so paint overlays the wait box.
     */
    private boolean busy;

    MenuCanvas()
    {
        spare = 0;
        skipRequested = false;
        optionIndex = 0;
        leftPressed = false;
        rightPressed = false;
        busy = false;
        showingLogo = true;
        spacing = 18;
        state = STATE_SPLASH;
        // Reads the stored flag; with no record, persistFlag returns the default 1 passed here, so
        // sound starts enabled.
        soundOn = persistFlag(true, 1, "sRMS") != 0;
        loadImages();
    }

    public void startThread()
    {
        try
        {
            thread = new Thread(this);
            thread.start();
        }
        catch(Exception e) { }
    }

    /**
     * A command on the about form returns to this canvas, and a command on the help form returns
     * to the topic list; on the list, BACK returns to the canvas and any other command shows the
     * selected topic in helpForm, replacing the placeholder item 0 added when the form was built.
     */
    public void commandAction(Command c, Displayable d)
    {
        if(d instanceof Form)
        {
            if(d == aboutForm)
                MainMidlet.display.setCurrent(this);
            else
                MainMidlet.display.setCurrent(helpList);
        } else
        if(c.getCommandType() == Command.BACK)
            MainMidlet.display.setCurrent(this);
        else
        {
            helpForm.setTitle(GameLevel.helpTopics[helpList.getSelectedIndex()]);
            helpForm.set(0, new StringItem(null, GameLevel.storyTexts[helpList.getSelectedIndex()]));
            MainMidlet.display.setCurrent(helpForm);
        }
    }

    // Non-negative random value
    public static int randomInt()
    {
        // The left shift drops the sign bit and the unsigned right shift leaves 30 bits, so
        // results lie in 0..2^30-1; for example -1 becomes 0x3FFFFFFE and then 0x3FFFFFFF.
        return random.nextInt() << 1 >>> 2;
    }

    protected void hideNotify()
    {
        // stopThread only clears the field; a run already in progress is not interrupted.
        stopThread();
    }

    protected void keyPressed(int keyCode)
    {
        try
        {
            int gameAction = getGameAction(keyCode);
            if(state == STATE_SPLASH)
            {
                // Waking run from its wait lets it see the flag at once instead of after the rest
                // of the 1500 ms.
                skipRequested = true;
                synchronized(this)
                {
                    notify();
                }
            } else
            if(state == STATE_OPTIONS)
            {
                if(keyCode == -6 || gameAction == FIRE)
                {
                    // The highlighted row becomes the setting and is saved as byte 1 or 0, which
                    // the constructor reads back at the next launch.
                    soundOn = optionIndex == 0;
                    persistFlag(false, soundOn ? 1 : 0, "sRMS");
                    state = STATE_MENU;
                } else
                if(gameAction == UP)
                {
                    // Two rows wrap both ways, so UP from row 0 goes to row 1.
                    optionIndex--;
                    if(optionIndex < 0)
                        optionIndex = 1;
                } else
                if(gameAction == DOWN)
                {
                    optionIndex++;
                    if(optionIndex > 1)
                        optionIndex = 0;
                } else
                {
                    // Any other key closes the dialog without saving the highlighted row.
                    state = STATE_MENU;
                }
            } else
            if(state == STATE_MENU)
                if(keyCode == -6 || gameAction == FIRE)
                    activateItem();
                else
                if(gameAction == LEFT)
                {
                    leftPressed = true;
                    selectedItem--;
                    if(selectedItem < 0)
                        selectedItem = 6;
                } else
                if(gameAction == RIGHT)
                {
                    rightPressed = true;
                    selectedItem++;
                    if(selectedItem == ITEM_COUNT)
                        selectedItem = 0;
                }
            
            // serviceRepaints blocks until paint has run, so the screen reflects the key before
            // the handler returns.
            repaint();
            serviceRepaints();
        }
        catch(Exception e)
        {
        }
    }

    protected void keyReleased(int keyCode)
    {
        // Every key release plays the key tune in any state, subject to soundOn.
        playSound(soundKey, true);
        switch(getGameAction(keyCode))
        {
        case LEFT:
            leftPressed = false;
            break;

        default:
            break;

        case RIGHT:
            rightPressed = false;
            break;
        }
        repaint();
        serviceRepaints();
    }

    private final void loadImages()
    {
        menuImage = TileSprite.loadImage("/m.png");
        spriteSheet = new TileSprite("/m3.png", 16, 8);
    }

    protected void paint(Graphics g)
    {
        try
        {
            g.setFont(Font.getFont(0, 0, 8));
            // The 176x208 screen size is fixed here, and TileSprite.drawFrame resets the clip to
            // the same rectangle.
            g.setClip(0, 0, 176, 208);
            if(state == STATE_SPLASH && logoImage != null)
            {
                g.setColor(0xffffff);
                g.fillRect(0, 0, 176, 208);
                // Anchor 3 (HCENTER|VCENTER) centres the logo on the screen.
                g.drawImage(logoImage, 88, 104, 3);
            }
            // loadImage returns null on failure, so a missing image is retried on each paint.
            if(menuImage == null || spriteSheet == null)
                loadImages();
            if(state == STATE_MENU || state == STATE_OPTIONS)
            {
                g.setColor(0xaffffff);
                g.fillRect(0, 0, 176, 208);
                g.drawImage(menuImage, 88, 0, 17);
                // The nonzero transform argument makes TileSprite draw the left arrow through
                // DirectGraphics with the frame index counted from the end; the right arrow is
                // drawn plainly.
                spriteSheet.drawFrame(g, 28, 160, leftPressed ? 1 : 0, 8192);
                spriteSheet.drawFrame(g, 132, 160, rightPressed ? 1 : 0, 0);
                int textColor = 0xffffff;
                // The resume item (index 1) is drawn in a grey shade while
                // MainMidlet.instance.gameShown is false.
                if(!MainMidlet.instance.gameShown && selectedItem == 1)
                    textColor = 14737632;
                GameCanvas.drawOutlinedText(g, GameLevel.menuItems[selectedItem], 88, 155, 17, textColor);
            }
            if(state == STATE_OPTIONS)
            {
                int dlgX = 38;
                int dlgY = 74;
                GameCanvas.drawFrame(g, dlgX, dlgY, 100, 40, -1, 0x800101);
                // Row i starts at dlgY+8+13i with an 8x8 box at dlgX+25, and a 5x5 mark inside
                // marks the current setting; for row 1 the box is at (63, 97) and the mark at (65,
                // 99).
                for(int i = 0; i < 2; i++)
                {
                    if(optionIndex == i)
                    {
                        spriteSheet.drawFrame(g, dlgX + 5, dlgY + 10 + i * 13, 0, 0);
                        g.setColor(65280);
                    } else
                    {
                        g.setColor(0xffff00);
                    }
                    g.drawRect(dlgX + 25, dlgY + 8 + i * 13 + 2, 8, 8);
                    if(i == 0)
                    {
                        g.drawString("\u5F00\u542F\u58F0\u97F3", dlgX + 40, dlgY + 8 + i * 13, 16 | 4);
                        if(soundOn)
                            g.fillRect(dlgX + 25 + 2, dlgY + 8 + i * 13 + 2 + 2, 5, 5);
                    } else
                    {
                        g.drawString("\u5173\u95ED\u58F0\u97F3", dlgX + 40, dlgY + 8 + i * 13, 16 | 4);
                        if(!soundOn)
                            g.fillRect(dlgX + 25 + 2, dlgY + 8 + i * 13 + 2 + 2, 5, 5);
                    }
                }

            }
            // During activateItem the synchronous repaint draws this box over the menu before the
            // item's work begins.
            if(busy)
            {
                GameCanvas.drawFrame(g, 58, 92, 60, 24, -1, 0x800101);
                g.setColor(0xffff00);
                g.drawString("\u8BF7\u7A0D\u5019...", 88, 98, 16 | 1);
            }
        }
        catch(Exception e) { }
    }

    public static void playSound(byte data[], boolean newSound)
    {
        try
        {
            if(soundOn)
            {
                if(sound == null)
                {
                    // The Sound is built once from the first tune passed in, and later calls reuse
                    // it.
                    sound = new Sound(data, 1);
                    sound.setGain(0xff);
                }
                // With newSound the current tune is stopped and replaced by data; otherwise data
                // is ignored and the loaded tune is replayed only when getState() is nonzero.
                if(newSound)
                {
                    sound.stop();
                    sound.init(data, 1);
                    sound.play(1);
                } else
                if(sound.getState() != 0)
                    sound.play(1);
            }
        }
        catch(Exception e) { }
    }

    public void run()
    {
        if(showingLogo)
        {
            // Loads /logo-0.png and /logo-1.png in turn, showing each for up to 1500 ms unless a
            // key wakes the wait early.
            for(int i = 0; i < 2; i++)
            {
                logoImage = TileSprite.loadImage("/logo-" + i + ".png");
                repaint();
                serviceRepaints();
                synchronized(this)
                {
                    try
                    {
                        wait(1500L);
                    }
                    catch(InterruptedException e) { }
                }
                if(skipRequested)
                    break;
            }

            showingLogo = false;
        }
        // Reached after the logos, or at once on later starts, so the menu appears whenever the
        // canvas is shown again.
        state = STATE_MENU;
        repaint();
        serviceRepaints();
    }

    public static final byte persistFlag(boolean read, int newValue, String name)
    {
        // The value is narrowed to a byte, so only -128..127 survive a write and a read.
        byte data[] = {
            (byte) newValue
        };
        byte buff[] = persistRecord(read, data, name);
        // A read returns the first stored byte; an empty store or a failed read returns newValue
        // as the default, and a write also returns newValue because buff stays null.
        if(buff != null && buff.length > 0)
            return buff[0];
        else
            return (byte)newValue;
    }

    // Reads the first record, or replaces the store's content with the given data
    public static final byte[] persistRecord(boolean read, byte data[], String name)
    {
        byte buff[] = null;
        // A write with null data has nothing to store, so the store is left untouched.
        if(data == null && !read)
            return null;
        RecordStore rs = null;
        try
        {
            // Deleting first means openRecordStore recreates an empty store and addRecord makes
            // record 1; setRecord is reached only when the delete failed and a record still
            // exists.
            if(!read)
                try
                {
                    RecordStore.deleteRecordStore(name);
                }
                catch(Exception e) { }
            rs = RecordStore.openRecordStore(name, true);
            // A read on a missing store still creates it because of the create flag, then returns
            // null.
            if(rs.getNumRecords() == 0)
            {
                if(!read)
                    rs.addRecord(data, 0, data.length);
            } else
            if(read)
                buff = rs.getRecord(1);
            else
                rs.setRecord(1, data, 0, data.length);
        }
        catch(Exception e) { }
        finally
        {
            // Closed on a failure too, or the next write could not delete the store.
            try
            {
                if(rs != null)
                    rs.closeRecordStore();
            }
            catch(Exception e) { }
        }
        return buff;
    }

    private void activateItem()
    {
        // The wait box is flushed to the screen before the item's work, which may take a while.
        busy = true;
        repaint();
        serviceRepaints();
        switch(selectedItem)
        {
        default:
            break;

        case 0:
        case 2:
            // Items 0 and 2 are ignored while a game exists in a state other than STATE_IDLE; item
            // 0 restarts and item 2 starts a new game.
            if(MainMidlet.instance.game != null && MainMidlet.instance.game.state != GameCanvas.STATE_IDLE)
                break;
            if(selectedItem == 0)
                MainMidlet.instance.restartGame();
            else
                MainMidlet.instance.newGame();
            break;

        case 1:
            MainMidlet.instance.resumeGame();
            break;

        case 3:
            state = STATE_OPTIONS;
            break;

        case 4:
            // The help list and form are built once and reused, and the form gets an empty item 0
            // for commandAction to replace.
            if(helpList == null)
            {
                helpList = new List("\u5E2E\u52A9\u8BF4\u660E", 3, GameLevel.helpTopics, null);
                helpList.addCommand(new Command("\u8FD4\u56DE", 2, 1));
                helpList.addCommand(new Command("\u786E\u5B9A", 4, 1));
                helpList.setCommandListener(this);
                if(helpForm == null)
                    helpForm = new Form("");
                helpForm.append("");
                helpForm.addCommand(new Command("\u8FD4\u56DE", 2, 1));
                helpForm.setCommandListener(this);
            }
            MainMidlet.display.setCurrent(helpList);
            break;

        case 5:
            // Built on first use and reused afterwards.
            if(aboutForm == null)
            {
                aboutForm = new Form("\u5173\u4E8E");
                aboutForm.append("\u53D1\u884C\uFF1A\u793A\u4F8B\u53D1\u884C\u5546\nwww.publisher.example\n\u5BA2\u670D\u7535\u8BDD\uFF1A\n000-00000000\n\u5BA2\u670DE-mail\uFF1A\nhelp@publisher.example\n\u5185\u5BB9\u63D0\u4F9B\uFF1A\n\u793A\u4F8B\u5DE5\u4F5C\u5BA4\nwww.studio.example\n");
                aboutForm.addCommand(new Command("\u8FD4\u56DE", 2, 2));
                aboutForm.setCommandListener(this);
            }
            MainMidlet.display.setCurrent(aboutForm);
            break;

        case 6:
            MainMidlet.instance.quitGame();
            break;
        }
        // busy is cleared without a repaint, so the box disappears at the next paint.
        busy = false;
    }

    protected void showNotify()
    {
        startThread();
    }

    public void stopThread()
    {
        thread = null;
    }
}
