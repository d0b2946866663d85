import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest extends Harness {

    @Test
    public void quitEndsTheMidlet() throws Exception {
        toMenu();
        // The key's closing repaint waits on the emulator's event thread, which the quit ends.
        Thread keypad = new Thread() {
            public void run() {
                menu.selectedItem = 6;
                menu.keyPressed(fire);
            }
        };
        // This is a daemon, so a key thread still blocked after the quit does not keep the JVM
        // alive.
        keypad.setDaemon(true);
        keypad.start();
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(10);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
