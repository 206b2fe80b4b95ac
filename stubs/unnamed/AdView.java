/*
 * Stand-in for the ad network SDK, which can't be had here: it shows no ad and uses no network.
 * A full-screen ad hands on at once, as the SDK does once its ad is closed, by the table's
 * "showAt": "start" builds and starts the game, "mid" resumes it, "end" ends the MIDlet. Without
 * a "showAt" nothing happens.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class AdView {
    public AdView(MIDlet midlet, Hashtable properties) {
        Object showAt = properties.get("showAt");
        GameCanvas game = (GameCanvas) midlet;
        if ("start".equals(showAt)) {
            game.constructorMainApp();
            game.startMainApp();
        } else if ("mid".equals(showAt)) {
            game.resumeMainApp();
        } else if ("end".equals(showAt)) {
            midlet.notifyDestroyed();
        }
    }
}
