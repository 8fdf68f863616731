/*
 * Signs in with a Huawei ID token through three chained HTTP requests run as children of a
 * composite task: fetch a commenter token, send a callback carrying both tokens, then post for the
 * commenter profile. Each request's finish handler starts the next step, so commenterToken is
 * stored before the callback and info requests read it. A body that is not a JSON object, or a
 * reply reporting failure, ends the whole task through errorFinish. commenter is filled only when
 * the last step succeeds, so it should be read only after that.
 */
package app.huawei

import app.commenter.Commenter
import app.commenter.CommenterInfoRequest
import app.commenter.CommenterResponse
import app.commenter.CommenterTokenResponse
import app.commenter.HuaweiCallbackResponse
import kotlinx.serialization.json.JsonObject
import core.Logger
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.json.JsonPostTask
import rs.lib.mp.task.CompositeTask
import server.HuaweiRequests

class HuaweiSignInTask(private val huaweiIdToken: String) : CompositeTask() {

    /**
     * Set by the token step before the callback and info requests use it; because it is lateinit,
     * reading it earlier throws.
     */
    lateinit var commenterToken: String
    /**
     * Assigned only when the info reply has success set and a non-null commenter; otherwise it
     * stays uninitialized and reading it throws.
     */
    lateinit var commenter: Commenter

    override fun doInit() {
        super.doInit()
        downloadCommenterToken()
    }

    private fun downloadCommenterInfo() {
        Logger.i("SignInWithHuaweiToken", "downloadCommenterInfo: ...")

        // Posts the commenter token as a JSON body; the reply decides whether commenter gets
        // filled.
        val json = CommenterInfoRequest(commenterToken).toJson()
        val request = JsonPostTask(HuaweiRequests.commenterInfoUrl(), json)
        request.onFinishSignal.add { handleDownloadCommenterInfoResult(request) }
        request.setHeaders(HuaweiRequests.headers())

        add(request)
    }

    private fun downloadCommenterToken() {
        Logger.i("SignInWithHuaweiToken", "downloadCommenterToken: ...")

        val request = JsonDownloadTask(HuaweiRequests.commenterTokenUrl())
        request.setHeaders(HuaweiRequests.headers())
        request.onFinishSignal.add { handleDownloadCommenterTokenResult(request) }
        request.start()

        add(request, false, "successive")
    }

    private fun handleDownloadCommenterInfoResult(request: JsonPostTask) {
        val ok = request.isSuccess
        Logger.i("SignInWithHuaweiToken", "handleDownloadCommenterInfoResult: $ok")
        // An unsuccessful request returns here without calling errorFinish; the other handlers
        // follow the same pattern.
        if (!ok) {
            return
        }

        val json = request.getResponseJson()
        val responseJson = if (json is JsonObject) json else null
        if (responseJson == null) {
            errorFinish(RsError("error", "Error getting profile"))
            return
        }

        val response = CommenterResponse.fromJson(responseJson)
        // Both the success flag and a non-null commenter are required; if either is missing, the
        // task ends with an error.
        if (!response.success || response.commenter == null) {
            errorFinish(RsError("error", "Profile missing in response"))
            return
        }
        commenter = checkNotNull(response.commenter)
    }

    private fun handleDownloadCommenterTokenResult(request: JsonDownloadTask) {
        val ok = request.isSuccess
        Logger.i("SignInWithHuaweiToken", "handleDownloadCommenterTokenResult: $ok")
        if (!ok) {
            return
        }

        val json = request.getJson()
        val responseJson = if (json is JsonObject) json else null
        if (responseJson == null) {
            errorFinish(RsError("error", "Error getting token"))
            return
        }

        val response = CommenterTokenResponse.parse(responseJson)
        if (response.token == null) {
            errorFinish(RsError("error", "No token in response"))
            return
        }

        // The token has to be stored before sendHuaweiCallback runs, because that method builds
        // its URL from it.
        commenterToken = checkNotNull(response.token)
        sendHuaweiCallback()
    }

    private fun handleSendHuaweiCallbackResult(request: JsonDownloadTask) {
        val ok = request.isSuccess
        Logger.i("SignInWithHuaweiToken", "handleSendHuaweiCallbackResult: $ok")
        if (!ok) {
            return
        }

        val responseJson = request.getJsonObject()
        if (responseJson == null) {
            errorFinish(RsError("error", "Not json response"))
            return
        }

        val response = HuaweiCallbackResponse.parse(responseJson)
        if (!response.success) {
            // A failure message from the server becomes the error text when one is present.
            errorFinish(RsError("error", response.message ?: "Error response"))
            return
        }

        // Only a successful callback moves the chain on to the final profile request.
        downloadCommenterInfo()
    }

    private fun sendHuaweiCallback() {
        Logger.i("SignInWithHuaweiToken", "sendHuaweiCallback: ...")

        // The URL carries both the commenter token and the Huawei ID token given to the
        // constructor.
        val url = HuaweiRequests.callbackUrl(commenterToken, huaweiIdToken)
        val request = JsonDownloadTask(url)
        request.start()
        request.onFinishSignal.add { handleSendHuaweiCallbackResult(request) }

        add(request, false, "successive")
    }
}
