package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.runtime.Composable
import snr.keikopos.global.TitleBar

// PLACEHOLDER until its issue lands.
@Composable
fun TransferStockScreen(onBack: () -> Unit) {
    TitleBar("Transfer Stok", onBack)
}
