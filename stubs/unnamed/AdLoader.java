/*
 * Stand-in for the ad network SDK, which can't be had here: it shows no ad and uses no network.
 * With no ad server, start() loads nothing and the listener is never called.
 */
package unnamed;

public class AdLoader {
    public AdLoader(AdListener listener) {
    }

    public void start() {
    }
}
