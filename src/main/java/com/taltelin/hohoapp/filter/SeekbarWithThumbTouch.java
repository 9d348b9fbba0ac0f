/*
 * A seek bar that holds the progress steady when a touch starts on the thumb, until the finger
 * drifts farther than the touch slop. While the thumb is held, the down event and any small moves
 * are consumed. The first larger move clears the state and goes to the standard AppCompatSeekBar
 * handling. thumbPressed and initTouchX carry this state between the events of one gesture.
 * Touches that start off the thumb go straight to the superclass.
 */
package com.taltelin.hohoapp.filter;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SeekbarWithThumbTouch extends AppCompatSeekBar {

    /**
     * The platform's drag threshold in pixels, read once in init.
     */
    private int scaledTouchSlop = 0;
    private float initTouchX = 0;
    private boolean thumbPressed = false;

    public SeekbarWithThumbTouch(Context context) {
        super(context);
        init(context);
    }

    public SeekbarWithThumbTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SeekbarWithThumbTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        scaledTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so secondary-pointer actions carry index bits, match no case,
        // and fall through to super.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Drawable thumb = getThumb();
                if (thumb != null) {
                    // Tests the touch point against the thumb drawable's current bounds rectangle.
                    RectF thumbBounds = new RectF(thumb.getBounds());
                    if (thumbBounds.contains(event.getX(), event.getY())) {
                        Log.d("Thumb", "pressed");
                        thumbPressed = true;
                        initTouchX = event.getX();
                        // Returning true without calling super means the down is never handled by
                        // the seek bar, so a tap on the thumb does not move progress.
                        return true;
                    } else {
                        thumbPressed = false;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only the flag is reset here; the up event still goes to super below.
                if (thumbPressed) {
                    Log.d("Thumb", "was pressed -- listener call");
                    thumbPressed = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (thumbPressed) {
                    // For example, with a slop of 16 and a start x of 100, a move to 110 is
                    // blocked, while a move to 117 hands the gesture to the standard seek
                    // handling.
                    final float deltaX = Math.abs(initTouchX - event.getX());
                    if (deltaX > scaledTouchSlop) {
                        initTouchX = 0;
                        thumbPressed = false;
                        return super.onTouchEvent(event);
                    }
                    Log.d("Thumb", "move blocked");
                    // Consuming moves within the slop keeps finger jitter from changing progress.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

}
