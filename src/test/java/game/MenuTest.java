/*
 * Checks the splash and menu states, the score record store, key and touch navigation of the
 * menus, and the store link. The score tests write record 1 of "SCORE" and read it back as an int.
 * The navigation tests first set menu fields such as canContinue and selectedItem, so the
 * wrap-around is tested from a known place.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** The start, the menus, the store link and the high score. */
public class MenuTest extends GameHarness {

    static int storedScore() throws Exception {
        // Opened with false, so openRecordStore throws if the game has not yet made the store. The
        // finally closes it even when the read fails.
        RecordStore store = RecordStore.openRecordStore("SCORE", false);
        try {
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void startShowsSplashThenMainMenuAndMakesTheScoreStore() throws Exception {
        assertTrue(splashShown);
        assertEquals(1, menu.state);
        assertTrue(canvas.isShown());
        assertEquals(0, storedScore());
    }

    @Test
    public void highScoreIsKeptInTheScoreStore() throws Exception {
        RecordStore store = RecordStore.openRecordStore("SCORE", true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(700);
        // Writes the 4 bytes of 700 into record 1 directly, so the reset that follows has
        // something to clear.
        store.setRecord(1, bytes.toByteArray(), 0, 4);
        store.closeRecordStore();
        EarthMidlet midlet = EarthMidlet.instance;
        midlet.getHighScores();
        midlet.resetHighScore();
        assertEquals(0, storedScore());
        // A new score is saved, not the one read at the start.
        midlet.setHighScore(900);
        assertEquals(900, storedScore());
    }

    @Test
    public void mainMenuByKeysWrapsAndSelects() throws Exception {
        toMainMenu();
        // With continue hidden, item 1 is the first item, so up from 1 wraps to 5 and down from 5
        // wraps back to 1.
        menu.canContinue = false;
        menu.selectedItem = 1;
        key(Canvas.KEY_NUM2);
        assertEquals(5, menu.selectedItem);
        key(Canvas.KEY_NUM8);
        assertEquals(1, menu.selectedItem);
        // Two downs from 1 reach 3, and the select that follows opens state 3, the help screen
        // that helpButton also opens.
        key(Canvas.KEY_NUM8);
        key(Canvas.KEY_NUM8);
        key(Canvas.KEY_NUM5);
        assertEquals(3, menu.state);
        key('#');
        assertEquals(1, menu.state);
        // With continue shown, six items wrap from continue (0) to exit (5).
        menu.canContinue = true;
        toMainMenu();
        menu.selectedItem = 0;
        key(Canvas.KEY_NUM2);
        assertEquals(5, menu.selectedItem);
        key(Canvas.KEY_NUM8);
        assertEquals(0, menu.selectedItem);
    }

    @Test
    public void optionsToggleByTouchAndKeys() throws Exception {
        toMainMenu();
        tap(menu.optionButton);
        assertEquals(2, menu.state);
        tap(menu.soundOnButton);
        assertFalse(menu.soundOn);
        tap(menu.vibrateOnButton);
        assertFalse(menu.vibrateOn);
        // From cursor 0 one down reaches vibrate, and the select turns it back on; the up and
        // select that follow do the same for sound.
        menu.optionsCursor = 0;
        key(Canvas.KEY_NUM8);
        key(Canvas.KEY_NUM5);
        assertTrue(menu.vibrateOn);
        key(Canvas.KEY_NUM2);
        key(Canvas.KEY_NUM5);
        assertTrue(menu.soundOn);
        // Key code -7 leaves options for the main menu, as the back button also does.
        key(-7);
        assertEquals(1, menu.state);
        tap(menu.optionButton);
        tap(menu.backButton);
        assertEquals(1, menu.state);
    }

    @Test
    public void helpScrollsWithinItsBounds() throws Exception {
        toMainMenu();
        tap(menu.helpButton);
        assertEquals(3, menu.state);
        Button panel = menu.helpPanel;
        int top = panel.y;
        // A 50-pixel drag up moves the text up by 50. Two 160-pixel drags up overshoot and are
        // held where the text's bottom meets the panel's bottom. Two 200-pixel drags down are held
        // at the panel's top.
        drag(320, 200, 320, 150);
        assertEquals(top - 50, panel.labelY);
        drag(320, 260, 320, 100);
        drag(320, 260, 320, 100);
        assertEquals(top - (menu.helpText.getHeight() - panel.height), panel.labelY);
        drag(320, 100, 320, 300);
        drag(320, 100, 320, 300);
        assertEquals(top, panel.labelY);
        tap(menu.backButton);
        assertEquals(1, menu.state);
    }

    @Test
    public void aboutAndBack() throws Exception {
        toMainMenu();
        tap(menu.aboutButton);
        assertEquals(4, menu.state);
        tap(menu.backButton);
        assertEquals(1, menu.state);
    }

    @Test
    public void gameModeStartsSinglePlayerAndGoesBack() throws Exception {
        toMainMenu();
        tap(menu.playButton);
        assertEquals(5, menu.state);
        tap(menu.backButton);
        assertEquals(1, menu.state);
        tap(menu.playButton);
        tap(menu.singlePlayerButton);
        assertEquals(5, canvas.screen);
        assertEquals(0, canvas.mode);
        // The prompt's width tells which prompt image is shown; for a continued round PlayTest
        // expects 529.
        assertEquals(457, ((Image) get("touchPrompt")).getWidth());
    }

    @Test
    public void connectionModeLeadsToSamePhoneOrTheLobby() throws Exception {
        toMainMenu();
        tap(menu.playButton);
        tap(menu.multiPlayerButton);
        assertEquals(6, menu.state);
        tap(menu.backButton);
        assertEquals(1, menu.state);
        tap(menu.playButton);
        tap(menu.multiPlayerButton);
        tap(menu.samePhoneButton);
        assertEquals(5, canvas.screen);
        // Mode 1 is two players on one phone; the Bluetooth choice below gives mode 2 and the
        // lobby, screen 10.
        assertEquals(1, canvas.mode);

        toMainMenu();
        tap(menu.playButton);
        tap(menu.multiPlayerButton);
        tap(menu.bluetoothButton);
        assertEquals(10, canvas.screen);
        assertEquals(2, canvas.mode);
        tap((Button) get("home"));
        assertEquals(0, canvas.screen);
        assertEquals(1, menu.state);
    }

    @Test
    public void adButtonOpensTheStoreThroughPlatformRequest() throws Exception {
        final Vector messages = new Vector();
        // The emulator reports the platform request as a message, so the listener collects each
        // message's text, and the check below looks at the first text reported.
        Message.addListener((level, title, text, error) -> messages.addElement(text));
        toMainMenu();
        tap(canvas.adButton);
        waitFor(() -> !messages.isEmpty());
        assertTrue(messages.firstElement().toString().endsWith("http://store.ovi.com/content/260044"));
        // The canvas remains set, so opening the store does not end the game.
        assertNotNull(EarthMidlet.canvas);
    }
}
