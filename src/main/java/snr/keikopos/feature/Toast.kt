/*
 * Holds one app-wide toast message in Compose state. showToast sets it, and a ToastHost placed
 * inside a Box draws it at the bottom and clears it after two seconds.
 */
package snr.keikopos.feature

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

// The short message on screen now, if any.
val toastMessage = mutableStateOf<String?>(null)

fun showToast(message: String) {
    // A newer message replaces the one shown; setting an equal string changes nothing, so its
    // timer is not restarted.
    toastMessage.value = message
}

// Shows the current message at the bottom of the window for two seconds.
@Composable
fun BoxScope.ToastHost() {
    val message = toastMessage.value ?: return
    // Keyed on the message, so a different message cancels the old delay and gets its own full two
    // seconds.
    LaunchedEffect(message) {
        delay(2000)
        toastMessage.value = null
    }
    Box(
        Modifier.align(Alignment.BottomCenter).padding(32.dp)
            .background(Color(0xE0323232), RoundedCornerShape(16.dp)).padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        Text(message, color = Color.White)
    }
}
