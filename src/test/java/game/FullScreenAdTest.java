/*
 * Calls showFullScreenVservAd with three values and checks each outcome: 0 leaves the canvas
 * current and registered, 3 leaves the MIDlet running, and 2 destroys it, as read through the
 * MIDlet's destroyed field.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** showFullScreenVservAd hands on by its value through the ad stand-in. */
public class FullScreenAdTest extends GameHarness {
    @Test
    public void fullScreenAdsHandOnByTheirValue() throws Exception {
        EarthMidlet midlet = EarthMidlet.instance;
        midlet.showFullScreenVservAd(0);
        frames(2);
        assertSame(canvas, EarthMidlet.canvas);
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        midlet.showFullScreenVservAd(3);
        assertFalse(destroyed());
        midlet.showFullScreenVservAd(2);
        assertTrue(destroyed());
    }
}
