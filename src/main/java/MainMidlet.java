/*
 * Entry point that owns the game and menu canvases and switches the display between them. startApp
 * shows the menu on first start and otherwise reshows the current screen, restarting the game
 * thread if the game was current, while pauseApp and destroyApp stop that thread. newGame shows a
 * game only when saved progress loads; restartGame starts a fresh canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {

    public GameCanvas game;
    public MenuCanvas menu;
    /**
     * Set in the constructor so canvases can reach the midlet and its menu.
     */
    static MainMidlet instance;
    static Display display;
    boolean gameShown;
    static boolean started = false;
    static final int screenWidth = 176;     //屏幕宽度
    static final int screenHeight = 208;  //屏幕高度

    public MainMidlet() {
        instance = this;
        display = Display.getDisplay(this);
    }

    public void destroyApp(boolean unconditional) {
        if (game != null) {
            game.stopThread();
        }
    }

    void quitGame() {
        destroyApp(false);
        notifyDestroyed();
    }

    void resumeGame() {
        try {
            // gameShown is set only after showGame succeeds, so this does nothing before a game
            // has been shown.
            if (gameShown) {
                showGame();
            }
        } catch (Exception e) {
        }
    }

    void newGame() {
        try {
            game = null;
            gameShown = false;
            game = new GameCanvas();
            // If no record loads, the new canvas is kept but the display stays on the current
            // screen.
            if (game != null && game.loadProgress()) {
                game.loadLevel();
                showGame();
            }
        } catch (Exception e) {
        }
    }

    void restartGame() {
        game = null;
        game = new GameCanvas();
        game.loadLevel();
        showGame();
    }

    public void pauseApp() {
        if (display.getCurrent() == game) {
            game.stopThread();
        }
    }


    private void showGame() {
        try {
            display.setCurrent(game);
            game.startThread();
            gameShown = true;
        } catch (Exception e) {
        }
    }

    void showMenu() {
        if (menu == null) {
            menu = new MenuCanvas();
            menu.startThread();
        }
        display.setCurrent(menu);
    }

    public void startApp() {
        Displayable current = display.getCurrent();
        if (current == null) {
            showMenu();
        } else {
            if (current == game) {
                game.startThread();
            }
            display.setCurrent(current);
        }
    }
}
