/*
 * Provides the stock, cash, operating-cost and debt/credit payment entry screens, all built on one
 * private EntryScreen. Each screen hands EntryScreen its tab names, form fields, a row loader and
 * a save check. EntryScreen keeps the open tab, the form and a version counter, and reloads rows
 * whenever the tab or the version changes. A save check either returns an Indonesian refusal
 * message or writes through record, which stamps the row with Db.now().
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import snr.keikopos.db.Row
import snr.keikopos.db.num
import snr.keikopos.db.str
import snr.keikopos.db.table
import snr.keikopos.global.DataTable
import snr.keikopos.global.Field
import snr.keikopos.global.FormFields
import snr.keikopos.global.FormState
import snr.keikopos.global.FramedScreen
import snr.keikopos.global.TitleBar
import snr.keikopos.global.rupiah

// Tabs (if more than one) over a form and the records of the open tab; save returns a refusal or null once saved.
@Composable
private fun EntryScreen(
    title: String, tabs: List<String>, initialTab: String, onBack: (() -> Unit)?, fields: List<Field>,
    headers: List<String>, rows: (String) -> List<List<String>>,
    onRowClick: ((FormState, List<String>) -> Unit)? = null, save: (String, FormState) -> String?,
) {
    // An initialTab missing from tabs gives indexOf -1, which coerceAtLeast turns into the first
    // tab; ByOperasionalScreen passes a single empty tab and an empty initialTab, giving 0.
    var tab by remember { mutableStateOf(tabs.indexOf(initialTab).coerceAtLeast(0)) }
    val form = remember { FormState(fields) }
    var message by remember { mutableStateOf("") }
    // Bumped only after a successful save; as a key of the rows remember below, it forces a fresh
    // query even when the tab has not changed.
    var version by remember { mutableStateOf(0) }
    val data = remember(tab, version) { rows(tabs[tab]) }
    Column(Modifier.fillMaxSize().padding(8.dp)) {
        if (onBack != null) TitleBar(title, onBack) else Text(title, Modifier.padding(8.dp), style = MaterialTheme.typography.titleLarge)
        // Tab labels get a space before each capital that follows a lowercase letter, so KasMasuk
        // shows as Kas Masuk; switching tab empties the form and the message.
        if (tabs.size > 1) TabRow(tab) {
            tabs.forEachIndexed { i, t ->
                Tab(tab == i, { tab = i; form.load(null); message = "" }, text = { Text(t.replace(Regex("(?<=[a-z])(?=[A-Z])"), " ")) })
            }
        }
        FormFields(form)
        // A non-null result from save is shown and the form is kept for correction; null means
        // saved, so the form is emptied and version++ reloads the table.
        Button(onClick = {
            message = save(tabs[tab], form) ?: "Data disimpan".also { form.load(null); version++ }
        }, Modifier.padding(vertical = 8.dp)) { Text("Simpan") }
        if (message.isNotEmpty()) Text(message, color = MaterialTheme.colorScheme.error)
        // A row click hands the shared form and that row's cells to onRowClick, so a screen can
        // copy a cell into a field.
        DataTable(headers, data, onRowClick = onRowClick?.let { click -> { i: Int -> click(form, data[i]) } })
    }
}

/**
 * Blank or non-numeric input reads as 0.0, so it fails every amount > 0 check with NOL.
 */
private fun amount(form: FormState) = form["jumlah"].toDoubleOrNull() ?: 0.0
private const val NOL = "Jumlah harus lebih dari 0"

// The form's values, dated now, as a new row.
private fun record(tbl: String, f: FormState, vararg extra: Pair<String, Any?>) = table(tbl, "id").save(f.toRow() + ("tanggal" to Db.now()) + extra)

/**
 * Shared by the cash and operating-cost forms; amount reads this field's value by its name.
 */
private val jumlah = Field("jumlah", "Jumlah", numeric = true)
private val keterangan = Field("keterangan", "Keterangan")

class TrnStokScreen(private val initialTab: String) : FramedScreen() {
    @Composable
    override fun Body(back: () -> Unit) {
        // Item codes are read once when the screen is first composed and offered as the barang
        // field's options.
        val barang = remember { table("barang").rows().map { it.str("kode") } }
        EntryScreen(
            "Stok", listOf("Penyesuaian", "Penggunaan"), initialTab, back,
            listOf(Field("barang", "Barang", barang), Field("qty", "Qty", numeric = true), keterangan),
            listOf("Tanggal", "Barang", "Lokasi", "Qty", "Keterangan"),
            rows = { jenis ->
                Db.query("SELECT * FROM trn_stok WHERE jenis = ? ORDER BY id DESC", jenis)
                    .map { r -> listOf(r.str("tanggal"), r.str("barang"), r.str("lokasi"), r.str("qty").removeSuffix(".0"), r.str("keterangan")) }
            },
        ) { jenis, f ->
            val qty = f["qty"].toDoubleOrNull() ?: 0.0
            // Both the stored row and the stock movement use the session's current location.
            val lokasi = SessionManager.getInstance().lokasi
            when {
                f["barang"].isBlank() -> "Barang wajib diisi"
                // Penyesuaian is signed; Penggunaan positive, taken out.
                qty == 0.0 || jenis == "Penggunaan" && qty < 0 -> "Qty " + if (jenis == "Penggunaan") "harus lebih dari 0" else "tidak boleh 0"
                else -> Db.transaction {
                    record("trn_stok", f, "jenis" to jenis, "lokasi" to lokasi)
                    // The trn_stok insert must come before the last_insert_rowid() query, which
                    // then returns that row's id as the movement's reference. A Penggunaan of 5
                    // moves -5, and a Penyesuaian of -3 moves -3, tagged PENGGUNAAN or
                    // PENYESUAIAN. The block ends with null, so a completed transaction reports
                    // success.
                    RepositoryHelper.stokRepository.move(f["barang"], lokasi, if (jenis == "Penggunaan") -qty else qty, jenis.uppercase(), Db.query("SELECT last_insert_rowid() AS n").first().str("n"))
                    null
                }
            }
        }
    }
}

