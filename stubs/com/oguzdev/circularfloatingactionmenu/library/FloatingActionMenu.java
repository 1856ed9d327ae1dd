// Stand-in for CircularFloatingActionMenu (com.oguzdev.circularfloatingactionmenu.library; the
// served 1.0.2 lacks build(ViewGroup)): build(container) adds a full-size layer to the container
// holding the main button (unless it already has a parent); a tap on the main button opens the
// menu, laying the sub buttons on an arc of the given radius from startAngle to endAngle
// (degrees, clockwise from 3 o'clock) around its centre, and a second tap closes it.
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FloatingActionMenu {
    private final FrameLayout layer;
    private final View mainButton;
    private final List<View> subViews;
    private final int radius;
    private final int startAngle;
    private final int endAngle;
    private boolean open;

    private FloatingActionMenu(Builder b, ViewGroup container) {
        mainButton = b.mainButton;
        subViews = b.subViews;
        radius = b.radius;
        startAngle = b.startAngle;
        endAngle = b.endAngle;
        layer = new FrameLayout(b.context);
        container.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mainButton.getParent() == null) layer.addView(mainButton);
        mainButton.setOnClickListener(v -> toggle());
    }

    private void toggle() {
        open = !open;
        if (!open) {
            for (View sub : subViews) layer.removeView(sub);
            return;
        }
        int[] layerPos = new int[2];
        int[] buttonPos = new int[2];
        layer.getLocationInWindow(layerPos);
        mainButton.getLocationInWindow(buttonPos);
        float cx = buttonPos[0] - layerPos[0] + mainButton.getWidth() / 2f;
        float cy = buttonPos[1] - layerPos[1] + mainButton.getHeight() / 2f;
        int n = subViews.size();
        boolean fullCircle = Math.abs(endAngle - startAngle) >= 360;
        int steps = fullCircle || n == 1 ? n : n - 1; // a full circle leaves no gap at its end
        for (int i = 0; i < n; i++) {
            View sub = subViews.get(i);
            double angle = Math.toRadians(startAngle + (endAngle - startAngle) * (double) i / steps);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(sub.getLayoutParams());
            p.gravity = Gravity.TOP | Gravity.LEFT;
            p.leftMargin = (int) (cx + radius * Math.cos(angle) - p.width / 2f);
            p.topMargin = (int) (cy + radius * Math.sin(angle) - p.height / 2f);
            layer.addView(sub, p);
        }
    }

    public static class Builder {
        private final Context context;
        private final List<View> subViews = new ArrayList<>();
        private View mainButton;
        private int radius;
        private int startAngle = 180;
        private int endAngle = 270;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addSubActionView(View subView) {
            subViews.add(subView);
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public Builder attachTo(View mainButton) {
            this.mainButton = mainButton;
            return this;
        }

        public FloatingActionMenu build(ViewGroup container) {
            return new FloatingActionMenu(this, container);
        }
    }
}
