// Stand-in for Google Play services App Invites (com.google.android.gms.appinvite, not served):
// IntentBuilder builds an ACTION_SEND intent whose text is the message and the deep link, and which
// carries the title, custom image and call-to-action text it was given as extras.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {
    public static class IntentBuilder {
        private final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        private CharSequence message = "";
        private Uri deepLink;

        public IntentBuilder(CharSequence title) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        public IntentBuilder setCustomImage(Uri image) {
            intent.putExtra("com.google.android.gms.appinvite.CUSTOM_IMAGE", image);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            intent.putExtra("com.google.android.gms.appinvite.CALL_TO_ACTION_TEXT", text);
            return this;
        }

        public Intent build() {
            String text = deepLink == null ? message.toString() : message + "\n" + deepLink;
            return new Intent(intent).putExtra(Intent.EXTRA_TEXT, text)
                    .putExtra("com.google.android.gms.appinvite.DEEP_LINK", deepLink);
        }
    }
}
