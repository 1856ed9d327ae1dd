/*
 * Hosts the registration screen: onCreate initialises the shared Dependencies, inflates the layout
 * and builds a RegistrationPresenter from its services, the layout's registration view and an
 * AndroidRegistrationNavigator for this activity. The presenter runs only while the activity is
 * visible, started in onStart and stopped in onStop.
 */
package com.brivano.android.mvc.registration;

import android.app.Activity;
import android.os.Bundle;

import com.brivano.android.R;
import com.brivano.android.mvc.Dependencies;
import com.brivano.android.mvc.navigation.AndroidRegistrationNavigator;
import com.brivano.android.mvc.registration.presenter.RegistrationPresenter;
import com.brivano.android.mvc.registration.view.RegistrationDisplayer;

/**
 * The account step: signs the verified number in, or registers it first.
 */
public class RegistrationActivity extends Activity {

    private RegistrationPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the Dependencies getters below; it is given the application context, not
        // this activity.
        Dependencies.INSTANCE.init(getApplicationContext());
        setContentView(R.layout.activity_registration_verification);
        presenter = new RegistrationPresenter(
                Dependencies.INSTANCE.getRegistrationService(),
                Dependencies.INSTANCE.getLoginService(),
                (RegistrationDisplayer) findViewById(R.id.registrationView),
                new AndroidRegistrationNavigator(this),
                this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.startPresenting();
    }

    @Override
    protected void onStop() {
        // The presenter stops before super.onStop, the reverse of the order used in onStart.
        presenter.stopPresenting();
        super.onStop();
    }
}
