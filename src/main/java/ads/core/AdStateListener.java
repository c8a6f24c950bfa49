package ads.core;

/**
 * Adds click and close callbacks to the release hook from AdCloseable.
 */
public interface AdStateListener extends AdCloseable {

    void onClicked();

    void onClosed();
}
