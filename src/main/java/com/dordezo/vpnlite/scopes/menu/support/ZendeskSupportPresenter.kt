/*
 * Implements the support presenter on the Zendesk Support SDK. Construction fetches the request
 * provider and sets an anonymous identity named by the device's androidId. createTicket sends a
 * ticket with a fixed subject and tag and adds a device report to the text. Loading requests,
 * reading comments and sending comments pass the caller's callback straight to the provider. Each
 * call retries initProvider while the provider is null. If it is still null, the call does nothing
 * and no callback runs.
 */
package com.dordezo.vpnlite.scopes.menu.support

import app.network.VpnApiClient
import com.dordezo.vpnlite.sdk.VpnController
import com.dordezo.vpnlite.utils.DeviceInfo
import com.dordezo.vpnlite.utils.NetworkUtils
import com.dordezo.vpnlite.utils.PrefsStore
import com.zendesk.service.ZendeskCallback
import com.zendesk.service.ZendeskError
import java.util.Locale
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.Comment
import zendesk.support.CommentsResponse
import zendesk.support.CreateRequest
import zendesk.support.EndUserComment
import zendesk.support.Request
import zendesk.support.RequestProvider
import zendesk.support.Support

class ZendeskSupportPresenter(
    prefs: PrefsStore,
    private val deviceInfo: DeviceInfo,
    apiClient: VpnApiClient,
    private val vpnManager: VpnController,
    private val networkChecker: NetworkUtils
) : SupportContract.Presenter {

    /**
     * createTicket reports through this view, so attachView must be called first or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var view: SupportContract.View

    override fun attachView(view: SupportContract.View) {
        this.view = view
    }

    private var requestProvider: RequestProvider? = null

    private val ticketTag = "vpn-lite-android"
    private val subject = "VPN Lite Support ticket"

    init {
        initProvider()
    }

    private fun initProvider() {
        // When provider() yields null, requestProvider stays null and each later call runs this
        // setup again, identity included.
        requestProvider = Support.INSTANCE.provider()?.requestProvider()

        val identity = AnonymousIdentity.Builder()
            .withNameIdentifier(deviceInfo.androidId)
            .build()
        Zendesk.INSTANCE.setIdentity(identity)
    }

    override fun createTicket(text: String) {
        // The network check comes before the empty check, so empty text sent while offline still
        // shows the no-internet error.
        if (!networkChecker.isNetworkAvailable()) {
            view.showNoInternetError()
            return
        }
        // Empty text returns silently, before any progress is shown.
        if (text.isEmpty()) return

        val request = CreateRequest()
        request.subject = this.subject
        request.tags = listOf(this.ticketTag)

        // For example, "Hi" becomes "Hi\n\n--\nDevice: …" followed by the version, language and,
        // if present, server lines.
        request.description = text + describeDevice()
        view.showProgress()
        // The progress shown above is hidden only by the callbacks below.
        if (requestProvider == null) initProvider()
        requestProvider?.createRequest(request, object: ZendeskCallback<Request>() {
            override fun onSuccess(result: Request) {
                view.hideProgress()
                view.showTicketSuccess()
            }

            override fun onError(error: ZendeskError?) {
                view.hideProgress()
                view.showTicketError()
            }
        })
    }

    override fun loadRequests(callback: ZendeskCallback<List<Request>>) {
        if (requestProvider == null) initProvider()
        requestProvider?.getAllRequests(callback)
    }

    override fun getComments(requestId: String, callback: ZendeskCallback<CommentsResponse>) {
        if (requestProvider == null) initProvider()
        requestProvider?.getComments(requestId, callback)
    }

    override fun sendComment(text: String, requestId: String, callback: ZendeskCallback<Comment>) {
        if (requestProvider == null) initProvider()

        val comment = EndUserComment()
        comment.value = text

        requestProvider?.addComment(requestId, comment, callback)
    }

    fun describeDevice(): String {
        // The result is a plain String that is extended with +=. It starts with a blank line and a
        // "--" separator so the report stays apart from the user's text.
        var deviceStringBuilder = String.format(
            "\n\n--\nDevice: %s\nAndroid version: %s\nApp version: %s\nLanguage: %s",
            deviceInfo.deviceModel,
            deviceInfo.osVersion,
            deviceInfo.appVersion,
            Locale.getDefault().toString()
        )
        // The server line is added only after the controller is initialized. A null server
        // description is printed as "null" by String.format.
        if (vpnManager.isInitialized) {
            deviceStringBuilder += String.format(
                "\nVPN Server: %s",
                vpnManager.server?.description
            )
        }
        return deviceStringBuilder
    }
}
