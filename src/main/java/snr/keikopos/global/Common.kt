/*
 * Provides shared UI pieces and formatting: spacing constants, Indonesian-locale date strings, a
 * badge, gradient backgrounds, a base screen class and a sheet that switches between a dialog and
 * a bottom sheet. FramedScreen ties several of these together. A subclass supplies Body, and
 * Content wraps it in ResponsiveScaleBox and CommonGradientBackground, passing in a back action
 * that pops the Voyager navigator.
 */
package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object CommonUiDimens {
    val spacingXXs = 2.dp
    val spacingMd = 16.dp
}

/**
 * Both date functions use this locale, so month names come out in Indonesian.
 */
private val indonesia = Locale.forLanguageTag("id-ID")

/**
 * Reads the clock on each call and formats it as day, short month name, year and 24-hour time.
 */
fun getCurrentDateTimeString(): String =
    LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss", indonesia))

// "2026-12-31" becomes "31 Des 2026"; a value that is not an ISO date is shown as it is.
fun formatDateStringRegional(iso: String): String =
    runCatching { LocalDate.parse(iso.take(10)).format(DateTimeFormatter.ofPattern("d MMM yyyy", indonesia)) }
        .getOrDefault(iso)

@Composable
fun BadgeBox(text: String, bg: Color, textCol: Color) {
    // The background is drawn before the padding, so the rounded colour reaches around the padded
    // text.
    Box(Modifier.background(bg, RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 2.dp)) {
        Text(text, color = textCol, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
fun CommonTopBarGradient(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    // The caller's modifier comes first, and full width and the horizontal gradient are added
    // after it.
    Box(
        modifier.fillMaxWidth().background(Brush.horizontalGradient(listOf(Color(0xFF90CAF9), Color(0xFF80CBC4)))),
        content = content
    )
}

@Composable
fun CommonGradientBackground(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    Box(
        modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFFE3F2FD), Color(0xFFF5F5F5)))),
        content = content
    )
}

@Composable
fun ResponsiveScaleBox(content: @Composable BoxScope.() -> Unit) {
    // Fills the available space with a plain Box and applies no scaling of its own.
    Box(Modifier.fillMaxSize(), content = content)
}

// The program's frame around a body; back pops the screen.
abstract class FramedScreen : Screen {
    @Composable
    abstract fun Body(back: () -> Unit)

    @Composable
    override fun Content() {
        // currentOrThrow fails when no Voyager Navigator encloses this screen.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox { CommonGradientBackground { Body { navigator.pop() } } }
    }
}

// A centred dialog on desktop, a bottom sheet otherwise.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonResponsiveSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    sheetState: SheetState,
    isDesktop: Boolean,
    desktopWidthFraction: Float,
    mobileModifier: Modifier,
    content: @Composable () -> Unit
) {
    // When visible is false nothing is composed, so the content leaves composition until it is
    // shown again.
    if (!visible) return
    if (isDesktop) {
        // Turning off the platform default width lets the Surface set its own width.
        Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // The width is desktopWidthFraction × 0.6 of the space the dialog allows. For example,
            // 1.0 gives 60 percent and 0.5 gives 30 percent.
            Surface(Modifier.fillMaxWidth(desktopWidthFraction * 0.6f), shape = RoundedCornerShape(16.dp)) { content() }
        }
    } else {
        // Off desktop, the caller's sheetState and mobileModifier apply to the bottom sheet only.
        ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, modifier = mobileModifier) { content() }
    }
}
