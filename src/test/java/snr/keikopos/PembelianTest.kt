/*
 * Covers the purchase screen and the two return screens against stock at location TK. setUp signs
 * in as admin and creates items KAOS and TOPI. csv writes a temporary file with the fixed
 * twelve-column header plus the given rows, and import types its path into "File CSV" and opens
 * the preview. stok reads the TK balance that the screens should change.
 */
package snr.keikopos

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import cafe.adriel.voyager.core.screen.Screen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import snr.keikopos.db.RepositoryHelper.stokRepository
import snr.keikopos.db.table
import snr.keikopos.feature.ReturBeliScreen
import snr.keikopos.feature.ReturJualScreen
import snr.keikopos.feature.transaksi.pembelian.PembelianFullScreenBinding
import java.nio.file.Files

@OptIn(ExperimentalTestApi::class)
class PembelianTest {
    @Before
    fun setUp() {
        TestSupport.freshData()
        TestSupport.loginAdmin()
        listOf("KAOS", "TOPI").forEach { table("barang").save(mapOf("kode" to it, "nama" to it)) }
    }

    private fun csv(vararg rows: String) = Files.createTempFile("unit", ".csv").toFile().apply {
        writeText((listOf("noDo,supplier,keterangan,kodeBarang,namaBarang,harga,diskon,kodeProduksi,barcode,namaUnit,qty,hargaUnit") + rows).joinToString("\n"))
    }.path

    private fun ComposeUiTest.import(path: String) {
        type("File CSV", path)
        onNodeWithText("Import Unit").performClick()
    }

    private fun stok(barang: String) = stokRepository.saldo(barang, "TK")

    @Test
    fun purchaseListsAddsStockAndLeavesHutang() = runComposeUiTest {
        setContent { TestSupport.App(PembelianFullScreenBinding()) }
        type("Supplier", "SUP1")
        pick("Barang: -", "KAOS"); type("Qty", "2"); type("Harga", "1000")
        onNodeWithText("Tambah Baris").performClick()
        pick("Barang: -", "TOPI"); type("Qty", "3"); type("Harga", "500"); type("Diskon", "100")
        onNodeWithText("Tambah Baris").performClick()
        type("Bayar", "1000")
        onNodeWithText("Simpan").performClick()
        onNodeWithText("Pembelian PB00001 disimpan").assertExists()
        onNodeWithText("SUP1").assertExists()
        // The total is 2×1000 + 3×500 - 100 = 3.400; after paying 1.000, the expected 2.400 is
        // what stays owed to SUP1.
        onNodeWithText("2.400").assertExists()
        assertEquals(2.0, stok("KAOS"), 0.0)
        assertEquals(3.0, stok("TOPI"), 0.0)
    }

    @Test
    fun emptySupplierAndZeroQuantityAreRefused() = runComposeUiTest {
        setContent { TestSupport.App(PembelianFullScreenBinding()) }
        // Qty 0 is refused at Tambah Baris; with no line added and no supplier typed, Simpan then
        // reports the missing supplier.
        pick("Barang: -", "KAOS"); type("Qty", "0")
        onNodeWithText("Tambah Baris").performClick()
        onNodeWithText("Qty harus lebih dari 0").assertExists()
        onNodeWithText("Simpan").performClick()
        onNodeWithText("Supplier wajib diisi").assertExists()
    }

    @Test
    fun importUnitPreviewsThenFillsLines() = runComposeUiTest {
        setContent { TestSupport.App(PembelianFullScreenBinding()) }
        // Each row completes h with barcode, unit name, qty and hargaUnit. B1 and B3 leave
        // hargaUnit empty, and the preview must count three units and show B2's 1200.
        val h = "DO-7,SUP2,Kiriman,KAOS,Kaos Polos,1000,0,P1,"
        import(csv(h + "B1,Merah,1,", h + "B2,Biru,2,1200", h + "B3,Hijau,3,"))
        listOf("DO-7", "Kaos Polos", "Unit (3 item)", "Biru", "Rp 1200").forEach { onNodeWithText(it).assertExists() }
        // Cancel must add no lines. The path is still in the field, so Import Unit reopens the
        // preview, and Import then fills three KAOS lines. The total 6.400 = 1×1000 + 2×1200 +
        // 3×1000, with an empty hargaUnit taking harga, and stock rises by 1+2+3 = 6.
        onNodeWithText("Cancel").performClick()
        onAllNodesWithText("KAOS").assertCountEquals(0)
        onNodeWithText("Import Unit").performClick()
        onNodeWithText("Import").performClick()
        onAllNodesWithText("KAOS").assertCountEquals(3)
        onNodeWithText("Total: 6.400").assertExists()
        onNodeWithText("Simpan").performClick()
        onNodeWithText("SUP2").assertExists()
        assertEquals(6.0, stok("KAOS"), 0.0)
    }

    @Test
    fun csvWithoutUnitsOrMalformedIsReported() = runComposeUiTest {
        setContent { TestSupport.App(PembelianFullScreenBinding()) }
        import(csv("DO-8,SUP2,,KAOS,Kaos,1000,0,P1,,,,"))
        onNodeWithText("Tidak ada data unit").assertExists()
        onNodeWithText("Cancel").performClick()
        mapOf(csv("DO-8,SUP2") to "Baris 2: harus 12 kolom", csv("DO-8,SUP2,,KAOS,Kaos,mahal,0,P1,B1,U,1,") to "Bukan angka: \"mahal\"",
            csv() to "File tidak berisi data").forEach { (path, message) ->
            import(path)
            onNodeWithText(message).assertExists()
            onAllNodesWithText("Preview Import Unit").assertCountEquals(0)
        }
    }

    /**
     * Shared by both return screens: Qty 0 is refused on save, then two KAOS with reason "Rusak"
     * are saved as the first number of that return type, and the TK balance is checked.
     */
    private fun retur(screen: Screen, partner: String, no: String, expected: Double) = runComposeUiTest {
        setContent { TestSupport.App(screen) }
        type(partner, "P1"); pick("Barang: -", "KAOS"); type("Qty", "0")
        onNodeWithText("Simpan").performClick()
        onNodeWithText("Qty harus lebih dari 0").assertExists()
        type("Qty", "2"); type("Alasan", "Rusak")
        onNodeWithText("Simpan").performClick()
        onNodeWithText("Retur $no disimpan").assertExists()
        onNodeWithText("Rusak").assertExists()
        assertEquals(expected, stok("KAOS"), 0.0)
    }

    @Test
    fun returJualAddsStockAndReturBeliTakesIt() {
        // Both runs share one setUp, so the data carries over: the sales return brings KAOS from 0
        // to 2, and the purchase return takes it back to 0.
        retur(ReturJualScreen(), "Customer", "RJ00001", 2.0)
        retur(ReturBeliScreen(), "Supplier", "RB00001", 0.0)
    }
}
