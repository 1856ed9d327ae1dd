// Stand-in for the Sinch Verification SDK (com.sinch.verification, not served): verification outcomes.
package com.sinch.verification;

public interface VerificationListener {
    void onInitiated();

    void onInitiationFailed(Exception e);

    void onVerified();

    void onVerificationFailed(Exception e);
}
