/*
 * Selects which base url CurrentUrls.getUrlByType returns.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.entities;

/**
 * The kinds of base url the rotator keeps; UNRESOLVED is a url that is none of them.
 */
public enum UrlType {
    API, SIMPLEX, AUTH, UNRESOLVED
}
