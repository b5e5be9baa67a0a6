package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import snr.keikopos.data.SessionManager
import snr.keikopos.db.Db
import snr.keikopos.db.Row
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.nextNo
import snr.keikopos.db.num
import snr.keikopos.db.str
import snr.keikopos.db.table
import snr.keikopos.feature.transaksi.pembelian.unit.UnitImportData
import snr.keikopos.feature.transaksi.pembelian.unit.UnitImportPreview
import snr.keikopos.feature.transaksi.pembelian.unit.readUnitCsv
import snr.keikopos.global.DataTable
import snr.keikopos.global.Field
import snr.keikopos.global.FormFields
import snr.keikopos.global.FormState
import snr.keikopos.global.TitleBar
import snr.keikopos.global.rupiah

private fun lineTotal(l: Row) = l.num("qty") * l.num("harga") - l.num("diskon")

// The lines add stock at the session's lokasi; paying less than the total leaves a hutang.
@Composable
fun PembelianScreen(onBack: () -> Unit) {
    val head = remember {
        FormState(listOf(Field("supplier", "Supplier"), Field("noDo", "No. DO"), Field("keterangan", "Keterangan"), Field("bayar", "Bayar", numeric = true)))
    }
    val line = remember {
        val kode = table("barang").rows().map { it.str("kode") }
        FormState(listOf(Field("barang", "Barang", kode), Field("qty", "Qty", numeric = true), Field("harga", "Harga", numeric = true), Field("diskon", "Diskon", numeric = true)))
    }
    val lines = remember { mutableStateListOf<Row>() }
    fun load() = Db.query("SELECT *, total - bayar - (SELECT COALESCE(SUM(jumlah), 0) FROM pembayaran WHERE jenis = 'Hutang' AND referensi = noBeli) AS hutang FROM trn_beli ORDER BY noBeli DESC")
    var list by remember { mutableStateOf(load()) }
    var path by remember { mutableStateOf("") }
    var preview by remember { mutableStateOf<UnitImportData?>(null) }
    var message by remember { mutableStateOf("") }
    val total = lines.sumOf(::lineTotal)
    Column(Modifier.fillMaxSize().padding(8.dp)) {
        TitleBar("Pembelian", onBack)
        FormFields(head)
        Row(verticalAlignment = Alignment.CenterVertically) {
            FormFields(line)
            Button(onClick = {
                message = when {
                    line["barang"].isBlank() -> "Barang wajib diisi"
                    line.toRow().num("qty") <= 0 -> "Qty harus lebih dari 0"
                    else -> "".also { lines += line.toRow(); line.load(null) }
                }
            }) { Text("Tambah Baris") }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(path, { path = it }, Modifier.width(400.dp), label = { Text("File CSV") }, singleLine = true)
            OutlinedButton(onClick = {
                message = runCatching { preview = readUnitCsv(path); "" }.getOrElse { "${it.message}" }
            }) { Text("Import Unit") }
            Text("Total: ${rupiah(total)}", Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
            Button(onClick = {
                message = when {
                    head["supplier"].isBlank() -> "Supplier wajib diisi"
                    lines.isEmpty() -> "Belum ada barang"
                    else -> {
                        val no = nextNo("trn_beli", "noBeli", "PB")
                        val s = SessionManager.getInstance()
                        val h = head.toRow()
                        Db.transaction {
                            table("trn_beli", "noBeli").save(
                                h + mapOf("noBeli" to no, "tanggal" to Db.now(), "lokasi" to s.lokasi, "userId" to s.userId, "total" to total, "bayar" to minOf(h.num("bayar"), total))
                            )
                            lines.forEach {
                                table("trn_beli_detail", "id").save(it + ("noBeli" to no))
                                RepositoryHelper.stokRepository.move(it.str("barang"), s.lokasi, it.num("qty"), "BELI", no)
                            }
                        }
                        lines.clear()
                        head.load(null)
                        list = load()
                        "Pembelian $no disimpan"
                    }
                }
            }) { Text("Simpan") }
        }
        if (message.isNotEmpty()) Text(message, color = MaterialTheme.colorScheme.error)
        DataTable(
            listOf("Barang", "Qty", "Harga", "Diskon", "Subtotal"),
            lines.map { l -> listOf("barang", "qty", "harga", "diskon").map { l.str(it).removeSuffix(".0") } + rupiah(lineTotal(l)) },
            Modifier.heightIn(max = 220.dp),
        )
        DataTable(
            listOf("No. Beli", "Tanggal", "Supplier", "No. DO", "Total", "Bayar", "Hutang"),
            list.map { r -> listOf("noBeli", "tanggal", "supplier", "noDo").map(r::str) + listOf("total", "bayar", "hutang").map { rupiah(r.num(it)) } },
        )
    }
    preview?.let { data ->
        UnitImportPreview(data, onImport = {
            head.values += mapOf("supplier" to it.supplier, "noDo" to it.noDo, "keterangan" to it.keterangan)
            lines.clear()
            lines += it.units.map { u -> mapOf("barang" to it.kodeBarang, "qty" to u.qty, "harga" to (u.harga ?: it.harga), "diskon" to it.diskon) }
            preview = null
        }, onDismiss = { preview = null })
    }
}
