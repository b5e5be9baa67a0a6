package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import snr.keikopos.global.TitleBar

// PLACEHOLDER until the Penjualan issue lands.
class PenjualanState(var voidReason: String = "")
class PenjualanViewModel
fun closeSupervisorPin(vm: PenjualanViewModel) {}
fun closeVoidReason(vm: PenjualanViewModel) {}
fun onSupervisorPinChange(vm: PenjualanViewModel, pin: String) {}
fun onVoidReasonChange(vm: PenjualanViewModel, reason: String) {}
fun confirmVoid(vm: PenjualanViewModel) {}

@Composable
fun PenjualanScreen(onBack: () -> Unit, onCartChanged: (Boolean) -> Unit, requestClose: MutableState<Boolean>?, onCloseCompleted: (() -> Unit)?) {
    TitleBar("Penjualan", onBack)
}
