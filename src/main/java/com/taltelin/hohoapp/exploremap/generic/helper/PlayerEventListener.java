/*
 * Callbacks the players use to advance, complete or clear the playback queue.
 */
package com.taltelin.hohoapp.exploremap.generic.helper;

interface PlayerEventListener {
    void playNext();

    void playComplete();

    void closePlayer();
}
