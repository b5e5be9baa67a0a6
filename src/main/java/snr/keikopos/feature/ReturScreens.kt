/*
 * Records sales and purchase returns through one composable shared by both kinds. Saving checks
 * partner, item and qty, takes the next RJ or RB number, then writes the retur row and its stock
 * movement in one transaction. Afterwards it clears the form and reloads the list, which shows
 * this kind's returns with the newest number first.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.data.SessionManager
import snr.keikopos.db.Db
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.nextNo
import snr.keikopos.db.str
import snr.keikopos.db.table
import snr.keikopos.global.DataTable
import snr.keikopos.global.Field
import snr.keikopos.global.FormFields
import snr.keikopos.global.FormState
import snr.keikopos.global.FramedScreen
import snr.keikopos.global.TitleBar

class ReturJualScreen : FramedScreen() { @Composable override fun Body(back: () -> Unit) = ReturContent("JUAL", "Customer", back) }

class ReturBeliScreen : FramedScreen() { @Composable override fun Body(back: () -> Unit) = ReturContent("BELI", "Supplier", back) }

// JUAL brings the stock in at the session's lokasi, BELI takes it out.
@Composable
private fun ReturContent(jenis: String, partner: String, back: () -> Unit) {
    val jual = jenis == "JUAL"
    val form = remember {
        // Item codes are read once, when the form is first composed, to serve as the Barang
        // field's choices.
        val kode = table("barang").rows().map { it.str("kode") }
        FormState(listOf(Field("partner", partner), Field("barang", "Barang", kode), Field("qty", "Qty", numeric = true), Field("harga", "Harga", numeric = true), Field("alasan", "Alasan")))
    }
    // A local function so that the save handler can reload the list after a write.
    fun load() = Db.query("SELECT * FROM retur WHERE jenis = ? ORDER BY noRetur DESC", jenis)
    var rows by remember { mutableStateOf(load()) }
    var message by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(8.dp)) {
        TitleBar(if (jual) "Retur Jual" else "Retur Beli", back)
        FormFields(form)
        Button(onClick = {
            val qty = form["qty"].toDoubleOrNull() ?: 0.0
            message = when {
                form["partner"].isBlank() || form["barang"].isBlank() -> "$partner dan Barang wajib diisi"
                qty <= 0 -> "Qty harus lebih dari 0"
                else -> {
                    val no = nextNo("retur", "noRetur", if (jual) "RJ" else "RB")
                    val lokasi = SessionManager.getInstance().lokasi
                    Db.transaction {
                        // On +, the right-hand map wins for shared keys, so these four values
                        // override any form entry with the same name.
                        table("retur", "noRetur").save(form.toRow() + mapOf("noRetur" to no, "jenis" to jenis, "tanggal" to Db.now(), "lokasi" to lokasi))
                        // sumber becomes RETUR_JUAL or RETUR_BELI and referensi the new number,
                        // which ties the movement to this return; if either write throws, both are
                        // rolled back.
                        RepositoryHelper.stokRepository.move(form["barang"], lokasi, if (jual) qty else -qty, "RETUR_$jenis", no)
                    }
                    // Runs only after the transaction returns; when it throws, the exception
                    // leaves this handler and the form keeps its input.
                    form.load(null)
                    rows = load()
                    "Retur $no disimpan"
                }
            }
        }, Modifier.padding(vertical = 8.dp)) { Text("Simpan") }
        if (message.isNotEmpty()) Text(message, color = MaterialTheme.colorScheme.error)
        DataTable(
            listOf("No. Retur", "Tanggal", partner, "Barang", "Qty", "Harga", "Alasan"),
            rows.map { r -> listOf("noRetur", "tanggal", "partner", "barang", "qty", "harga", "alasan").map { r.str(it).removeSuffix(".0") } },
        )
    }
}
