/*
 * Holds the production screens: Rekanan edits production partners, BOM lists the components per
 * finished item, and SPK records work orders. Finishing an SPK through selesaikanSpk moves stock
 * according to the BOM. Each screen remembers its row query on a version counter, so bumping the
 * counter after a write reruns the query. SearchField and Pesan are shared with the journal
 * screen.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.data.SessionManager
import snr.keikopos.db.Db
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.Row
import snr.keikopos.db.nextNo
import snr.keikopos.db.num
import snr.keikopos.db.str
import snr.keikopos.db.table
import snr.keikopos.global.DataTable
import snr.keikopos.global.Field
import snr.keikopos.global.FieldInput
import snr.keikopos.global.FormFields
import snr.keikopos.global.FormState
import snr.keikopos.global.TitleBar
import snr.keikopos.global.rupiah
import snr.keikopos.feature.produksi.ComposableSingletonsBOMScreen as BomIcons
import snr.keikopos.feature.produksi.ComposableSingletonsRekananScreen as RekananIcons

/**
 * A 300dp single-line search box with a leading icon supplied by the caller.
 */
@Composable
internal fun SearchField(value: String, onChange: (String) -> Unit, icon: @Composable () -> Unit) =
    OutlinedTextField(value, onChange, Modifier.width(300.dp), label = { Text("Cari") }, leadingIcon = icon, singleLine = true)

@Composable
internal fun Pesan(message: String) {
    // Shows nothing for an empty message, so clearing the string hides it.
    if (message.isNotEmpty()) Text(message, color = MaterialTheme.colorScheme.error)
}

/**
 * The codes of every row in a table, used as field options; read when called, so callers remember
 * the result.
 */
private fun kodes(t: String) = table(t).rows().map { it.str("kode") }

private val rekananFields = listOf(Field("kode", "Kode"), Field("nama", "Nama"), Field("alamat", "Alamat"), Field("telp", "Telepon"))

@Composable
fun RekananScreen(onBack: () -> Unit) {
    val repo = remember { table("rekanan") }
    val form = remember { FormState(rekananFields) }
    var query by remember { mutableStateOf("") }
    var version by remember { mutableStateOf(0) }
    var editing by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf("") }
    // Matches the query anywhere in kode or nama; reruns when the query or version changes.
    val rows = remember(query, version) { repo.rows("kode LIKE ? OR nama LIKE ?", "%$query%", "%$query%") }
    // Ends any save, cancel or delete: empties the form, leaves edit mode and reloads the list;
    // done("") also clears the message.
    fun done(msg: String) {
        form.load(null)
        editing = null
        version++
        message = msg
    }
    Column(Modifier.fillMaxSize().padding(8.dp)) {
        TitleBar("Rekanan", onBack, RekananIcons.helpAction)
        SearchField(query, { query = it }, RekananIcons.searchIcon)
        FormFields(form)
        Row(Modifier.padding(vertical = 8.dp), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
            // The same save call serves new and edited partners; edit mode only changes which
            // buttons show.
            Button(onClick = {
                if (form["kode"].isBlank() || form["nama"].isBlank()) message = "Kode dan Nama wajib diisi"
                else repo.save(form.toRow()).also { done("Data disimpan") }
            }) { Text("Simpan") }
            // Shown only while a row is loaded: the kode being changed, with Batal and Hapus;
            // Hapus deletes by that stored kode.
            editing?.let { kode ->
                RekananIcons.editIcon()
                Text("Mengubah $kode")
                OutlinedButton(onClick = { done("") }) { RekananIcons.cancelIcon(); Text("Batal") }
                OutlinedButton(onClick = { repo.delete(kode); done("Data dihapus") }) { Text("Hapus") }
            }
        }
        Pesan(message)
        DataTable(rekananFields.map { it.label }, rows.map { r -> rekananFields.map { r.str(it.name) } }) { i ->
            form.load(rows[i])
            editing = rows[i].str("kode")
            message = ""
        }
    }
}

