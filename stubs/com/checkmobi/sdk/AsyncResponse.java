// Stand-in for the CheckMobi Android SDK (com.checkmobi.sdk, not served): the answer callback.
package com.checkmobi.sdk;

import java.util.Map;

public interface AsyncResponse {
    void OnRequestCompleted(int status, Map<String, Object> result, String error);
}
