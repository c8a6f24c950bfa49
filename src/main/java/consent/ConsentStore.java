/*
 * Holds a settable consent state that starts as UNKNOWN; the getter returns whatever was last set.
 */
package consent;

public class ConsentStore implements ConsentStatusProvider {
    private ConsentState state = ConsentState.UNKNOWN;

    public void setState(ConsentState state) {
        this.state = state;
    }

    @Override
    public ConsentState getConsentDialogState() {
        return state;
    }
}
