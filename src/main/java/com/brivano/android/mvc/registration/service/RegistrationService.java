/*
 * Starts email-and-password registration and exposes the outcome as a stream of booleans.
 */
package com.brivano.android.mvc.registration.service;

import rx.Observable;

public interface RegistrationService {

    void registerWithEmailAndPass(String email, String password);
    Observable<Boolean> getRegistration();
}
