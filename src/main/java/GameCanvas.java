/*
 * Runs an isometric tile-map game on a full-screen canvas: a background thread calls updateGame
 * and repaints about every 150 ms, while key callbacks set held-key flags and also call updateGame
 * directly. The byte state field gates both paths: idle draws and updates nothing, loading reloads
 * the level, and paused and ended freeze updates. loadLevel fills the map, tile-info table and
 * tile images that paint uses in two passes, ground first and then objects, with actors
 * interleaved by way of the occupied grid kept through markOccupied and clearOccupied.
 * saveProgress serializes progress to a byte record, and loadProgress reads it back field for
 * field.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends FullCanvas implements Runnable {

    public static final byte STATE_IDLE = 0;
    public static final byte STATE_RUNNING = 1;
    public static final byte STATE_PAUSED = 3;
    public static final byte STATE_ENDED = 4;
    public static final byte STATE_ACTION_MENU = 6;
    public static final byte STATE_LOADING = 7;
    /**
     * Target frame period; run waits out the rest of each slot, so a 40 ms frame is followed by a
     * 110 ms wait.
     */
    private static final int FRAME_MILLIS = 150;
    /**
     * The map is cleared and culled to this height, and the HUD is drawn in the 48 pixels left
     * below it on the 208-pixel screen.
     */
    static final int VIEW_HEIGHT = 160;   //地图显示区高度

    /**
     * Each flag is set in keyPressed and cleared in keyReleased; the four directions are exclusive
     * on press, so pressing LEFT clears up, down and right.
     */
    boolean downHeld;
    boolean fireHeld;
    boolean leftHeld;
    boolean key0Held;
    boolean hashHeld;
    boolean rightHeld;
    boolean leftSoftHeld;
    boolean rightSoftHeld;
    boolean starHeld;
    boolean upHeld;
    /**
     * Volatile because run compares its own thread with this field on every loop, while
     * startThread and stopThread replace it from other threads; replacing or clearing it ends the
     * old loop.
     */
    private volatile Thread thread;
    // 最近几帧的镜头目标位置
    private short[][] cameraTargets;
    /**
     * Map size read by loadMap; every grid accessor bounds-checks against these before indexing
     * mapTiles or occupied.
     */
    int mapCols;
    /**
     * Reset to 0 by loadLevel, written by saveProgress and restored by loadProgress.
     */
    byte questFlag;
    /**
     * One row per tile type, read from refe.dat; columns 0 and 1 are the object footprint (normal,
     * flipped), 2 and 3 the drawing offsets, and 4 the ground flag.
     */
    private int[][] tileInfo;
    /**
     * Indexed [col][row]; 0 is empty, and a negative value is the tile type of its magnitude drawn
     * mirrored.
     */
    private byte[][] mapTiles;
    byte levelId;
    /**
     * Indexed by tile type; only types that appear in the current map get an image.
     */
    private Image[] tileImages;
    /**
     * Horizontal shift of the projection, tileWidth * mapRows / 2, so column 0 at row mapRows
     * lands at x 0 before the camera; 20-pixel tiles and 10 rows give 100.
     */
    int centerOffset;
    /**
     * Nonzero where a unit stands, indexed like mapTiles; canEnter refuses such cells, and paint
     * uses them to find which actor to draw where.
     */
    private byte[][] occupied;
    int mapRows;
    private GameLevel world;
    /**
     * Written from both the game thread and UI callbacks; STATE_ACTION_MENU only changes the
     * overlay paint draws, and updateGame keeps running in it.
     */
    byte state = STATE_IDLE;
    private int counter;
    int tileHeight;
    int tileWidth;
    /**
     * Duration of the last update and repaint, which run uses to size its wait.
     */
    private long frameTime;
    /**
     * Top-left of the view in projected pixels; subtracted from every cell position in paint and
     * smoothed by updateCamera.
     */
    int camX;
    int camY;
    /**
     * Zero when no notice is shown; saving sets it to 1, and paint advances it each frame until it
     * passes 15.
     */
    private byte saveFlashTimer;

    /**
     * Starts at level 0 with 20x10 tile defaults and builds the GameLevel around this canvas; no
     * map exists until loadLevel runs, and state stays idle so paint draws nothing until then.
     */
    public GameCanvas() {
        this.questFlag = 0;
        this.levelId = 0;
        this.camX = 0;
        this.camY = 0;
        this.tileWidth = 20;
        this.tileHeight = 10;
        this.mapCols = 0;
        this.mapRows = 0;
        this.cameraTargets = new short[4][2];
        this.counter = 0;
        this.saveFlashTimer = 0;
        leftHeld = false;
        upHeld = false;
        rightHeld = false;
        downHeld = false;
        fireHeld = false;
        key0Held = false;
        starHeld = false;
        hashHeld = false;
        leftSoftHeld = false;
        rightSoftHeld = false;
        this.world = new GameLevel(this);
    }

    /**
     * Cells out of range, including negative ones, are ignored rather than thrown on.
     */
    public final void markOccupied(int col, int row) {
        if (col < this.mapCols && row < this.mapRows) {
            if (col < 0 || row < 0) {
                return;
            }
            this.occupied[col][row] = 1;
            return;
        }
    }

    /**
     * Flipped tiles count by their magnitude, so a cell holding -3 is enterable when
     * tileInfo[3][4] is 1 and no unit stands there; any out-of-range cell returns false.
     */
    public final boolean canEnter(int col, int row) {
        byte cell;
        if (col < this.mapCols && row < this.mapRows) {
            if (col < 0 || row < 0) {
                return false;
            }
            byte raw = this.mapTiles[col][row];
            cell = raw < 0 ? (byte) (-raw) : raw;
            // Column 4 equal to 1 marks a ground tile; only unoccupied, non-empty ground cells
            // qualify.
            if (cell != 0 && this.tileInfo[cell][4] == 1 && this.occupied[col][row] == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same silent bounds handling as markOccupied.
     */
    public final void clearOccupied(int col, int row) {
        if (col < this.mapCols && row < this.mapRows) {
            if (col < 0 || row < 0) {
                return;
            }
            this.occupied[col][row] = 0;
            return;
        }
    }

    /**
     * Draws a box with cut corners: a 2x2 square at each corner, two overlapping rectangles inset
     * 4 pixels on one axis and 1 on the other, and a filled core inset by 4; a 40x20 box fills a
     * 32x12 core at (x+4, y+4).
     */
    public static void drawFrame(Graphics g, int x, int y, int width, int height, int color, int linecolor) {
        // A negative fill color skips the background behind the cut corners; the frame itself is
        // always filled with the line color.
        if (color >= 0) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
        }
        g.setColor(linecolor);
        g.drawRect(x, y, 2, 2);
        g.drawRect(x + width - 2, y, 2, 2);
        g.drawRect(x, y + height - 2, 2, 2);
        g.drawRect(x + width - 2, y + height - 2, 2, 2);
        g.drawRect(x + 4, y + 1, width - 8, height - 2);
        g.drawRect(x + 1, y + 4, width - 2, height - 8);
        g.fillRect(x + 4, y + 4, width - 8, height - 8);
    }

    /**
     * Any key first resumes a paused game. Digit and symbol keys are matched by raw code, -6 and
     * -7 as soft keys, and every other key through getGameAction. The press ends with updateGame,
     * so each key also advances the game once outside the thread's cadence.
     */
    public void keyPressed(int keyCode) {
        try {
            if (state == STATE_PAUSED) {
                state = STATE_RUNNING;
            }
            switch (keyCode) {
                case KEY_NUM0:
                    key0Held = true;
                    break;
                case '*':
                    starHeld = true;
                    break;
                case '#':
                    hashHeld = true;
                    break;
                default:
                    break;
            }
            // In a running or ended game the left soft key stops the thread and opens the menu
            // with item 1 selected, returning before updateGame; in other states it only sets
            // leftSoftHeld.
            if (keyCode == -6) {
                if (state == STATE_RUNNING || state == STATE_ENDED) {
                    stopThread();
                    MainMidlet.instance.menu.selectedItem = 1;
                    MainMidlet.instance.showMenu();
                    return;
                }
                leftSoftHeld = true;
            } else if (keyCode == -7) {
                rightSoftHeld = true;
            } else {
                // A direction press clears the other three, so only the latest direction counts as
                // held.
                switch (getGameAction(keyCode)) {
                    case UP:
                        rightHeld = leftHeld = downHeld = false;
                        upHeld = true;
                        break;
                    case DOWN:
                        leftHeld = rightHeld = upHeld = false;
                        downHeld = true;
                        break;
                    case LEFT:
                        rightHeld = downHeld = upHeld = false;
                        leftHeld = true;
                        break;
                    case RIGHT:
                        leftHeld = downHeld = upHeld = false;
                        rightHeld = true;
                        break;
                    case FIRE:
                        fireHeld = true;
                        break;
                    default:
                        break;
                }
            }
            updateGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears flags and, unlike keyPressed, never calls updateGame; every code goes through
     * getGameAction after the raw-code switch.
     */
    public void keyReleased(int keyCode) {
        switch (keyCode) {
            case -6:
                leftSoftHeld = false;
                break;
            case -7:
                rightSoftHeld = false;
                break;
            case KEY_NUM0:
                key0Held = false;
                break;
            case '*':
                starHeld = false;
                break;
            case '#':
                hashHeld = false;
                break;
            default:
                break;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                upHeld = false;
                break;
            case DOWN:
                downHeld = false;
                break;
            case LEFT:
                leftHeld = false;
                break;
            case RIGHT:
                rightHeld = false;
                break;
            case FIRE:
                fireHeld = false;
                break;
            default:
                break;
        }
    }

    /**
     * Draws an outline in two colours, the inner one inset by 1 pixel, then a dSprite frame at
     * each corner; the right and bottom ones are placed using dSprite's tileWidth and tileHeight
     * so they end flush with the box edge, and each corner passes a different last argument.
     */
    public final void drawPanel(Graphics g, int x1, int y1, int w1, int h1) {
        g.setColor(4999680);
        g.drawRect(x1, y1, w1, h1);
        g.setColor(16513025);
        g.drawRect(x1 + 1, y1 + 1, w1 - 2, h1 - 2);
        this.world.dSprite.drawFrame(g, x1, y1, 0, 8192);
        this.world.dSprite.drawFrame(g, (x1 + w1) - this.world.dSprite.tileWidth, y1, 0, 0);
        this.world.dSprite.drawFrame(g, x1, (y1 + h1) - this.world.dSprite.tileHeight, 0, 24576);
        this.world.dSprite.drawFrame(g, (x1 + w1) - this.world.dSprite.tileWidth, (y1 + h1) - this.world.dSprite.tileHeight, 0, 16384);
    }

    /**
     * Gives text a one-pixel black outline by drawing it shifted left, right, up and down, then
     * draws it in fontcolor on top at the true position.
     */
    public static void drawOutlinedText(Graphics g, String txt,
                                        int x, int y, int anchor, int fontcolor) {
        g.setColor(0);
        g.drawString(txt, x - 1, y, anchor);
        g.drawString(txt, x + 1, y, anchor);
        g.drawString(txt, x, y - 1, anchor);
        g.drawString(txt, x, y + 1, anchor);
        g.setColor(fontcolor);
        g.drawString(txt, x, y, anchor);
    }

    /**
     * Replacing thread makes any earlier run loop find it no longer matches and exit, so only the
     * newest thread keeps looping.
     */
    synchronized void startThread() {
        this.thread = new Thread(this);
        this.thread.start();
        state = STATE_RUNNING;
    }

    /**
     * Only a running game is paused when the canvas is hidden; the next key press in keyPressed
     * returns it to running.
     */
    protected void hideNotify() {
        if (state == STATE_RUNNING) {
            state = STATE_PAUSED;
        }
    }

    /**
     * Holds state at idle while loading so paint and updateGame skip the half-built map, and drops
     * the old arrays and calls gc before allocating new ones. The map entry is named from levelId,
     * so level 3 reads 3.dat from /map.dat.
     */
    public void loadLevel() {
        state = STATE_IDLE;
        this.questFlag = 0;
        this.world.unloadLevel();
        this.mapTiles = null;
        this.occupied = null;
        this.tileImages = null;
        System.gc();
        loadMap("" + this.levelId + ".dat");
        loadTileInfo("refe.dat");
        this.tileImages = new Image[this.tileInfo.length];
        for (int col = 0; col < this.mapCols; col++) {
            for (int row = 0; row < this.mapRows; row++) {
                byte tileType = this.mapTiles[col][row];
                if (tileType < 0) {
                    tileType = (byte) (-tileType);
                }
                // Each tile type present is loaded once from /f-<type>.png, and flipped cells
                // share the image of their magnitude.
                if (tileType > 0 && this.tileImages[tileType] == null) {
                    this.tileImages[tileType] = TileSprite.loadImage("/f-" + tileType + ".png");
                }
            }
        }
        // Must follow loadMap because it uses the new mapRows and tileWidth.
        this.centerOffset = (this.tileWidth * this.mapRows) / 2;
        this.world.loadLevel();
        state = STATE_RUNNING;
    }

    // ------------------------------------------------------------------------------
    // 地图Y排序渲染
    // ------------------------------------------------------------------------------
    public void paint(Graphics g) {
        try {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            // Idle means no level is ready, so nothing is drawn, not even the HUD.
            if (this.state == STATE_IDLE) {
                return;
            }
            // Face 0, style 0 and size 8 are the system face, plain style and small size.
            g.setFont(Font.getFont(0, 0, 8));
            // While loading, only a notice anchored top-right (24 is top|right) is drawn, and the
            // rest of the frame is skipped.
            if (this.state == STATE_LOADING) {
                drawOutlinedText(g, "切换地图...", 174, 2, 24, 16776960);
                return;
            }

            // Index of the last unit; every actor search below walks the array from this end and
            // stops at the first match.
            int n = this.world.units.length - 1;

            // The map is drawn only while the main unit has neither shop nor trade open; the HUD
            // below is drawn either way.
            if (!this.world.mainUnit.shopOpen && !this.world.mainUnit.tradeOpen) {
                g.setColor(0);
                g.fillRect(0, 0, MainMidlet.screenWidth, VIEW_HEIGHT);
// ----------------------------------------------------------------------
// 计算需要遍历的格子范围
                int minCol = (this.camY + ((this.camX - this.centerOffset) * this.tileHeight) / this.tileWidth) / this.tileHeight;
                // These invert the projection used below, col = ((x - centerOffset) * tileHeight /
                // tileWidth + y) / tileHeight and row = (y - (x - centerOffset) * tileHeight /
                // tileWidth) / tileHeight, at the view corners: top-left for minCol, bottom-right
                // for maxCol, top-right for minRow and bottom-left for maxRow, adding 1 to the
                // upper bounds before clamping to the map.
                int maxCol = (this.camY + MainMidlet.screenHeight + ((((this.camX + MainMidlet.screenWidth) - this.centerOffset) * this.tileHeight) / this.tileWidth)) / this.tileHeight + 1;
                int minRow = (this.camY - ((((this.camX + MainMidlet.screenWidth) - this.centerOffset) * this.tileHeight) / this.tileWidth)) / this.tileHeight;
                int maxRow = (this.camY + MainMidlet.screenHeight - (((this.camX - this.centerOffset) * this.tileHeight) / this.tileWidth)) / this.tileHeight + 1;
                if (minCol < 0) {
                    minCol = 0;
                }
                if (minRow < 0) {
                    minRow = 0;
                }
                if (maxCol > this.mapCols) {
                    maxCol = this.mapCols;
                }
                if (maxRow > this.mapRows) {
                    maxRow = this.mapRows;
                }
// ----------------------------------------------------------------------
// 第一遍：绘制地面层（非角色）
                int cellX = 0;
                int cellY = 0;
                int halfTileW = this.tileWidth / 2;
                int halfTileH = this.tileHeight / 2;

                for (int col = minCol; col < maxCol; col++) {
                    // Positions follow x = halfTileW * (col - row) + centerOffset - camX and y =
                    // halfTileH * (col + row) + tileHeight - camY, and each next row steps half a
                    // tile left and down; with 20x10 tiles, centerOffset 100 and camera at 0, cell
                    // (2,0) is at (120,20) and (2,1) at (110,25).
                    cellX = (halfTileW * (col - minRow)) + this.centerOffset - this.camX;
                    cellY = (halfTileH * (col + minRow)) + this.tileHeight - this.camY;
                    int row = minRow;
                    while (row < maxRow) {
                        byte tile = this.mapTiles[col][row];
                        if (tile < 0) tile = (byte) (-tile);
                        // The first pass draws only ground tiles (flag 1) at their offsets, always
                        // unflipped.
                        if (tile <= 0 || this.tileInfo[tile][4] != 1) {
                            row++;
                            cellX -= halfTileW;
                            cellY += halfTileH;
                        } else {
                            int drawX = cellX - this.tileInfo[tile][2];
                            int drawY = cellY - this.tileInfo[tile][3];
                            // Culled against the map area, using tileWidth and tileHeight rather
                            // than the image size for the left and top checks.
                            if (drawY < VIEW_HEIGHT && drawX < MainMidlet.screenWidth && drawX + this.tileWidth > 0 && drawY + this.tileHeight > 0) {
                                g.drawImage(this.tileImages[tile], drawX, drawY, 20);
                            }
                            row++;
                            cellX -= halfTileW;
                            cellY += halfTileH;
                        }
                    }
                }
// ------------------------------------------------------------------------------
// 第二遍：按 Y 排序绘制角色与非地面层
                for (int col = minCol; col < maxCol; col++) {
                    cellX = (halfTileW * (col - minRow)) + this.centerOffset - this.camX;
                    cellY = (halfTileH * (col + minRow)) + this.tileHeight - this.camY;
                    int row = minRow;
                    while (row < maxRow) {
                        byte tile = this.mapTiles[col][row];
                        byte tileType = tile < 0 ? (byte) (-tile) : tile;
                        // The second pass walks cells in the same col-then-row order, so later
                        // cells, which sit lower on screen, draw over earlier ones; non-ground
                        // objects and actors share this single order.
                        if (tileType > 0 && this.tileInfo[tileType][4] != 1) {
                            // 负值表示水平翻转的图块
                            int screenX = tile < 0 ? (cellX - this.tileImages[tileType].getWidth()) + this.tileInfo[tileType][2] : cellX - this.tileInfo[tileType][2];
                            int screenY = cellY - this.tileInfo[tileType][3];
                            // Objects are culled only past the right and bottom edges, against the
                            // full screen height.
                            if (screenX < MainMidlet.screenWidth && screenY < MainMidlet.screenHeight) {
                                if (tile >= 0) {
                                    g.drawImage(this.tileImages[tileType], screenX, screenY, 20);
                                } else {
                                    // Transform 8192 is DirectGraphics FLIP_HORIZONTAL, and
                                    // screenX was shifted by the image width with the offset
                                    // mirrored to match.
                                    dg.drawImage(this.tileImages[tileType], screenX, screenY, 0, 8192);
                                }
                                // The footprint comes from column 1 for flipped tiles and column 0
                                // otherwise; an actor on any covered cell below-left is painted
                                // right after the object, on top of it. A footprint of 3 checks
                                // (col-2,row+1), (col-2,row+2), (col-1,row+1) and (col-1,row+2).
                                int footprint = tile < 0 ? this.tileInfo[tileType][1] : this.tileInfo[tileType][0];
                                for (int dx = footprint - 1; dx > 0; dx--) {
                                    for (int dy = 1; dy < footprint; dy++) {
                                        if (this.occupied[col - dx][row + dy] != 0) {
                                            for (int idx = n; idx >= 0; idx--) {
                                                Actor unit = this.world.units[idx];
                                                if (unit != null && unit.visible && col - dx == unit.tileX && row + dy == unit.tileY) {
                                                    unit.paintEffects(g);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            row++;
                            cellX -= halfTileW;
                            cellY += halfTileH;
                        } else if (this.occupied[col][row] != 0) {
                            for (int idx = n; idx >= 0; idx--) {
                                Actor actor = this.world.units[idx];
                                if (actor != null && actor.visible && col == actor.tileX && row == actor.tileY) {
                                    actor.paintEffects(g);
                                    break;
                                }
                            }
                            row++;
                            cellX -= halfTileW;
                            cellY += halfTileH;
                        } else {
                            row++;
                            cellX -= halfTileW;
                            cellY += halfTileH;
                        }
                    }
                }
            }
// 绘制HUD
            g.setColor(16777215);
            // Main unit's tile coordinates, anchored bottom-right (40 is bottom|right) just above
            // the HUD.
            g.drawString("" + this.world.mainUnit.tileX + "," + this.world.mainUnit.tileY, 175, 156, 40);
            this.world.stateSprite.drawFrame(g, 0, 123, 0, 0);
            g.setColor(6694032);
            // The HP and MP bars fill the lost share of a 28-pixel column from its top; 75 of 100
            // HP covers 28 * 25 / 100 = 7 pixels.
            int maxHP = this.world.statForLevel(3);
            g.fillRect(136, 171, 13, (28 * (maxHP - this.world.playerStats[3])) / maxHP);
            int maxMP = this.world.statForLevel(4);
            g.fillRect(151, 171, 13, (28 * (maxMP - this.world.playerStats[4])) / maxMP);
            g.setColor(13061790);
            g.setColor(16711680);
            // Stat 5 over its level value scaled to 37 pixels; 50 of 100 gives 18.
            g.fillRect(23, 197, (this.world.playerStats[5] * 37) / this.world.statForLevel(5), 2);
            g.setColor(2406143);
            g.drawString(Integer.toString(this.world.playerStats[0]), 82, 170, 20);
            g.drawString(Integer.toString(this.world.playerStats[1]), 82, 190, 20);
            g.drawString(Integer.toString(this.world.playerStats[2]), 116, 170, 20);
            g.drawString(Integer.toString(this.world.playerStats[8]), 116, 190, 20);
// 覆盖层
            if (this.state == STATE_ACTION_MENU) {
                for (int idx = n; idx >= 0; idx--) {
                    Actor actor2 = this.world.units[idx];
                    if (actor2 != null && actor2.visible) {
                        if (actor2.talking) {
                            actor2.paintDialog(g);
                            break;
                        }
                        if (actor2.tradeOpen) {
                            actor2.paintShop(g);
                            break;
                        }
                        if (actor2.shopOpen) {
                            actor2.paintStatusPanel(g);
                            break;
                        }
                    }
                }
            }
// 消息显示
            Actor player = this.world.mainUnit;
            // Shows the first pending message for 7 paints using the main unit's single
            // messageTimer, then clears it and resets the timer; the loop goes on, so the next
            // pending message appears in that same paint.
            for (int i = 0; i < player.messages.length; i++) {
                if (player.messages[i] != null) {
                    if (player.messageTimer < 7) {
                        player.messageTimer++;
                        drawOutlinedText(g, player.messages[i], 174, 5, 24, 16777215);
                        break;
                    }
                    player.messages[i] = null;
                    player.messageTimer = 0;
                }
            }
            // The paused notice is centred (17 is hcenter|top) over the last frame, while the
            // ended screen covers the whole display.
            if (this.state == STATE_PAUSED) {
                g.drawString("暂停中,任意键继续", 88, 104, 17);
            } else if (this.state == STATE_ENDED) {
                g.setColor(8339457);
                g.fillRect(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
                drawOutlinedText(g, "游戏已结束,请返回", 88, 104, 17, 16777215);
                drawOutlinedText(g, "返回", 0, 206, 36, 16777215);
            }
            // Blinks the save notice at timer values 3, 6, 9, 12 and 15; the post-increment test
            // is first true at 16, so the timer returns to 0 sixteen paints after saving.
            if (this.saveFlashTimer > 0) {
                if (this.saveFlashTimer % 3 == 0) {
                    drawOutlinedText(g, "保存进度...", 174, 2, 24, 16777215);
                }
                if (this.saveFlashTimer++ > 15) {
                    this.saveFlashTimer = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the canvas, like the wait in run, so key-driven and thread-driven updates
     * never overlap. The end and loading checks come first, then saving, then the camera follow of
     * the main unit's current position, each visible actor's update, and world.tick last.
     */
    public final synchronized void updateGame() {
        try {
            if (this.state == STATE_PAUSED || this.state == STATE_ENDED || this.state == STATE_IDLE) {
                return;
            }
            // A questFlag of 1 ends the game; the saved value is restored by loadProgress.
            if (this.questFlag == 1 && this.state == STATE_RUNNING) {
                this.state = STATE_ENDED;
                return;
            }
            // Requests the loading notice, then loads; loadLevel sets state back to running when
            // it finishes.
            if (this.state == STATE_LOADING) {
                repaint();
                loadLevel();
                return;
            }
            // Saving repeats on every update while the right soft key stays held, each time
            // restarting the flash at 1.
            if (this.state == STATE_RUNNING && this.rightSoftHeld) {
                saveProgress();
                this.saveFlashTimer = 1;
            }
            updateCamera(this.world.mainUnit.pixelX, this.world.mainUnit.pixelY);
            for (int i = 0; i < this.world.units.length; i++) {
                Actor actor = this.world.units[i];
                if (actor != null && actor.visible) {
                    actor.update();
                }
            }
            this.world.tick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loops only while this thread is the current one; update and paint run only while the canvas
     * is shown, and serviceRepaints makes the paint finish inside the timed span.
     */
    public void run() {
        Thread t = Thread.currentThread();
        while (t == this.thread) {
            try {
                long start = System.currentTimeMillis();
                if (isShown()) {
                    updateGame();
                    repaint(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
                    serviceRepaints();
                }
                // A 40 ms frame waits 110 ms; a frame of 150 ms or more only yields before the
                // next.
                this.frameTime = System.currentTimeMillis() - start;
                if (this.frameTime < FRAME_MILLIS) {
                    // wait needs the canvas monitor and releases it while waiting, so keyPressed's
                    // updateGame can run meanwhile.
                    synchronized (this) {
                        wait(FRAME_MILLIS - this.frameTime);
                    }
                    continue;
                } else {
                    Thread.yield();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the main unit's tile into playerStats 9 and 10 first, so the position travels inside
     * the stat block. If serialization throws, data stays null and is still handed to
     * persistRecord under stepDB.
     */
    public final void saveProgress() {
        this.world.playerStats[9] = this.world.mainUnit.tileX;
        this.world.playerStats[10] = this.world.mainUnit.tileY;
        byte[] data = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Record layout must match loadProgress field for field: level, questFlag, stats as ints,
            // then one column from each table.
            dos.writeByte(this.levelId);
            dos.writeByte(this.questFlag);
            for (int i = 0; i < this.world.playerStats.length; i++) {
                dos.writeInt(this.world.playerStats[i]);
            }
            for (int i = 0; i < this.world.itemStats.length; i++) {
                dos.writeShort(this.world.itemStats[i][6]);
            }
            for (int i = 0; i < this.world.areaTable.length; i++) {
                dos.writeByte(this.world.areaTable[i][4]);
            }
            for (int i = 0; i < this.world.spawnTable.length; i++) {
                dos.writeByte(this.world.spawnTable[i][12]);
            }
            for (int i = 0; i < this.world.mapTable.length; i++) {
                dos.writeByte(this.world.mapTable[i][4]);
            }
            for (int i = 0; i < this.world.featureTable.length; i++) {
                dos.writeByte(this.world.featureTable[i][4]);
            }
            data = baos.toByteArray();
            dos.close();
            baos.close();
        } catch (Exception ex) {
        }
        MenuCanvas.persistRecord(false, data, "stepDB");
    }

    /**
     * Field counts come from the current array lengths, not from the record, so the tables must
     * have the same sizes as when saved. Returns true only if a record exists and every read
     * succeeds; a read that fails leaves the fields already read overwritten and returns false.
     */
    public final boolean loadProgress() {
        byte[] data = MenuCanvas.persistRecord(true, null, "stepDB");
        if (data != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                this.levelId = dis.readByte();
                this.questFlag = dis.readByte();
                for (int i = 0; i < this.world.playerStats.length; i++) {
                    this.world.playerStats[i] = dis.readInt();
                }
                for (int i = 0; i < this.world.itemStats.length; i++) {
                    this.world.itemStats[i][6] = dis.readShort();
                }
                for (int i = 0; i < this.world.areaTable.length; i++) {
                    this.world.areaTable[i][4] = dis.readByte();
                }
                for (int i = 0; i < this.world.spawnTable.length; i++) {
                    this.world.spawnTable[i][12] = dis.readByte();
                }
                for (int i = 0; i < this.world.mapTable.length; i++) {
                    this.world.mapTable[i][4] = dis.readByte();
                }
                for (int i = 0; i < this.world.featureTable.length; i++) {
                    this.world.featureTable[i][4] = dis.readByte();
                }
                dis.close();
                bais.close();
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Clearing thread ends run after its current frame or wait, and idle makes paint draw nothing
     * and updateGame return at once.
     */
    synchronized void stopThread() {
        this.thread = null;
        this.state = STATE_IDLE;
    }

    // 资源包格式：int, 条目数, 每条 (名称, 长度)，其后按顺序存放各条目数据
    public final byte[] readMapResource(String resPath, String key) {
        byte[] buf = null;
        DataInputStream dis = null;
        InputStream is = null;
        int offset = 0;
        int len = -1;
        int curLen = 0;
        try {
            is = getClass().getResourceAsStream(resPath);
            dis = new DataInputStream(is);
            dis.readInt();
            int count = dis.readInt();
            // offset sums the lengths of entries before the match and stops growing once len is
            // set; entries A(10), B(20), C(5) with key B give offset 10 and len 20.
            for (int i = 0; i < count; i++) {
                String name = dis.readUTF();
                curLen = dis.readInt();
                if (key.compareTo(name) == 0) {
                    len = curLen;
                }
                if (len == -1) {
                    offset += curLen;
                }
            }
            if (len == -1) {
                // not found
                return null;
            }
            buf = new byte[len];
            // With the whole header read, the stream sits at the first entry's data, so skipping
            // offset lands on the match.
            dis.skipBytes(offset);
            dis.readFully(buf);
            dis.close();
            is = null;
            dis = null;
        } catch (Exception e) {
        }
        return buf;
    }

    /**
     * Reads one /map.dat entry: an ignored string and byte, then column count, row count, tile
     * width and tile height as ints, then one byte per cell with the column as the outer loop. Any
     * failure, including a missing entry, returns false.
     */
    public boolean loadMap(String res) {
        try {
            byte[] buf = readMapResource("/map.dat", res);
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            DataInputStream dis = new DataInputStream(bais);
            dis.readUTF();
            dis.readByte();
            this.mapCols = dis.readInt();
            this.mapRows = dis.readInt();
            this.tileWidth = dis.readInt();
            this.tileHeight = dis.readInt();
            // The occupied grid is resized with the map, so all occupancy marks are cleared per
            // level.
            this.mapTiles = new byte[this.mapCols][this.mapRows];
            this.occupied = new byte[this.mapCols][this.mapRows];
            for (int i = 0; i < this.mapCols; i++) {
                for (int i2 = 0; i2 < this.mapRows; i2++) {
                    this.mapTiles[i][i2] = dis.readByte();
                }
            }
            dis.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a row count and a column count, then the table row by row as ints; failures are
     * swallowed, leaving tileInfo unchanged if they happen before allocation and partly filled if
     * after.
     */
    public void loadTileInfo(String s) {
        try {
            InputStream is = getClass().getResourceAsStream(s);
            DataInputStream dis = new DataInputStream(is);
            int rows = dis.readInt();
            int c = dis.readInt();
            this.tileInfo = new int[rows][c];
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < c; j++) {
                    this.tileInfo[i][j] = dis.readInt();
                }
            }
            dis.close();
        } catch (Exception ex) {
        }
    }

    // 镜头平滑跟随：取最近几帧目标位置的平均值，再与当前位置取中
    public final void updateCamera(int fx, int fy) {
        final int last = cameraTargets.length - 1;
        // The target is the view origin that centres the point in the 176-wide, 160-high map area.
        int tx = fx - MainMidlet.screenWidth / 2;
        int ty = fy - VIEW_HEIGHT / 2;
        for (int i = 0; i < last; i++) {
            cameraTargets[i][0] = cameraTargets[i + 1][0];
            cameraTargets[i][1] = cameraTargets[i + 1][1];
        }
        cameraTargets[last][0] = (short) tx;
        cameraTargets[last][1] = (short) ty;
        int sx = 0;
        int sy = 0;
        for (int i = 0; i <= last; i++) {
            sx += cameraTargets[i][0];
            sy += cameraTargets[i][1];
        }
        // From rest at 0 with a steady target of 100, the first call averages 0, 0, 0, 100 to 25
        // and moves camX to 12, and the next averages 50 and moves it to 31.
        int ax = sx / (last + 1);
        int ay = sy / (last + 1);
        this.camX = (ax + this.camX) / 2;
        this.camY = (ay + this.camY) / 2;
    }
}
