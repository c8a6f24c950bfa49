/*
 * Declares a single release hook with no arguments or result.
 */
package ads.core;

public interface AdCloseable {

    void release();
}
