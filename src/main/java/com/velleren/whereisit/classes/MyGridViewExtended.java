/*
 * A GridView that measures itself tall enough for all of its rows instead of the height its parent
 * offers.
 */
package com.velleren.whereisit.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridViewExtended extends GridView {

    public MyGridViewExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridViewExtended(Context context) {
        super(context);
    }

    public MyGridViewExtended(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measure with the largest possible height so every row is laid out
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits the 30 bits a MeasureSpec keeps for its size, the top two
        // bits carrying the mode, and AT_MOST lets the grid take the height its rows need.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
