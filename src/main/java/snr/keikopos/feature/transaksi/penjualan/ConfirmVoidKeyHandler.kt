package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class ConfirmVoidKeyHandler(
    internal val state: PenjualanState,
    internal val viewModel: PenjualanViewModel
) : Function1<KeyEvent, Boolean> {
    // Enter consumes the key; the void is confirmed only once the reason has at least 3 characters
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // && binds tighter than ||. Key-up events and keys other than both Enter keys return false
        // and reach other handlers.
        if (keyEvent.type != KeyEventType.KeyDown || keyEvent.key != Key.Enter && keyEvent.key != Key.NumPadEnter) {
            return false
        }
        // length counts every character, spaces included.
        if (state.voidReason.length >= 3) {
            confirmVoid(viewModel)
        }
        return true
    }
}
