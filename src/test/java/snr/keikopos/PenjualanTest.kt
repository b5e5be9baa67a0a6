/*
 * Tests the point-of-sale screen from product search through payment, void and closing. setUp
 * signs in as admin and adds item B1 Kopi at 5000, item B2 Teh at 3000, customer C1, and ten units
 * of each item at TK. Every expected stock and money figure below starts from those values. The
 * screen reports its cart through onCartChanged, and the host can ask it to close through a state
 * it receives.
 */
package snr.keikopos

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import snr.keikopos.db.RepositoryHelper.stokRepository
import snr.keikopos.db.RepositoryHelper.trnJualRepository
import snr.keikopos.db.str
import snr.keikopos.db.table
import snr.keikopos.feature.transaksi.penjualan.CartLine
import snr.keikopos.feature.transaksi.penjualan.PenjualanFullScreenBinding
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel

private const val CARI = "Cari barang (kode/nama)"

@OptIn(ExperimentalTestApi::class)
class PenjualanTest {
    @Before
    fun setUp() {
        TestSupport.freshData()
        TestSupport.loginAdmin()
        table("barang").save(mapOf("kode" to "B1", "nama" to "Kopi", "hargaJual" to 5000.0))
        table("barang").save(mapOf("kode" to "B2", "nama" to "Teh", "hargaJual" to 3000.0))
        table("customer").save(mapOf("kode" to "C1", "nama" to "Budi"))
        listOf("B1", "B2").forEach { stokRepository.move(it, "TK", 10.0, "PENYESUAIAN", "awal") }
    }

    @Test
    fun saleOfTwoLinesTakesStockAndCountsToday() = runComposeUiTest {
        var cartFilled = false
        // cartFilled keeps the last value sent through onCartChanged: true once lines exist, and
        // false after the sale is saved and the cart is emptied.
        setContent { TestSupport.App(PenjualanFullScreenBinding(onCartChanged = { cartFilled = it })) }
        onNodeWithText(CARI).performTextInput("Kopi")
        // Jumlah is set before clicking a search result, so the click adds that quantity: 2×5000 +
        // 1×3000 = 13.000, and paying 15.000 leaves 2.000 change.
        onNodeWithText("Jumlah").performTextReplacement("2")
        onNodeWithText("B1").performClick()
        onNodeWithText(CARI).performTextReplacement("Teh")
        onNodeWithText("Jumlah").performTextReplacement("1")
        onNodeWithText("B2").performClick()
        onNodeWithText("Total: 13.000").assertExists()
        assertEquals(true, cartFilled)
        onNodeWithText("Bayar").performTextInput("15000")
        onNodeWithText("Simpan").performClick()
        onNodeWithText("kembali 2.000", substring = true).assertExists()
        onNodeWithText(trnJualRepository.rows().single().str("noJual")).assertExists()
        onNodeWithText("13.000").assertExists()
        assertEquals(false, cartFilled)
        // Stock falls by the quantities sold, 10-2 = 8 and 10-1 = 9, and exactly one sale is
        // counted for today.
        assertEquals(8.0, stokRepository.saldo("B1", "TK"), 0.0)
        assertEquals(9.0, stokRepository.saldo("B2", "TK"), 0.0)
        assertEquals(1, trnJualRepository.countTransaksiHariIni())
    }

    @Test
    fun voidNeedsSupervisorPinAndReasonOfThreeCharacters() = runComposeUiTest {
        // The sale is made through the view model rather than the UI: three Kopi paid with 15.000,
        // which leaves 7 at TK until the void.
        PenjualanViewModel().apply { state.cart += CartLine("B1", "Kopi", 5000.0, 3.0); state.bayar = "15000"; save() }
        setContent { TestSupport.App(PenjualanFullScreenBinding()) }
        onNodeWithText("PJ-", substring = true).performClick()
        // Batal closes the PIN prompt, so the row is opened again before any PIN is tried.
        onNodeWithText("Batal").performClick()
        onNodeWithText("PIN").assertDoesNotExist()
        onNodeWithText("PJ-", substring = true).performClick()
        onNodeWithText("PIN").performTextInput("salah")
        onNodeWithText("Lanjut").performClick()
        onNodeWithText("PIN supervisor salah").assertExists()
        onNodeWithText("PIN").performTextReplacement("admin")
        onNodeWithText("Lanjut").performClick()
        val reason = onNodeWithText("Alasan (min. 3 karakter, Enter)")
        // Enter with two characters must leave the sale at status OK. Typing "c" appends to make
        // "abc", which voids the sale, stores the reason and returns stock to 10.
        reason.performTextInput("ab")
        reason.performKeyInput { pressKey(Key.Enter) }
        assertEquals("OK", trnJualRepository.rows().single().str("status"))
        reason.performTextInput("c")
        reason.performKeyInput { pressKey(Key.Enter) }
        onNodeWithText("VOID: abc").assertExists()
        assertEquals("abc", trnJualRepository.rows().single().str("voidReason"))
        assertEquals(10.0, stokRepository.saldo("B1", "TK"), 0.0)
    }

    @Test
    fun paymentBelowTotalNeedsCustomerAndLeavesReceivable() = runComposeUiTest {
        setContent { TestSupport.App(PenjualanFullScreenBinding()) }
        onNodeWithText(CARI).performTextInput("Teh")
        onNodeWithText("B2").performClick()
        // Teh costs 3.000, so paying 1.000 without a customer is refused and nothing is stored;
        // after picking C1, the same save leaves a receivable of 2.000 with bayar 1000.0.
        onNodeWithText("Bayar").performTextInput("1000")
        onNodeWithText("Simpan").performClick()
        onNodeWithText("Bayar kurang dari total: pilih customer untuk piutang").assertExists()
        assertEquals(0, trnJualRepository.rows().size)
        onNodeWithText("Customer: -").performClick()
        onNodeWithText("C1").performClick()
        onNodeWithText("Simpan").performClick()
        onNodeWithText("piutang 2.000", substring = true).assertExists()
        assertEquals(listOf("C1", "1000.0"), trnJualRepository.rows().single().let { listOf(it.str("customer"), it.str("bayar")) })
    }

    @Test
    fun hostCloseConfirmsWhileCartHoldsItems() = runComposeUiTest {
        val request = mutableStateOf(false)
        var closed = false
        // The positional arguments are the cart callback, the host's close request and the close
        // action. Raising request while a line is in the cart must show the confirmation instead
        // of closing. Confirming must then call the close action and reset request to false.
        setContent { TestSupport.App(PenjualanFullScreenBinding({}, request) { closed = true }) }
        onNodeWithText(CARI).performTextInput("Teh")
        onNodeWithText("B2").performClick()
        request.value = true
        onNodeWithText("Tutup Penjualan?").assertExists()
        assertEquals(false, closed)
        onNodeWithText("Ya, tutup").performClick()
        assertEquals(listOf(true, false), listOf(closed, request.value))
    }
}
