/*
 * Turns onSupervisorPinChange into a one-argument String callback bound to one view model; the
 * arity and signature given to FunctionReferenceImpl describe that function, and equality uses
 * that description plus the receiver.
 */
package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to the top-level onSupervisorPinChange in PenjualanAction.kt (owner is its file facade class)
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SupervisorPinChangeAction(viewModel: PenjualanViewModel) :
    FunctionReferenceImpl(
        1,
        viewModel,
        Class.forName("snr.keikopos.feature.transaksi.penjualan.PenjualanActionKt"),
        "onSupervisorPinChange",
        "onSupervisorPinChange(Lsnr/keikopos/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V",
        1
    ),
    Function1<String, Unit> {
    override fun invoke(pin: String) {
        // The cast holds because the constructor only accepts a PenjualanViewModel as the bound
        // receiver.
        onSupervisorPinChange(boundReceiver as PenjualanViewModel, pin)
    }
}
