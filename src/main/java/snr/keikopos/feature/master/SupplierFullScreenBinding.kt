/*
 * Hosts SupplierScreen as a full-screen Voyager destination, using the same scale-box and gradient
 * layering, and turns its back callback into popping the navigator stack.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class SupplierFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground { 
                // Popping removes this binding from the stack, which returns to the screen beneath
                // it.
                SupplierScreen(onBack = { navigator.pop() })
            }
        }
    }
}
