/*
 * Stand-in for the ad network SDK, which can't be had here: it shows no ad and uses no network.
 * It hands on by "showAt" exactly as AdView does.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class AdManager extends AdView {
    public AdManager(MIDlet midlet, Hashtable properties) {
        super(midlet, properties);
    }
}
