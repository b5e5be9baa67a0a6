/*
 * Builds a stock transfer from a header form (Dari, Ke, Keterangan) and a line form. Lines collect
 * in memory until one save writes the header, the detail rows and a pair of stock moves per line,
 * all inside Db.transaction. The lokasi and barang option lists are read once and kept by
 * remember, so rows added elsewhere appear only when the screen is composed anew. Bumping version
 * after a save makes the remembered transfer list query again. The expanded list holds the numbers
 * of the transfers whose lines are open, and each open row queries its lines while it is composed.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.db.Db
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.nextNo
import snr.keikopos.db.str
import snr.keikopos.db.table
import snr.keikopos.global.DataTable
import snr.keikopos.global.Field
import snr.keikopos.global.FormFields
import snr.keikopos.global.FormState
import snr.keikopos.global.TitleBar

// Moves items between two active lokasi; each saved transfer's lines show on demand.
@Composable
fun TransferStockScreen(onBack: () -> Unit) {
    // Only lokasi whose isAktif is "Y" are offered, and the same list serves both Dari and Ke.
    val lokasi = remember { RepositoryHelper.mstLokasiRepository.findAll().filter { it.isAktif == "Y" }.map { it.kode } }
    val barang = remember { table("barang").rows().map { it.str("kode") } }
    val form = remember { FormState(listOf(Field("dari", "Dari", lokasi), Field("ke", "Ke", lokasi), Field("keterangan", "Keterangan"))) }
    val line = remember { FormState(listOf(Field("barang", "Barang", barang), Field("qty", "Qty"))) }
    val stok = RepositoryHelper.stokRepository
    // Pending lines are held as barang to qty pairs. The same barang added twice stays as two
    // lines, and each one is moved separately on save.
    val lines = remember { mutableStateListOf<Pair<String, Double>>() }
    val expanded = remember { mutableStateListOf<String>() }
    var message by remember { mutableStateOf("") }
    // This counter exists only to key the remembered transfers query; incrementing it makes the
    // query run again.
    var version by remember { mutableStateOf(0) }
    val transfers = remember(version) { Db.query("SELECT * FROM transfer_stok ORDER BY noTransfer DESC") }
    Column(Modifier.fillMaxSize().padding(8.dp)) {
        TitleBar("Transfer Stok", onBack)
        FormFields(form)
        FormFields(line)
        Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = {
                val q = line["qty"].toDoubleOrNull() ?: 0.0
                message = when {
                    line["barang"].isBlank() -> "Barang wajib diisi"
                    // A qty that does not parse counts as 0 and is refused here, along with any
                    // qty of 0 or less.
                    q <= 0 -> "Qty harus lebih dari 0"
                    else -> "".also { lines += line["barang"] to q; line.load(null) }
                }
            }) { Text("Tambah Barang") }
            Button(onClick = {
                val (dari, ke) = form["dari"] to form["ke"]
                message = when {
                    // Both lokasi must be chosen and must differ. If they were equal, each line
                    // would leave and re-enter the same lokasi.
                    dari.isBlank() || ke.isBlank() || dari == ke -> "Pilih lokasi asal dan tujuan yang berbeda"
                    lines.isEmpty() -> "Tambahkan barang dulu"
                    else -> Db.transaction {
                        val no = nextNo("transfer_stok", "noTransfer", "TRF")
                        // The header row is the form's dari, ke and keterangan, plus the new
                        // number and the current time.
                        table("transfer_stok", "noTransfer").save(form.toRow() + mapOf("noTransfer" to no, "tanggal" to Db.now()))
                        lines.forEach { (b, q) ->
                            table("transfer_stok_detail", "id").save(mapOf("noTransfer" to no, "barang" to b, "qty" to q))
                            // Each line moves its qty out of dari and the same qty into ke, both
                            // tagged TRANSFER with the number. For example, qty 3 gives −3 at dari
                            // and +3 at ke.
                            stok.move(b, dari, -q, "TRANSFER", no)
                            stok.move(b, ke, q, "TRANSFER", no)
                        }
                        "Transfer $no disimpan"
                    }.also { lines.clear(); form.load(null); version++ }
                }
            }) { Text("Simpan Transfer") }
        }
        if (message.isNotEmpty()) Text(message, color = MaterialTheme.colorScheme.error)
        // Qty is shown without a trailing .0, so 2.0 reads 2 while 2.5 stays 2.5.
        if (lines.isNotEmpty()) DataTable(listOf("Barang", "Qty"), lines.map { (b, q) -> listOf(b, "$q".removeSuffix(".0")) })
        Text("Daftar Transfer", style = MaterialTheme.typography.titleMedium)
        LazyColumn {
            items(transfers) { t ->
                val no = t.str("noTransfer")
                val open = no in expanded
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("$no   ${t.str("tanggal")}   ${t.str("dari")} → ${t.str("ke")}   ${t.str("keterangan")}", Modifier.weight(1f))
                    // Called, not passed as content: the icon class has no generic invoke bridge.
                    IconButton(onClick = { if (open) expanded -= no else expanded += no }) { TransferStockVisibilityIcon(open)() }
                }
                // An open transfer queries its detail lines every time its row is composed.
                if (open) Db.query("SELECT barang, qty FROM transfer_stok_detail WHERE noTransfer = ?", no).forEach {
                    Text("${it.str("barang")} × ${it.str("qty").removeSuffix(".0")}", Modifier.padding(start = 24.dp))
                }
            }
        }
    }
}
