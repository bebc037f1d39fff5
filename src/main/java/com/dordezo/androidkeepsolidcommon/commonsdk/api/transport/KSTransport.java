/*
 * The network entry point. The request builder is set and read here, so KSAuthDataSource can build
 * its login request from the same builder. sendRequest and sendImageRequest report failures as
 * KSException, and getLocalizedException makes one from a bare code. The session is read with
 * getSession and dropped with cleanSession.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

import android.content.Context;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSAuthDelegate;

/**
 * Sends requests built by its request builder and keeps the session they open.
 */
public interface KSTransport {
    void cancelAllRequests();

    KSException getLocalizedException(int responseCode);

    void setRequestBuilder(KSRequestBuilder builder);

    KSRequestBuilder getRequestBuilder();

    KSResponse sendRequest(KSRequest request) throws KSException;

    KSImageResponse sendImageRequest(KSImageRequest request) throws KSException;

    void setLocalizedResponseProvider(LocalizedResponseProvider localizedResponseProvider);

    void setAuthDelegate(KSAuthDelegate delegate);

    String getSession();

    void cleanSession();

    Context getContext();
}
