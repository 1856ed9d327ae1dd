// Stand-in for CircularFloatingActionMenu (com.oguzdev.circularfloatingactionmenu.library; the
// served 1.0.2 lacks build(ViewGroup)): a small round button of the menu, a FrameLayout holding
// its content view. One Builder makes several buttons, each with the content set last.
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

public class SubActionButton extends FrameLayout {
    private SubActionButton(Context context) {
        super(context);
        setClickable(true);
    }

    public static class Builder {
        private final Context context;
        private Drawable background;
        private LayoutParams layoutParams;
        private View contentView;
        private LayoutParams contentParams;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBackgroundDrawable(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setLayoutParams(LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder setContentView(View contentView, LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        public SubActionButton build() {
            SubActionButton button = new SubActionButton(context);
            if (background != null) {
                Drawable.ConstantState state = background.getConstantState();
                button.setBackground(state != null ? state.newDrawable() : background);
            }
            if (contentView != null) button.addView(contentView, contentParams);
            // Without setLayoutParams this stub falls back to WRAP_CONTENT, while the library's
            // builder gives each sub button its fixed default size. With no background drawable
            // set, the button also gets no background instead of the library's themed one.
            button.setLayoutParams(new LayoutParams(layoutParams != null ? layoutParams
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)));
            return button;
        }
    }
}
