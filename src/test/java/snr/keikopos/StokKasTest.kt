/*
 * Tests stock transfer, stock usage and adjustment, cash in and out, operating costs, and hutang
 * and piutang payments. setUp signs in as admin and creates item B1 with no stock, so the TK
 * balances asserted start from zero and may go negative. The local pick opens a dropdown by
 * matching "label: " as a substring. press clicks a button and expects a message that contains the
 * given text.
 */
package snr.keikopos

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import snr.keikopos.db.Db
import snr.keikopos.db.RepositoryHelper.stokRepository
import snr.keikopos.db.table
import snr.keikopos.feature.ByOperasionalScreen
import snr.keikopos.feature.HutangPiutangScreen
import snr.keikopos.feature.KasTrnScreen
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.TrnStokScreen

@OptIn(ExperimentalTestApi::class)
class StokKasTest {
    @Before
    fun setUp() {
        TestSupport.freshData()
        TestSupport.loginAdmin()
        table("barang").save(mapOf("kode" to "B1"))
    }

    private fun ComposeUiTest.pick(label: String, option: String) {
        onNodeWithText("$label: ", substring = true).performClick()
        onNodeWithText(option).performClick()
    }

    private fun ComposeUiTest.press(button: String, expect: String) {
        onNodeWithText(button).performClick()
        onNodeWithText(expect, substring = true).assertExists()
    }

    @Test
    fun transferFromToolsMovesStock() = runComposeUiTest {
        table("mst_lokasi").save(mapOf("kode" to "GD", "isAktif" to "Y"))
        setContent { TestSupport.App(MainScreen()) }
        // onFirst is used because more than one node carries "Tools"; the admin session from setUp
        // lets MainScreen show its tabs.
        onAllNodesWithText("Tools").onFirst().performClick()
        onNodeWithText("Transfer Stok").performClick()
        pick("Barang", "B1")
        type("Qty", "0")
        press("Tambah Barang", "lebih dari 0")
        type("Qty", "5")
        onNodeWithText("Tambah Barang").performClick()
        // The same location on both sides is refused; TK to GD then moves 5 out of TK, giving -5
        // at TK and 5 at GD.
        pick("Dari", "TK")
        pick("Ke", "TK")
        press("Simpan Transfer", "berbeda")
        pick("Ke", "GD")
        press("Simpan Transfer", "TRF00001 disimpan")
        assertEquals(listOf(-5.0, 5.0), listOf("TK", "GD").map { stokRepository.saldo("B1", it) })
        // The Detail action toggles the transfer's lines open and shut.
        onNodeWithContentDescription("Detail").performClick()
        onNodeWithText("B1 × 5").assertExists()
        onNodeWithContentDescription("Detail").performClick()
        onAllNodesWithText("B1 × 5").assertCountEquals(0)
    }

    @Test
    fun adjustmentAndUsageLowerStock() = runComposeUiTest {
        setContent { TestSupport.App(TrnStokScreen("Penggunaan")) }
        onNodeWithText("Penggunaan").assertIsSelected()
        pick("Barang", "B1")
        // Penggunaan refuses -1 but Penyesuaian accepts -2, so the balance ends at -1 - 2 = -3.
        type("Qty", "-1")
        press("Simpan", "lebih dari 0")
        type("Qty", "1")
        type("Keterangan", "dipakai")
        press("Simpan", "dipakai")
        onNodeWithText("Penyesuaian").performClick()
        pick("Barang", "B1")
        type("Qty", "-2")
        press("Simpan", "Data disimpan")
        assertEquals(-3.0, stokRepository.saldo("B1", "TK"), 0.0)
    }

    @Test
    fun cashInAndOutShowInTheirTabs() = runComposeUiTest {
        setContent { TestSupport.App(KasTrnScreen("KasKeluar")) }
        onNodeWithText("Kas Keluar").assertIsSelected()
        // An empty amount is refused, and the 40.000 saved under Kas Keluar must not show in the
        // Kas Masuk tab.
        press("Simpan", "lebih dari 0")
        type("Jumlah", "40000")
        press("Simpan", "40.000")
        onNodeWithText("Kas Masuk").performClick()
        onAllNodesWithText("40.000").assertCountEquals(0)
        type("Jumlah", "100000")
        press("Simpan", "100.000")
    }

    @Test
    fun costShowsWithItsBiaya() = runComposeUiTest {
        table("biaya").save(mapOf("kode" to "LST", "nama" to "Listrik"))
        setContent { TestSupport.App(ByOperasionalScreen()) }
        type("Jumlah", "50000")
        // Saving without a biaya is refused; after picking LST, the row must show its name Listrik
        // and the amount.
        press("Simpan", "Biaya wajib diisi")
        pick("Biaya", "LST")
        press("Simpan", "Listrik")
        onNodeWithText("50.000").assertExists()
    }

    @Test
    fun hutangPaymentAndOverpayRefused() = runComposeUiTest {
        // Purchase BL1 of 100.000 has nothing paid: paying 150.000 exceeds the remainder, while
        // paying 40.000 leaves 60.000. Passing true shows the Kembali arrow.
        Db.update("INSERT INTO trn_beli (noBeli, tanggal, total, bayar) VALUES ('BL1', ?, 100000, 0)", Db.now())
        setContent { TestSupport.App(HutangPiutangScreen("Hutang", true) {}) }
        onNodeWithContentDescription("Kembali").assertExists()
        onNodeWithText("BL1").performClick()
        type("Jumlah Bayar", "150000")
        press("Simpan", "melebihi sisa 100.000")
        type("Jumlah Bayar", "40000")
        press("Simpan", "60.000")
    }

    @Test
    fun piutangSkipsVoidWithoutBackArrow() = runComposeUiTest {
        // J1 owes 30.000 - 10.000 = 20.000 and is listed, while J2 has status VOID and must not
        // appear. Passing false shows no Kembali arrow.
        val sql = "INSERT INTO trn_jual (noJual, tanggal, total, bayar, status) VALUES (?, ?, 30000, 10000, ?)"
        Db.update(sql, "J1", Db.now(), "OK")
        Db.update(sql, "J2", Db.now(), "VOID")
        setContent { TestSupport.App(HutangPiutangScreen("Piutang", false) {}) }
        onNodeWithText("Piutang").assertIsSelected()
        onAllNodesWithContentDescription("Kembali").assertCountEquals(0)
        onNodeWithText("20.000").assertExists()
        onAllNodesWithText("J2").assertCountEquals(0)
    }
}
