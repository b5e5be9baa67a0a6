/*
 * Keeps a table of reports keyed by label, each a SQL query that takes the date range as ?1 and
 * ?2, and shows one report at a time. LaporanTable runs the chosen query whenever the report or
 * the dates change, formats numbers as rupiah and appends a TOTAL row. LaporanScreen switches
 * reports and edits the range, and RekapKasirScreen reuses the cashier report for a single day.
 * Cells come back in SELECT order, so headers and the sums indices must match the SELECT.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.db.Db
import snr.keikopos.global.DataTable
import snr.keikopos.global.Field
import snr.keikopos.global.FieldInput
import snr.keikopos.global.FramedScreen
import snr.keikopos.global.TitleBar
import snr.keikopos.global.rupiah

// A report: its columns, a query over the date range ?1..?2 selecting them in order, and the columns that add up.
private class Laporan(val headers: List<String>, val sql: String, val sums: List<Int> = emptyList())

/**
 * Dates are compared as yyyy-MM-dd text, which sorts like the dates themselves, and BETWEEN
 * includes both ends. In sisa and perPartner, syarat sits right before this condition, so syarat
 * is either empty or ends in AND.
 */
private const val PERIODE = "substr(tanggal, 1, 10) BETWEEN ?1 AND ?2"

// Documents still owed: total − bayar − the payments recorded against them.
private fun sisa(tabel: String, no: String, partner: String, jenis: String, syarat: String) = Laporan(
    listOf("No", "Tanggal", partner.replaceFirstChar { it.uppercase() }, "Total", "Bayar", "Dibayar", "Sisa"),
    "SELECT *, total - bayar - dibayar AS sisa FROM (SELECT $no, tanggal, $partner, total, bayar, " +
        "(SELECT COALESCE(SUM(p.jumlah), 0) FROM pembayaran p WHERE p.jenis = '$jenis' AND p.referensi = $no) AS dibayar " +
        "FROM $tabel WHERE $syarat $PERIODE) WHERE total - bayar - dibayar > 0.001 ORDER BY tanggal",
    listOf(3, 4, 5, 6),
)

/**
 * partner here is only the header label; both kinds read the same partner column.
 */
private fun retur(jenis: String, partner: String) = Laporan(
    listOf("No", "Tanggal", partner, "Barang", "Qty", "Harga", "Jumlah", "Alasan"),
    "SELECT noRetur, tanggal, partner, barang, qty, harga, qty * harga, alasan FROM retur WHERE jenis = '$jenis' AND $PERIODE ORDER BY tanggal",
    listOf(6),
)

// Transactions and their total per partner.
private fun perPartner(tabel: String, partner: String, master: String, syarat: String) = Laporan(
    listOf("Kode", "Nama", "Transaksi", "Total"),
    "SELECT t.$partner, m.nama, COUNT(*), SUM(t.total) FROM $tabel t LEFT JOIN $master m ON m.kode = t.$partner " +
        "WHERE $syarat COALESCE(t.$partner, '') <> '' AND $PERIODE GROUP BY t.$partner ORDER BY t.$partner",
    listOf(2, 3),
)

/**
 * E.g. for LPiutang, a sale with total 100000, bayar 40000 and 50000 of Piutang payments gives
 * sisa 10000 and is listed, while one paid exactly drops under the 0.001 cut. In LStock only the ≤
 * ?2 filter bounds SUM(m.qty), which makes Saldo the stock at the end of the range; HAVING keeps
 * groups with at least one movement on or after ?1. In LaporanRekapKasir, SQLite comparisons give
 * 0 or 1, so summing them counts the sales and the voids.
 */
