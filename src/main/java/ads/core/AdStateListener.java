package ads.core;

/**
 * Adds resume and pause to the release hook from AdCloseable.
 */
public interface AdStateListener extends AdCloseable {

    void resume();

    void pause();
}
