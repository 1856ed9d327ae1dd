package com.brivano.android.mvc.main.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brivano.android.R;

/**
 * Root view of the main screen: the toolbar above the content container.
 */
public class MainView extends LinearLayout implements MainDisplayer {

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTitle(String title) {
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(title);
    }
}
