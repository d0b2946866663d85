/*
 * Starts the MIDlet and checks that it opens on the splash logos. It then polls up to 500 times,
 * 10 ms apart, for the menu state and checks that the menu canvas is shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest extends Harness {

    @Test
    public void startShowsTheLogosThenTheMenu() throws Exception {
        start();
        assertEquals(MenuCanvas.STATE_SPLASH, menu.state);
        for (int i = 0; i < 500 && menu.state != MenuCanvas.STATE_MENU; i++) {
            Thread.sleep(10);
        }
        assertEquals(MenuCanvas.STATE_MENU, menu.state);
        assertSame(menu, current(MenuCanvas.class));
    }
}
