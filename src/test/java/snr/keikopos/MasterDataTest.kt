/*
 * Exercises master-data screens end to end: the customer list's add, edit and delete, the item
 * form with a jenis and existing stock, and the company form, whose save must reach
 * SessionManager. Each test starts from freshData and seeds rows through the same table and
 * repository helpers that the screens read.
 */
package snr.keikopos

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import snr.keikopos.data.SessionManager
import snr.keikopos.db.Db
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.str
import snr.keikopos.db.table
import snr.keikopos.feature.BarangScreen
import snr.keikopos.feature.master.CustomerFullScreenBinding
import snr.keikopos.feature.master.PerusahaanFullScreenBinding

@OptIn(ExperimentalTestApi::class)
class MasterDataTest {
    @Before
    fun setUp() = TestSupport.freshData()

    @Test
    fun customerAddEditDeletePersists() = runComposeUiTest {
        setContent { TestSupport.App(CustomerFullScreenBinding()) }
        onNodeWithText("Simpan").performClick()
        onNodeWithText("Kode dan Nama wajib diisi").assertExists()
        // performTextInput appends, so entering C2 after C1 relies on the form being emptied after
        // each successful save.
        listOf("C1" to "Andi", "C2" to "Budi").forEach { (kode, nama) ->
            field("Kode").performTextInput(kode)
            field("Nama").performTextInput(nama)
            onNodeWithText("Simpan").performClick()
        }
        // Clicking a row loads it into the form, which is why Nama is cleared before the new name
        // is typed.
        onNodeWithText("Andi").performClick()
        field("Nama").performTextClearance()
        field("Nama").performTextInput("Andi Saputra")
        onNodeWithText("Simpan").performClick()
        onNodeWithText("Budi").performClick()
        onNodeWithText("Hapus").performClick()
        onNodeWithText("Andi Saputra").assertExists()
        onNodeWithText("Budi").assertDoesNotExist()
        // Reading after Db.close() checks the stored rows, not only the list on screen: exactly
        // one customer is left, and it carries the new name.
        Db.close()
        assertEquals(listOf("Andi Saputra"), table("customer").rows().map { it.str("nama") })
    }

    @Test
    fun barangTakesJenisAndShowsStock() = runComposeUiTest {
        table("jenis").save(mapOf("kode" to "MKN", "nama" to "Makanan"))
        // Seven units of B1 enter at TK before B1 exists as barang; the saved item's row is
        // expected to show that 7.
        RepositoryHelper.stokRepository.move("B1", "TK", 7.0, "BELI", "X")
        setContent { TestSupport.App(BarangScreen()) }
        field("Kode").performTextInput("B1")
        field("Nama").performTextInput("Roti")
        onNodeWithText("Jenis: -").performClick()
        onNodeWithText("MKN").performClick()
        field("Harga Jual").performTextInput("5000")
        onNodeWithText("Simpan").performClick()
        onNodeWithText("7").assertExists()
        assertEquals("MKN", table("barang").find("B1")!!.str("jenis"))
    }

    @Test
    fun perusahaanSaveUpdatesSession() = runComposeUiTest {
        setContent { TestSupport.App(PerusahaanFullScreenBinding()) }
        // Clearing the name gives the required-name message; the second save must write "Toko
        // Baru" through to the session's currentPerusahaan.
        field("Nama Perusahaan").performTextClearance()
        onNodeWithText("Simpan").performClick()
        onNodeWithText("Nama Perusahaan wajib diisi").assertExists()
        field("Nama Perusahaan").performTextInput("Toko Baru")
        onNodeWithText("Simpan").performClick()
        assertEquals("Toko Baru", SessionManager.getInstance().currentPerusahaan?.naPer)
    }
}
