// Stand-in for the Sinch Verification SDK (com.sinch.verification.internal.apiservice, not served):
// the answer of one service request.
package com.sinch.verification.internal.apiservice;

import org.json.JSONObject;

public interface ApiReplyHandler {
    void onSuccess(JSONObject reply);

    void onError(Exception e);
}
