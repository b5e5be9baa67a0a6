package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.Composable
import snr.keikopos.global.TitleBar

// PLACEHOLDER until the Pembelian issue lands.
@Composable
fun PembelianScreen(onBack: () -> Unit) {
    TitleBar("Pembelian", onBack)
}
