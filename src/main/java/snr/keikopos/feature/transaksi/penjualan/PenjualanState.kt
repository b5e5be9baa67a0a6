/*
 * Holds the sales screen's cart, today's sales and every input and dialog flag as Compose state,
 * so a change to any of them redraws the parts that read it; the view model writes these values
 * and the total is worked out from the cart.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.db.Row

data class CartLine(val kode: String, val nama: String, val harga: Double, val qty: Double)

// The screen's values as Compose state, so the dialogs and ConfirmVoidKeyHandler read the live ones.
class PenjualanState {
    val cart = mutableStateListOf<CartLine>()
    val today = mutableStateListOf<Row>()
    var cari by mutableStateOf("")
    var qty by mutableStateOf("1")
    var customer by mutableStateOf("")
    var bayar by mutableStateOf("")
    var message by mutableStateOf("")
    var voidTarget by mutableStateOf<String?>(null)
    var showPin by mutableStateOf(false)
    var supervisorPin by mutableStateOf("")
    var showReason by mutableStateOf(false)
    var voidReason by mutableStateOf("")
    /**
     * Recomputed from the cart on every read, with an empty cart giving 0.0; for example, 2 × 5000
     * plus 1 × 3000 gives 13000.0.
     */
    val total: Double get() = cart.sumOf { it.qty * it.harga }
}
