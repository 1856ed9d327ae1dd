// Stand-in for the NavigationTabStrip library (com.gigamole.navigationtabstrip, not served): draws
// the tab titles given by the XML attribute nts_titles (a string-array, declared in
// res/values/attrs_navigationtabstrip.xml), underlines the selected one, follows the ViewPager
// given to setViewPager and selects its page when a title is tapped.
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NavigationTabStrip extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence[] titles = new CharSequence[0];
    private ViewPager viewPager;
    private int selected;

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("nts_titles", "attr", context.getPackageName());
        if (attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            CharSequence[] fromXml = a.getTextArray(0);
            a.recycle();
            if (fromXml != null) titles = fromXml;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        selected = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && titles.length > 0) {
            int index = Math.min(titles.length - 1, (int) (event.getX() * titles.length / getWidth()));
            if (viewPager != null) viewPager.setCurrentItem(index);
            else selected = index;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.length == 0) return;
        float tabWidth = (float) getWidth() / titles.length;
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < titles.length; i++) {
            // Colors and the text size set in the constructor are fixed; the library's styling
            // attributes, such as its active and inactive colors, are not read, and tab changes
            // are drawn without animation.
            paint.setColor(i == selected ? Color.rgb(33, 150, 243) : Color.DKGRAY);
            canvas.drawText(titles[i].toString(), tabWidth * (i + 0.5f), baseline, paint);
        }
        paint.setColor(Color.rgb(33, 150, 243));
        canvas.drawRect(tabWidth * selected, getHeight() - 6, tabWidth * (selected + 1), getHeight(), paint);
    }
}
