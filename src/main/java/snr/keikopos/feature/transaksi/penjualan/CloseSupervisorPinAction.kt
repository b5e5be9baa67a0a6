package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to the top-level closeSupervisorPin in PenjualanAction.kt (owner is its file facade class)
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class CloseSupervisorPinAction(viewModel: PenjualanViewModel) :
    FunctionReferenceImpl(
        0,
        viewModel,
        Class.forName("snr.keikopos.feature.transaksi.penjualan.PenjualanActionKt"),
        "closeSupervisorPin",
        "closeSupervisorPin(Lsnr/keikopos/feature/transaksi/penjualan/PenjualanViewModel;)V",
        1
    ),
    Function0<Unit> {
    /**
     * Takes no arguments, matching arity 0 above. Class.forName throws if the facade class is
     * renamed or moved.
     */
    override fun invoke() {
        closeSupervisorPin(boundReceiver as PenjualanViewModel)
    }
}
