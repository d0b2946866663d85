/*
 * Checks game rules one at a time: the stat table built by statForLevel, damage both ways, the
 * area drop pool, the levels that equipment needs, worn items counting toward an exit, map and
 * sprite loading, and a save that round-trips every table. Most tests start from quietGame, so no
 * other monster or spawn disturbs the numbers. The loading tests only need the MIDlet started.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RulesTest extends Harness {

    /**
     * statForLevel reads the level from playerStats[8], so that is set first; then indices 0 to 6
     * are collected.
     */
    static int[] levelStats(GameLevel level, int playerLevel) {
        level.playerStats[8] = playerLevel;
        int[] stats = new int[7];
        for (int i = 0; i < stats.length; i++) {
            stats[i] = level.statForLevel(i);
        }
        return stats;
    }

    @Test
    public void statForLevelScalesAttackMagicDefenceHealthManaAndTheExperienceNeeded() {
        GameLevel level = new GameLevel(null);
        // Level 1 gives 15 attack, 30 magic, 10 defence, 100 health, 60 mana and 100 experience
        // needed. Level 3 adds 12, 20, 6, 40 and 30 to these and needs 660. Index 6 is -1 at both
        // levels.
        assertArrayEquals(new int[] {15, 30, 10, 100, 60, 100, -1}, levelStats(level, 1));
        assertArrayEquals(new int[] {27, 50, 16, 140, 90, 660, -1}, levelStats(level, 3));
    }

    /** Steps until a monster's blow lands and returns the health it took. */
    static int blowTaken() {
        // The 40-frame bound makes a blow that never comes return 0 instead of hanging.
        int health = world.playerStats[3];
        for (int i = 0; i < 40 && world.playerStats[3] == health; i++) {
            step(1);
        }
        return health - world.playerStats[3];
    }

    @Test
    public void damageDealtAndTaken() throws Exception {
        quietGame();
        moveTo(5, 5);
        Actor monster = spawn(8, 6, 5);
        // Health equal to the attack stat makes one blow leave exactly 0.
        monster.hitPoints = (short) world.playerStats[0];
        face(right);
        tap(fire);
        step(2);
        // a monster left at exactly 0 is still standing
        assertEquals(0, monster.hitPoints);
        assertTrue(monster.visible);
        // the monster's factor 20 less the defence 10, plus 2 a level id
        assertEquals(10, blowTaken());
        // Defence 40 exceeds the monster's factor of 20, yet the blow still takes 1, so damage
        // here does not go below 1.
        world.playerStats[2] = 40;
        assertEquals(1, blowTaken());
    }

    @Test
    public void theAreaItemDropsOnlyWhileItsPoolLasts() throws Exception {
        quietGame();
        moveTo(5, 5);
        // level 0 gives item 1, one in all
        for (int i = 0; i < 2; i++) {
            Actor monster = spawn(8, 6, 5);
            monster.hitPoints = 1;
            monster.itemSlot = 1;
            monster.itemAmount = 1;
            face(right);
            tap(fire);
            step(2);
            assertEquals(1, world.itemStats[1][6]);
            assertEquals(0, world.areaTable[0][4]);
        }
    }

    @Test
    public void equipmentWantsTheLevelItsNameGives() throws Exception {
        quietGame();
        // sword 9 (attack 10) and coat 14 (defence 10) are named level 2
        world.itemStats[9][6] = 1;
        world.itemStats[14][6] = 1;
        tap(Canvas.KEY_POUND);
        // From the first row, item 2, seven downs reach item 9.
        for (int i = 2; i < 9; i++) {
            tap(down);
        }
        tap(fire);
        // A slot holds -1 when nothing is worn; at the starting level both items are refused.
        assertEquals(-1, world.playerStats[7]);
        for (int i = 9; i < 14; i++) {
            tap(down);
        }
        tap(fire);
        assertEquals(-1, world.playerStats[6]);
        // Raising playerStats[8] to 2 lets the same press on item 14 succeed; five ups then return
        // the cursor to item 9.
        world.playerStats[8] = 2;
        tap(fire);
        assertEquals(14, world.playerStats[6]);
        for (int i = 14; i > 9; i--) {
            tap(up);
        }
        tap(fire);
        assertEquals(9, world.playerStats[7]);
    }

    @Test
    public void aWornItemCountsTowardAnExitsNeed() throws Exception {
        quietGame();
        // There is no stone in stock, but item 17 worn in slot 6 satisfies the exit.
        world.itemStats[17][6] = 0;
        world.playerStats[6] = 17;
        moveTo(48, 23);
        walk(right, 1, 0);
        assertEquals(GameCanvas.STATE_LOADING, game.state);
    }

    @Test
    public void theMapPackFindsItsLastEntryPastTheStreamsBuffer() throws Exception {
        start();
        GameCanvas canvas = new GameCanvas();
        // Returns true and sets the 20 by 10 tile size read from the pack's last entry.
        assertTrue(canvas.loadMap("13.dat"));
        assertEquals(20, canvas.tileWidth);
        assertEquals(10, canvas.tileHeight);
    }

    @Test
    public void aSheetWhoseImageFailsToLoadStaysEmpty() throws Exception {
        start();
        TileSprite whole = new TileSprite("/missing.png");
        TileSprite tiled = new TileSprite("/missing.png", 8, 8);
        // The missing image leaves zero frames, and drawing frame 0 throws nothing.
        assertEquals(0, whole.frameCount);
        assertEquals(0, tiled.frameCount);
        tiled.drawFrame(screen.getGraphics(), 0, 0, 0, 0);
    }

    @Test
    public void saveAndLoadKeepEveryTable() throws Exception {
        quietGame();
        game.levelId = 2;
        game.questFlag = 1;
        for (int i = 0; i < world.playerStats.length; i++) {
            world.playerStats[i] = 1000 + i;
        }
        moveTo(7, 9);
        for (int i = 0; i < world.itemStats.length; i++) {
            world.itemStats[i][6] = (short) (300 + i);
        }
        for (int i = 0; i < world.areaTable.length; i++) {
            world.areaTable[i][4] = (byte) (20 + i);
        }
        for (int i = 0; i < world.spawnTable.length; i++) {
            world.spawnTable[i][12] = (byte) (40 + i);
        }
        for (int i = 0; i < world.mapTable.length; i++) {
            world.mapTable[i][4] = (byte) (60 + i);
        }
        for (int i = 0; i < world.featureTable.length; i++) {
            world.featureTable[i][4] = (byte) (80 + i);
        }
        game.saveProgress();

        // A fresh canvas reads the save back from the record store.
        GameCanvas loaded = new GameCanvas();
        assertTrue(loaded.loadProgress());
        GameLevel level = worldOf(loaded);
        assertEquals(2, loaded.levelId);
        assertEquals(1, loaded.questFlag);
        // The expected stats are the values set above except 9 and 10, which moveTo made the tile
        // position 7,9 before the save.
        int[] stats = world.playerStats.clone();
        stats[9] = 7;
        stats[10] = 9;
        assertArrayEquals(stats, level.playerStats);
        for (int i = 0; i < world.itemStats.length; i++) {
            assertEquals(300 + i, level.itemStats[i][6]);
        }
        for (int i = 0; i < world.areaTable.length; i++) {
            assertEquals(20 + i, level.areaTable[i][4]);
        }
        for (int i = 0; i < world.spawnTable.length; i++) {
            assertEquals(40 + i, level.spawnTable[i][12]);
        }
        for (int i = 0; i < world.mapTable.length; i++) {
            assertEquals(60 + i, level.mapTable[i][4]);
        }
        for (int i = 0; i < world.featureTable.length; i++) {
            assertEquals(80 + i, level.featureTable[i][4]);
        }
    }
}
