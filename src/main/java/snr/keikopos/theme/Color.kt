/*
 * Declares four named ARGB colour constants for use across the UI.
 */
package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

val NeonAqua = Color(0xFF7FE7E0)
val SuccessSoft = Color(0xFFA5D6A7)
val ErrorSoft = Color(0xFFEF9A9A)
val Night800 = Color(0xFFB0BEC5)
