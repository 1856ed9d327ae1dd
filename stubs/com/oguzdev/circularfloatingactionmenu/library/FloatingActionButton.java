// Stand-in for CircularFloatingActionMenu (com.oguzdev.circularfloatingactionmenu.library; the
// served 1.0.2 lacks build(ViewGroup)): the round main button, a FrameLayout holding its content
// view. Its position (1 top-center, 2 top-right, 3 right-center, 4 bottom-right, 5 bottom-center,
// 6 bottom-left, 7 left-center, 8 top-left) becomes the gravity of its layout params; the menu's
// build(ViewGroup) places it.
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class FloatingActionButton extends FrameLayout {
    private static final int[] GRAVITY = {Gravity.CENTER,
            Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT, Gravity.RIGHT | Gravity.CENTER_VERTICAL,
            Gravity.BOTTOM | Gravity.RIGHT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.LEFT,
            Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.TOP | Gravity.LEFT};

    private FloatingActionButton(Context context) {
        super(context);
        setClickable(true);
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private LayoutParams contentParams;
        private int background;
        private int position = 4;
        private LayoutParams layoutParams;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView, LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        public Builder setBackgroundDrawable(int drawableId) {
            background = drawableId;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setLayoutParams(LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        /**
         * Unlike the library's builder, this stub does not add the button to the activity's
         * content view, and a background of 0 leaves no background instead of the library's
         * default selector drawable.
         */
        public FloatingActionButton build() {
            FloatingActionButton button = new FloatingActionButton(context);
            if (background != 0) button.setBackgroundResource(background);
            if (contentView != null) button.addView(contentView, contentParams);
            LayoutParams params = layoutParams != null ? layoutParams : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = GRAVITY[position >= 1 && position <= 8 ? position : 0];
            button.setLayoutParams(params);
            return button;
        }
    }
}
