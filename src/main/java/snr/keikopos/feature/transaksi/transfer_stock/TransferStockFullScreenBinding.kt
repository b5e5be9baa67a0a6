/*
 * Voyager screen that shows TransferStockScreen inside a responsive scaling box and a gradient
 * background, and pops back when that screen calls onBack.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.runtime.Composable

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class TransferStockFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws if no Voyager Navigator provides this composition, so this screen
        // must be shown through a Navigator.
        val navigator = LocalNavigator.currentOrThrow

        // Gunakan ResponsiveScaleBox
        ResponsiveScaleBox {
            CommonGradientBackground {
                TransferStockScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
