/*
 * Starts the game once in a 640 by 360 headless emulator and leaves it at the main menu, keeping
 * the canvas and menu in static fields that every test class shares. Taps, drags and keys call the
 * canvas's handlers directly, then sleep so the frame thread can act. Reflection helpers read and
 * write the canvas's private fields and call its private methods by name. Since the game state
 * carries over between tests, each test first moves the game to a known screen.
 */
package game;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts EarthMidlet in MicroEmulator's headless phone, as the README's start command does, once a
 * JVM, and drives its canvas through the canvas's own touch and key handlers.
 */
public abstract class GameHarness {
    static ArtilleryCanvas canvas;
    static MenuScreen menu;
    static boolean splashShown;

    @BeforeClass
    public static void startGame() throws Exception {
        // The fields are static, so a second test class in the same JVM reuses the running game
        // rather than starting another.
        if (canvas != null) {
            return;
        }
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "640", "360",
                "game.EarthMidlet"});
        waitFor(() -> EarthMidlet.canvas != null);
        canvas = EarthMidlet.canvas;
        // Records whether the menu was still on state 0 when first seen, for MenuTest to check.
        splashShown = canvas.menu.state == 0;
        // A touch on the splash does nothing.
        canvas.pointerPressed(320, 180);
        canvas.pointerReleased(320, 180);
        waitFor(() -> canvas.menu.state == 1);
        menu = canvas.menu;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails with "timed out" once 20 seconds have passed without the
        // condition becoming true.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void frames(int count) throws InterruptedException {
        // Sleeps 70 ms per count, for example 280 ms for frames(4). It does not sync with the
        // frame thread, so it only gives that thread time to run.
        Thread.sleep(70L * count);
    }

    static void tap(int x, int y) throws InterruptedException {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        frames(2);
    }

    static void tap(Button button) throws InterruptedException {
        // Taps the button's centre, with halves rounded down by integer division.
        tap(button.x + button.width / 2, button.y + button.height / 2);
    }

    static void drag(int x0, int y0, int x1, int y1) throws InterruptedException {
        canvas.pointerPressed(x0, y0);
        // The midpoint gives the drag handler two moves, not a single jump.
        canvas.pointerDragged((x0 + x1) / 2, (y0 + y1) / 2);
        canvas.pointerDragged(x1, y1);
        canvas.pointerReleased(x1, y1);
        frames(2);
    }

    /** A key press the next frame reads, then its release. */
    static void key(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        frames(2);
        canvas.keyReleased(keyCode);
    }

    /**
     * Boxed values come back for primitive fields, so getInt casts to Integer.
     */
    static Object get(String name) throws Exception {
        Field field = ArtilleryCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    static int getInt(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    /**
     * A static field is read with a null receiver, and getInt fails if the field is not an int.
     */
    static int getStatic(String name) throws Exception {
        Field field = ArtilleryCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }

    static void set(String name, Object value) throws Exception {
        Field field = ArtilleryCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(canvas, value);
    }

    /**
     * Takes the first declared method with the given name and argument count, so among overloads
     * of equal count the pick depends on reflection order. Boxed Integer arguments are unboxed by
     * invoke for int parameters.
     */
    static Object call(String name, Object... args) throws Exception {
        for (Method method : ArtilleryCanvas.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static boolean destroyed() throws Exception {
        // The flag is read from the emulator's MIDlet base class, not from EarthMidlet itself.
        Field field = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        field.setAccessible(true);
        return field.getBoolean(EarthMidlet.instance);
    }

    /** Back to the main menu, as the home icon in play does. */
    static void toMainMenu() throws Exception {
        call("enterState", 0);
        frames(1);
    }
}
