// Stand-in for the CheckMobi Android SDK (com.checkmobi.sdk, not served): the validation kinds used.
package com.checkmobi.sdk;

public enum ValidationType {
    SMS, REVERSE_CLI
}
