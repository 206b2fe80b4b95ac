/*
 * Plays rounds through touches and keys, then checks the round rules by calling private methods
 * directly. startRound and touchToPlay take the game from the menu into play on screen 1. The
 * helpers aimBomb and endRound stage a shot or the end of a round by pressing sprites or writing
 * fields. park stops the round on the result screen so the rules can be tested without the frame
 * thread moving things. In these tests turn 0 is the bombs' side and turn 1 is the rocks' side.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Rounds, camera, results, leaving, pausing and music; then the rules they rest on. */
public class PlayTest extends GameHarness {

    static void startRound(boolean samePhone) throws Exception {
        toMainMenu();
        tap(menu.playButton);
        if (samePhone) {
            tap(menu.multiPlayerButton);
            tap(menu.samePhoneButton);
        } else {
            tap(menu.singlePlayerButton);
        }
        touchToPlay();
    }

    /** A touch on the touch prompt, once it takes touches, starts play. */
    static void touchToPlay() throws Exception {
        // The prompt only takes touches after a few frames, so it waits first.
        frames(4);
        tap(320, 180);
        waitFor(() -> canvas.screen == 1);
    }

    static AnimatedSprite[] bombs() throws Exception {
        return (AnimatedSprite[]) get("bombs");
    }

    static AnimatedSprite[] rocks() throws Exception {
        return (AnimatedSprite[]) get("rocks");
    }

