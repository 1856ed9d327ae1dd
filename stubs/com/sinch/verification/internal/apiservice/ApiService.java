// Stand-in for the Sinch Verification SDK (com.sinch.verification.internal.apiservice, not served):
// the verification service's REST calls (path, JSON body, reply handler).
package com.sinch.verification.internal.apiservice;

import org.json.JSONObject;

public interface ApiService {
    void post(String path, JSONObject body, ApiReplyHandler handler);

    void put(String path, JSONObject body, ApiReplyHandler handler);
}
