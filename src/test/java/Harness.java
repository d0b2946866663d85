import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless launcher (once per test JVM) and drives its
 * canvases through their own key handlers. A started game is taken over from its thread and
 * stepped frame by frame with updateGame and paint.
 */
class Harness {

    static MainMidlet midlet;
    static MenuCanvas menu;
    static GameCanvas game;
    static GameLevel world;
    static Actor player;
    static Image screen;
    static int fire, up, down, left, right;
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the MIDlet; the menu is then showing its logos. */
    static void start() throws Exception {
        // The MIDlet starts once per JVM, and later tests share it and its state.
        if (midlet != null) {
            return;
        }
        // The system class loader makes the MIDlet's classes the ones the tests use, so their
        // statics are shared.
        Headless.main(new String[] {"--usesystemclassloader", "MainMidlet"});
        midlet = MainMidlet.instance;
        // The menu is set on the emulator's thread, so the test waits for it.
        while (midlet.menu == null) {
            Thread.sleep(10);
        }
        menu = midlet.menu;
        // Key codes come from the canvas, because each device maps game actions to its own codes.
        fire = menu.getKeyCode(Canvas.FIRE);
        up = menu.getKeyCode(Canvas.UP);
        down = menu.getKeyCode(Canvas.DOWN);
        left = menu.getKeyCode(Canvas.LEFT);
        right = menu.getKeyCode(Canvas.RIGHT);
        // An offscreen 176 by 208 image takes the frames the tests paint.
        screen = Image.createImage(176, 208);
    }

    /** Starts the MIDlet and skips the logos with a key, as a player would; stops a running game as leaving it does. */
    static void toMenu() throws Exception {
        start();
        if (midlet.game != null) {
            midlet.game.stopThread();
            midlet.showMenu();
        }
        // In state 2, star skips the logos; the loop waits up to 5 seconds for state 0.
        for (int i = 0; i < 500 && menu.state != 0; i++) {
            if (menu.state == 2) {
                menu.keyPressed(Canvas.KEY_STAR);
            }
            Thread.sleep(10);
        }
    }

    /** Confirms menu entry item with fire. */
    static void choose(int item) throws Exception {
        menu.selectedItem = item;
        menu.keyPressed(fire);
    }

    /** The displayable shown once the display has switched to one of the given type. */
    static Displayable current(Class<?> type) throws Exception {
        // After 2 seconds the display's current screen is returned anyway, so a wrong one fails
        // the caller's assertion.
        for (int i = 0; i < 200 && !type.isInstance(MainMidlet.display.getCurrent()); i++) {
            Thread.sleep(10);
        }
        return MainMidlet.display.getCurrent();
    }

    /** Starts a new game from the menu and takes it over. */
    static void newGame() throws Exception {
        toMenu();
        choose(0);
        takeOver();
    }

    /** Stops the game's own thread, keeping the state it had, and picks up the level's actors. */
    static void takeOver() throws Exception {
        game = midlet.game;
        byte state;
        // The state is read and the thread stopped under the game's lock, and the state is
        // restored once the thread has had 300 ms to end.
        synchronized (game) {
            state = game.state;
            game.stopThread();
        }
        Thread.sleep(300);
        game.state = state;
        world = worldOf(game);
        player = world.mainUnit;
    }

    static GameLevel worldOf(GameCanvas canvas) throws Exception {
        // The level is in a private field.
        Field f = GameCanvas.class.getDeclaredField("world");
        f.setAccessible(true);
        return (GameLevel) f.get(canvas);
    }

    /** A new game with the opening talk closed, the monsters gone and no more spawning. */
    static void quietGame() throws Exception {
        newGame();
        step(1);
        closeTalk();
        for (int i = 0; i < world.units.length; i++) {
            Actor a = world.units[i];
            // Kinds 7 and up are taken as monsters, and their tiles are freed for walking.
            if (a.visible && a.kind >= 7) {
                a.visible = false;
                game.clearOccupied(a.tileX, a.tileY);
            }
        }
        // above the spawn limit of 15 even after the kills a test makes
        world.activeSpawns = 100;
    }

    /** Runs part of a frame; the canvas catches and prints what fails in it, so a print fails the test. */
    static void frame(Runnable part) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(printed));
        try {
            part.run();
        } finally {
            System.setErr(err);
        }
        if (printed.size() > 0) {
            throw new AssertionError(printed.toString());
        }
    }

    static void step(int frames) {
        for (int i = 0; i < frames; i++) {
            // One frame is an update followed by a paint.
            frame(() -> game.updateGame());
            frame(() -> game.paint(screen.getGraphics()));
        }
    }

    /** Presses a key for one frame, releases it, and waits out the input cooldown. */
    static void tap(int key) throws Exception {
        frame(() -> game.keyPressed(key));
        frame(() -> game.paint(screen.getGraphics()));
        game.keyReleased(key);
        step(1);
        // The cooldown is counted in time, not frames.
        Thread.sleep(510);
    }

    /** Holds a key until the player has walked (dx, dy) tiles, or for at most 60 frames. */
    static void walk(int key, int dx, int dy) {
        int x = player.tileX + dx;
        int y = player.tileY + dy;
        frame(() -> game.keyPressed(key));
        // The 60-frame cap ends a walk that is blocked.
        for (int i = 0; i < 60 && (player.tileX != x || player.tileY != y); i++) {
            step(1);
        }
        game.keyReleased(key);
    }

    /** Turns the player to face key's direction without moving. */
    static void face(int key) throws Exception {
        int x = player.tileX;
        int y = player.tileY;
        frame(() -> game.keyPressed(key));
        game.keyReleased(key);
        if (player.tileX != x || player.tileY != y) {
            throw new AssertionError("moved while turning");
        }
    }

    /** Moves the player to a tile, as placing an actor does. */
    static void moveTo(int x, int y) {
        // The tile left behind is freed before the player is placed.
        game.clearOccupied(player.tileX, player.tileY);
        player.placeAt(x, y);
    }

    static Actor talker() {
        for (int i = 0; i < world.units.length; i++) {
            if (world.units[i].visible && world.units[i].talking) {
                return world.units[i];
            }
        }
        return null;
    }

    /** Pages through the open talk with fire until it closes. */
    static void closeTalk() throws Exception {
        for (int i = 0; i < 20 && talker() != null; i++) {
            tap(fire);
        }
    }

    static Actor unitAt(int x, int y) {
        for (int i = 0; i < world.units.length; i++) {
            Actor a = world.units[i];
            // The player's own tile never counts.
            if (a.visible && a != player && a.tileX == x && a.tileY == y) {
                return a;
            }
        }
        return null;
    }

    /** Places a monster of the given kind on a tile, as the random spawn does. */
    static Actor spawn(int kind, int x, int y) {
        Actor a = world.findFreeUnit();
        a.placeAt(x, y);
        a.setKind((byte) kind, GameLevel.sprites[kind]);
        a.visible = true;
        return a;
    }
}
