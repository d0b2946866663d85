/*
 * Drives the menu canvas directly through keyPressed and commandAction. It covers entry cycling,
 * the sound options dialog and the value it stores, and the help and about screens with their back
 * commands. Screens are waited for with current, which polls the display until one of the wanted
 * type is shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class MenuTest extends Harness {

    @Test
    public void leftAndRightCycleTheSevenEntriesAndTheSoundDialogStoresItsChoice() throws Exception {
        toMenu();
        menu.selectedItem = 0;
        // Left from entry 0 wraps round to the last entry, 6.
        menu.keyPressed(left);
        assertEquals(6, menu.selectedItem);
        // Seven rights make one full turn back to 6, and the eighth wraps to 0.
        for (int i = 0; i < 7; i++) {
            menu.keyPressed(right);
        }
        assertEquals(6, menu.selectedItem);
        menu.keyPressed(right);
        assertEquals(0, menu.selectedItem);

        MenuCanvas.soundOn = true;
        choose(3);
        assertEquals(MenuCanvas.STATE_OPTIONS, menu.state);
        // Down then fire picks the second choice, sound off, returns to the menu, and persistFlag
        // then reads 0 under "sRMS".
        menu.keyPressed(down);
        menu.keyPressed(fire);
        assertEquals(MenuCanvas.STATE_MENU, menu.state);
        assertFalse(MenuCanvas.soundOn);
        assertEquals(0, MenuCanvas.persistFlag(true, 1, "sRMS"));

        // Up then star leaves the dialog unchanged: sound stays off and the stored value stays 0.
        choose(3);
        menu.keyPressed(up);
        menu.keyPressed(Canvas.KEY_STAR);
        assertEquals(MenuCanvas.STATE_MENU, menu.state);
        assertFalse(MenuCanvas.soundOn);
        assertEquals(0, MenuCanvas.persistFlag(true, 1, "sRMS"));
    }

    @Test
    public void helpTopicsShowTheirTextAndAboutGoesBack() throws Exception {
        toMenu();
        choose(4);
        List topics = (List) current(List.class);
        assertEquals(GameLevel.helpTopics.length, topics.size());
        topics.setSelectedIndex(2, true);
        // An OK command on the list opens a form titled with topic 2 that holds storyTexts[2].
        // BACK then returns to the list and, from there, to the menu.
        menu.commandAction(new Command("", Command.OK, 1), topics);
        Form topic = (Form) current(Form.class);
        assertEquals(GameLevel.helpTopics[2], topic.getTitle());
        assertEquals(GameLevel.storyTexts[2], ((StringItem) topic.get(0)).getText());
        menu.commandAction(new Command("", Command.BACK, 1), topic);
        assertSame(topics, current(List.class));
        menu.commandAction(new Command("", Command.BACK, 1), topics);
        assertSame(menu, current(MenuCanvas.class));

        choose(5);
        Form about = (Form) current(Form.class);
        assertTrue(about.size() > 0);
        menu.commandAction(new Command("", Command.BACK, 2), about);
        assertSame(menu, current(MenuCanvas.class));
    }
}
