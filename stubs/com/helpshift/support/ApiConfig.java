// Stand-in for the Helpshift SDK (not served here): options for a support screen.
package com.helpshift.support;

public class ApiConfig {
    private final Metadata customMetadata;

    private ApiConfig(Metadata customMetadata) {
        this.customMetadata = customMetadata;
    }

    public Metadata getCustomMetadata() {
        return customMetadata;
    }

    public static class Builder {
        private Metadata customMetadata;

        public Builder setCustomMetadata(Metadata customMetadata) {
            this.customMetadata = customMetadata;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(customMetadata);
        }
    }
}
