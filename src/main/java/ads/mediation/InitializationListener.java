package ads.mediation;

/**
 * Passed through initialize to the selected platform's initializer.
 */
public interface InitializationListener {
    void onInitializationComplete();
}
