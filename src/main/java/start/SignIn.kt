package start

import account.AccountSignIn
import app.huawei.HuaweiSignInTask
import server.HuaweiRequests
import server.LocalCommentsServer

/**
 * The comments sign-in, as the host app makes it: the account signs in with the phone's account SDK
 * (its stand-in) and its ID token, or the token given after --id-token, goes to the sign-in task,
 * against the local comments server that the start serves on this machine. Prints the commenter, or
 * the refusal; returns the exit code.
 */
fun runSignIn(args: List<String>): Int {
    // A single argument that does not start with "--" is an account to sign in. Anything else
    // prints the usage and exits with 2.
    val idToken = when {
        args.size == 2 && args[0] == "--id-token" -> args[1]
        args.size == 1 && !args[0].startsWith("--") -> AccountSignIn.signIn(args[0])
        else -> return 2.also { System.err.println("usage: sign-in <account> | sign-in --id-token <token>") }
    }
    val server = LocalCommentsServer()
    server.start()
    // Sign-in requests go to this local server, so it must be running and its URL set before the
    // task starts.
    HuaweiRequests.url = server.url
    try {
        val task = HuaweiSignInTask(idToken)
        runToEnd(task)
        // Exit code 1 on refusal. Every return still passes through finally, which stops the
        // server.
        if (!task.isSuccess) return 1.also { System.err.println("sign-in failed: ${task.error}") }
        println("signed in: commenter token ${task.commenterToken}, name ${task.commenter.name}, hex ${task.commenter.commenterHex}")
        return 0
    } finally {
        server.stop()
    }
}
