package ads.mediation;

/**
 * Passed through setConsentListener to the selected platform's initializer.
 */
public interface InitializationListener {
    void onInitializationComplete();
}
