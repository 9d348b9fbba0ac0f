/*
 * Declares a single-method callback through which a task hands back its result object, which may
 * be null.
 */
package com.taltelin.hohoapp.interfaces;

import io.reactivex.annotations.Nullable;

public interface CommonInterface {

    void response(@Nullable Object o);
}
