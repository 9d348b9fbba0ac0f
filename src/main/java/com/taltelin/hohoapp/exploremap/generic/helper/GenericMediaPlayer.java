/*
 * Base for players that render into a caller-supplied ViewGroup and report back through a
 * PlayerEventListener. Subclasses implement play and close, use initView to swap their layout into
 * the holder and removeView to clear it, and call stopMediaPlayer to report completion. The holder
 * can be replaced later through changePlayerHolder.
 */
package com.taltelin.hohoapp.exploremap.generic.helper;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltelin.hohoapp.exploremap.generic.model.MediaItem;

abstract class GenericMediaPlayer {
    @NonNull
    protected final Context context;
    @NonNull
    final PlayerEventListener playerEventListener;
    /**
     * Can only become null through changePlayerHolder; initView and removeView dereference it, so
     * a non-null holder must be set before they run.
     */
    @Nullable
    private ViewGroup playerHolder;

    GenericMediaPlayer(@NonNull Context context, @NonNull PlayerEventListener playerEventListener, @NonNull ViewGroup playerHolder) {
        this.context = context;
        this.playerEventListener = playerEventListener;
        this.playerHolder = playerHolder;
    }

    abstract void play(@NonNull MediaItem mediaItem);

    abstract boolean close();

    /**
     * Clears the holder first so only one player layout is shown. inflate with a non-null root
     * attaches the layout and returns the root, so the returned view is the holder itself and
     * widget lookups search it.
     */
    View initView(@LayoutRes int layoutResId){
        playerHolder.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layoutResId,playerHolder);
    }

    void removeView(){
        playerHolder.removeAllViews();
    }

    /**
     * Subclasses must call this after their own cleanup; it sends playComplete only when callEvent
     * is true.
     */
    @CallSuper
    protected void stopMediaPlayer(boolean callEvent){
        if (callEvent)
            playerEventListener.playComplete();
    }

    void changePlayerHolder(@Nullable ViewGroup playerHolder){
        this.playerHolder = playerHolder;
    }
}
