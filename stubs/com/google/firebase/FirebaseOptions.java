// Stand-in for Firebase's FirebaseOptions (not served by any registry here): holds the id and key the activities set.
package com.google.firebase;

public class FirebaseOptions {
    private final String applicationId, apiKey;

    private FirebaseOptions(String applicationId, String apiKey) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
    }

    public static class Builder {
        private String applicationId, apiKey;

        public Builder setApplicationId(String id) {
            applicationId = id;
            return this;
        }

        public Builder setApiKey(String key) {
            apiKey = key;
            return this;
        }

        /**
         * Unlike Firebase, a missing application id passes.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(applicationId, apiKey);
        }
    }
}
