/*
 * Builds the SDK's service objects around one shared request transport. prepare must run before
 * any getter is useful, since every field stays null until then. It first hands the context to the
 * preference, app-info and localized-response singletons, then builds a request builder from the
 * application id, secret and version. Next it gives the transport from
 * KSDefaultRequestTransport.getInstance() the context, the response provider and that builder.
 * Only then are the authorizer, account, purchase and image services created, each holding the
 * same transport. setResponsesContainer later swaps the provider on both the facade and that
 * transport.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api;

import android.content.Context;

import app.account.service.AuthorizerImpl;
import app.account.service.AccountManagerImpl;
import sdk.common.core.managers.services.impl.ImageLoaderImpl;
import sdk.common.core.managers.services.impl.PurchaseManagerImpl;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAccountManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSAuthorizer;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSImageLoader;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services.KSPurchaseManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSDefaultLocalizedResponseProvider;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequestBuilder;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.LocalizedResponseProvider;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultRequestBuilder;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultRequestTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.SXDevAppInfoManager;

public class KSFacade {
    private KSAccountManager accountManager;

    private KSAuthorizer authorizer;

    private KSImageLoader imageLoader;

    private KSPurchaseManager purchaseManager;

    private KSRequestBuilder requestBuilder;

    private KSTransport requestTransport;

    private LocalizedResponseProvider responsesContainer;

    public KSAccountManager getAccountManager() {
        return this.accountManager;
    }

    public KSAuthorizer getAuthorizer() {
        return this.authorizer;
    }

    public KSImageLoader getImageLoader() {
        return this.imageLoader;
    }

    public KSPurchaseManager getPurchaseManager() {
        return this.purchaseManager;
    }

    public KSRequestBuilder getRequestBuilder() {
        return this.requestBuilder;
    }

    public KSTransport getRequestTransport() {
        return this.requestTransport;
    }

    public LocalizedResponseProvider getResponsesContainer() {
        return this.responsesContainer;
    }

    /**
     * The steps run in dependency order: the response provider is initialised before it is stored
     * and handed on, and the transport gets its provider and builder before any service is
     * constructed with it. Calling prepare again makes a new builder and new service objects, and
     * points the transport returned by getInstance at the new builder.
     */
    public void prepare(Context context, String applicationId, String applicationSecret, String applicationVersion) {
        KSPreferencesManager.getInstance().init(context);
        SXDevAppInfoManager.getInstance().init(context);
        // init stores the application context and fills the code-to-message map before the
        // instance is used as the facade's provider.
        KSDefaultLocalizedResponseProvider.getInstance().init(context);
        this.responsesContainer = KSDefaultLocalizedResponseProvider.getInstance();
        this.requestBuilder = new KSDefaultRequestBuilder(applicationId, applicationSecret, applicationVersion);
        KSDefaultRequestTransport transport = KSDefaultRequestTransport.getInstance();
        transport.init(context);
        transport.setLocalizedResponseProvider(this.responsesContainer);
        transport.setRequestBuilder(this.requestBuilder);
        this.requestTransport = transport;
        this.authorizer = new AuthorizerImpl(this.requestTransport);
        this.accountManager = new AccountManagerImpl(this.requestTransport);
        this.purchaseManager = new PurchaseManagerImpl(this.requestTransport);
        this.imageLoader = new ImageLoaderImpl(this.requestTransport);
    }

    /**
     * Needs prepare to have run first; otherwise requestTransport is null and the next line throws
     * NullPointerException. Updating the transport as well as the field keeps the two on the same
     * provider.
     */
    public void setResponsesContainer(LocalizedResponseProvider responsesContainer) {
        this.responsesContainer = responsesContainer;
        this.requestTransport.setLocalizedResponseProvider(this.responsesContainer);
    }
}
