/*
 * Lists general journal entries and edits one journal at a time; editNo decides whether the
 * searchable list or the editor is composed. buka loads a journal's head and lines into the shared
 * head form and the lines list. simpan checks them and writes them back in one transaction, then
 * returns to the list and bumps version so the list query reruns. Deleting from the list removes
 * the head and its lines together.
 */
package snr.keikopos.feature.akuntansi.jurnal_umum

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import snr.keikopos.db.Db
import snr.keikopos.db.Row
import snr.keikopos.db.nextNo
import snr.keikopos.db.num
import snr.keikopos.db.str
import snr.keikopos.db.table
import snr.keikopos.feature.produksi.Pesan
import snr.keikopos.feature.produksi.SearchField
import snr.keikopos.global.DataTable
import snr.keikopos.global.Field
import snr.keikopos.global.FieldInput
import snr.keikopos.global.FormFields
import snr.keikopos.global.FormState
import snr.keikopos.global.TitleBar
import snr.keikopos.global.rupiah
import kotlin.math.abs
import snr.keikopos.feature.akuntansi.jurnal_umum.ComposableSingletonsJurnalUmumScreen as JurnalIcons

private val barisFields = listOf(Field("akun", "Akun"), Field("debit", "Debit", numeric = true), Field("kredit", "Kredit", numeric = true))

/**
 * Removes every line of a journal; used both when deleting a journal and before rewriting its
 * lines on save.
 */
private fun hapusDetail(no: String) = Db.update("DELETE FROM jurnal_detail WHERE noJurnal = ?", no)

/**
 * A line form preloaded from a stored row, or empty for null.
 */
private fun baris(row: Row?) = FormState(barisFields).apply { load(row) }

