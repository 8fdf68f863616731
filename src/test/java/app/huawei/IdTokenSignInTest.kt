package app.huawei

import account.AccountSignIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.task.awaitFinish
import server.HuaweiRequests
import server.LocalCommentsServer

class IdTokenSignInTest {
    private val server = LocalCommentsServer().also {
        it.start()
        HuaweiRequests.url = it.url
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun signsInWithTheIdTokenAndFetchesTheCommenterProfile() {
        val task = HuaweiSignInTask(AccountSignIn.signIn("Ann"))
        task.start()
        task.awaitFinish()
        assertTrue(task.isSuccess)
        assertEquals(32, task.commenterToken.length)
        assertEquals("Ann", task.commenter.name)
        assertEquals(16, task.commenter.commenterHex.length)
    }

    @Test
    fun aRefusedIdTokenFailsTheTask() {
        val task = HuaweiSignInTask("not a token")
        task.start()
        task.awaitFinish()
        assertFalse(task.isSuccess)
        assertEquals("ID token refused", task.error!!.message)
    }
}
