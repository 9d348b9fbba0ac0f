/*
 * Declares the callback that row view holders use to report a click, the item position and whether
 * it was a long click.
 */
package com.taltelin.hohoapp.Attraction;

import android.view.View;

public interface CustomItemClickListener {
    void onClick(View v, int position, boolean isLongClick);
}