@Composable
fun JurnalUmumScreen(onClose: () -> Unit) {
    val jurnal = remember { table("jurnal", "noJurnal") }
    val detail = remember { table("jurnal_detail", "id") }
    var query by remember { mutableStateOf("") }
    var version by remember { mutableStateOf(0) }
    var selected by remember { mutableStateOf<String?>(null) }
    var editNo by remember { mutableStateOf<String?>(null) } // null: the list; "": a new journal
    val head = remember { FormState(listOf(Field("tanggal", "Tanggal"), Field("keterangan", "Keterangan"))) }
    val lines = remember { mutableStateListOf<FormState>() }
    var message by remember { mutableStateOf("") }
    // total is the sum of each journal's debit lines. The LIKE patterns wrap the query in %, so an
    // empty query matches every non-null number or keterangan.
    val rows = remember(query, version) {
        Db.query(
            "SELECT j.*, (SELECT SUM(debit) FROM jurnal_detail d WHERE d.noJurnal = j.noJurnal) AS total FROM jurnal j " +
                "WHERE noJurnal LIKE ? OR keterangan LIKE ? ORDER BY noJurnal DESC", "%$query%", "%$query%"
        )
    }
    fun buka(no: String) {
        // When no journal is found, as for a new one, the head starts with today's date.
        head.load(jurnal.find(no) ?: mapOf("tanggal" to Db.today()))
        lines.clear()
        detail.rows("noJurnal = ?", no).forEach { lines.add(baris(it)) }
        // An editor always opens with at least two lines, one for a debit and one for a credit.
        while (lines.size < 2) lines.add(baris(null))
        editNo = no
        message = ""
    }
    fun simpan() {
        // Lines with no akun and zero debit plus kredit are dropped as unused; a line with an
        // amount but no akun stays and triggers the akun error.
        val isi = lines.map { it.toRow() }.filter { it.str("akun").isNotBlank() || it.num("debit") + it.num("kredit") != 0.0 }
        val debit = isi.sumOf { it.num("debit") }
        message = when {
            isi.any { it.str("akun").isBlank() } -> "Akun wajib diisi"
            // Totals must be non-zero and match within 0.005 to allow for floating rounding: debit
            // 100000 against kredit 60000 and 40000 passes, while kredit 99000 fails.
            debit == 0.0 || abs(debit - isi.sumOf { it.num("kredit") }) > 0.005 -> "Debit dan kredit harus seimbang dan tidak nol"
            else -> {
                // editNo is not null here because simpan is only reachable from the editor; a
                // blank value means a new journal numbered by nextNo with prefix JU.
                val no = editNo!!.ifBlank { nextNo("jurnal", "noJurnal", "JU") }
                Db.transaction {
                    jurnal.save(head.toRow() + ("noJurnal" to no))
                    // Old lines are deleted before the current ones are inserted, so lines removed
                    // in the editor disappear and the rest are not duplicated.
                    hapusDetail(no)
                    isi.forEach { detail.save(it + ("noJurnal" to no)) }
                }
                editNo = null
                version++
                "Jurnal $no disimpan"
            }
        }
    }
    if (editNo == null) {
        Column(Modifier.fillMaxSize().padding(8.dp)) {
            TitleBar("Jurnal Umum", onClose) {
                IconButton(onClick = { version++ }) { JurnalIcons.refreshIcon() }
                IconButton(onClick = onClose) { JurnalIcons.closeIcon() }
            }
            Row(Modifier, Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
                SearchField(query, { query = it; selected = null }, JurnalIcons.searchIcon)
                Button(onClick = { buka("") }) { Text("Jurnal Baru") }
                selected?.let { no ->
                    OutlinedButton(onClick = { buka(no) }) { JurnalIcons.editIcon(); Text("Ubah") }
                    OutlinedButton(onClick = {
                        Db.transaction { jurnal.delete(no); hapusDetail(no) }
                        selected = null
                        version++
                        message = "Jurnal $no dihapus"
                    }) { JurnalIcons.deleteIcon(); Text("Hapus") }
                }
            }
            Pesan(message)
            // Clicking a row selects its number, which shows the Ubah and Hapus buttons.
            DataTable(listOf("No Jurnal", "Tanggal", "Keterangan", "Total"), rows.map { listOf(it.str("noJurnal"), it.str("tanggal"), it.str("keterangan"), rupiah(it.num("total"))) }) {
                selected = rows[it].str("noJurnal")
            }
        }
        return
    }
    val focus = remember { FocusRequester() }
    // Runs when the editor enters composition and focuses the column, so its key handler receives
    // F12 without a field being clicked.
    LaunchedEffect(Unit) { focus.requestFocus() }
    // Only an F12 key-down is consumed and triggers simpan; every other key passes on to the
    // fields.
    Column(
        Modifier.fillMaxSize().padding(8.dp).verticalScroll(rememberScrollState())
            .onPreviewKeyEvent { e -> (e.key == Key.F12 && e.type == KeyEventType.KeyDown).also { if (it) simpan() } }
            .focusRequester(focus).focusable()
    ) {
        TitleBar("Jurnal ${editNo!!.ifBlank { "Baru" }}", { editNo = null; message = "" }) {
            IconButton(onClick = ::simpan) { JurnalIcons.saveIcon() }
        }
        FormFields(head)
        lines.forEachIndexed { i, line ->
            Row(Modifier, Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
                OutlinedTextField(line["akun"], { line.values["akun"] = it }, Modifier.width(250.dp), label = { Text("Akun") }, leadingIcon = JurnalIcons.akunSearchIcon, singleLine = true)
                // drop(1) skips akun, which has its own wider field above; debit and kredit edit
                // the line's values directly.
                barisFields.drop(1).forEach { f -> FieldInput(f, line[f.name], { line.values[f.name] = it }) }
                IconButton(onClick = { lines.removeAt(i) }) { JurnalIcons.removeLineIcon() }
            }
        }
        Row(Modifier.padding(vertical = 8.dp), Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { lines.add(baris(null)) }, content = JurnalIcons.addLineContent)
            Button(onClick = ::simpan, content = JurnalIcons.saveJurnalContent)
            OutlinedButton(onClick = { editNo = null; message = "" }) { JurnalIcons.cancelIcon(); Text("Batal") }
        }
        Pesan(message)
    }
}