private val laporan = mapOf(
    "LPenjualan" to Laporan(
        listOf("No", "Tanggal", "User", "Customer", "Total", "Bayar", "Status", "Alasan Void"),
        "SELECT noJual, tanggal, userId, customer, total, bayar, status, voidReason FROM trn_jual WHERE $PERIODE ORDER BY tanggal",
        listOf(4, 5),
    ),
    "LPembelian" to Laporan(
        listOf("No", "Tanggal", "Supplier", "No DO", "Total", "Bayar"),
        "SELECT noBeli, tanggal, supplier, noDo, total, bayar FROM trn_beli WHERE $PERIODE ORDER BY tanggal",
        listOf(4, 5),
    ),
    "LPiutang" to sisa("trn_jual", "noJual", "customer", "Piutang", "status <> 'VOID' AND"),
    "LHutang" to sisa("trn_beli", "noBeli", "supplier", "Hutang", ""),
    "LReturJual" to retur("JUAL", "Customer"),
    "LReturBeli" to retur("BELI", "Supplier"),
    "LPenyesuaian" to Laporan(
        listOf("Tanggal", "Barang", "Nama", "Lokasi", "Qty", "Keterangan"),
        "SELECT tanggal, t.barang, b.nama, lokasi, qty, keterangan FROM trn_stok t LEFT JOIN barang b ON b.kode = t.barang " +
            "WHERE t.jenis = 'Penyesuaian' AND $PERIODE ORDER BY tanggal",
    ),
    "LCustomer" to perPartner("trn_jual", "customer", "customer", "t.status <> 'VOID' AND"),
    "LSupplier" to perPartner("trn_beli", "supplier", "supplier", ""),
    // Items moved in the range: in, out, and the stock at the end of the range.
    "LStock" to Laporan(
        listOf("Barang", "Nama", "Lokasi", "Masuk", "Keluar", "Saldo"),
        "SELECT m.barang, b.nama, m.lokasi, SUM(CASE WHEN m.qty > 0 AND $PERIODE THEN m.qty ELSE 0 END), " +
            "SUM(CASE WHEN m.qty < 0 AND $PERIODE THEN -m.qty ELSE 0 END), SUM(m.qty) FROM stok_mutasi m LEFT JOIN barang b ON b.kode = m.barang " +
            "WHERE substr(tanggal, 1, 10) <= ?2 GROUP BY m.barang, m.lokasi HAVING SUM(substr(tanggal, 1, 10) >= ?1) > 0 ORDER BY m.barang",
    ),
    "LaporanRekapKasir" to Laporan(
        listOf("Tanggal", "User", "Terminal", "Transaksi", "Total", "Void"),
        "SELECT substr(tanggal, 1, 10), userId, terminalId, SUM(status <> 'VOID'), SUM(CASE WHEN status <> 'VOID' THEN total ELSE 0 END), " +
            "SUM(status = 'VOID') FROM trn_jual WHERE $PERIODE GROUP BY 1, 2, 3 ORDER BY 1, 2, 3",
        listOf(3, 4, 5),
    ),
)

// The report's rows and a total row; voided sales stay listed but add nothing.
@Composable
private fun LaporanTable(l: Laporan, dari: String, sampai: String, modifier: Modifier) {
    // Keyed on the report and both dates, so every date edit re-runs the query; each row becomes a
    // list of values in SELECT order.
    val rows = remember(l, dari, sampai) { Db.query(l.sql, dari, sampai).map { it.values.toList() } }
    // A row is left out of the totals when any of its cells equals "VOID", which in LPenjualan is
    // the status column.
    val counted = rows.filter { "VOID" !in it }
    // Reports without sums get no total row. E.g. LPembelian sums indices 4 and 5 (Total, Bayar),
    // TOTAL goes in column 0, and the other columns stay blank.
    val total = if (l.sums.isEmpty()) emptyList() else listOf(l.headers.indices.map { i ->
        when (i) {
            0 -> "TOTAL"
            in l.sums -> rupiah(counted.sumOf { (it[i] as? Number)?.toDouble() ?: 0.0 })
            else -> ""
        }
    })
    // Every Number cell, counts included, goes through rupiah; other values become text, and null
    // becomes empty.
    DataTable(l.headers, rows.map { r -> r.map { if (it is Number) rupiah(it.toDouble()) else it?.toString().orEmpty() } } + total, modifier)
}

@Composable
private fun Frame(title: String, back: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TitleBar(title, onBack = back)
        content()
    }
}

// One tab per report label, opening on initialTab; dates default to the first of this month until today.
class LaporanScreen(private val initialTab: String, private val namaPendJawab: String) : FramedScreen() {
    @Composable
    override fun Body(back: () -> Unit) {
        // initialTab must be a key of laporan, because getValue below throws otherwise.
        var tab by remember { mutableStateOf(initialTab) }
        // take(8) keeps the yyyy-MM- part of today's ISO date and appends 01, which gives the
        // first day of the month.
        var dari by remember { mutableStateOf(Db.today().take(8) + "01") }
        var sampai by remember { mutableStateOf(Db.today()) }
        Frame("Laporan", back) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                laporan.keys.forEach { FilterChip(tab == it, { tab = it }, { Text(it) }) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FieldInput(Field("dari", "Dari (yyyy-mm-dd)"), dari, { dari = it })
                FieldInput(Field("sampai", "Sampai (yyyy-mm-dd)"), sampai, { sampai = it })
            }
            // weight(1f) gives the table the height left over after the chips, the date fields and
            // the footer line.
            LaporanTable(laporan.getValue(tab), dari, sampai, Modifier.weight(1f))
            Text("Penanggung jawab: $namaPendJawab")
        }
    }
}

// One day's sales per user and terminal: count, total and voids.
class RekapKasirScreen : FramedScreen() {
    @Composable
    override fun Body(back: () -> Unit) {
        var hari by remember { mutableStateOf(Db.today()) }
        Frame("Rekap Kasir", back) {
            FieldInput(Field("tanggal", "Tanggal (yyyy-mm-dd)"), hari, { hari = it })
            // Passing the same day as both ends narrows BETWEEN to that single date.
            LaporanTable(laporan.getValue("LaporanRekapKasir"), hari, hari, Modifier.weight(1f))
        }
    }
}
