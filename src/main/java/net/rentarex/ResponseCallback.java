/*
 * Callback receiving either a typed success result or a KSException.
 */
package net.rentarex;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;

public interface ResponseCallback<T> {

    void onSuccess(T response);

    void onException(KSException exception);
}
