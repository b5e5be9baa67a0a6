/*
 * Wraps Compose's experimental back handler, so callers need no opt-in, and passes enabled and
 * onBack through unchanged.
 */
package snr.keikopos.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    androidx.compose.ui.backhandler.BackHandler(enabled = enabled, onBack = onBack)
}
