/*
 * Abstract getters an app implements and registers through KSStringProviderManager.init. Every
 * getter must be implemented, so an app without a given link returns null for it.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils;

/**
 * The branding and link texts an app gives the SDK. A null means the app has no such link or
 * address.
 */
public abstract class KSStringProvider {
    public abstract String getCompanyName();

    public abstract String getProductName();

    public abstract String getAppWebsiteLink();

    public abstract String getDownloadsLink();

    public abstract String getSupportAddress();

    public abstract String getFeedbackAddress();

    public abstract String getTellFriendLinks();

    public abstract String getAppShareLink();

    public abstract String getPrivacyLink();

    public abstract String getDataUsageLink();

    public abstract String getPolicyLink();

    public abstract String getFAQLink();

    public abstract String getAgeCertificationLink();
}
