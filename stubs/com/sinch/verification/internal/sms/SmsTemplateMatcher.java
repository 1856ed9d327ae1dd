// Stand-in for the Sinch Verification SDK (com.sinch.verification.internal.sms, not served): finds
// the verification code (the first group of 4 to 8 digits) in an SMS body.
package com.sinch.verification.internal.sms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SmsTemplateMatcher {
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    String codeFromMessage(String messageBody) {
        Matcher m = CODE.matcher(messageBody == null ? "" : messageBody);
        return m.find() ? m.group() : null;
    }
}
