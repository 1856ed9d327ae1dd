/*
 * Splash view that inflates its own layout into itself once XML inflation finishes. It wires the
 * start button to open RegistrationMain and picks a random background cover. Errors are shown as
 * snackbars on itself. The LoginDisplayer attach and detach hooks are empty, so no login action
 * listener is ever held.
 */
package com.brivano.android.ui;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brivano.android.R;
import com.brivano.android.mvc.login.view.LoginDisplayer;
import com.sinch.verification.sample.RegistrationMain;

import java.util.Random;

public class SplashScreenView extends CoordinatorLayout implements LoginDisplayer {

    private Button startButton;
    private CoordinatorLayout layout;
    private Context context;

    public SplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is kept so the button's click handler can start the registration activity.
        this.context = context;
        this.layout = this;
    }

    @Override
    public void attach(LoginDisplayer.LoginActionListener loginActionListener) {

    }

    @Override
    public void detach(LoginDisplayer.LoginActionListener loginActionListener) {
    }

    public void onButtonClicked(View view) {
    }

    @Override
    public void removeDisplay() {
        // startButton stays null until onFinishInflate runs, so a call before that changes
        // nothing.
        if (startButton != null) {
            startButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The splash layout is inflated into this view here, so startButton and bg_image can be
        // found only from this point on.
        inflate(getContext(), R.layout.splash_screen, this);
        startButton = (Button) findViewById(R.id.startButton);
        ImageView bgImage = (ImageView) findViewById(R.id.bg_image);

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RegistrationMain.class);
                context.startActivity(intent);
            }
        });

        Random random = new Random();
        int min = 0;
        int max = 6;
        // nextInt(7) + 0 yields 0 to 6, matching the seven cover indexes; for example, 4 shows
        // cover5. Adding a cover needs max raised with it.
        int randomNumber = random.nextInt((max - min) + 1) + min;

        int[] covers = new int[]{
                R.drawable.cover1,
                R.drawable.cover2,
                R.drawable.cover3,
                R.drawable.cover4,
                R.drawable.cover5,
                R.drawable.cover6,
                R.drawable.cover7

        };
        bgImage.setImageResource(covers[randomNumber]);
    }

    /**
     * Anchored on this view; this method shows the given text, while the next one resolves a
     * string resource first.
     */
    @Override
    public void showAuthenticationError(final String message) {
        final Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
        snackbar.show();

    }

    @Override
    public void showErrorFromResourcesString(int resourceId) {
        final Snackbar snackbar = Snackbar.make(layout, getContext().getString(resourceId), Snackbar.LENGTH_LONG);
        snackbar.show();
    }
}
