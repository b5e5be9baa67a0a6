/*
 * Drives the background sync against a local HTTP server that each test class instance starts as a
 * separate java process from stubs/SyncApiStub.java. JUnit builds a new instance for every test,
 * so each test gets its own port and server. setUp resets the data, logs in as admin, points the
 * saved session at that server in CLOUD_VPS mode and waits until ping succeeds. Each test writes
 * two customer rows, runs one sync pass and checks the session's online flag, the pending count
 * and what the server reports through api. tearDown ends the server process.
 */
package snr.keikopos

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.table
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.toastMessage
import snr.keikopos.services.BackgroundSyncManager
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

// Against the API stand-in in stubs/, started on a free local port.
@OptIn(ExperimentalTestApi::class)
class SyncTest {
    /**
     * Binding port 0 lets the system pick a free port, and the socket is closed at once so the
     * child process can bind the same number.
     */
    private val port = ServerSocket(0).use { it.localPort }
    /**
     * Started when the instance is built, before setUp runs, with stderr merged into stdout.
     */
    private val stub = ProcessBuilder("java", "stubs/SyncApiStub.java", "$port").redirectErrorStream(true).start()
    /**
     * A getter rather than a stored value, so every use calls getInstance again after freshData
     * has reset the session.
     */
    private val session get() = snr.keikopos.data.SessionManager.getInstance()
    private val sync = RepositoryHelper.syncRepository

    /**
     * Sends a GET when body is null and a POST with the body otherwise, then returns the response
     * body. For example, after two customer rows are pushed, api("/counts") gives "customer\t2\n".
     */
    private fun api(path: String, body: String? = null): String = HttpClient.newHttpClient().send(
        HttpRequest.newBuilder(URI.create("http://127.0.0.1:$port$path"))
            .apply { if (body != null) POST(HttpRequest.BodyPublishers.ofString(body)) }.build(),
        HttpResponse.BodyHandlers.ofString()
    ).body()

    @Before
    fun setUp() {
        TestSupport.freshData()
        TestSupport.loginAdmin()
        session.apiUrl = "http://127.0.0.1:$port"
        session.operationMode = "CLOUD_VPS"
        session.save()
        // The child JVM starts asynchronously, so ping is polled every 200 ms for up to 60 s. On
        // timeout the loop just ends and setUp does not fail.
        val until = System.currentTimeMillis() + 60_000
        while (!sync.ping() && System.currentTimeMillis() < until) Thread.sleep(200)
    }

    @After
    fun tearDown() {
        stub.destroy()
    }

    private fun makeTwoChanges() {
        table("customer").save(mapOf("kode" to "C1", "nama" to "Andi"))
        table("customer").save(mapOf("kode" to "C2", "nama" to "Budi"))
    }

    @Test
    fun backgroundSyncPushesRowsAndPullsMessages() = runComposeUiTest {
        makeTwoChanges()
        api("/messages", "Stok opname besok")
        setContent { TestSupport.App(MainScreen()) }
        // Home's "Belum tersinkron" card follows the sync while Home stays open.
        val unsyncedCard = { n: Int -> hasText("$n") and hasParent(hasAnyChild(hasText("Belum tersinkron"))) }
        // Before any sync, both new rows count as unsynced.
        onNode(unsyncedCard(2)).assertExists()
        runBlocking { BackgroundSyncManager.runOnce() }
        assertTrue(session.online)
        // The card changes after runOnce returns, so the test waits up to 5 s for it to show 0.
        waitUntil(timeoutMillis = 5_000) { onAllNodes(unsyncedCard(0)).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(api("/counts").contains("customer\t2"))
        assertEquals(listOf("Stok opname besok"), RepositoryHelper.pokPesanRepository.findAll().filter { it.status != "READ" }.map { it.isi })
    }

    @Test
    fun syncNowOfflineWarnsAndKeepsChangesPending() = runComposeUiTest {
        makeTwoChanges()
        // waitFor blocks until the process has ended, so the next ping cannot reach the server.
        stub.destroyForcibly().waitFor()
        runBlocking { BackgroundSyncManager.runOnce() }
        assertFalse(session.online)
        // With the server down, a full sync with push reports false instead of throwing.
        assertFalse(runBlocking { sync.syncAllEntitiesThenNew("admin", "T01", "TK", pushToApi = true) })
        setContent { TestSupport.App(MainScreen()) }
        tab("Tools").performClick()
        onNodeWithText("Sync Sekarang").performClick()
        waitUntil(timeoutMillis = 5_000) { toastMessage.value == "Periksa koneksi internet" }
        onNodeWithText("2 Pending").assertExists()
    }

    @Test
    fun standAloneNeverCallsTheApi() = runBlocking {
        // Set after setUp saved CLOUD_VPS, and not saved itself.
        session.operationMode = "STAND_ALONE"
        makeTwoChanges()
        BackgroundSyncManager.runOnce()
        assertFalse(session.online)
        assertEquals(2, sync.unsyncedCountFlow.value)
        // An empty /counts reply means no push reached the server, while the two rows stay pending
        // above.
        assertEquals("", api("/counts"))
    }
}
