// Stand-in for android-viewbadger (com.readystatesoftware.viewbadger), which no package registry serves: only the members this project calls.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** A small text (a counter) in white bold type on a round badge of a settable colour. */
public class BadgeView extends TextView {
    private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");

    private final GradientDrawable badge = new GradientDrawable();

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        badge.setShape(GradientDrawable.RECTANGLE);
        // A 100 dp radius rounds both ends fully into a pill at any text length, where the
        // library's badge uses an 8 dp corner radius.
        badge.setCornerRadius(100 * density);
        badge.setColor(DEFAULT_BADGE_COLOR);
        setBackground(badge);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        int horizontal = Math.round(5 * density);
        int vertical = Math.round(1 * density);
        setPadding(horizontal, vertical, horizontal, vertical);
        setMinWidth(Math.round(18 * density));
    }

    public void setBadgeBackgroundColor(int color) {
        badge.setColor(color);
        invalidate();
    }
}
