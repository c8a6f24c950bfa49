// Stand-in for Google Identity's sign-in request: keeps what the caller sets.
package com.google.android.gms.auth.api.identity;

public class BeginSignInRequest {
    final GoogleIdTokenRequestOptions idTokenOptions;

    private BeginSignInRequest(GoogleIdTokenRequestOptions idTokenOptions) {
        this.idTokenOptions = idTokenOptions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private GoogleIdTokenRequestOptions idTokenOptions;

        /**
         * Ignored in this stub, which keeps only the id token options, while Google Identity also
         * keeps password options.
         */
        public Builder setPasswordRequestOptions(PasswordRequestOptions options) {
            return this;
        }

        public Builder setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions options) {
            idTokenOptions = options;
            return this;
        }

        /**
         * Auto-select is dropped here, while Google Identity keeps it in the request.
         */
        public Builder setAutoSelectEnabled(boolean enabled) {
            return this;
        }

        public BeginSignInRequest build() {
            return new BeginSignInRequest(idTokenOptions);
        }
    }

    public static class PasswordRequestOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public Builder setSupported(boolean supported) {
                return this;
            }

            public PasswordRequestOptions build() {
                return new PasswordRequestOptions();
            }
        }
    }

    public static class GoogleIdTokenRequestOptions {
        final boolean supported;
        final String serverClientId;

        GoogleIdTokenRequestOptions(boolean supported, String serverClientId) {
            this.supported = supported;
            this.serverClientId = serverClientId;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private boolean supported;
            private String serverClientId;

            public Builder setSupported(boolean supported) {
                this.supported = supported;
                return this;
            }

            public Builder setServerClientId(String serverClientId) {
                this.serverClientId = serverClientId;
                return this;
            }

            /**
             * Filtering by authorized accounts is dropped here, while Google Identity keeps it.
             */
            public Builder setFilterByAuthorizedAccounts(boolean filter) {
                return this;
            }

            public GoogleIdTokenRequestOptions build() {
                return new GoogleIdTokenRequestOptions(supported, serverClientId);
            }
        }
    }
}
