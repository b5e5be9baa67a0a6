package snr.keikopos.feature.transaksi.pembelian.unit

// PLACEHOLDER until the Pembelian issue lands.
data class ImportUnit(val barcode: String, val namaUnit: String, val qty: Double, val harga: Double?)
data class UnitImportData(
    val noDo: String, val supplier: String, val keterangan: String, val kodeBarang: String, val namaBarang: String,
    val harga: Double, val diskon: Double, val kodeProduksi: String, val units: List<ImportUnit>,
)
