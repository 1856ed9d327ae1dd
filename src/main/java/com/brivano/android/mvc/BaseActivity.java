package com.brivano.android.mvc;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens that set their own toolbar as support action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
