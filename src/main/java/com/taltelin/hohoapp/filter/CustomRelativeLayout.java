/*
 * A RelativeLayout whose measured height is capped at 1200 pixels, while width measurement passes
 * through unchanged. The constructors only forward to the matching RelativeLayout constructors.
 */
package com.taltelin.hohoapp.filter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {
    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The value is in raw pixels, not dp, so the cap covers a different physical height on
        // each screen density.
        int desiredHeight = 1200;
        // AT_MOST lets the layout be shorter than 1200 when its content is smaller. It replaces
        // the parent's height spec, so the parent's own height limit is not applied.
        int measureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, measureSpec);
    }
}
