/*
 * Keeps a sales-banner flag in preferences and pushes each change to registered listeners on the
 * main looper. checkSalesBanner fetches the banner on the io scheduler, compares its link with the
 * last viewed URL, and stores 0, 1 or 2 through setNewBannerExist, which saves the value and then
 * notifies. Listeners read the stored flag when they are called, not a value passed along from the
 * write.
 */
package com.dordezo.vpnlite.utils

import com.dordezo.vpnlite.app.App
import app.callbacks.ProgressListener
import app.network.VpnApiClient
import java.util.ArrayList
import java.util.Collections

class BannerManager(private val preferences: PrefsStore, private val bannerApi: VpnApiClient) {

    companion object {
        private const val NEW_BANNER_EXIST_KEY = "NEW_BANNER_EXIST"
        private const val LAST_VIEWED_BANNER_URL_KEY = "LAST_VIEWED_BANNER_URL"
    }

    /**
     * Duplicates are refused in addListener, so a listener registered twice is called once per
     * notification.
     */
    private val listeners = Collections.synchronizedList(ArrayList<ProgressListener>())
    private val lock = Any()

    val newBannerExistFlag: Int get() = preferences.getInt(NEW_BANNER_EXIST_KEY)

    fun addListener(progressListener: ProgressListener) {
        if (listeners.contains(progressListener)) {
            return
        }
        listeners.add(progressListener)
    }

    fun removeListener(progressListener: ProgressListener) {
        listeners.remove(progressListener)
    }

    fun notifyListeners() {
        ThreadUtils.postToMainLooper(App.getApp(), Runnable {
            // Each queued notification pass holds this lock while it loops over the listeners.
            synchronized(lock) {
                for (progressListener in listeners) {
                    progressListener.onProgress(newBannerExistFlag)
                }
            }
        })
    }

    fun setNewBannerExist(flag: Int) {
        preferences.putInt(NEW_BANNER_EXIST_KEY, flag)
        notifyListeners()
    }

    var lastViewedBannerUrl: String?
        get() = preferences.getString(LAST_VIEWED_BANNER_URL_KEY)
        set(data) = preferences.putString(LAST_VIEWED_BANNER_URL_KEY, data!!)

    fun checkSalesBanner() {
        bannerApi.observeBanner()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ banner ->
                    setNewBannerExist(when {
                        banner.link == null -> 0
                        banner.link != lastViewedBannerUrl -> 2
                        else -> 1
                    })
                }, {
                    //Ignore
                })
    }
}
