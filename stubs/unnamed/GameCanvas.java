/*
 * Stand-in for the ad network SDK, which can't be had here: it shows no ad and uses no network.
 * The call-backs through which the SDK hands the phone's screen to the MIDlet.
 */
package unnamed;

public interface GameCanvas {
    void constructorMainApp();

    void startMainApp();

    void resumeMainApp();
}
