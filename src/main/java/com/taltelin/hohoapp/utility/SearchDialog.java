package com.taltelin.hohoapp.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltelin.hohoapp.R;

/**
 * Dialog whose content is R.layout.loading.
 */
public class SearchDialog extends Dialog {

    public Context c;
    public Dialog d;
    public TextView textView1;
    /**
     * This constructor leaves d null; only the themed constructor sets it to this.
     */
    public SearchDialog(Activity context){
        super(context);
        this.c = context;
    }

    public SearchDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.c = context;
        d = this;
    }

    public ImageView loading_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
    }
}
