// Stand-in for AppLovin's SDK configuration: the consent state is APPLIES for a device in the EEA
// or the UK (by the locale's country), DOES_NOT_APPLY otherwise.
package com.applovin.sdk;

import java.util.Arrays;
import java.util.List;

public class AppLovinSdkConfiguration {
    private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO", "GB");

    public enum ConsentDialogState {
        UNKNOWN, APPLIES, DOES_NOT_APPLY
    }

    private final String countryCode;

    AppLovinSdkConfiguration(String countryCode) {
        this.countryCode = countryCode;
    }

    public ConsentDialogState getConsentDialogState() {
        return GDPR_COUNTRIES.contains(countryCode) ? ConsentDialogState.APPLIES : ConsentDialogState.DOES_NOT_APPLY;
    }

    public String getCountryCode() {
        return countryCode.toLowerCase();
    }
}
