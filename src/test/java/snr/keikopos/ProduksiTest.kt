/*
 * Tests the rekanan, BOM, SPK and general journal screens, checking results both on screen and in
 * the tables and TK stock that the screens write. setUp adds items P1, K1 and K2 and rekanan R1.
 * The local type helper replaces the text of the i-th node with a given label, which is how the
 * journal test reaches its repeated Akun, Debit and Kredit fields.
 */
package snr.keikopos

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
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
import snr.keikopos.db.Db
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.table
import snr.keikopos.feature.akuntansi.jurnal_umum.JurnalUmumFullScreenBinding
import snr.keikopos.feature.produksi.BOMFullScreenBinding
import snr.keikopos.feature.produksi.RekananFullScreenBinding
import snr.keikopos.feature.produksi.SPKFullScreenBinding

@OptIn(ExperimentalTestApi::class)
class ProduksiTest {
    @Before
    fun setUp() {
        TestSupport.freshData()
        TestSupport.loginAdmin()
        listOf("P1", "K1", "K2").forEach { table("barang").save(mapOf("kode" to it, "nama" to it)) }
        table("rekanan").save(mapOf("kode" to "R1", "nama" to "Rekan Satu"))
    }

    /**
     * performTextReplacement overwrites, so repeated calls on the same field never accumulate; i
     * picks among nodes sharing the label and is 0 by default.
     */
    private fun ComposeUiTest.type(label: String, text: String, i: Int = 0) = onAllNodesWithText(label)[i].performTextReplacement(text)

    @Test
    fun rekananAddsEditsCancelsSearchesDeletes() = runComposeUiTest {
        setContent { TestSupport.App(RekananFullScreenBinding()) }
        onNodeWithText("Simpan").performClick()
        onNodeWithText("Kode dan Nama wajib diisi").assertExists()
        listOf("R2" to "Budi", "R3" to "Sari").forEach { (k, n) -> type("Kode", k); type("Nama", n); onNodeWithText("Simpan").performClick() }
        onNodeWithText("Budi").performClick()
        type("Nama", "Budiman")
        // Batal must drop the unsaved edit; the second edit is saved, and searching R3 then hides
        // Budiman from the list.
        onNodeWithText("Batal").performClick()
        onAllNodesWithText("Budiman").assertCountEquals(0)
        onNodeWithText("Budi").performClick()
        type("Nama", "Budiman")
        onNodeWithText("Simpan").performClick()
        onNodeWithText("Cari").performTextInput("R3")
        onAllNodesWithText("Budiman").assertCountEquals(0)
        onNodeWithText("Sari").performClick()
        onNodeWithText("Hapus").performClick()
        // Sari was deleted, leaving the setUp row and Budiman in that order.
        assertEquals(listOf("Rekan Satu", "Budiman"), table("rekanan").rows().map { it["nama"] })
    }

    @Test
    fun bomListsTwoComponentsWithRekananOrDefault() = runComposeUiTest {
        setContent { TestSupport.App(BOMFullScreenBinding()) }
        // Adding a component with no finished item picked gives "Pilih barang jadi".
        onNodeWithText("Tambah Komponen").performClick()
        onNodeWithText("Pilih barang jadi").assertExists()
        pick("Barang Jadi: -", "P1")
        pick("Komponen: -", "K1")
        type("Qty", "2")
        pick("Rekanan: — Default (ikuti SPK)", "R1")
        onNodeWithText("Tambah Komponen").performClick()
        // K2 with no Qty typed is refused until 1 is entered, and the rekanan is switched back to
        // the default before adding.
        pick("Komponen: -", "K2")
        onNodeWithText("Tambah Komponen").performClick()
        onNodeWithText("Komponen dan Qty wajib diisi").assertExists()
        type("Qty", "1")
        pick("Rekanan: R1", "— Default (ikuti SPK)")
        onNodeWithText("Tambah Komponen").performClick()
        // Searching K1 hides the K2 row, so no default label shows. Clicking R1 selects K1's line,
        // and Hapus K1 removes it, leaving K2, 1.0 and a null rekanan for the default.
        onNodeWithText("Cari").performTextInput("K1")
        onAllNodesWithText("Default (ikuti SPK)").assertCountEquals(0)
        onNodeWithText("R1").performClick()
        onNodeWithText("Hapus K1").performClick()
        assertEquals(listOf(listOf("K2", 1.0, null)), table("bom", "id").rows().map { listOf(it["komponen"], it["qty"], it["rekanan"]) })
    }