/**
 * Both tabs use the same jumlah and keterangan fields and differ only in the jenis written with
 * the row.
 */
class KasTrnScreen(private val initialTab: String) : FramedScreen() {
    @Composable
    override fun Body(back: () -> Unit) = EntryScreen(
        "Kas", listOf("KasMasuk", "KasKeluar"), initialTab, back, listOf(jumlah, keterangan), listOf("Tanggal", "Nominal", "Keterangan"),
        rows = { jenis ->
            Db.query("SELECT * FROM kas_trn WHERE jenis = ? ORDER BY id DESC", jenis).map { listOf(it.str("tanggal"), rupiah(it.num("jumlah")), it.str("keterangan")) }
        },
    ) { jenis, f -> if (amount(f) <= 0) NOL else null.also { record("kas_trn", f, "jenis" to jenis) } }
}

/**
 * A single unnamed tab, so EntryScreen shows no tab row and the save check ignores the jenis
 * argument.
 */
class ByOperasionalScreen : FramedScreen() {
    @Composable
    override fun Body(back: () -> Unit) {
        val biaya = remember { table("biaya").rows().map { it.str("kode") } }
        EntryScreen(
            "By. Operasional", listOf(""), "", back, listOf(Field("biaya", "Biaya", biaya), jumlah, keterangan),
            listOf("Tanggal", "Biaya", "Nominal", "Keterangan"),
            rows = {
                Db.query("SELECT o.*, COALESCE(b.nama, o.biaya) AS nama FROM by_operasional o LEFT JOIN biaya b ON b.kode = o.biaya ORDER BY o.id DESC").map {
                    // The LEFT JOIN with COALESCE shows the biaya name when its code is found and
                    // falls back to the stored code otherwise.
                    listOf(it.str("tanggal"), it.str("nama"), rupiah(it.num("jumlah")), it.str("keterangan"))
                }
            },
        ) { _, f ->
            when {
                f["biaya"].isBlank() -> "Biaya wajib diisi"
                amount(f) <= 0 -> NOL
                else -> null.also { record("by_operasional", f) }
            }
        }
    }
}

// Purchases (Hutang) or sales (Piutang, not VOID) still owing: total − bayar − payments against them.
private fun outstanding(jenis: String): List<Row> {
    // Hutang reads every purchase; any other jenis reads sales except VOID ones. Table and column
    // names come only from these two fixed lists, while jenis is bound as a parameter.
    val (tbl, no, partner, where) =
        if (jenis == "Hutang") listOf("trn_beli", "noBeli", "supplier", "1 = 1") else listOf("trn_jual", "noJual", "customer", "status <> 'VOID'")
    // sisa subtracts the upfront bayar and all pembayaran of the same jenis whose referensi is the
    // document number, with COALESCE giving 0 when there are none. For example, total 100000,
    // bayar 40000 and payments 25000 give 35000. Only positive sisa is kept, oldest tanggal first.
    return Db.query(
        "SELECT * FROM (SELECT $no AS no, tanggal, $partner AS partner, total, total - bayar - COALESCE((SELECT SUM(jumlah) FROM pembayaran p " +
            "WHERE p.jenis = ? AND p.referensi = $no), 0) AS sisa FROM $tbl WHERE $where) WHERE sisa > 0 ORDER BY tanggal", jenis
    )
}

/**
 * When showBackButton is false, a null onBack is passed, so EntryScreen shows a plain title with
 * no back action.
 */
class HutangPiutangScreen(private val initialTab: String, private val showBackButton: Boolean, private val onBack: () -> Unit) : FramedScreen() {
    @Composable
    override fun Body(back: () -> Unit) = EntryScreen(
        "Hutang / Piutang", listOf("Hutang", "Piutang"), initialTab, onBack.takeIf { showBackButton },
        listOf(Field("referensi", "No. Transaksi"), Field("jumlah", "Jumlah Bayar", numeric = true)),
        listOf("No", "Tanggal", "Supplier / Customer", "Total", "Sisa"),
        rows = { jenis -> outstanding(jenis).map { listOf(it.str("no"), it.str("tanggal"), it.str("partner"), rupiah(it.num("total")), rupiah(it.num("sisa"))) } },
        onRowClick = { f, cells -> f.values["referensi"] = cells[0] },
    ) { jenis, f ->
        val sisa = outstanding(jenis).firstOrNull { it.str("no") == f["referensi"].trim() }?.num("sisa")
        when {
            // Outstanding is read again at save time, so a fully paid or unknown number, trimmed
            // before matching, gives a null sisa and is refused.
            sisa == null -> "Pilih transaksi dari daftar"
            amount(f) <= 0 -> NOL
            // Overpayment is refused: with sisa 35000, a payment of 50000 fails, while 35000 is
            // accepted and takes the document off the list.
            amount(f) > sisa -> "Jumlah melebihi sisa ${rupiah(sisa)}"
            else -> null.also { record("pembayaran", f, "jenis" to jenis) }
        }
    }
}
