/*
 * Turns onVoidReasonChange into a String callback bound to one view model, so each reason the UI
 * emits reaches that function together with its receiver.
 */
package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to the top-level onVoidReasonChange in PenjualanAction.kt (owner is its file facade class)
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class VoidReasonChangeAction(viewModel: PenjualanViewModel) :
    FunctionReferenceImpl(
        1,
        viewModel,
        Class.forName("snr.keikopos.feature.transaksi.penjualan.PenjualanActionKt"),
        "onVoidReasonChange",
        "onVoidReasonChange(Lsnr/keikopos/feature/transaksi/penjualan/PenjualanViewModel;Ljava/lang/String;)V",
        1
    ),
    Function1<String, Unit> {
    override fun invoke(reason: String) {
        // Every call reuses the receiver fixed at construction, never a different view model.
        onVoidReasonChange(boundReceiver as PenjualanViewModel, reason)
    }
}
