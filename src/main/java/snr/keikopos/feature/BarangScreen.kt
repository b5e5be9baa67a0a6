/*
 * Defines two master-data screens that pass the generic CrudScreen a table and its fields. Barang
 * also offers its jenis codes as choices and adds a computed stock column.
 */
package snr.keikopos.feature

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.str
import snr.keikopos.db.table
import snr.keikopos.global.CrudScreen
import snr.keikopos.global.Field
import snr.keikopos.global.FramedScreen

// Items with their jenis, unit, prices, and the stock from the movement table.
class BarangScreen : FramedScreen() {
    @Composable
    override fun Body(back: () -> Unit) {
        // Read once when the screen enters composition, so jenis added later appear only after the
        // screen is reopened.
        val jenis = remember { table("jenis").rows().map { it.str("kode") } }
        CrudScreen(
            "Barang", remember { table("barang") },
            listOf(
                Field("kode", "Kode"), Field("nama", "Nama"), Field("jenis", "Jenis", options = jenis), Field("satuan", "Satuan"),
                Field("hargaBeli", "Harga Beli", numeric = true), Field("hargaJual", "Harga Jual", numeric = true),
            ),
            onBack = back,
            extraColumns = listOf("Stok" to { row -> RepositoryHelper.stokRepository.saldo(row.str("kode")).toString().removeSuffix(".0") }),
        )
    }
}

// Cost kinds that By. Operasional records against.
class BiayaScreen : FramedScreen() {
    @Composable
    override fun Body(back: () -> Unit) =
        CrudScreen("Biaya", remember { table("biaya") }, listOf(Field("kode", "Kode"), Field("nama", "Nama")), onBack = back)
}
