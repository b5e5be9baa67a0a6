/*
 * UI tests for access levels and users. They drive the HakAkses and User screens only through
 * visible text, then check the repositories and SessionManager directly. Each test begins with
 * TestSupport.freshData(). A level's akses is saved as comma-separated text and read back as a
 * set, and logging in as a user picks up the akses of that user's level. The last test checks that
 * such a user sees only the tabs and entries its level allows.
 */
package snr.keikopos

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.master.HakAksesFullScreenBinding
import snr.keikopos.feature.master.UserFullScreenBinding

@OptIn(ExperimentalTestApi::class)
class AksesTest {
    @Before
    fun setUp() = TestSupport.freshData()

    @Test
    fun newLevelHoldsTheTickedPermissions() = runComposeUiTest {
        setContent { TestSupport.App(HakAksesFullScreenBinding()) }
        onNodeWithText("Simpan").performClick()
        // Saving with an empty level is refused with a message, and nothing is stored.
        onNodeWithText("Nama level wajib diisi").assertExists()
        field("Level").performTextInput("kasir")
        onNodeWithText("Penjualan").performClick()
        onNodeWithText("LPenjualan").performClick()
        onNodeWithText("Simpan").performClick()
        // The level typed as kasir is expected under KASIR, holding exactly the two ticked
        // entries.
        assertEquals(setOf("Penjualan", "LPenjualan"), RepositoryHelper.hakAksesRepository.find("KASIR")?.akses)
    }

    @Test
    fun newUserLogsInWithItsLevelUntilDeleted() = runComposeUiTest {
        RepositoryHelper.hakAksesRepository.save(mapOf("level" to "KASIR", "akses" to "Penjualan,LPenjualan"))
        setContent { TestSupport.App(UserFullScreenBinding()) }
        onNodeWithText("Simpan").performClick()
        // All three blank required fields are named in a single message.
        onNodeWithText("User ID dan Password dan Level wajib diisi").assertExists()
        field("User ID").performTextInput("kasir1")
        field("Password").performTextInput("123")
        onNodeWithText("Level: -").performClick()
        onNodeWithText("KASIR").performClick()
        onNodeWithText("Simpan").performClick()
        val session = SessionManager.getInstance()
        // login returns null on success and an error text otherwise, as the assertion after the
        // deletion shows.
        assertEquals(null, session.login("kasir1", "123", false))
        assertEquals(setOf("Penjualan", "LPenjualan"), session.currentHakAkses?.akses)
        // Clicking the user's row loads it into the form, which is what makes Hapus appear.
        onNodeWithText("kasir1").performClick()
        onNodeWithText("Hapus").performClick()
        assertEquals("User atau password salah", session.login("kasir1", "123", false))
    }

    @Test
    fun kasirSeesOnlyItsTabsAndLabels() = runComposeUiTest {
        RepositoryHelper.hakAksesRepository.save(mapOf("level" to "KASIR", "akses" to "Penjualan,LPenjualan"))
        RepositoryHelper.userRepository.save(mapOf("userId" to "kasir1", "userName" to "Kasir", "password" to "123", "level" to "KASIR"))
        loginAs("kasir1", "123")
        // A level without master-data entries gets no Master Data tab at all.
        onNodeWithText("Master Data").assertDoesNotExist()
        listOf("Transaksi" to "Penjualan", "Laporan" to "LPenjualan", "Tools" to "Sync Sekarang").forEach { (t, label) ->
            tab(t).performClick()
            // The test waits for recomposition after each tab switch before looking for the label.
            waitForIdle()
            onNodeWithText(label).assertExists()
        }
        tab("Transaksi").performClick()
        waitForIdle()
        // Entries missing from the level's akses stay hidden, even under a tab the level can open.
        onNodeWithText("Pembelian").assertDoesNotExist()
        onNodeWithText("RekapKasir").assertDoesNotExist()
    }
}
