/*
 * Drives a running game through Harness. Each test starts from newGame or quietGame, puts the
 * player on a tile with moveTo, turns, walks or taps keys, then steps frames and checks the
 * canvas, the level's tables in world and the player actor. The tests share Harness's static
 * fields, which takeOver re-points at the current game, so a test must reach it before touching
 * them. Tables are read by fixed indices: playerStats holds the player's numbers, and column 6 of
 * an itemStats row holds how many of that item the player has.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameTest extends Harness {

    /**
     * Whole-string equality against each entry of the message list, so a message with extra text
     * does not count.
     */
    static boolean shown(String message) {
        return Arrays.asList(player.messages).contains(message);
    }

    @Test
    public void newGameLoadsLevelZeroWithThePlayerAndTheOpeningTalk() throws Exception {
        newGame();
        assertEquals(0, game.levelId);
        // Entries 9 and 10 of statBases are compared with the player's start column and row;
        // RulesTest's save check shows the same indices of playerStats holding the tile position.
        assertEquals(GameLevel.statBases[9], player.tileX);
        assertEquals(GameLevel.statBases[10], player.tileY);
        assertEquals(2, unitAt(16, 19).kind);
        // The talk opens only on the first frame, and opening it moves the canvas to the action
        // menu.
        step(1);
        assertEquals(GameCanvas.STATE_ACTION_MENU, game.state);
        assertSame(player, talker());
        closeTalk();
        assertEquals(GameCanvas.STATE_RUNNING, game.state);
        // the tile's talk is shown once
        step(2);
        assertNull(talker());
    }

    @Test
    public void walkingMovesOnTheGridUntilTheEdgeOrAnOccupiedTile() throws Exception {
        quietGame();
        moveTo(5, 5);
        walk(right, 1, 0);
        assertEquals(6, player.tileX);
        walk(down, 0, 1);
        assertEquals(6, player.tileY);
        // Left then up undoes the two steps, which shows that each walk moves exactly one tile.
        walk(left, -1, 0);
        walk(up, 0, -1);
        assertEquals(5, player.tileX);
        assertEquals(5, player.tileY);

        // From the last column a step right would leave the map, so walk holds the key its full 60
        // frames and the column stays.
        moveTo(game.mapCols - 1, 5);
        walk(right, 1, 0);
        assertEquals(game.mapCols - 1, player.tileX);

        // the villager of the spawn table stands at 11,15
        moveTo(10, 15);
        walk(right, 1, 0);
        assertEquals(10, player.tileX);
    }

    @Test
    public void fireAndMagicHitMonstersThatDropExperienceAndLootAndMonstersHitBack() throws Exception {
        quietGame();
        moveTo(5, 5);
        Actor monster = spawn(8, 6, 5);
        // Slot 4 with amount 1 is the loot, so the kill below adds one of item 4 to the stock.
        monster.itemSlot = 4;
        monster.itemAmount = 1;
        face(right);
        tap(fire);
        step(2);
        // A monster starts at 100 here, and one fire blow takes exactly the attack stat
        // playerStats[0].
        assertEquals(100 - world.playerStats[0], monster.hitPoints);
        monster.hitPoints = 1;
        tap(fire);
        step(2);
        assertFalse(monster.visible);
        assertEquals(10, world.playerStats[5]);
        assertTrue(shown("经验:10"));
        assertEquals(1, world.itemStats[4][6]);

        Actor ghost = spawn(8, 6, 5);
        world.playerStats[4] = 60;
        tap(Canvas.KEY_NUM0);
        step(22);
        assertEquals(100 - world.playerStats[1], ghost.hitPoints);
        // Mana is one short of the magic stat, so the cast does nothing and the ghost keeps the
        // health the first spell left it.
        world.playerStats[4] = world.playerStats[1] - 1;
        tap(Canvas.KEY_NUM0);
        step(22);
        assertEquals(100 - world.playerStats[1], ghost.hitPoints);

        int health = world.playerStats[3];
        // The ghost stays beside the player and strikes back. Up to 40 frames are stepped until
        // health changes, so a blow that never lands fails the assert.
        for (int i = 0; i < 40 && world.playerStats[3] == health; i++) {
            step(1);
        }
        assertTrue(world.playerStats[3] < health);
    }

    @Test
    public void upkeepLevelsUpRegainsManaAndHealsBelowHalfHealth() throws Exception {
        quietGame();
        // statForLevel(5) is the experience that the next level needs (100 at level 1, by
        // RulesTest); reaching it levels the player up during upkeep.
        world.playerStats[5] = world.statForLevel(5);
        world.playerStats[4] = 0;
        step(5);
        assertEquals(2, world.playerStats[8]);
        assertEquals(world.statForLevel(0), world.playerStats[0]);
        assertTrue(shown("级别:2"));
        // Mana is zero before the five frames; integer division makes 2 + 2 / 5 equal 2.
        assertEquals(2 + 2 / 5, world.playerStats[4]);

        world.playerStats[3] = world.statForLevel(3) / 2 - 1;
        step(1);
        assertEquals(world.statForLevel(3) / 2 - 1 + 40, world.playerStats[3]);
        // The automatic heal spends one of item 2 for 40 health, as a hand use does in the
        // inventory test, which also leaves 4.
        assertEquals(4, world.itemStats[2][6]);
    }

    @Test
    public void talkingAndQuestsUpToHandingInTheStones() throws Exception {
        quietGame();
        // a villager of the event table
        moveTo(19, 12);
        face(right);
        tap(fire);
        assertSame(unitAt(20, 12), talker());
        assertEquals(GameCanvas.STATE_ACTION_MENU, game.state);
        closeTalk();
        assertEquals(GameCanvas.STATE_RUNNING, game.state);

        // a quest of the spawn table: talk, wait for the fossil, reward a stone
        byte[] quest = world.spawnTable[1];
        moveTo(21, 12);
        face(right);
        tap(fire);
        closeTalk();
        assertEquals(1, quest[12]);
        tap(fire);
        closeTalk();
        assertEquals(1, quest[12]);
        // With one of item 1 in stock, the next talk hands it in: item 1 drops to 0 and one of
        // item 17 is gained.
        world.itemStats[1][6] = 1;
        tap(fire);
        closeTalk();
        assertEquals(2, quest[12]);
        assertEquals(0, world.itemStats[1][6]);
        assertEquals(1, world.itemStats[17][6]);

        // a one-time villager of the feature table leaves after talking
        moveTo(16, 15);
        Actor once = unitAt(17, 15);
        face(right);
        tap(fire);
        closeTalk();
        // The villager is hidden, and byte 4 of its featureTable row is set to 1 to mark the visit
        // as done.
        assertFalse(once.visible);
        assertEquals(1, world.featureTable[0][4]);

        // the elder's quest: the angel feather, then the 26 stones end the game
        moveTo(10, 15);
        face(right);
        tap(fire);
        closeTalk();
        assertEquals(1, world.itemStats[0][6]);
        world.itemStats[17][6] = 26;
        tap(fire);
        closeTalk();
        assertEquals(0, world.itemStats[17][6]);
        step(1);
        assertEquals(GameCanvas.STATE_ENDED, game.state);
    }

    @Test
    public void theMerchantBuysAndSells() throws Exception {
        quietGame();
        // two tiles off and facing up is neither beside the merchant nor facing him
        moveTo(14, 19);
        face(up);
        tap(fire);
        assertFalse(player.tradeOpen);
        // From 15,19, facing right, the merchant is on the next tile: the kind-2 actor that the
        // opening test finds at 16,19.
        moveTo(15, 19);
        face(right);
        tap(fire);
        assertTrue(player.tradeOpen);
        assertEquals(GameCanvas.STATE_ACTION_MENU, game.state);
        // the cursor starts on item 2 and the box on its back button
        tap(fire);
        tap(left);
        tap(fire);
        assertEquals(40, world.itemStats[18][6]);
        assertEquals(4, world.itemStats[2][6]);
        // With 40 of item 18 this press changes nothing. With 100, the same press buys one item 2
        // for 80, leaving 20.
        tap(left);
        tap(fire);
        assertEquals(40, world.itemStats[18][6]);
        assertEquals(4, world.itemStats[2][6]);
        world.itemStats[18][6] = 100;
        tap(fire);
        assertEquals(20, world.itemStats[18][6]);
        assertEquals(5, world.itemStats[2][6]);
        tap(RIGHT_SOFT);
        tap(Canvas.KEY_STAR);
        assertFalse(player.tradeOpen);
        assertEquals(GameCanvas.STATE_RUNNING, game.state);
    }

    @Test
    public void inventoryViewAndStatusPanelUseAndEquipItems() throws Exception {
        quietGame();
        // Star opens the trade view in mode 10, and fire inside it keeps that mode.
        tap(Canvas.KEY_STAR);
        assertTrue(player.tradeOpen);
        assertEquals(10, player.tradeMode);
        tap(fire);
        assertEquals(10, player.tradeMode);
        tap(Canvas.KEY_STAR);
        assertFalse(player.tradeOpen);

        world.playerStats[3] = 50;
        world.itemStats[8][6] = 1;
        world.itemStats[13][6] = 1;
        world.itemStats[16][6] = 1;
        tap(Canvas.KEY_POUND);
        assertTrue(player.shopOpen);
        // Fire on the first row, item 2, heals 40: health goes from 50 to 90.
        tap(fire);
        assertEquals(90, world.playerStats[3]);
        assertEquals(4, world.itemStats[2][6]);
        // Each down moves the cursor one item, so six downs take it from item 2 to item 8.
        for (int i = 2; i < 8; i++) {
            tap(down);
        }
        tap(fire);
        assertEquals(8, world.playerStats[7]);
        assertEquals(0, world.itemStats[8][6]);
        for (int i = 8; i < 13; i++) {
            tap(down);
        }
        tap(fire);
        assertEquals(13, world.playerStats[6]);
        for (int i = 13; i < 16; i++) {
            tap(down);
        }
        // Item 16 is refused with the level-too-low message, and slot 6 keeps item 13.
        tap(fire);
        assertEquals(13, world.playerStats[6]);
        assertTrue(shown("级别太低，不能装备"));
        tap(Canvas.KEY_POUND);
        assertFalse(player.shopOpen);
        assertEquals(GameCanvas.STATE_RUNNING, game.state);
    }

    @Test
    public void anExitWantsItsItemsThenLoadsTheTargetLevel() throws Exception {
        quietGame();
        // level 0's east exit: column 49, rows 22 to 24, facing right, one rune stone
        moveTo(48, 23);
        // Without the stone the step onto column 49 still happens, but the need message names item
        // 17 and the level stays.
        walk(right, 1, 0);
        assertEquals(49, player.tileX);
        assertEquals("需要1个" + GameLevel.itemInfo[17][0], player.messages[0]);
        assertEquals(0, game.levelId);
        world.itemStats[17][6] = 1;
        face(right);
        assertEquals(GameCanvas.STATE_LOADING, game.state);
        // One frame loads level 1 and places the player at 1,43.
        step(1);
        assertEquals(1, game.levelId);
        assertEquals(GameCanvas.STATE_RUNNING, game.state);
        assertEquals(1, world.mainUnit.tileX);
        assertEquals(43, world.mainUnit.tileY);
    }

    @Test
    public void saveLoadContinueAndPause() throws Exception {
        try {
            RecordStore.deleteRecordStore("stepDB");
        } catch (Exception e) {
        }
        toMenu();
        choose(2);
        assertFalse(midlet.gameShown);
        assertSame(menu, current(MenuCanvas.class));

        quietGame();
        moveTo(5, 5);
        // Right soft saves three of item 4 at 5,5; the move and the zeroed count after it are what
        // loading must undo.
        world.itemStats[4][6] = 3;
        game.keyPressed(RIGHT_SOFT);
        game.keyReleased(RIGHT_SOFT);
        moveTo(6, 6);
        world.itemStats[4][6] = 0;

        game.keyPressed(LEFT_SOFT);
        assertSame(menu, current(MenuCanvas.class));
        // Leaving selects entry 1, and choosing it resumes the very same canvas.
        assertEquals(1, menu.selectedItem);
        GameCanvas left = game;
        choose(1);
        assertSame(left, current(GameCanvas.class));
        takeOver();
        assertEquals(GameCanvas.STATE_RUNNING, game.state);
        assertEquals(6, player.tileX);

        game.hideNotify();
        assertEquals(GameCanvas.STATE_PAUSED, game.state);
        game.keyPressed(Canvas.KEY_NUM1);
        assertEquals(GameCanvas.STATE_RUNNING, game.state);

        game.keyPressed(LEFT_SOFT);
        // Entry 2 loads the save into a new canvas with the saved tile and item count.
        choose(2);
        takeOver();
        assertTrue(game != left);
        assertEquals(5, player.tileX);
        assertEquals(5, player.tileY);
        assertEquals(3, world.itemStats[4][6]);
    }

    @Test
    public void healthBelowZeroEndsTheGameAndTheSoftKeyReturnsToTheMenu() throws Exception {
        quietGame();
        world.playerStats[3] = -1;
        step(1);
        assertEquals(GameCanvas.STATE_ENDED, game.state);
        game.keyPressed(LEFT_SOFT);
        assertSame(menu, current(MenuCanvas.class));
    }
}