    @Test
    fun spkFinishedAddsProductAndTakesComponents() = runComposeUiTest {
        // Per P1, the BOM uses 2 K1 and 0.5 K2. An SPK for 3 that reaches SELESAI must add 3 P1
        // and take 3×2 = 6 K1 and 3×0.5 = 1.5 K2, starting from a TK balance of zero.
        listOf("K1" to 2.0, "K2" to 0.5).forEach { (k, q) -> table("bom", "id").save(mapOf("produk" to "P1", "komponen" to k, "qty" to q)) }
        setContent { TestSupport.App(SPKFullScreenBinding()) }
        pick("Barang Jadi: -", "P1")
        onNodeWithText("Simpan SPK").performClick()
        // With only the finished item picked, the save is refused until Qty and Rekanan are set.
        onNodeWithText("Barang Jadi, Qty dan Rekanan wajib diisi").assertExists()
        type("Qty", "3")
        pick("Rekanan: -", "R1")
        onNodeWithText("Simpan SPK").performClick()
        onNodeWithText("PROSES").performClick()
        onNodeWithText("Selesai").performClick()
        onNodeWithText("SELESAI").assertExists()
        assertEquals(listOf(3.0, -6.0, -1.5), listOf("P1", "K1", "K2").map { RepositoryHelper.stokRepository.saldo(it, "TK") })
    }

    @Test
    fun jurnalRefusesUnbalancedThenSavesEditsDeletes() = runComposeUiTest {
        setContent { TestSupport.App(JurnalUmumFullScreenBinding()) }
        onNodeWithText("Jurnal Baru").performClick()
        onNodeWithText("Simpan Jurnal (F12)").performClick()
        onNodeWithText("Debit dan kredit harus seimbang dan tidak nol").assertExists()
        onNodeWithText("Tambah Baris").performClick()
        // After Tambah Baris there are three Akun fields, filled by index. Debit 100 against
        // credits 60 + 30 = 90 is refused, and changing the third credit to 40 balances the
        // journal.
        listOf("Kas", "Modal", "Bank").forEachIndexed { i, a -> type("Akun", a, i) }
        type("Debit", "100")
        type("Kredit", "60", 1)
        type("Kredit", "30", 2)
        onNodeWithText("Simpan Jurnal (F12)").performClick()
        onNodeWithText("Debit dan kredit harus seimbang dan tidak nol").assertExists()
        type("Kredit", "40", 2)
        type("Keterangan", "Setoran")
        onNodeWithText("Simpan Jurnal (F12)").performClick()
        onNodeWithText("Setoran").performClick()
        onNodeWithText("Ubah").performClick()
        type("Keterangan", "Modal awal")
        // F12 on the Keterangan field saves the edit, and the journal still has three detail rows,
        // so an update must not add lines.
        onNodeWithText("Modal awal").performKeyInput { pressKey(Key.F12) }
        onNodeWithText("Jurnal Baru").assertExists()
        assertEquals(3, table("jurnal_detail", "id").rows().size)
        onNodeWithText("Modal awal").performClick()
        onNodeWithText("Hapus").performClick()
        // Deleting the journal must remove both its header row and its detail rows.
        assertEquals(0, Db.query("SELECT noJurnal FROM jurnal UNION ALL SELECT noJurnal FROM jurnal_detail").size)
    }
}
