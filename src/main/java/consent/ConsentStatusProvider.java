/*
 * Reports the consent dialog state as one of three enum values.
 */
package consent;

public interface ConsentStatusProvider {
    ConsentState getConsentDialogState();

    enum ConsentState {
        UNKNOWN, APPLIES, DOES_NOT_APPLY
    }
}
