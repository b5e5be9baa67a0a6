/*
 * UI tests for the report screens, run against rows that setUp inserts straight into the database
 * with SQL. Every row carries the same timestamp, and the stock moves all concern item BRG at
 * lokasi TK. Each test opens one report tab or screen and counts how many nodes show a given text,
 * so an expected amount is checked by how often it appears. The last two tests check that a date
 * range before the data hides every row in every tab, and that the dashboard shows the same totals
 * as the reports.
 */
package snr.keikopos

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Before
import org.junit.Test
import snr.keikopos.db.Db
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.LaporanScreen
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.RekapKasirScreen

@OptIn(ExperimentalTestApi::class)
class LaporanTest {
    // Two sales (one voided, one on credit with a part payment), a credit purchase, a return of each kind, an adjustment.
    @Before
    fun setUp() {
        TestSupport.freshData()
        TestSupport.loginAdmin()
        // One Db.now() value is shared by every inserted row.
        val t = Db.now()
        Db.update("INSERT INTO customer (kode, nama) VALUES ('C1', 'Budi')")
        Db.update("INSERT INTO supplier (kode, nama) VALUES ('S1', 'Sumber')")
        Db.update("INSERT INTO barang (kode, nama) VALUES ('BRG', 'Beras')")
        Db.update("INSERT INTO trn_jual (noJual, tanggal, userId, terminalId, customer, total, bayar) VALUES ('J1', ?, 'admin', 'T01', 'C1', 50000, 30000)", t)
        Db.update("INSERT INTO trn_jual (noJual, tanggal, userId, terminalId, total, bayar, status, voidReason) VALUES ('J2', ?, 'admin', 'T01', 25000, 25000, 'VOID', 'salah')", t)
        Db.update("INSERT INTO pembayaran (jenis, referensi, tanggal, jumlah) VALUES ('Piutang', 'J1', ?, 5000)", t)
        Db.update("INSERT INTO trn_beli (noBeli, tanggal, supplier, total, bayar) VALUES ('PB1', ?, 'S1', 100000, 40000)", t)
        Db.update("INSERT INTO retur (noRetur, jenis, tanggal, partner, barang, qty, harga) VALUES ('RJ1', 'JUAL', ?, 'C1', 'BRG', 2, 6000)", t)
        Db.update("INSERT INTO retur (noRetur, jenis, tanggal, partner, barang, qty, harga) VALUES ('RB1', 'BELI', ?, 'S1', 'BRG', 2, 10000)", t)
        Db.update("INSERT INTO trn_stok (jenis, tanggal, barang, lokasi, qty) VALUES ('Penyesuaian', ?, 'BRG', 'TK', -1)", t)
        // The moves add up to 10 − 5 − 2 + 2 + 2 − 2 − 1 = 4. The stock report is expected to show
        // 14 in (10 + 2 + 2), 10 out (5 + 2 + 2 + 1) and 4 remaining.
        listOf(10.0 to "BELI", -5.0 to "JUAL", -2.0 to "JUAL", 2.0 to "VOID", 2.0 to "RETUR_JUAL", -2.0 to "RETUR_BELI", -1.0 to "PENYESUAIAN")
            .forEach { (q, s) -> RepositoryHelper.stokRepository.move("BRG", "TK", q, s, "X") }
    }

    /**
     * Opens the report screen at the given tab, with Administrator as the name shown after
     * "Penanggung jawab".
     */
    private fun ComposeUiTest.open(tab: String) = setContent { TestSupport.App(LaporanScreen(tab, "Administrator")) }
    private fun ComposeUiTest.count(text: String, n: Int) = onAllNodesWithText(text).assertCountEquals(n)
    private fun ComposeUiTest.tab(tab: String) = onNodeWithText(tab).performClick()

    @Test
    fun penjualanPiutangCustomer() = runComposeUiTest {
        open("LPenjualan")
        count("J2", 1); count("25.000", 2); count("50.000", 2) // void listed, not totalled
        onNodeWithText("Penanggung jawab: Administrator").assertExists()
        // The receivable for J1 is 50000 − 30000 − 5000 = 15000, and the voided J2 is left out.
        tab("LPiutang"); count("15.000", 2); count("J2", 0)
        tab("LCustomer"); count("Budi", 1); count("50.000", 2)
    }

    @Test
    fun pembelianHutangSupplier() = runComposeUiTest {
        open("LPembelian"); count("PB1", 1); count("100.000", 2)
        // The payable for PB1 is 100000 − 40000 = 60000.
        tab("LHutang"); count("60.000", 2)
        tab("LSupplier"); count("Sumber", 1); count("100.000", 2)
    }

    @Test
    fun returPenyesuaianStock() = runComposeUiTest {
        // A return's value is qty times harga: 2 × 6000 = 12000 for the sale return and 2 × 10000
        // = 20000 for the purchase return.
        open("LReturJual"); count("RJ1", 1); count("12.000", 2)
        tab("LReturBeli"); count("RB1", 1); count("20.000", 2)
        tab("LPenyesuaian"); count("-1", 1)
        tab("LStock"); count("14", 1); count("10", 1); count("4", 1)
    }

    @Test
    fun rekapKasirCountsSaleAndVoid() = runComposeUiTest {
        setContent { TestSupport.App(RekapKasirScreen()) }
        // Terminal T01 is expected once and the non-void sale total of 50000 twice.
        count("T01", 1); count("50.000", 2); count("1", 4)
    }

    @Test
    fun dateRangeExcludesEveryRow() = runComposeUiTest {
        open("LPenjualan")
        // A range in January of the year 2000 lies before every inserted row, so each tab must
        // show none of them.
        onNodeWithText("Dari (yyyy-mm-dd)").performTextReplacement("2000-01-01")
        onNodeWithText("Sampai (yyyy-mm-dd)").performTextReplacement("2000-01-31")
        listOf("LPenjualan", "LPembelian", "LPiutang", "LHutang", "LReturJual", "LReturBeli", "LPenyesuaian", "LCustomer", "LSupplier", "LStock", "LaporanRekapKasir").forEach {
            tab(it)
            listOf("J1", "PB1", "RJ1", "RB1", "Beras", "admin").forEach { count(it, 0) }
        }
    }

    @Test
    fun dashboardAgreesWithReports() = runComposeUiTest {
        setContent { TestSupport.App(MainScreen()) }
        // More than one node reads "Laporan", so the first match is clicked.
        onAllNodesWithText("Laporan")[0].performClick()
        onNodeWithText("Dashboard").performClick()
        // The dashboard must show the same sale and purchase totals as LPenjualan and LPembelian.
        count("50.000", 2); count("100.000", 2)
        onNodeWithText("Kembali ke Laporan").performClick()
        onNodeWithText("LPenjualan").assertExists()
    }
}
