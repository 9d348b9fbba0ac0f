/*
 * A Dialog subclass that shows the R.layout.loading view and keeps the context it was built with
 * in a public field. It also exposes public view and self-reference fields for other code to use.
 */
package com.taltelin.hohoapp.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltelin.hohoapp.R;

public class SearchDialog extends Dialog {

    public Context context;
    public Dialog dialog;
    public TextView textView1;
    /**
     * This constructor leaves dialog null; only the themed constructor sets it to this.
     */
    public SearchDialog(Activity context){
        super(context);
        this.context = context;
    }

    public SearchDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        dialog = this;
    }

    /**
     * loading_icon and textView1 are never assigned in this class, so they stay null unless code
     * outside sets them.
     */
    public ImageView loading_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show() or create(), so the layout's views exist only after
        // that point.
        setContentView(R.layout.loading);
    }
}
