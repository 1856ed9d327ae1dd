package com.sinch.verification.sample;

import com.brivano.android.mvc.registration.RegistrationActivity;

/**
 * The account step as the verification screens open it, with the verified number in its extras.
 */
public class RegistrationVerificationActivity extends RegistrationActivity {
}
