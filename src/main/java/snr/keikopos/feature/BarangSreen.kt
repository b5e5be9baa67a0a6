package snr.keikopos.feature

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.str
import snr.keikopos.db.table
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CrudScreen
import snr.keikopos.global.Field
import snr.keikopos.global.ResponsiveScaleBox

// Items with their jenis, unit, prices, and the stock from the movement table.
class BarangSreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val jenis = remember { table("jenis").rows().map { it.str("kode") } }
        ResponsiveScaleBox {
            CommonGradientBackground {
                CrudScreen(
                    "Barang", remember { table("barang") },
                    listOf(
                        Field("kode", "Kode"), Field("nama", "Nama"), Field("jenis", "Jenis", options = jenis), Field("satuan", "Satuan"),
                        Field("hargaBeli", "Harga Beli", numeric = true), Field("hargaJual", "Harga Jual", numeric = true),
                    ),
                    onBack = { navigator.pop() },
                    extraColumns = listOf("Stok" to { row -> RepositoryHelper.stokRepository.saldo(row.str("kode")).toString().removeSuffix(".0") }),
                )
            }
        }
    }
}

// Cost kinds that By. Operasional records against.
class BiayaScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                CrudScreen("Biaya", remember { table("biaya") }, listOf(Field("kode", "Kode"), Field("nama", "Nama")), onBack = { navigator.pop() })
            }
        }
    }
}
