/* Stand-in for the Hyperwallet Android SDK (no registry here serves it): a plain payout service that keeps each user's transfer methods in memory for the process. */
package com.hyperwallet.android.listener;

import android.os.Handler;

import com.hyperwallet.android.exception.HyperwalletException;

/** Each answer is posted to the listener's handler. */
public interface HyperwalletListener<T> {
    void onSuccess(T result);

    void onFailure(HyperwalletException exception);

    Handler getHandler();
}
