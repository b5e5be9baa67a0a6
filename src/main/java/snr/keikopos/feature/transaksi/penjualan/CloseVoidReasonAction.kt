package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to the top-level closeVoidReason in PenjualanAction.kt (owner is its file facade class)
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class CloseVoidReasonAction(viewModel: PenjualanViewModel) :
    FunctionReferenceImpl(
        0,
        viewModel,
        Class.forName("snr.keikopos.feature.transaksi.penjualan.PenjualanActionKt"),
        "closeVoidReason",
        "closeVoidReason(Lsnr/keikopos/feature/transaksi/penjualan/PenjualanViewModel;)V",
        1
    ),
    Function0<Unit> {
    /**
     * Takes no arguments, matching arity 0 above. Class.forName throws if the facade class is
     * renamed or moved.
     */
    override fun invoke() {
        // boundReceiver is the view model given to the constructor.
        closeVoidReason(boundReceiver as PenjualanViewModel)
    }
}
