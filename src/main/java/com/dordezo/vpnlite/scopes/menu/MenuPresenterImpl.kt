/*
 * Stores the feedback-switch state inverted under DONT_SHOW_LIKE_DISLIKE, so setting visible to
 * true writes false.
 */
package com.dordezo.vpnlite.scopes.menu

import com.dordezo.vpnlite.utils.PrefsStore

class MenuPresenterImpl(private val preferences: PrefsStore): MenuContract.Presenter {

    override var isLikeDislikeVisible: Boolean
    get() = !preferences.getBoolean("DONT_SHOW_LIKE_DISLIKE")
    set(value) {
        preferences.putBoolean("DONT_SHOW_LIKE_DISLIKE", !value)
    }

    // This presenter does not use its view
    override fun attachView(view: MenuView) {}
}
