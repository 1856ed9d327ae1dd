package com.brivano.android.mvc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Emoji panel type held by the chat view; the emoji grid itself is shown by the emojicon popup.
 */
public class EmojiView extends LinearLayout {

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