    static void waitForInt(String name, int value) throws Exception {
        waitFor(() -> {
            try {
                return getInt(name) == value;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Presses the bomb and drags by dx, dy; the release fires it. */
    static void aimBomb(AnimatedSprite bomb, int dx, int dy) throws Exception {
        // At cx 0 the camera shows the bombs' side, so screen and world coordinates match. The +17
        // presses 17 pixels into the sprite. No release is sent, so the caller can check the aim
        // before firing.
        waitForInt("cx", 0);
        int x = bomb.x + 17;
        int y = bomb.y + 17;
        canvas.pointerPressed(x, y);
        canvas.pointerDragged(x + dx / 2, y + dy / 2);
        canvas.pointerDragged(x + dx, y + dy);
    }

    static void endRound(int playerAScore, int playerBScore) throws Exception {
        set("playerAScore", playerAScore);
        set("playerBScore", playerBScore);
        for (AnimatedSprite rock : rocks()) {
            // Frame -1 marks a sprite as destroyed. With every rock gone, the scores set above
            // decide the result, and screen 3 shows it.
            rock.frame = -1;
        }
        waitFor(() -> canvas.screen == 3);
    }

    @Test
    public void roundAgainstTheComputer() throws Exception {
        startRound(false);
        AnimatedSprite bomb = bombs()[0];
        // The bomb flies away from the drag: a drag of (-40, +30) aims along (40, -30), about 323
        // degrees. The power is capped at 15.
        aimBomb(bomb, -40, 30);
        assertTrue((Boolean) get("arrow"));
        int angle = getInt("bombAngle");
        assertTrue(angle >= 310 && angle <= 359);
        assertEquals(15, getInt("power"));
        // The release comes at the last drag point, so the aim is unchanged; turnState 4 means the
        // bomb is in flight.
        canvas.pointerReleased(bomb.x - 23, bomb.y + 47);
        assertEquals(4, getInt("turnState"));
        assertFalse((Boolean) get("arrow"));
        frames(3);
        // A rock put in the bomb's path is hit.
        AnimatedSprite rock = rocks()[0];
        // The rock is set 10 pixels up and left of the bomb, so the next collision check finds the
        // hit, which scores 100.
        rock.setPosition(getInt("bombX") - 10, getInt("bombY") - 10);
        waitForInt("playerAScore", 100);
        assertTrue((Boolean) get("explode"));
        assertEquals(-1, rock.frame);
        assertEquals(-1, bomb.frame);
        assertTrue(((java.util.Vector) get("trailXs")).size() > 0);
        // The bomb flies on to the world's edge, and the camera pans to the computer.
        waitForInt("turnState", 3);
        tap(320, 180);
        waitForInt("turnState", 1);
        assertEquals(1, getInt("turn"));
        waitForInt("turnState", 4);
        assertEquals(1, rocks()[getInt("lastStone")].frame);
        waitForInt("turnState", 2);
        tap(320, 180);
        waitForInt("turnState", 0);
        assertEquals(0, getInt("turn"));
    }

    @Test
    public void twoPlayersOnOnePhone() throws Exception {
        startRound(true);
        assertEquals(1, canvas.mode);
        AnimatedSprite bomb = bombs()[0];
        aimBomb(bomb, -20, 0);
        canvas.pointerReleased(bomb.x - 3, bomb.y + 17);
        waitForInt("turnState", 3);
        key(Canvas.KEY_NUM5);
        waitForInt("turnState", 1);
        // cx 1280 pans the camera to the rocks' side, so a screen x is the world x minus 1280.
        waitForInt("cx", 1280);
        // A destroyed rock can't be picked; an idle one aims to the left, 0 to 50 degrees up.
        AnimatedSprite[] rocks = rocks();
        rocks[1].frame = -1;
        canvas.pointerPressed(rocks[1].x - 1280 + 17, rocks[1].y + 17);
        canvas.pointerReleased(rocks[1].x - 1280 + 17, rocks[1].y + 17);
        assertEquals(-1, rocks[1].frame);
        assertEquals(1, getInt("turnState"));
        AnimatedSprite rock = rocks[0];
        int x = rock.x - 1280 + 17;
        int y = rock.y + 17;
        canvas.pointerPressed(x, y);
        // A rock is also thrown away from the drag: a drag of (+40, +30) aims along (-40, -30),
        // about 217 degrees, inside the 180 to 230 range.
        canvas.pointerDragged(x + 40, y + 30);
        int angle = getInt("rockAngle");
        assertTrue(angle >= 180 && angle <= 230);
        canvas.pointerReleased(x + 40, y + 30);
        assertEquals(4, getInt("turnState"));
        assertEquals(1, rock.frame);
        waitForInt("turnState", 2);
    }

    @Test
    public void cameraPansByDragAndFireSkipsAPan() throws Exception {
        startRound(false);
        waitForInt("cx", 0);
        // Dragging 100 pixels left pans to the rocks' side, and dragging 100 right pans back.
        drag(500, 200, 400, 200);
        waitForInt("cx", 1280);
        drag(300, 200, 400, 200);
        waitForInt("cx", 0);
        AnimatedSprite bomb = bombs()[1];
        aimBomb(bomb, -20, 0);
        canvas.pointerReleased(bomb.x - 3, bomb.y + 17);
        waitForInt("turnState", 3);
        // Pressing fire while the camera pans finishes the pan at once: turnState is 1 and cx is
        // 1280 straight after the key.
        key(Canvas.KEY_NUM5);
        assertEquals(1, getInt("turnState"));
        assertEquals(1280, getInt("cx"));
    }

    @Test
    public void resultScreenLeadsToNextLevelReplayOrMenu() throws Exception {
        startRound(false);
        waitForInt("cx", 0);
        endRound(100, 0);
        assertTrue((Boolean) get("playerAWon"));
        // A bombs' win on level 1 shows level 2. Next level keeps it, puts the canvas back as the
        // current display, and sets it as vservDisplayable.
        assertEquals(2, getInt("level"));
        tap((Button) get("nextLevel"));
        waitFor(() -> canvas.screen == 5);
        assertEquals(2, getInt("level"));
        assertSame(canvas, EarthMidlet.instance.vservDisplayable);
        assertSame(canvas, Display.getDisplay(EarthMidlet.instance).getCurrent());

        touchToPlay();
        endRound(0, 100);
        assertTrue((Boolean) get("playerBWon"));
        tap((Button) get("nextLevel"));
        waitFor(() -> canvas.screen == 5);
        // A win by the computer's rocks leaves the level at 2.
        assertEquals(2, getInt("level"));

        touchToPlay();
        endRound(0, 0);
        assertTrue((Boolean) get("draw"));
        tap((Button) get("back"));
        assertEquals(0, canvas.screen);
        assertEquals(1, menu.state);
        // Going back from a draw leaves no round to continue.
        assertFalse(menu.canContinue);
    }

    @Test
    public void leaveAndContinueTheSameRound() throws Exception {
        startRound(false);
        waitForInt("cx", 0);
        AnimatedSprite[] bombs = bombs();
        // The top-right corner is the home icon in play, which leaves the round open for continue.
        tap(620, 20);
        assertEquals(0, canvas.screen);
        assertTrue(menu.canContinue);
        tap(menu.continueButton);
        assertEquals(5, canvas.screen);
        assertEquals(529, ((Image) get("touchPrompt")).getWidth());
        tap(320, 180);
        waitFor(() -> canvas.screen == 1);
        // The same bombs array shows that continue resumed the round rather than building a new
        // one.
        assertSame(bombs, bombs());
        key(-7);
        assertEquals(0, canvas.screen);
        assertEquals(1, menu.state);
    }

    @Test
    public void hidingTheGameInPlayPausesToTheMenu() throws Exception {
        startRound(false);
        waitFor(() -> {
            try {
                return get("bgmPlayer") != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Object music = get("bgmPlayer");
        Display display = Display.getDisplay(EarthMidlet.instance);
        // Showing another screen hides the canvas, which the game treats as a pause: it goes back
        // to the menu and drops the music player.
        display.setCurrent(new Form("call"));
        waitFor(() -> canvas.screen == 0);
        assertNull(get("bgmPlayer"));
        // The stopped player is closed: the phone no longer holds it.
        Field players = MIDletBridge.class.getDeclaredField("players");
        players.setAccessible(true);
        // The emulator keeps its open players in MIDletBridge.players, so a player missing from
        // that list has been closed.
        assertFalse(((List) players.get(null)).contains(music));
        assertTrue(menu.canContinue);
        // Brings the canvas back so the tests that follow find it shown.
        display.setCurrent(canvas);
        waitFor(canvas::isShown);
    }

    @Test
    public void musicPlaysInPlayOnlyWithSoundOn() throws Exception {
        startRound(false);
        frames(3);
        assertNotNull(get("bgmPlayer"));
        assertNotNull(get("sfxPlayer"));
        menu.soundOn = false;
        startRound(false);
        frames(3);
        assertNull(get("bgmPlayer"));
        // Sound is turned back on, as later tests expect the default.
        menu.soundOn = true;
    }

    // ---- the rules the rounds rest on, with the round parked on the result screen

    static void park() throws Exception {
        startRound(false);
        // Screen 3 is set at once, so the frame thread leaves the round alone while the rules are
        // called by hand.
        canvas.screen = 3;
        frames(2);
    }

    @Test
    public void roundEndsWhenTheSideToPlayHasNothingLeftAndTheHigherScoreWins() throws Exception {
        park();
        AnimatedSprite[] rocks = rocks();
        AnimatedSprite[] bombs = bombs();
        set("turn", 0);
        for (int i = 1; i < rocks.length; i++) {
            rocks[i].frame = -1;
        }
        // Screen 7 is idle for the frame thread; an ended round shows the result screen, 3.
        canvas.screen = 7;
        call("checkScore");
        assertEquals(7, canvas.screen);
        rocks[0].frame = -1;
        int[][] cases = {{200, 100, 1}, {100, 100, 0}, {100, 200, -1}};
        for (int[] c : cases) {
            set("playerAScore", c[0]);
            set("playerBScore", c[1]);
            set("level", 5);
            call("checkScore");
            assertEquals(3, canvas.screen);
            assertEquals(c[2] == 1, get("playerAWon"));
            assertEquals(c[2] == 0, get("draw"));
            assertEquals(c[2] == -1, get("playerBWon"));
        }
        // On the rock side's turn it is the bombs that must be gone.
        set("turn", 1);
        set("playerAScore", 100);
        set("playerBScore", 300);
        // On turn 1 the round goes on while any bomb is left, whatever the scores; with every bomb
        // gone, B's 300 against 100 wins.
        canvas.screen = 7;
        call("checkScore");
        assertEquals(7, canvas.screen);
        for (AnimatedSprite bomb : bombs) {
            bomb.frame = -1;
        }
        call("checkScore");
        assertTrue((Boolean) get("playerBWon"));
    }

    @Test
    public void levelRisesAfterAWinAndStartsOverPast18() throws Exception {
        park();
        set("playerAWon", true);
        set("level", 17);
        // With A's win, entering the result screen adds a level, from 17 to 18 and then to 19, and
        // holds there; from 19, next level starts over at 1.
        call("enterState", 3);
        assertEquals(18, getInt("level"));
        call("enterState", 3);
        assertEquals(19, getInt("level"));
        call("enterState", 3);
        assertEquals(19, getInt("level"));
        assertEquals(196, ((Button) get("nextLevel")).x);
        tap((Button) get("nextLevel"));
        assertEquals(1, getInt("level"));
        assertEquals(5, canvas.screen);
        // With two players on one phone, the rock side's win raises the level too.
        canvas.screen = 3;
        canvas.mode = 1;
        set("playerAWon", false);
        set("playerBWon", true);
        // B's win raises the level in mode 1 only; in mode 0 the level stays at 2.
        call("enterState", 3);
        assertEquals(2, getInt("level"));
        canvas.mode = 0;
        call("enterState", 3);
        assertEquals(2, getInt("level"));
    }

    @Test
    public void aimIsKeptWithinItsLimits() throws Exception {
        park();
        // Angles run 0 to 359 with y growing downward: (100, -50) gives 360 - 26.6 = 333, (-100,
        // 0) gives 180, and (0, 100) gives 90. Power is the distance, here 100 and 60.
        assertEquals(333, call("findAngle", 0, 0, 100, -50));
        assertEquals(180, call("findAngle", 0, 0, -100, 0));
        assertEquals(90, call("findAngle", 0, 0, 0, 100));
        assertEquals(100, call("findPower", 0, 0, 100, 0, 0));
        assertEquals(60, call("findPower", 0, 0, 0, -60, 270));
        // With the touch at (100, 100), the bomb aims opposite the drag and is held to 310 through
        // 359. A drag down aims up at 270, which is held to 310. (60, 130) aims along (40, -30),
        // 323. (50, 50) aims at 45, and (80, 100) aims at 0, and both are held to 359.
        int[][] bombCases = {
            // second x, y (the drag point) -> angle, with the touch start at 100, 100
            {100, 150, 310}, {60, 130, 323}, {50, 50, 359}, {80, 100, 359}};
        set("turn", 0);
        set("firstX", 100);
        set("firstY", 100);
        for (int[] c : bombCases) {
            set("secondX", c[0]);
            set("secondY", c[1]);
            call("calcShoot");
            assertEquals(c[2], getInt("bombAngle"));
            int power = getInt("power");
            assertTrue(power >= 5 && power <= 15);
        }
        set("secondX", -300);
        set("secondY", 100);
        call("calcShoot");
        // A 400-pixel drag is capped at power 15.
        assertEquals(15, getInt("power"));
        // The rock's angle is held to 180 through 230: a drag down gives 270, held to 230; (140,
        // 130) aims along (-40, -30), 217; and (50, 100) aims at 0, held to 180.
        int[][] rockCases = {{100, 150, 230}, {140, 130, 217}, {50, 100, 180}};
        set("turn", 1);
        for (int[] c : rockCases) {
            set("secondX", c[0]);
            set("secondY", c[1]);
            call("calcShoot");
            assertEquals(c[2], getInt("rockAngle"));
        }
    }

    @Test
    public void aHitScoresOnlyOnce() throws Exception {
        park();
        AnimatedSprite bomb = bombs()[0];
        AnimatedSprite rock = rocks()[0];
        set("turn", 0);
        set("lastBomb", 0);
        set("playerAScore", 0);
        set("explode", false);
        bomb.frame = 1;
        bomb.setPosition(rock.x + 10, rock.y + 10);
        call("collision");
        // Two checks of the same overlap score 100 only once, because the first hit already marks
        // the rock destroyed.
        call("collision");
        assertEquals(100, getInt("playerAScore"));
        assertEquals(-1, rock.frame);
    }
}
