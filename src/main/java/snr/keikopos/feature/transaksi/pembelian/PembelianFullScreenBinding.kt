/*
 * Presents PembelianScreen as a full-screen Voyager Screen, scaled by ResponsiveScaleBox over
 * CommonGradientBackground; leaving it pops this screen from the current navigator.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class PembelianFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws when no Voyager Navigator encloses this screen.
        val navigator = LocalNavigator.currentOrThrow
        
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Same lambda kept across recompositions until navigator changes.
                val onBack: () -> Unit = remember(navigator) {
                    { navigator.pop() }
                }
                PembelianScreen(onBack = onBack)
            }
        }
    }
}
