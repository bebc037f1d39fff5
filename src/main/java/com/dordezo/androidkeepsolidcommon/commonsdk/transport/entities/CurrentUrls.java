/*
 * A snapshot of the rotator's current base urls, returned by UrlRotator.getCurrentUrls, with
 * lookup by UrlType.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.entities;

/**
 * The rotator's current base url of each type; a url the rotator has none for is null.
 */
public class CurrentUrls {
    private final String apiUrl;
    private final String simplexUrl;
    private final String authUrl;

    public CurrentUrls(String apiUrl, String simplexUrl, String authUrl) {
        this.apiUrl = apiUrl;
        this.simplexUrl = simplexUrl;
        this.authUrl = authUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getSimplexUrl() {
        return simplexUrl;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    /**
     * Null for UNRESOLVED.
     */
    public String getUrlByType(UrlType type) {
        // A null type throws NullPointerException from the switch, rather than returning null as
        // UNRESOLVED does.
        switch (type) {
            case API:
                return apiUrl;
            case SIMPLEX:
                return simplexUrl;
            case AUTH:
                return authUrl;
            default:
                return null;
        }
    }
}