@Composable
fun BOMScreen(onBack: () -> Unit) {
    // Rows are keyed by id, which Hapus uses to delete one component line.
    val repo = remember { table("bom", "id") }
    val barang = remember { kodes("barang") }
    val rekanan = remember { kodes("rekanan") }
    val form = remember { FormState(listOf(Field("komponen", "Komponen", barang), Field("qty", "Qty", numeric = true))) }
    var produk by remember { mutableStateOf("") }
    var pilihRekanan by remember { mutableStateOf("") } // "" = the SPK's own rekanan
    var open by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    var version by remember { mutableStateOf(0) }
    var selected by remember { mutableStateOf<Row?>(null) }
    var message by remember { mutableStateOf("") }
    // Lists only components of the chosen finished item whose code contains the search text;
    // reruns when either changes or after a write.
    val rows = remember(produk, query, version) { repo.rows("produk = ? AND komponen LIKE ?", produk, "%$query%") }
    Column(Modifier.fillMaxSize().padding(8.dp)) {
        TitleBar("BOM", onBack, BomIcons.helpAction)
        // Changing the finished item drops the selection, which belonged to the previous list.
        FieldInput(Field("produk", "Barang Jadi", barang), produk, { produk = it; selected = null })
        Row(verticalAlignment = Alignment.CenterVertically) {
            FormFields(form)
            Box(Modifier.padding(8.dp)) {
                OutlinedButton(onClick = { open = true }) { Text("Rekanan: ${pilihRekanan.ifBlank { "— Default (ikuti SPK)" }}") }
                DropdownMenu(open, { open = false }) {
                    DropdownMenuItem(text = BomIcons.defaultRekananText, onClick = { pilihRekanan = ""; open = false })
                    rekanan.forEach { DropdownMenuItem(text = { Text(it) }, onClick = { pilihRekanan = it; open = false }) }
                }
            }
        }
        Row(Modifier.padding(vertical = 8.dp), Arrangement.spacedBy(8.dp)) {
            Button(onClick = {
                val row = form.toRow()
                message = when {
                    produk.isBlank() -> "Pilih barang jadi"
                    // A blank komponen, or a blank or non-positive qty, is refused.
                    form["komponen"].isBlank() || row.num("qty") <= 0 -> "Komponen dan Qty wajib diisi"
                    else -> {
                        // The default choice is stored as a null rekanan. Only the form is
                        // emptied; the finished item and the rekanan choice stay, so several
                        // components can be added in a row.
                        repo.save(row + mapOf("produk" to produk, "rekanan" to pilihRekanan.ifBlank { null }))
                        form.load(null)
                        version++
                        "Komponen ditambahkan"
                    }
                }
            }) { Text("Tambah Komponen") }
            selected?.let { s ->
                OutlinedButton(onClick = { repo.delete(s["id"]); selected = null; version++; message = "Komponen dihapus" }) {
                    BomIcons.deleteIcon()
                    Text("Hapus ${s.str("komponen")}")
                }
            }
        }
        SearchField(query, { query = it; selected = null }, BomIcons.searchIcon)
        Pesan(message)
        // A blank rekanan reads as following the SPK; qty goes through rupiah like the other
        // numbers.
        DataTable(listOf("Komponen", "Qty", "Rekanan"), rows.map { listOf(it.str("komponen"), rupiah(it.num("qty")), it.str("rekanan").ifBlank { "Default (ikuti SPK)" }) }) {
            selected = rows[it]
        }
    }
}

// Finishing adds the product to stock and takes each BOM component: SPK qty × component qty.
fun selesaikanSpk(spk: Row) = Db.transaction {
    val no = spk.str("noSpk")
    val lokasi = SessionManager.getInstance().lokasi
    val stok = RepositoryHelper.stokRepository
    // The status change, the product receipt and each component take all run in this one
    // Db.transaction; synced is reset to 0 together with the status.
    Db.update("UPDATE spk SET status = 'SELESAI', synced = 0 WHERE noSpk = ?", no)
    stok.move(spk.str("produk"), lokasi, spk.num("qty"), "SPK", no)
    // Each component moves out the SPK qty times its BOM qty: an SPK of 10 with a component of 2.5
    // takes 25. Every movement carries the SPK number as its reference and the session's location.
    Db.query("SELECT komponen, qty FROM bom WHERE produk = ?", spk.str("produk"))
        .forEach { stok.move(it.str("komponen"), lokasi, -spk.num("qty") * it.num("qty"), "SPK", no) }
}

@Composable
fun SPKScreen(onBack: () -> Unit) {
    val repo = remember { table("spk", "noSpk") }
    val form = remember {
        // Barang and rekanan options are read once, when the screen is first composed.
        FormState(listOf(Field("produk", "Barang Jadi", kodes("barang")), Field("qty", "Qty", numeric = true), Field("rekanan", "Rekanan", kodes("rekanan"))))
    }
    var version by remember { mutableStateOf(0) }
    var selected by remember { mutableStateOf<Row?>(null) }
    var message by remember { mutableStateOf("") }
    val rows = remember(version) { repo.rows() }
    Column(Modifier.fillMaxSize().padding(8.dp)) {
        TitleBar("SPK", onBack)
        FormFields(form)
        Row(Modifier.padding(vertical = 8.dp), Arrangement.spacedBy(8.dp)) {
            Button(onClick = {
                val row = form.toRow()
                if (form["produk"].isBlank() || form["rekanan"].isBlank() || row.num("qty") <= 0) {
                    message = "Barang Jadi, Qty dan Rekanan wajib diisi"
                } else {
                    // Each new SPK gets the next SPK-prefixed number, the current time and status
                    // PROSES.
                    repo.save(row + mapOf("noSpk" to nextNo("spk", "noSpk", "SPK"), "tanggal" to Db.now(), "status" to "PROSES"))
                    form.load(null)
                    version++
                    message = "SPK disimpan"
                }
            }) { Text("Simpan SPK") }
            // Selesai appears only for a selected SPK still in PROSES. After finishing, the
            // selection is cleared and the list reloads, so the same SPK cannot be finished again
            // from here.
            selected?.takeIf { it.str("status") == "PROSES" }?.let { spk ->
                Button(onClick = { selesaikanSpk(spk); selected = null; version++; message = "SPK ${spk.str("noSpk")} selesai" }) { Text("Selesai") }
            }
        }
        Pesan(message)
        DataTable(
            listOf("No SPK", "Tanggal", "Barang Jadi", "Qty", "Rekanan", "Status"),
            rows.map { r -> listOf(r.str("noSpk"), r.str("tanggal"), r.str("produk"), rupiah(r.num("qty")), r.str("rekanan"), r.str("status")) },
        ) { selected = rows[it] }
    }
}
