package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The exit item ends the MIDlet through the end-ad stand-in. */
public class ExitTest extends GameHarness {
    @Test
    public void exitItemEndsTheMidlet() throws Exception {
        tap(menu.exitButton);
        assertTrue(destroyed());
    }
}
