/*
 * Actor represents one entity on an isometric tile map, and kind selects its role as update
 * dispatches it: 0 is the player, 1 to 6 are NPCs and 7 to 14 are monsters. Each tick, update
 * pages dialogue and runs the trade and inventory menu handlers; unless the stage is in
 * STATE_ACTION_MENU, it then runs player input, NPC interaction or monster AI. The player instance
 * (game.mainUnit) is the hub: monsters read its statusFlags attack record and chase its tile, NPCs
 * open menus and talks on it, and every showMessage lands in its messages array. An actor needs
 * setKind (sprite, anchor, hit points) and placeAt (tile, pixels, occupancy) before it moves or
 * paints. The paint methods draw the state the update methods produced.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

// 游戏中的角色或物品
public class Actor {
    /**
     * Codes 1 to 4 are the four directions and double as facing values; updateNpcTrade relies on
     * these exact numbers when it adds facing to a tile difference.
     */
    public static final byte ACT_NONE = 0;         // 无动作
    public static final byte ACT_UP = 1;           // 上
    public static final byte ACT_RIGHT = 2;        // 右
    public static final byte ACT_DOWN = 3;         // 下
    public static final byte ACT_LEFT = 4;         // 左
    public static final byte ACT_STRIKE = 5;       // 攻击
    public static final byte ACT_IDLE = 6;
    public static final byte ACT_ITEM = 9;         // 物品
    public static final byte ACT_MAGIC = 8;        // 魔法
    public static final byte ACT_SWITCH = 10;      // 开关
    public static final byte ACT_MENU = 11;        // 菜单
    public static final byte ACT_TALK = 13;        // 说话
    public static final byte ACT_SHOP = 14;        // 商店

    /**
     * These aliases share values with ACT_NONE, ACT_UP and ACT_RIGHT, so a stored byte cannot tell
     * them apart from those action codes.
     */
    static final byte STAND = ACT_NONE;           // 站立
    static final byte RUN = ACT_UP;               // 跑步
    static final byte WALK = ACT_RIGHT;           // 行走

    /**
     * Frame sequences hold frame numbers into the actor's TileSprite and are cycled by
     * advanceAnimation. Monsters play FRAMES_UP when moving up or left and FRAMES_DOWN when moving
     * right or down, with flipped mirroring the sprite for the second direction of each pair.
     */
    static final byte[] FRAMES_UP = { 2, 3 };     // 上

    static final byte[] FRAMES_DOWN = { 0, 1 };   // 下

    static final byte[] FRAMES_LEFT = { 1, 4 };   // 左

    /**
     * FRAMES_RIGHT and FRAMES_LEFT serve only as monster strike poses, chosen by which side the
     * player stands on.
     */
    static final byte[] FRAMES_RIGHT = { 3, 5 };  // 右

    /**
     * Besides its name, this value sets the health bar geometry: bars start TILE_SIZE pixels left
     * of the actor and are TILE_SIZE * 2 = 14 pixels wide. It also serves as a weapon offset.
     */
    public static final byte TILE_SIZE = 7;     // 地图块大小
    static final byte KEY_FIRE = 1;             // 攻击
    static final byte KEY_SOFT_LEFT = 2;        // 左软键
    static final byte KEY_CANCEL = 16;          // 取消

    /**
     * Supplies tile geometry (tileWidth, tileHeight, centerOffset), occupancy and passability,
     * camera position, held-key flags, the current level, and the state value that menus save and
     * restore.
     */
    GameCanvas stage;                       // 游戏界面
    GameLevel game;                             // 游戏数据

    boolean visible;                     // 是否可见

    byte animStep;                      // 动画步
    byte frameIndex;                    // 帧索引
    byte[] animFrames;                  // 动画帧

    /**
     * Attack record with five slots: [0] is -1 for none or 1 when an attack was released, [1]
     * direction, [2] type (1 melee, 2 magic), [3] damage and [4] reach. The player fills it;
     * updateMonsterAi points each monster's field at the player's array, and a melee hit clears
     * [0] there.
     */
    short[] statusFlags;                    // 状态标志

    /**
     * lastTileX and lastTileY remember the tile currently marked occupied on the stage, so moveBy
     * can clear it when the computed tile changes.
     */
    int tileX, tileY, lastTileX = 0, lastTileY = 0;                // 地图块坐标
    int pixelX, pixelY;                             // 像素坐标
    int facing;                                 // 面向方向
    boolean flipped;                 // 是否翻转
    byte itemAmount;

    /**
     * Rows are indexed by monster kind and hold {experience awarded, maximum hit points, attack
     * power}; attack power also scales the gold dropped on death. Rows 0 to 6 are null, so only
     * kinds 7 and up may index this table, and setKind reads it only for kind >= 7.
     */
    static final short[][] LEVEL_TABLE = new short[][]{
        null, null, null, null, null, null, null, // 0-6
        {0, 0, 20}, // 7
        {10, 100, 20}, // 8
        {15, 200, 30}, // 9
        {30, 300, 50}, // 10
        {300, 2000, 80}, // 11
        {50, 800, 100}, // 12
        {60, 1000, 120}, // 13
        {500, 10000, 150} // 14
    };
    /**
     * For monsters this starts at the table's maximum. A monster dies only once the value drops
     * below zero, so a value of exactly 0 still lives.
     */
    short hitPoints;
    /**
     * Counts even ticks spent striking; the monster deals damage when the count passes 8, then
     * restarts from 0.
     */
    byte idleTicks;                                   // 空闲次数
    /**
     * Row of questTable that belongs to this actor, set by bindQuests.
     */
    private int questIndex;                                    // 任务索引
    static final byte NO_TARGET = -1;

    /**
     * The table this NPC was bound to. updateNpcTrade compares it by identity with game.eventTable
     * and game.spawnTable to pick how the NPC reacts.
     */
    private byte[][] questTable;                             // 任务表
    /**
     * The value 2 sets two things: the chase radius is FRAME_HALF + 3 = 5 tiles, and dialogue
     * scrolls FRAME_HALF pixels per step.
     */
    static final byte FRAME_HALF = 2;
    /**
     * One counter with three uses: the attack charge count in updatePlayerInput, the magic halo
     * size in paintEffects, and the dialogue scroll position in paintDialog. A change to one use
     * must respect the others, since startTalk, page turns and new attacks all reset it.
     */
    private int scrollOffset;                               // 滚动偏移
    int messageTimer;                              // 消息计数
    /**
     * Ten message slots. showMessage fills the first null slot of the player's array and drops the
     * text when all ten are taken.
     */
    String[] messages;                        // 消息
    /**
     * Index into GameLevel.itemInfo and game.itemStats, shared by the inventory and the trade
     * screen. The update handlers only add or subtract one; paintStatusPanel and paintShop wrap it
     * back into range.
     */
    private int shopCursor;             // 商店光标
    /**
     * MAX_BLOCKS / 4 = 2 is the armSprite frame used for most attack poses.
     */
    static final byte MAX_BLOCKS = 8;  // 最大块数
    /**
     * Anchor offsets read from GameLevel.spriteSizes[kind][2] and [3]. Drawing subtracts them from
     * pixelX and pixelY, so the sprite sits relative to the tile point rather than at its top left
     * corner.
     */
    int spriteOffsetX, spriteOffsetY;    // 精灵绘制偏移

    boolean talking;                             // 是否说话
    /**
     * Zero-based line within the current dialogue string. paintDialog shows that line and ends the
     * talk once extractLine returns null.
     */
    private byte dialogPage;       // 对话页码
    /**
     * Index into GameLevel.dialogueLines; a negative value means there is nothing to say, and
     * startTalk then does nothing.
     */
    private byte pendingTalk;                      // 待处理对话
    private int tickCount;                              // 计数
    /**
     * Time of the last successful checkCooldown. One value gates every timed input of this actor,
     * so a menu key press also delays the next attack.
     */
    private long lastActionTime;                     // 最后操作时间
    static final byte[] FRAMES_RIGHT_ALT = {
        2, 3
    };
    /**
     * The short delay covers cursor moves and attacks; ACTION_DELAY_MS is the longer one, for
     * confirming or opening menus.
     */
    static final int SKILL_DELAY_MS = 300;             // 技能延时
    static final int ACTION_DELAY_MS = 500;            // 动作延时
    boolean shopOpen;                   // 商店打开
    /**
     * -1 when idle, 1 while a melee swing charges and 2 while magic charges; a new attack can only
     * start from -1.
     */
    byte attackPhase;                                 // 攻击阶段
    static final int STAT_COUNT = 5;
    byte kind;                               // 类型

    TileSprite sprite;                    // 精灵
    /**
     * Player animation sets: walking up or left plays FRAMES_UP_ATTACK and walking right or down
     * plays FRAMES_UP_ALT. A melee swing plays FRAMES_DOWN_ATTACK, FRAMES_LEFT_ATTACK,
     * FRAMES_DOWN_ALT or FRAMES_RIGHT_ATTACK when facing up, right, down or left. FRAMES_LEFT_ALT
     * is a strike pose for monster kinds 8 and 14.
     */
    static final byte[] FRAMES_UP_ALT = {
        0, 1, 0, 2
    }, FRAMES_UP_ATTACK = {
        3, 4, 3, 5
    }, FRAMES_DOWN_ALT = {
        0, 6
    }, FRAMES_LEFT_ALT = {
        0, 1
    }, FRAMES_DOWN_ATTACK = {3, 8}, FRAMES_LEFT_ATTACK = {1, 7}, FRAMES_RIGHT_ATTACK = {4, 9};

    /**
     * tradeOpen shows the trade screen. tradeMode 0 browses, 1 shows the buy, sell or back box,
     * and 10 is the read-only item view opened with the star key.
     */
    boolean tradeOpen;                       // 交易打开
    byte tradeMode;                               // 交易模式
    /**
     * Button in the confirm box: 0 buy, 1 sell, 2 back; it wraps around at both ends.
     */
    byte tradeCursor;                               // 交易光标
    /**
     * Item dropped when this monster dies, -1 for none; itemAmount gives the count.
     */
    byte itemSlot;                                 // 物品槽
    /**
     * Stage state saved when a menu or talk opens and restored when it closes.
     */
    private byte savedState;                       // 保存状态
    /**
     * On even ticks the monster animates, sometimes picks a random direction, chases a nearby
     * player and strikes when adjacent. On every tick it checks whether the player's released
     * attack reaches it, and it handles its own death.
     */
    void updateMonsterAi() {
        // Movement and strikes happen only on even ticks, so monsters act at half the tick rate;
        // the inner test re-rolls direction every 20 ticks.
        if (tickCount % 2 == 0) {
            advanceAnimation();
            if (tickCount % 20 == 0) {
                // A non-negative result gives 0 to 4: standing still or one of the four
                // directions. A negative result matches no case below, so the monster does nothing
                // that tick.
                facing = MenuCanvas.randomInt() % 5;
            }
            // The monster chases when the player is within 4 tiles on both axes. The X axis is
            // tried first, and a step is taken only when the gap on that axis exceeds 1 and the
            // next tile can be entered. Example: a monster at (10,4) and the player at (7,4) give
            // a gap of 3 > 1, so the monster faces left.
            if (Math.abs(tileX - game.mainUnit.tileX) < FRAME_HALF + 3 && Math.abs(tileY - game.mainUnit.tileY) < FRAME_HALF + 3) {
                if (tileX - game.mainUnit.tileX > 1 && stage.canEnter(tileX - 1, tileY)) {
                    facing = Actor.ACT_LEFT;
                } else if (tileX - game.mainUnit.tileX < -1 && stage.canEnter(tileX + 1, tileY)) {
                    facing = Actor.ACT_RIGHT;
                } else if (tileY - game.mainUnit.tileY > 1 && stage.canEnter(tileX, tileY - 1)) {
                    facing = Actor.ACT_UP;
                } else if (tileY - game.mainUnit.tileY < -1 && stage.canEnter(tileX, tileY + 1)) {
                    facing = Actor.ACT_DOWN;
                }
                // Being within one tile on both axes, diagonals included, counts as adjacent.
                if (Math.abs(tileX - game.mainUnit.tileX) <= 1
                && Math.abs(tileY - game.mainUnit.tileY) <= 1) {
                    // Next to the player, the monster stands and strikes instead of walking.
                    facing = Actor.ACT_STRIKE;
                }
            }
            // This runs after the chase, so kind 7 never walks or strikes; it is also excluded
            // from magic hits further down.
            if (this.kind == 7) {
                // 类型7原地不动
                facing = Actor.ACT_NONE;
            }

            // One move is a fraction of a tile: tileX + 1 is (+4, +2) in pixels and tileY + 1 is
            // (-4, +2). moveBy works out when the tile index actually changes.
            switch (facing) {
                case Actor.ACT_NONE: {
                    animStep = 0;
                    break;
                }
                case Actor.ACT_UP: {
                    flipped = false;
                    if (animFrames != FRAMES_UP) {
                        animFrames = FRAMES_UP;
                    }
                    if (stage.canEnter(tileX, tileY - 1)) {
                        moveBy(4, -2);
                    }
                    break;
                }
                case Actor.ACT_RIGHT: {
                    flipped = false;
                    if (animFrames != FRAMES_DOWN) {
                        animFrames = FRAMES_DOWN;
                    }
                    if (stage.canEnter(tileX + 1, tileY)) {
                        moveBy(4, +2);
                    }
                    break;
                }
                case Actor.ACT_DOWN: {
                    flipped = true;
                    if (animFrames != FRAMES_DOWN) {
                        animFrames = FRAMES_DOWN;
                    }
                    if (stage.canEnter(tileX, tileY + 1)) {
                        moveBy(-4, +2);
                    }
                    break;
                }
                case Actor.ACT_LEFT: {
                    flipped = true;
                    if (animFrames != FRAMES_UP) {
                        animFrames = FRAMES_UP;
                    }
                    if (stage.canEnter(tileX - 1, tileY)) {
                        moveBy(-4, -2);
                    }
                    break;
                }
                // The four checks run in order, so on a diagonal the later Y checks decide the
                // pose and the flip. Kinds 8 and 14 use the alternate frame sets.
                case Actor.ACT_STRIKE: {
                    if (tileX - game.mainUnit.tileX == 1) {
                        if ((kind != 8) && (kind != 14)) {
                            animFrames = FRAMES_RIGHT;
                        } else {
                            animFrames = FRAMES_RIGHT_ALT;
                        }
                        flipped = true;

                    }
                    if (tileX - game.mainUnit.tileX == -1) {
                        if ((kind != 8) && (kind != 14)) {
                            animFrames = FRAMES_LEFT;
                        } else {
                            animFrames = FRAMES_LEFT_ALT;
                        }
                        flipped = false;
                    }
                    if (tileY - game.mainUnit.tileY == 1) {
                        if ((kind != 8) && (kind != 14)) {
                            animFrames = FRAMES_RIGHT;
                        } else {
                            animFrames = FRAMES_RIGHT_ALT;
                        }
                        flipped = false;
                    }
                    if (tileY - game.mainUnit.tileY == -1) {
                        if ((kind != 8) && (kind != 14)) {
                            animFrames = FRAMES_LEFT;
                        } else {
                            animFrames = FRAMES_LEFT_ALT;
                        }
                        flipped = true;
                    }
                    idleTicks++;
                    if (idleTicks > 8) {// 攻击频率 攻击参数
                        // Example: attack 30 (kind 9), player defense playerStats[2] = 12 and
                        // levelId 3 give 30 - 12 + 6 = 24, taken from playerStats[3]. With defense
                        // 40 the result is -4, so the minimum of 1 applies instead.
                        int _damage = ((LEVEL_TABLE[kind][2]) - game.playerStats[2] + (stage.levelId * 2));
                        game.playerStats[3] -= _damage > 0 ? _damage : 1;
                        idleTicks = 0;
                    }
                    break;
                }
            }
        }
        // Monsters share the player's attack record by reference, so clearing [0] below also
        // clears it for every monster checked later.
        statusFlags = game.mainUnit.statusFlags;
        if (statusFlags[0] != -1) {
            boolean hit = false;
            // Melee: the monster must be within one tile across the attack line and exactly
            // statusFlags[4] tiles along it. Example: the player at (5,5) attacking up with reach
            // 1 hits a monster at (4,4) or (6,4), because the X gap is at most 1 and 5 - 4 = 1.
            if (statusFlags[2] == 1) {
                if (Math.abs(game.mainUnit.tileX - tileX) <= 1) {
                    if (game.mainUnit.tileY - tileY == statusFlags[4] && statusFlags[1] == ACT_UP
                    || tileY - game.mainUnit.tileY == statusFlags[4] && statusFlags[1] == ACT_DOWN) {
                        hit = true;
                    }
                }
                if (Math.abs(game.mainUnit.tileY - tileY) <= 1) {
                    if (game.mainUnit.tileX - tileX == statusFlags[4] && statusFlags[1] == Actor.ACT_LEFT
                    || tileX - game.mainUnit.tileX == statusFlags[4] && statusFlags[1] == Actor.ACT_RIGHT) {
                        hit = true;
                    }
                }
            } else {
                // Magic hits every monster strictly closer than the reach on both axes, whatever
                // the direction; reach 5 gives a 9 by 9 tile square around the player.
                if (Math.abs(game.mainUnit.tileY - tileY) < statusFlags[4] && Math.abs(game.mainUnit.tileX - tileX) < statusFlags[4]) {
                    if (kind != 7) {
                        hit = true;
                    }
                }
            }
            if (hit) {
                //被击中
                hitPoints = (short) (hitPoints - (statusFlags[3] - stage.levelId));
                // A melee attack is used up by the first monster it hits; magic keeps [0] set and
                // hurts every monster in range.
                if (statusFlags[2] == 1) {
                    statusFlags[0] = -1;  //不重复攻击
                }
                if (hitPoints < 0) {
                    // Death frees the tile and lowers activeSpawns; kind 7 also lowers
                    // summonCount.
                    stage.clearOccupied(tileX, tileY);
                    if (kind == 7) {
                        game.summonCount--;
                    }
                    game.activeSpawns--;
                    if (itemSlot != -1) {
                        // An item matching the area's quest item (areaTable column 3) drops only
                        // while that area's remaining count in column 4 is above zero, and each
                        // drop subtracts itemAmount from it. Any other item always drops.
                        if (itemSlot == game.areaTable[stage.levelId][3]) {
                            if (game.areaTable[stage.levelId][4] > 0) {
                                addItem(itemSlot, itemAmount);
                                game.areaTable[stage.levelId][4] -= itemAmount;
                            }
                        } else {
                            addItem(itemSlot, itemAmount);
                        }
                    }
                    //随机掉落物品18
                    int _loot = (MenuCanvas.randomInt() % 20) * LEVEL_TABLE[kind][2] / 10;
                    // Gold is (randomInt() % 20) * attack / 10. Example: a roll of 7 on kind 10
                    // (attack 50) gives 7 * 50 / 10 = 35 of item 18, which the trade screen treats
                    // as currency. A roll of 0 gives nothing.
                    if (_loot != 0) {
                        addItem(18, _loot);
                    }
                    //玩家的经验值
                    short _expGain = LEVEL_TABLE[kind][0];
                    // Experience is added to playerStats[5] and announced only when positive.
                    game.playerStats[5] += _expGain;
                    if (_expGain > 0) {
                        showMessage("经验:" + _expGain);
                    }
                    // 类型14被击败后触发对话17
                    if (kind == 14) {
                        // Starting the talk on the player saves the stage state into the player's
                        // savedState and switches to STATE_ACTION_MENU.
                        game.mainUnit.pendingTalk = 17;
                        game.mainUnit.startTalk();
                    }
                    visible = false;
                    MenuCanvas.playSound(MenuCanvas.soundSelect, true);
                }
            }
        }
    }

    /**
     * Each tick the player animates and moves by the held direction, with up, right, down and left
     * checked in that order. It also charges and releases attacks, opens menus, fires one-shot map
     * talks, follows exits, and ends the game when health falls below zero.
     */
    void updatePlayerInput() {
        advanceAnimation();
        // On the first tick of a direction whose frame set differs, only the frames change;
        // movement starts on the next tick. Up and left share a frame set, as do right and down,
        // so turning within a pair moves at once.
        if (stage.upHeld) {
            flipped = false;
            facing = Actor.ACT_UP;
            if (animFrames != FRAMES_UP_ATTACK) {
                animFrames = FRAMES_UP_ATTACK;
            } else if (stage.canEnter(tileX, tileY - 1)) {
                moveBy(4, -2);
            }
        } else if (stage.rightHeld) {
            flipped = true;
            facing = Actor.ACT_RIGHT;
            if (animFrames != FRAMES_UP_ALT) {
                animFrames = FRAMES_UP_ALT;
            } else if (stage.canEnter(tileX + 1, tileY)) {
                moveBy(4, +2);
            }
        } else if (stage.downHeld || animFrames == null) {
            flipped = false;
            facing = Actor.ACT_DOWN;
            if (animFrames != FRAMES_UP_ALT) {
                animFrames = FRAMES_UP_ALT;
            } else if (stage.canEnter(tileX, tileY + 1)) {
                moveBy(-4, +2);
            }
        } else if (stage.leftHeld) {
            facing = Actor.ACT_LEFT;
            flipped = true;
            if (animFrames != FRAMES_UP_ATTACK) {
                animFrames = FRAMES_UP_ATTACK;
            } else if (stage.canEnter(tileX - 1, tileY)) {
                moveBy(-4, -2);
            }
        } else if (attackPhase != 1) {
            animStep = 0;
        }
        // 攻击
        if (stage.fireHeld || stage.key0Held) {

            // An attack needs both the 300 ms cooldown and an idle attackPhase. Fire starts a
            // melee swing. Key 0 starts magic, paying playerStats[1] (magic attack) out of
            // playerStats[4] (magic points), and is refused when too few points remain. If both
            // keys are held, magic is set after melee and its phase wins.
            if (checkCooldown(SKILL_DELAY_MS)) {
                if (attackPhase == -1) {
                    if (stage.fireHeld) {
                        switch (facing) {
                            case ACT_UP:
                                setFrames(FRAMES_DOWN_ATTACK);
                                break;
                            case ACT_RIGHT:
                                setFrames(FRAMES_LEFT_ATTACK);
                                break;
                            case ACT_DOWN:
                                setFrames(FRAMES_DOWN_ALT);
                                break;
                            case ACT_LEFT:
                                setFrames(FRAMES_RIGHT_ATTACK);
                                break;
                        }
                        animStep++;
                        attackPhase = 1; // 攻击阶段
                    }
                    if (stage.key0Held) {
                        if (game.playerStats[4] >= game.playerStats[1]) {
                            game.playerStats[4] -= game.playerStats[1];
                            attackPhase = 2;
                            MenuCanvas.playSound(MenuCanvas.soundKey, true);
                        }
                    }
                    // Restarts the charge counter for the new attack; this also happens when key 0
                    // was refused for lack of magic points.
                    scrollOffset = 0;
                }
            }
        }
        // The record is cleared every tick, so a released attack stays visible in it for one
        // player tick only.
        statusFlags[0] = -1;
        if (attackPhase != -1) {
            scrollOffset++;
            // Melee releases once the counter passes 1: it reads 1 on the press tick and 2 on the
            // next, so the hit lands one tick later with damage playerStats[0] and reach 1. Magic
            // waits for the counter to pass 20, and paintEffects adds 3 to the same counter each
            // frame while magic charges, so drawing speeds up the charge.
            if (attackPhase == 1 && scrollOffset > 1) {
                scrollOffset = 0;
                attackPhase = -1;
                statusFlags[0] = 1;

                statusFlags[1] = (short) facing; // 攻击方向
                statusFlags[2] = 1;
                statusFlags[3] = (short) game.playerStats[0];
                statusFlags[4] = 1;
            } else if (attackPhase == 2 && scrollOffset > 20) {
                scrollOffset = 0;
                attackPhase = -1;
                statusFlags[0] = 1;
                statusFlags[1] = (short) facing; // 攻击方向
                statusFlags[2] = 2;
                statusFlags[3] = (short) game.playerStats[1];
                statusFlags[4] = 5;
            }
        }

        // Star opens the read-only item view through the trade screen; hash below opens the status
        // and inventory panel. Both save the state and switch to STATE_ACTION_MENU, which makes
        // update return before kind-specific logic until the menu closes.
        if (stage.starHeld) {
            // 查看物品
            if (checkCooldown(ACTION_DELAY_MS)) {
                savedState = stage.state;
                stage.state = GameCanvas.STATE_ACTION_MENU;
                tradeOpen = true;
                tradeMode = 10;
                showMessage("查看物品...");
            }
        }
        if (stage.hashHeld) {
            if (checkCooldown(ACTION_DELAY_MS)) {
                savedState = stage.state;
                stage.state = GameCanvas.STATE_ACTION_MENU;
                shopOpen = true;
            }

        }
        // mapTable rows are {level, talk index, x, y, used flag}. A row fires once when the player
        // stands on its tile, and its flag is then set to 1. The scan stops at the first row of a
        // higher level, so rows must be sorted by level for later rows to be reached.
        byte[][] triggers = game.mapTable;
        for (int i = 0; i < triggers.length; i++) {
            if (triggers[i][0] == stage.levelId && triggers[i][4] == 0
                    && tileX == triggers[i][2] && tileY == triggers[i][3]) {
                pendingTalk = triggers[i][1];
                startTalk();
                triggers[i][4] = 1; //一次性的
                break;
            }
            if (triggers[i][0] > stage.levelId) {
                break;
            }
        }

        // 传送门
        byte[][] exits = game.exitTable;
        // exitTable rows: {level, facing needed, x, y, width, height, target
        // level, target x, target y, required item, required count}.
        for (int i = 0; i < exits.length; i++) {
            if (exits[i][0] == stage.levelId) {  // 当前地图
                // The player must face the required direction and stand inside the exit's
                // rectangle: x in [x, x + width) and y in [y, y + height).
                if (exits[i][1] == facing
                        && tileX >= exits[i][2] && tileY >= exits[i][3]
                        && tileX < exits[i][2] + exits[i][4]
                        && tileY < exits[i][3] + exits[i][5]) {
                    // Equipped items count toward the requirement. Example: needing 2 of item 5,
                    // with 1 in the pack and item 5 equipped as the weapon (playerStats[7]), gives
                    // 1 + 1 = 2, which is enough to pass.
                    short itemCount = 0;
                    if (exits[i][9] > 0) {
                        itemCount = game.itemStats[exits[i][9]][6];   // 获取物品数量
                        if (game.playerStats[7] == exits[i][9]) {
                            itemCount++;
                        }
                        if (game.playerStats[6] == exits[i][9]) {
                            itemCount++;
                        }
                    }
                    // A negative required item means no requirement. On failure the text goes
                    // straight into messages[0], and setting facing to ACT_NONE stops the exit
                    // from matching again until a direction sets facing anew.
                    if (itemCount < exits[i][10] && exits[i][9] >= 0) {
                        messages[0] = "需要" + exits[i][10] + "个" + GameLevel.itemInfo[exits[i][9]][0];
                        facing = 0;
                    } else {
                        // The target level becomes current, the target tile goes into
                        // playerStats[9] and [10], and the stage switches to STATE_LOADING.
                        stage.levelId = exits[i][6];
                        game.playerStats[9] = exits[i][7];
                        game.playerStats[10] = exits[i][8];
                        stage.state = GameCanvas.STATE_LOADING;
                    }
                    break;
                }
            }
        }

        // Health of exactly 0 lets the game go on; only a negative value ends it.
        if (game.playerStats[3] < 0) {
            MenuCanvas.playSound(MenuCanvas.soundSelect, true);
            stage.state = GameCanvas.STATE_ENDED; // 结束游戏
        }

    }

    /**
     * Returns true at most once per delayMs and restarts the window when it does. Where a caller
     * writes key && checkCooldown, short-circuiting means no cooldown is used up while the key is
     * up.
     */
    private final boolean checkCooldown(int delayMs) {
        if (System.currentTimeMillis() - lastActionTime >= delayMs) {
            lastActionTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Sets defaults only: visible stays false, sprite and kind stay unset, and the position stays
     * zero until setKind and placeAt run. The attack record starts as all -1.
     */
    public Actor(GameCanvas canvas, GameLevel level) {
        this.itemAmount = 0;
        this.idleTicks = 0;
        statusFlags = new short[]{-1, -1, -1, -1, -1};
        this.questIndex = 0;
        this.talking = false;
        this.dialogPage = 0;
        this.pendingTalk = -1;
        this.facing = ACT_DOWN;
        this.tickCount = 0;
        hitPoints = 0;
        this.scrollOffset = 0;
        this.messageTimer = 0;
        this.messages = new String[10];
        shopCursor = 2;
        this.lastActionTime = 0;
        this.attackPhase = -1;
        this.tradeOpen = false;
        this.shopOpen = false;
        tradeMode = 0;
        tradeCursor = 2;
        itemSlot = -1;
        this.game = level;
        stage = canvas;
    }

    /**
     * Converts the new pixel point back to tiles with the inverse of placeAt's projection. Example
     * with tileWidth 16, tileHeight 8 and centerOffset 0: placeAt(3, 1) gives pixel (16, 20), and
     * here tileX = (20 + 16 * 8 / 16) / 8 = 3 and tileY = (20 - 8) / 8 = 1. Occupancy changes only
     * when the tile index changes, so steps within a tile leave the stage's marks alone.
     */
    public final void moveBy(int dx, int dy) {
        pixelX += dx;
        pixelY += dy;
        tileX = (pixelY + (pixelX - stage.centerOffset) * stage.tileHeight / stage.tileWidth) / stage.tileHeight;
        tileY = (pixelY - (pixelX - stage.centerOffset) * stage.tileHeight / stage.tileWidth) / stage.tileHeight;
        // 更新
        if ((tileX != lastTileX) || (tileY != lastTileY)) {
            stage.clearOccupied(lastTileX, lastTileY);
            stage.markOccupied(tileX, tileY);
            lastTileX = tileX;
            lastTileY = tileY;
        }

    }

    /**
     * Cycles through animFrames: a step past the end or below zero wraps to 0, and the step
     * advances after the frame is shown. Does nothing while no frame set is chosen.
     */
    private final void advanceAnimation() {
        if (animFrames == null) {
            return;
        }
        if (animStep >= animFrames.length || animStep < 0) {
            animStep = 0;
        }
        setFrame(animFrames[animStep]);
        animStep++;
    }

    /**
     * Runs only while the hash menu is open. Up and down move the cursor, hash or the right soft
     * key closes the menu and restores the saved state, and fire uses the selected item if at
     * least one is held. Item columns, as paintShop labels them: [0] buy price, [1] sell price,
     * [2] health, [3] magic, [4] attack, [5] defense, [6] count.
     */
    private final void updateInventory() {
        if (!shopOpen) {
            return;
        }
        if (stage.upHeld && checkCooldown(SKILL_DELAY_MS)) {
            shopCursor--;
        } else if (stage.downHeld && checkCooldown(SKILL_DELAY_MS)) {
            shopCursor++;
        } else if ((stage.hashHeld || stage.rightSoftHeld) && checkCooldown(SKILL_DELAY_MS)) {
            stage.state = savedState;
            shopOpen = false;
        } else if (stage.fireHeld) {
            if (checkCooldown(ACTION_DELAY_MS)) {
                int[] stats = game.playerStats;
                // The columns are checked in order, and the first positive one decides. Health and
                // magic items add to playerStats[3] or [4] with no cap here and use up one item.
                if (game.itemStats[shopCursor][6] > 0) {
                    if (game.itemStats[shopCursor][2] > 0) {
                        stats[3] += game.itemStats[shopCursor][2];
                        game.itemStats[shopCursor][6]--;
                    } else if (game.itemStats[shopCursor][3] > 0) {
                        stats[4] += game.itemStats[shopCursor][3];
                        game.itemStats[shopCursor][6]--;
                    } else if (game.itemStats[shopCursor][5] > 0) {
                        // 装备
                        if (game.itemStats[shopCursor][5] < game.statForLevel(2)) {
                            if (stats[6] >= 0) {
                                game.itemStats[stats[6]][6]++;
                            }
                            stats[6] = shopCursor;
                            game.itemStats[shopCursor][6]--;
                        } else {
                            showMessage("级别太低，不能装备");
                        }
                    } else if (game.itemStats[shopCursor][4] > 0) {
                        // A weapon needs twice its attack to be within statForLevel(0); attack 15
                        // requires at least 30. The replaced weapon returns to the pack.
                        if (game.itemStats[shopCursor][4] * 2 <= game.statForLevel(0)) {
                            if (stats[7] >= 0) {
                                game.itemStats[stats[7]][6]++;
                            }
                            stats[7] = shopCursor;
                            game.itemStats[shopCursor][6]--;
                        } else {
                            showMessage("级别太低，不能装备");
                        }
                    } else if (shopCursor == 0) {
                        // Item 0 has no stats. Used while holding 26 or more of item 17, it is
                        // spent entirely and sends the player to level 0 at the base start tile.
                        if ((game.itemStats[17][6] >= 26) && (game.itemStats[0][6] >= 1)) {
                            stage.levelId = 0;
                            game.itemStats[shopCursor][6] = 0;
                            game.playerStats[9] = GameLevel.statBases[9];
                            game.playerStats[10] = GameLevel.statBases[10];
                            stage.state = GameCanvas.STATE_LOADING;
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the trade screen while tradeOpen is set. Modes 0 and 10 browse; fire moves mode 0 to
     * the confirm box, while mode 10 stays read-only. In the confirm box, left and right cycle the
     * buttons, the right soft key goes back, and fire acts on the chosen button.
     */
    private void updateTrade() {
        if (!tradeOpen) {
            return;
        }
        if (tradeMode == 0 || tradeMode == 10) {
            // 物品项
            if (stage.upHeld && checkCooldown(SKILL_DELAY_MS)) {
                shopCursor--;
            } else if (stage.downHeld && checkCooldown(SKILL_DELAY_MS)) {
                shopCursor++;
            } else if ((stage.rightSoftHeld || stage.starHeld) && checkCooldown(SKILL_DELAY_MS)) {
                stage.state = savedState;
                tradeOpen = false;
            } else if (stage.fireHeld) {
                if (checkCooldown(ACTION_DELAY_MS)) {
                    if (tradeMode != 10) {
                        tradeMode = 1;
                    }
                }
            }
        } else if (tradeMode == 1) {
            // 确认(买/卖/返回)
            if (stage.rightSoftHeld && checkCooldown(SKILL_DELAY_MS)) {
                tradeMode = 0;
            } else if (stage.leftHeld && checkCooldown(SKILL_DELAY_MS)) {
                tradeCursor--;
                if (tradeCursor < 0) {
                    tradeCursor = 2;
                }
            } else if (stage.rightHeld && checkCooldown(SKILL_DELAY_MS)) {
                tradeCursor++;
                if (tradeCursor > 2) {
                    tradeCursor = 0;
                }
            } else if (stage.fireHeld && checkCooldown(ACTION_DELAY_MS)) {
                // Example: with 50 gold (item 18) and a buy price of 30, one purchase leaves 20
                // and a second is refused. Selling adds the sell price and needs at least one item
                // in hand.
                if (tradeCursor == 2) {
                    tradeMode = 0;
                } else if (tradeCursor == 1) {
                    if (game.itemStats[shopCursor][1] > 0 && game.itemStats[shopCursor][6] > 0) {
                        game.itemStats[18][6] += game.itemStats[shopCursor][1]; // 通货
                        game.itemStats[shopCursor][6]--;
                    }
                } else if (tradeCursor == 0) {
                    if (game.itemStats[shopCursor][0] > 0 && game.itemStats[shopCursor][0] <= game.itemStats[18][6]) {
                        game.itemStats[shopCursor][6]++;
                        game.itemStats[18][6] -= game.itemStats[shopCursor][0];// 通货
                    }
                }
            }
        }
    }

    /**
     * Adds count to the item's held amount and announces it in the player's message list.
     */
    public final void addItem(int itemIndex, int count) {
        game.itemStats[itemIndex][6] += count;
        showMessage("获得" + count + "个" + GameLevel.itemInfo[itemIndex][0]);
    }

    private final static String extractLine(String str, int line) {
        int _count = 0;
        if (str == null) {
            return str;
        }
        try {
            for (; ;) {
                if (_count >= line) {
                    break;
                }
                // Stops before skipping past a final newline, which leaves the count short and
                // makes the result null below.
                if ((str.indexOf('\n') + 1) >= str.length()) {
                    break;
                }
                str = str.substring(str.indexOf('\n') + 1);
                _count++;
            }
            if (str.indexOf('\n') != -1) {
                str = str.substring(0, str.indexOf('\n'));
            } else {
                str = null;
            }
            if (_count < line) {
                str = null;
            }
            return str;
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Snaps the actor to a tile: sets both the current and last tile, puts the pixel point at the
     * tile's center, and marks the tile occupied. The extra tileHeight / 2 lets moveBy's division
     * map the point back to the same tile. Any tile marked earlier is not cleared here.
     */
    public final void placeAt(int tx, int ty) {
        tileX = tx;
        lastTileX = tx;
        tileY = ty;
        lastTileY = ty;
        pixelX = (((tx - ty) * stage.tileWidth) / 2) + stage.centerOffset;
        pixelY = (((tx + ty) * stage.tileHeight) / 2) + (stage.tileHeight / 2);
        stage.markOccupied(tx, ty);
    }

    /**
     * Out-of-range frame numbers fall back to frame 0. Needs the sprite set by setKind.
     */
    public final void setFrame(int frameIndex) {
        if (frameIndex >= 0 && frameIndex < sprite.frameCount) {
            this.frameIndex = (byte) frameIndex;
        } else {
            this.frameIndex = 0;
        }
    }

    /**
     * Starts a new set and shows its first frame at once, without the range check that setFrame
     * applies.
     */
    public final void setFrames(byte[] frames) {
        animFrames = frames;
        animStep = 0;
        frameIndex = animFrames[animStep];
    }

    public final void bindQuests(byte[][] quests, int questIdx) {
        questIndex = questIdx;
        questTable = quests;
    }

    /**
     * Saves the current state and enters STATE_ACTION_MENU, so update stops normal logic while
     * paintDialog pages through dialogueLines[pendingTalk] from its first line.
     */
    public final void startTalk() {
        if (pendingTalk < 0) {
            return;
        }
        savedState = stage.state;
        stage.state = GameCanvas.STATE_ACTION_MENU;
        talking = true;
        dialogPage = 0;
        scrollOffset = 0;
    }

    /**
     * Assigns role and sprite and reads the drawing anchor from spriteSizes; monster kinds (7 and
     * above) also start at full health. Must run before painting or animating.
     */
    public void setKind(byte kind, TileSprite spriteset) {
        this.kind = kind;
        sprite = spriteset;
        animStep = 0;
        frameIndex = 0;
        spriteOffsetX = GameLevel.spriteSizes[this.kind][2];
        spriteOffsetY = GameLevel.spriteSizes[this.kind][3];
        if (this.kind >= 7) {//如果是怪物
            this.hitPoints = LEVEL_TABLE[this.kind][1];
        }
    }

    /**
     * Always writes to the player's list, whichever actor calls it.
     */
    public final void showMessage(String str) {
        for (int i = 0; i < game.mainUnit.messages.length; i++) {
            if (game.mainUnit.messages[i] == null) {
                game.mainUnit.messages[i] = str;
                break;
            }
        }
    }

    /**
     * Draws the actor if it is visible and overlaps the 176 by 208 screen, tested with the sprite
     * size from spriteSizes[kind][0] and [1]. Monsters of kind 8 and up get a health bar. The
     * player is drawn with its weapon in front of or behind the body depending on the frame, plus
     * a magic halo while magic charges.
     */
    public final void paintEffects(Graphics g) {
        int n, jj;
        if (!visible) {
            return;
        }
        if (sprite == null) {
            return;
        }
        if ((pixelX + GameLevel.spriteSizes[kind][0] - spriteOffsetX < stage.camX)
                || (pixelX - spriteOffsetX > stage.camX + 176)) {
            return;
        }
        if ((pixelY + GameLevel.spriteSizes[kind][1] - spriteOffsetY < stage.camY)
                || (pixelY - spriteOffsetY > stage.camY + 208)) {
            return;
        }
        if (kind != 0) {
            sprite.drawFrame(g,
                    pixelX - stage.camX - spriteOffsetX,
                    pixelY - stage.camY - spriteOffsetY,
                    frameIndex,
                    flipped ? DirectGraphics.FLIP_HORIZONTAL : 0);
        }

        // A red outline 14 pixels wide, then green scaled to health: 150 of 300 hit points gives
        // 150 * 14 / 300 = 7 pixels.
        if ((hitPoints >= 0) && (kind >= 8)) {
            //血量显示
            g.setColor(0xFF0000);
            g.drawRect(pixelX - stage.camX - TILE_SIZE,
                    pixelY - stage.camY - spriteOffsetY - 5, TILE_SIZE * 2, 1);
            g.setColor(0x00FF00);
            g.drawRect(pixelX - stage.camX - TILE_SIZE,
                    pixelY - stage.camY - spriteOffsetY - 5,
                    hitPoints * (TILE_SIZE * 2) / LEVEL_TABLE[kind][1], 1);
        }

        if (kind == 0) {
            int armX = 0;
            int armY = 0;
            boolean drawBeforePlayer = false;
            int weaponRow = 0; // 武器图块行
            // For each player frame this sets the weapon's offset from the body, its armSprite
            // frame, and whether it goes under the body (drawBeforePlayer). Frames outside 0 to 9
            // keep offset 0 and frame 0, drawn above the body.
            switch (frameIndex) {
                case 0: {
                    if (flipped) {
                        armX = 1;
                        armY = 7 * 2 - 1;
                    } else {
                        // 在角色之前绘制
                        drawBeforePlayer = true;
                        armX = -4;
                        armY = 7 * 2 - 1;
                    }
                    break;
                }
                case 1: {
                    if (flipped) {
                        armX = 2;
                        armY = 7 * 2 - 2;
                    } else {
                        // 在角色之前绘制
                        drawBeforePlayer = true;
                        armX = -3;
                        armY = 7 * 2 - 2;
                    }
                    break;
                }
                case 2: {
                    if (flipped) {
                        armX = 1;
                        armY = 7 * 2 - 2;
                    } else {
                        // 在角色之前绘制
                        drawBeforePlayer = true;
                        armX = -4;
                        armY = 7 * 2 - 2;
                    }
                    break;
                }
                case 3: {
                    drawBeforePlayer = true;
                    weaponRow = MAX_BLOCKS / 4;
                    if (flipped) {
                        armX = TILE_SIZE - 1;
                        armY = 8;
                    } else {
                        armX = 11;
                        armY = 9;
                    }
                    break;
                }
                case 4: {
                    drawBeforePlayer = true;
                    weaponRow = MAX_BLOCKS / 4;
                    if (flipped) {
                        armX = TILE_SIZE - 1;
                        armY = 8;
                    } else {
                        armX = 12;
                        armY = 8;
                    }
                    break;
                }
                case 5: {
                    drawBeforePlayer = true;
                    weaponRow = MAX_BLOCKS / 4;
                    if (flipped) {
                        armX = 5;
                        armY = 8;
                    } else {
                        armX = FRAME_HALF + 7 + 1;
                        armY = 8;
                    }
                    break;
                }
                case 6: {
                    drawBeforePlayer = true;
                    weaponRow = MAX_BLOCKS / 4;
                    armX = FRAME_HALF - 1;
                    armY = -4;
                    break;
                }
                case 7: {
                    weaponRow = MAX_BLOCKS / 4;
                    armX = FRAME_HALF - 1;
                    armY = -2;
                    break;
                }
                case 8: {
                    weaponRow = 3;
                    armX = 5;
                    armY = -3;
                    break;
                }
                case 9: {
                    drawBeforePlayer = true;
                    weaponRow = 3;
                    armX = 7;
                    armY = -3;
                    break;
                }
            }
            boolean showArm = true;
            // With no weapon equipped (playerStats[7] is -1), only the body is drawn.
            if (game.playerStats[7] == -1) {
                showArm = false;
            }
            if (drawBeforePlayer && showArm) {
                GameLevel.armSprite.drawFrame(g, pixelX - stage.camX - spriteOffsetX + armX,
                        pixelY - stage.camY - spriteOffsetY + armY,
                        weaponRow,
                        flipped ? DirectGraphics.FLIP_HORIZONTAL : 0);
            }
            sprite.drawFrame(g, pixelX - stage.camX - spriteOffsetX,
                    pixelY - stage.camY - spriteOffsetY,
                    frameIndex,
                    flipped ? DirectGraphics.FLIP_HORIZONTAL : 0);
            if (!drawBeforePlayer && showArm) {
                GameLevel.armSprite.drawFrame(g, pixelX - stage.camX - spriteOffsetX + armX,
                        pixelY - stage.camY - spriteOffsetY + armY,
                        weaponRow,
                        flipped ? DirectGraphics.FLIP_HORIZONTAL : 0);
            }

            // Halo rings grow with scrollOffset in groups of three, and ring n puts 255 - n * 12
            // in the top byte of its color. The second arc of each pair takes a random color.
            // Adding 3 per frame also advances the magic charge that updatePlayerInput releases
            // past 20, and returning here ends this paint.
            if (attackPhase == 2) {
                // 魔法攻击光环
                for (jj = 0; jj < scrollOffset; jj += 3) {
                    for (n = jj; n < jj + 3; n++) {
                        g.setColor(0xFFFF00 | (255 - n * 12) << 24);
                        g.drawArc(pixelX - spriteOffsetX - stage.camX - n, pixelY - stage.camY - 5 - n, sprite.tileWidth + n + n, sprite.tileWidth - 6, (145 - n * 2), 260 + n * 4);
                        g.setColor((255 - n * 12) << 24 | MenuCanvas.randomInt() % 16777216);
                        g.drawArc(pixelX - spriteOffsetX - stage.camX - n, pixelY - stage.camY - 10 - n / 2, sprite.tileWidth + n + n, sprite.tileWidth + n, 150, 240);
                    }
                }
                scrollOffset += 3;
                return;
            }
        }
    }

    /**
     * Draws the hash menu, with the player's stats on the left and an item list in a box at the
     * lower right. It wraps shopCursor back into range before using it.
     */
    void paintStatusPanel(Graphics g) {
        if (!shopOpen) {
            return;
        }

        final int m = 3;
        final int n = 3;

        // 背景
        g.setColor(0x0110A9);
        g.fillRect(0, 0, 176, 160);
        // 边框
        g.setColor(0xFFFFFF);
        g.drawRect(0, 0, 175, 160 - 1);

        // 绘制主要单位
        game.mainUnit.sprite.drawFrame(g, 156, m + 10, tickCount % 3, 0);

        // 绘制角色状态
        g.drawString("级别:" + game.playerStats[8],
                n, m + 10, Graphics.TOP | Graphics.LEFT);

        g.drawString("经验:" + game.playerStats[5] + "/" + game.statForLevel(5),
                n, m + 24, Graphics.TOP | Graphics.LEFT);

        g.drawString(" 生命:" + game.playerStats[3] + "/" + game.statForLevel(3),
                n, m + 38, Graphics.TOP | Graphics.LEFT);

        g.drawString("魔法:" + game.playerStats[4],
                n, m + 52, Graphics.TOP | Graphics.LEFT);

        g.drawString(" 攻击:" + game.playerStats[0],
                n, m + 66, Graphics.TOP | Graphics.LEFT);

        g.drawString("魔法攻击:" + game.playerStats[1],
                n, m + 80, Graphics.TOP | Graphics.LEFT);

        g.drawString(" 防御:" + game.playerStats[2],
                n, m + 94, Graphics.TOP | Graphics.LEFT);

        // 绘制当前装备的物品
        String itemName = game.playerStats[6] <= 0 ? "" : GameLevel.itemInfo[game.playerStats[6]][0];
        g.drawString("衣服:" + itemName,
                n, m + 108, Graphics.TOP | Graphics.LEFT);
        // As with the clothing slot above, an index of 0 or below shows no name, so item 0 never
        // appears as equipped.
        itemName = game.playerStats[7] <= 0 ? "" : GameLevel.itemInfo[game.playerStats[7]][0];
        g.drawString("武器:" + itemName,
                n, m + 122, Graphics.TOP | Graphics.LEFT);

        //地图名称
        g.drawString(GameLevel.areaNames[stage.levelId], n, m + 136, Graphics.TOP | Graphics.LEFT);


        // 绘制物品菜单
        if (shopCursor > GameLevel.itemInfo.length - 1) {
            shopCursor = 0;
        }
        if (shopCursor < 0) {
            shopCursor = GameLevel.itemInfo.length - 1;
        }

        int a = 95;       // 坐标
        int b = 64;

        // 绘制背景
        GameCanvas.drawFrame(g,
                a, b, 76, 93,
                0xFFFFFFFF,
                0xFFFF00);

        // 设置裁剪区域
        a += 6;
        b += 5;
        g.setClip(a, b, 66, 83);
        // Only items from one above the cursor to four below are drawn, 14 pixels apart, so the
        // selected item sits in the second row of the clipped box.
        for (int i = 0; i < GameLevel.itemInfo.length; i++) {
            if ((i - shopCursor < -1) || (i - shopCursor > 8 - 4)) {
                continue;
            }
            g.setColor(0x0000FF);
            // 不可使用的物品显示为灰色
            if (((game.itemStats[i][6] <= 0) || (game.itemStats[i][4] <= 0 && game.itemStats[i][2] <= 0
                    && game.itemStats[i][3] <= 0 && game.itemStats[i][5] <= 0))
                    && (i != 0 || game.itemStats[17][6] < 26)) {
                // Grey marks items with none held or with no usable stat. Item 0 is the exception
                // once 26 of item 17 are held, which matches the rule updateInventory applies.
                g.setColor(0x808080);
            }
            // 菜单项
            if (shopCursor == i) {
                g.fillRect(a,
                        b + 14 + (i - shopCursor) * 14, 66, 14);

                g.setColor(0xFFFF00);
            }
            g.drawString(GameLevel.itemInfo[i][0] + game.itemStats[i][6] + "个",
                    a,
                    b + 14 + (i - shopCursor) * 14, Graphics.TOP | Graphics.LEFT);
        }

        // 恢复裁剪区域
        g.setClip(0, 0, 176, 208);


    }

    /**
     * Draws the current dialogue line in a bubble and ends the talk when no line remains. A line
     * may start with a number and a colon naming the speaker: 0 moves the bubble to the player and
     * adds a fixed name, and 99 drops the arrow. A line without a valid number keeps -1 and is
     * shown whole.
     */
    void paintDialog(Graphics g) {
        if (!talking) {
            return;
        }
        int a, b, c, d;
        int h, j, k;
        String displayText = extractLine(GameLevel.dialogueLines[pendingTalk], dialogPage);
        byte dialogResult = -1;
        if (displayText == null) {
            stage.state = savedState;
            talking = false;
            // When a kind 1 NPC's talk ends, the NPC leaves the map and column 4 of its quest row
            // is set to 1.
            if (kind == 1) {// 任务
                stage.clearOccupied(tileX, tileY);
                visible = false;
                questTable[questIndex][4] = 1;
            }
        } else {
            try {
                // 说话人
                dialogResult = (byte) Integer.parseInt(
                        displayText.substring(0, displayText.indexOf(':')));
                displayText = displayText.substring(displayText.indexOf(':') + 1);
            } catch (Exception ek) {
            }
        }
        if (displayText == null) {
            return;
        }
        a = 2;
        // The bubble is 171 by 50 pixels and sits 15 pixels below the speaker. The arrow runs from
        // the speaker's point to the bubble's top edge, between x 83 and 93.
        b = pixelY - stage.camY + 15;  // y
        c = 171;  // w
        d = 50;  // h
        // 箭头起点
        h = pixelX - stage.camX;
        j = pixelY - stage.camY;
        if (dialogResult == 0) {
            b = game.mainUnit.pixelY - stage.camY + 15;
            h = game.mainUnit.pixelX - stage.camX;
            j = game.mainUnit.pixelY - stage.camY;
            displayText = "忽伦:" + displayText;
        }
        // 绘制背景
        g.setColor(0xFFFFFF);
        g.fillRoundRect(a, b, c, d, 15, 15);

        g.setColor(0x000000);
        g.drawRoundRect(a, b, c, d, 15, 15);
        // 绘制箭头
        if (dialogResult != 99) {
            g.setColor(0xFFFFFF);
            for (int i = 1; i < 6; i++) {
                g.drawLine(h, j, 70 + 13 + i, b);
                g.drawLine(h, j, 70 + 23 - i, b);
            }
            g.setColor(0x000000);
            g.drawLine(h, j, 70 + 13, b);
            g.drawLine(h, j, 70 + 23, b);
        }
        // 文本
        g.setClip(a, b + 4, c, d - 8);

        // 对话框
        int len = displayText.length();
        int ln = 13; // 每行字符数
        // Text wraps every 13 characters, 14 pixels per row, and scrolls up 2 pixels per step. The
        // scroll restarts after (len / 13) * 7 + 25 steps; 40 characters give 3 * 7 + 25 = 46.
        int maxScroll = (len / ln) * 7 + d / 2;
        for (int i = 0; i < len && i <= displayText.length(); i = i + ln) {
            k = i + ln;
            if (k > displayText.length()) {
                k = displayText.length();
            }
            g.setColor(0x000000);
            g.drawString(displayText.substring(i, k),
                    a + 8, (b + d + (i / ln) * 14) - scrollOffset * FRAME_HALF - 14, Graphics.TOP | Graphics.LEFT);
        }

        // 重置裁剪区域
        g.setClip(0, 0, 176, 208);
        scrollOffset++;
        if (scrollOffset > maxScroll) {
            scrollOffset = 0;
        }
    }

    /**
     * Draws the full-screen trade view: an item list around the cursor, buy and sell markers, a
     * details panel for the selected item and, in mode 1, the buy, sell and back box.
     */
    void paintShop(Graphics g) {
        if (!tradeOpen) {
            return;
        }
        int n = 10;
        final int y = 10;
        final int fixedY = 145;   // 下部面板顶部Y坐标
        // Nokia's DirectGraphics provides fillTriangle with an ARGB color, used for the blinking
        // marker at the lower right.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        if (tradeMode == 10) {        // 查看
            g.setColor(0xFDFD8C);
        } else {
            g.setColor(0xFBBDFD);
        }

        g.fillRect(0, 0, 176, 208);
        g.setColor(0x730606); // 下部面板背景颜色
        g.fillRect(0, fixedY, 176, 208 - fixedY);
        stage.drawPanel(g, 0, 0, 176 - 1, 207);

        g.drawLine(2, fixedY, 176 - 3, fixedY);

        if (shopCursor >= GameLevel.itemInfo.length) {
            shopCursor = 0;
        }
        if (shopCursor < 0) {
            shopCursor = GameLevel.itemInfo.length - 1;
        }

        g.setClip(0, y, 176, fixedY - 5);
        // Items from two above the cursor to six below are listed, so the selected item always
        // sits in the third row.
        for (int i = 0; i < GameLevel.itemInfo.length; i++) {
            //只显示光标附近的项
            if ((i - shopCursor < -2) || (i - shopCursor > 8 - 2)) {
                continue;
            }
            if (shopCursor == i) {
                g.setColor(0x0000FF); //选中高亮
                //选中的背景颜色
                g.fillRect(n - 3, y + (i - shopCursor + 2) * 14,
                        162, 14);

                g.setColor(0xFFFFFF);
                g.drawString(GameLevel.itemInfo[i][0],
                        n, y + (i - shopCursor + 2) * 14, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0x000000);
                g.drawString(GameLevel.itemInfo[i][0],
                        n, y + (i - shopCursor + 2) * 14, Graphics.TOP | Graphics.LEFT);
            }

            if (tradeMode != 10) {
                // Buy shows for a nonzero price no higher than the gold held in item 18; sell
                // shows for a nonzero sell price with a nonzero count.
                if ((game.itemStats[i][0] != 0) && (game.itemStats[18][6] >= game.itemStats[i][0])) {
                    //买
                    g.drawString("买", n + 56, y + (i - shopCursor + 2) * 14 + 1, Graphics.TOP | Graphics.LEFT);
                }
                if ((game.itemStats[i][6] != 0) && (game.itemStats[i][1] != 0)) {
                    //卖
                    g.drawString("卖", n + 71, y + (i - shopCursor + 2) * 14 + 1, Graphics.TOP | Graphics.LEFT);
                }
            }
            //数量
            g.drawString(Integer.toString(game.itemStats[i][6]), n + 86, y + (i - shopCursor + 2) * 14 + 1, Graphics.TOP | Graphics.LEFT);
        }

        // 重置裁剪区域
        g.setClip(0, 0, 176, 208);
        n = 4;

        g.setColor(0xFFFFFF);
        g.drawString(GameLevel.itemInfo[shopCursor][1], n, fixedY + 5, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFF00);
        g.drawString("买" + game.itemStats[shopCursor][0] + "," + "卖" + game.itemStats[shopCursor][1] + " 生命:" + game.itemStats[shopCursor][2],
                n, fixedY + 19, Graphics.TOP | Graphics.LEFT);
        g.drawString("魔法:" + game.itemStats[shopCursor][3] + " 攻击:" + game.itemStats[shopCursor][4] + " 防御:" + game.itemStats[shopCursor][5],
                n, fixedY + 33, Graphics.TOP | Graphics.LEFT);
        // 更多
        if (tickCount % 10 < 3) {
            dg.fillTriangle(176 - 10, 207 - 8, 176 - 1, 207 - 8, 176 - 5, 207 - 3, 0xFFFFFFFF);
        }

        // 交易框
        if (tradeMode == 1) {
            final int a = 13;
            final int b = 60;
            final int c = 149;
            final int d = 55;
            g.setColor(0x2100B0);
            g.fillRect(a, b, c, d);
            stage.drawPanel(g, a, b, c, d);
            g.setColor(0xFFFFFF);

            g.drawString("现有金币:" + game.itemStats[18][6],
                    a + 7, b + 7, Graphics.TOP | Graphics.LEFT);
            g.drawString("买" + ":" + game.itemStats[shopCursor][0] + "," + "卖" + ":" + game.itemStats[shopCursor][1],
                    a + 7, b + 21, Graphics.TOP | Graphics.LEFT);

            for (int i = 0; i < 3; i++) {
                // The chosen button blinks, lit on even ticks only.
                if (tradeCursor == i && tickCount % 2 == 0) {
                    g.setColor(0xFFFF00);
                } else {
                    g.setColor(0xD2AE04);
                }
                g.fillRect(a + 45 + i * 30, b + d - 20, 28, 17);
                g.setColor(0x993300);
                g.drawRect(a + 45 + i * 30, b + d - 20, 28, 17);
            }
            g.setColor(0xA40101);

            // 按钮
            if ((game.itemStats[shopCursor][0] == 0) || game.itemStats[shopCursor][0] > game.itemStats[18][6]) {
                // The grey buttons follow updateTrade: buy is greyed at price 0 or above the gold
                // held, and sell is greyed with none held or no sell price.
                g.setColor(0x808080);
            }
            g.drawString("买", a + 54, b + d - 17, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xA40101);
            if ((game.itemStats[shopCursor][6] <= 0) || game.itemStats[shopCursor][1] <= 0) {
                g.setColor(0x808080);
            }
            g.drawString("卖", a + 84, b + d - 17, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xA40101);
            g.drawString("返回", a + 108, b + d - 17, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * NPC tick: the NPC sometimes turns around. On a fire press while the player stands next to it
     * and faces it, it opens trade, starts a talk or advances a quest, depending on the table it
     * is bound to.
     */
    void updateNpcTrade() {
        // Flips when randomInt() % 50 is zero.
        if (MenuCanvas.randomInt() % 50 == 0) {
            flipped = !flipped;
        }

        // 主角面向本角色时按下确认键
        if (stage.fireHeld && checkCooldown(ACTION_DELAY_MS)) {
            // Checks the main unit stands in the tile beside this NPC and faces it. The sum with
            // facing encodes the direction once the side is one tile off.
            if ((tileX - game.mainUnit.tileX + game.mainUnit.facing == 3 && tileY == game.mainUnit.tileY
                    && Math.abs(tileX - game.mainUnit.tileX) == 1)
                    || (game.mainUnit.tileY - tileY + game.mainUnit.facing == 2 && tileX == game.mainUnit.tileX
                    && Math.abs(tileY - game.mainUnit.tileY) == 1)) {
                // The fire cooldown used here is the NPC's own. Traced: with the NPC at player X +
                // 1 the sum is 1 + facing = 3, so the player must face ACT_RIGHT (2); at X - 1 it
                // needs ACT_LEFT (4). At player Y - 1 the second sum needs ACT_UP (1), and at Y +
                // 1 it needs ACT_DOWN (3).
                if (questTable == game.eventTable) {
                    // In the event table, kind 2 opens the trade screen on the player. Other NPCs
                    // talk if column 4 holds a talk index, where -1 means none.
                    if (this.kind == 2) {
                        game.mainUnit.savedState = stage.state;
                        stage.state = GameCanvas.STATE_ACTION_MENU;
                        game.mainUnit.tradeOpen = true;
                        game.mainUnit.tradeMode = 0;
                        game.mainUnit.showMessage("交易中...");
                        // Clearing the fire flag stops the same press from also being read by the
                        // trade screen.
                        stage.fireHeld = false;
                    } else if (-1 != questTable[questIndex][4]) {
                        pendingTalk = questTable[questIndex][4];
                        startTalk();
                    }
                } else if (questTable == game.spawnTable) {
                    // Spawn table rows keep quest progress in column 12. Step 0 says talk [4],
                    // gives reward [7] and moves on. Step 1 says talk [5] and, once the player
                    // holds [11] of item [10], takes them, gives [8] and moves on. Step 2 says
                    // talk [6] and gives [9] on every visit, since it does not advance. Columns
                    // holding -1 give nothing.
                    byte step = questTable[questIndex][12];
                    if (step >= 0 && step <= 2) {
                        pendingTalk = questTable[questIndex][4 + step];
                        startTalk();
                        if (step == 1) {
                            if (questTable[questIndex][10] >= 0 && game.itemStats[questTable[questIndex][10]][6] >= questTable[questIndex][11]) {
                                // Handing in item 17 ends with talk 18 and sets questFlag to 1, which ends the game.
                                if (questTable[questIndex][10] == 17) {
                                    // startTalk already ran once above and saved
                                    // STATE_ACTION_MENU. Restoring the earlier state first keeps
                                    // the second startTalk from saving the menu state as the one
                                    // to return to.
                                    stage.state = savedState;
                                    pendingTalk = 18;
                                    startTalk();
                                    stage.questFlag = 1;
                                }
                                game.itemStats[questTable[questIndex][10]][6] -= questTable[questIndex][11];
                                if (questTable[questIndex][8] != -1) {
                                    addItem(questTable[questIndex][8], 1);
                                }
                                questTable[questIndex][12]++;
                            }
                        }
                        if (step == 0 || step == 2) {
                            if (questTable[questIndex][7 + step] != -1) {
                                addItem(questTable[questIndex][7 + step], 1);
                            }
                            if (step == 0) {
                                questTable[questIndex][12]++;
                            }
                        }
                    }
                } else {
                    // Any other table uses column 1 as the talk index.
                    pendingTalk = questTable[questIndex][1];
                    startTalk();
                }
            }
        }
    }

    // 重置任务表中本角色的状态
    public final void clearAnimFrames() {
        // Writes 0 into column 4 of this actor's quest row, the column paintDialog sets to 1 when
        // a kind 1 NPC's talk ends. Needs bindQuests first.
        questTable[questIndex][4] = 0;
    }

    /**
     * Per-tick entry. While talking, fire or the right soft key turns the page, and up or down
     * scroll the text by hand. The trade and inventory handlers run for every actor but act only
     * where their open flag is set. The kind dispatch runs only if no menu or talk holds
     * STATE_ACTION_MENU.
     */
    public final void update() {
        tickCount++;
        if (talking) {
            if ((stage.fireHeld || stage.rightSoftHeld) && checkCooldown(ACTION_DELAY_MS)) {
                dialogPage++;  //下一页
                scrollOffset = 0;
            } else if (stage.upHeld) {
                scrollOffset -= FRAME_HALF;
            } else if (stage.downHeld) {
                scrollOffset += FRAME_HALF;
            }
        }
        updateTrade();
        updateInventory();
        if (stage.state == GameCanvas.STATE_ACTION_MENU) {
            return;
        }

        // Kinds outside 0 to 14 match no case and do nothing.
        switch (kind) {
            case 0: {
                updatePlayerInput();
                break;
            }

            // NPC
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                updateNpcTrade();
                break;
            }
            // 怪物
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14: {
                updateMonsterAi();
                break;
            }
        }
    }
}
