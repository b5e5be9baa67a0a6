package snr.keikopos.feature.transaksi.pembelian.unit

import java.io.File

data class ImportUnit(val barcode: String, val namaUnit: String, val qty: Double, val harga: Double?)

// One item's delivery and its units, as read by readUnitCsv.
data class UnitImportData(
    val noDo: String, val supplier: String, val keterangan: String, val kodeBarang: String, val namaBarang: String,
    val harga: Double, val diskon: Double, val kodeProduksi: String, val units: List<ImportUnit>,
)

// A header line, then one 12-column row per unit; the first row gives the header info, and a row with blank
// barcode, namaUnit and qty carries only that. A malformed file throws with the user's message.
fun readUnitCsv(path: String): UnitImportData {
    val file = File(path.trim())
    require(file.isFile) { "File tidak ditemukan: $path" }
    val rows = file.readLines().drop(1).filter { it.isNotBlank() }.map { line -> line.split(",").map { it.trim() } }
    require(rows.isNotEmpty()) { "File tidak berisi data" }
    rows.forEachIndexed { i, r -> require(r.size == 12) { "Baris ${i + 2}: harus 12 kolom" } }
    fun num(s: String) = requireNotNull(s.toDoubleOrNull()) { "Bukan angka: \"$s\"" }
    val h = rows.first()
    return UnitImportData(
        h[0], h[1], h[2], h[3], h[4], num(h[5]), num(h[6]), h[7],
        rows.filter { r -> (8..10).any { r[it].isNotEmpty() } }.map { r -> ImportUnit(r[8], r[9], num(r[10]), r[11].ifEmpty { null }?.let(::num)) },
    )
}
