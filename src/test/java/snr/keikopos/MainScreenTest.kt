/*
 * Drives the login form and the main shell through the Compose UI test API. Each test starts from
 * freshData with the wide-screen flag on and signs in through the form via loginAs. It then checks
 * the header text, which tabs a level may see, the plan-expiry banner, the help dialog and logout.
 * The tab helper matches a node that both carries the title and is selectable, so it hits the rail
 * item rather than a same-named label in the content. Session changes made outside the UI must
 * show on the screen that is already composed.
 */
package snr.keikopos

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.MainScreen
import snr.keikopos.global.AppState
import java.time.LocalDate

/**
 * Composes MainScreen from scratch, so it must be the first UI step of a test; performTextInput
 * appends, which works because the fields start empty. With remember set, the only toggleable node
 * is clicked before "Masuk", and waitForIdle lets the post-login recomposition finish before the
 * caller asserts.
 */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.loginAs(user: String, password: String, remember: Boolean = false) {
    setContent { TestSupport.App(MainScreen()) }
    field("User").performTextInput(user)
    field("Password").performTextInput(password)
    if (remember) onNode(isToggleable()).performClick()
    onNodeWithText("Masuk").performClick()
    waitForIdle()
}

// A navigation rail item.
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.tab(title: String) = onNode(hasText(title) and isSelectable())

@OptIn(ExperimentalTestApi::class)
class MainScreenTest {
    @Before
    fun setUp() {
        TestSupport.freshData()
        // Set in setUp, before any setContent, so the flag already holds when MainScreen first
        // composes.
        AppState.isWideScreen = true
    }

    @Test
    fun loginRefusesEmptyAndWrongInput() = runComposeUiTest {
        setContent { TestSupport.App(MainScreen()) }
        // An empty form gives the required-fields message, while a wrong password for admin gives
        // a different one; both checks run on one composition.
        onNodeWithText("Masuk").performClick()
        onNodeWithText("User dan password wajib diisi").assertExists()
        field("User").performTextInput("admin")
        field("Password").performTextInput("salah")
        onNodeWithText("Masuk").performClick()
        onNodeWithText("User atau password salah").assertExists()
    }

    @Test
    fun adminSeesEveryTabAndItsSection() = runComposeUiTest {
        loginAs("admin", "admin")
        onNodeWithText("Toko KeikoPOS").assertExists()
        onNodeWithText(" v${BuildKonfig.APP_VERSION}").assertExists()
        onNodeWithText("STAND_ALONE").assertExists()
        onNodeWithText("User: admin - Administrator").assertExists()
        onNodeWithText("Selamat datang, Administrator").assertExists()
        // mapOf keeps insertion order, so Laporan is the last tab opened and the Dashboard click
        // below happens inside the report section.
        mapOf("Master Data" to "Perusahaan", "Transaksi" to "Penjualan", "Tools" to "Sync Sekarang", "Laporan" to "LPenjualan")
            .forEach { (tab, label) ->
                tab(tab).performClick()
                waitForIdle()
                onNodeWithText(label).assertExists()
            }
        onNodeWithText("Dashboard").performClick()
        onNodeWithText("Kembali ke Laporan").assertExists()
    }

    @Test
    fun levelWithOnlyCustomerSeesOnlyCustomer() = runComposeUiTest {
        // Level CS is granted only "Customer", so the Transaksi and Laporan tabs must be absent,
        // and Master Data must list Customer but not Supplier.
        RepositoryHelper.hakAksesRepository.save(mapOf("level" to "CS", "akses" to "Customer"))
        RepositoryHelper.userRepository.save(mapOf("userId" to "cs", "userName" to "CS", "password" to "1", "level" to "CS"))
        loginAs("cs", "1")
        tab("Transaksi").assertDoesNotExist()
        tab("Laporan").assertDoesNotExist()
        tab("Master Data").performClick()
        waitForIdle()
        onNodeWithText("Customer").assertExists()
        onNodeWithText("Supplier").assertDoesNotExist()
        // Another user logs in while the screen stays shown.
        runOnIdle { snr.keikopos.data.SessionManager.getInstance().login("admin", "admin", false) }
        // The header must switch to admin without a new setContent, so the shown screen has to
        // follow SessionManager's state.
        onNodeWithText("User: admin - Administrator").assertExists()
    }

    @Test
    fun planExpiringSoonWarnsAndOpensCompany() = runComposeUiTest {
        // muExpired is ten days ahead, which must raise the "Paket Regular" warning; its "Lihat"
        // action is expected to open the company form.
        RepositoryHelper.perusahaanRepository.save(
            mapOf("id" to 1, "naPer" to "Toko Maju", "muType" to "Regular", "muExpired" to LocalDate.now().plusDays(10).toString())
        )
        loginAs("admin", "admin")
        onNodeWithText("Paket Regular").assertExists()
        onNodeWithText("Lihat").performClick()
        waitForIdle()
        onNodeWithText("Nama Perusahaan").assertExists()
    }

    @Test
    fun helpOpensAndClosesThenLogoutKeepsRememberedName() = runComposeUiTest {
        loginAs("admin", "admin", remember = true)
        onNodeWithContentDescription("help").performClick()
        onNodeWithText("Bantuan").assertExists()
        onNodeWithText("Tutup").performClick()
        onNodeWithText("Bantuan").assertDoesNotExist()
        onNodeWithContentDescription("logout").performClick()
        waitForIdle()
        onNodeWithText("Masuk").assertExists()
        // After logout, the remembered user id stays in the User field while SessionManager holds
        // no userId.
        onNode(hasText("User") and hasText("admin")).assertExists()
        assertEquals(null, snr.keikopos.data.SessionManager.getInstance().userId)
    }
}
