/*
 * Listener base with empty callbacks, so subclasses override only the ad events they need.
 */
package ads.core;

public abstract class AdEventAdapter {

    public void onLoadSuccess() {
    }

    public void onLoadFailed(String adPoint, String reason) {
    }

    public void onClicked() {
    }

    public void onAlreadyShown() {
    }

    public void onNotReady(String adPoint, String reason) {
    }

    public void onOpened() {
    }

    public void onClosed() {
    }
}
