/*
 * Wraps PenjualanScreen as a Voyager Screen, drawn inside a scaled box and gradient background,
 * and passes the cart-change and close hooks straight through unchanged.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class PenjualanFullScreenBinding(
    private val onCartChanged: (Boolean) -> Unit = {},
    private val requestClose: MutableState<Boolean>? = null,
    private val onCloseCompleted: (() -> Unit)? = null
) : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow fails when no navigator is provided, so this screen must be shown through
        // a Navigator; back pops it from that stack.
        val nav = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                PenjualanScreen(
                    onBack = { nav.pop() },
                    onCartChanged = onCartChanged,
                    requestClose = requestClose,
                    onCloseCompleted = onCloseCompleted
                )
            }
        }
    }
}
