/*
 * Stand-in for the ad network SDK, which can't be had here: it shows no ad and uses no network.
 * What a banner's listener is told of touches on the ad.
 */
package unnamed;

public interface AdListener {
    boolean onAdEvent(int eventId, int data);
}
