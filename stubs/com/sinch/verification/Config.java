// Stand-in for the Sinch Verification SDK (com.sinch.verification, not served): the SDK settings,
// built by SinchVerification.config().applicationKey(..).context(..).build().
package com.sinch.verification;

import android.content.Context;

public class Config {
    final String applicationKey;
    final Context context;

    private Config(Builder builder) {
        applicationKey = builder.applicationKey;
        context = builder.context;
    }

    public static class Builder {
        private String applicationKey;
        private Context context;

        public Builder applicationKey(String applicationKey) {
            this.applicationKey = applicationKey;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
