package app.commenter

/** Asks the comments server for the profile of the commenter with the given token. */
class CommenterInfoRequest(commenterToken: String) : BaseRequest() {
    init {
        // Only the token is sent, through BaseRequest.toJson.
        this.commenterToken = commenterToken
    }
}
