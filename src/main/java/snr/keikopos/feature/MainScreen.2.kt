package snr.keikopos.feature

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.data.SessionManager
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.formatDateStringRegional

/**
 * This is a Voyager screen.
 */
class MainScreen : Screen {

    // Header: the app name and version, the selected item title, the company name and the badges.
    @Composable
    private fun HeaderContent(
        appVersion: String,
        selectedItemDelegate: State<NavigationItem>,
        isWideScreenDelegate: State<Boolean>,
        perusahaanName: String,
        sessionManager: SessionManager,
    ) {
        Column {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "KeikoPOS",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
                // The top padding lowers the smaller version label inside the vertically centred
                // row. The leading space in the text adds to the 4dp start padding.
                Text(
                    text = " v${appVersion}",
                    modifier = Modifier.padding(start = 4.dp, top = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    text = " : ${selectedNavigationItem(selectedItemDelegate).title}",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            // Extra space above the company name row when the screen is not wide
            if (!isWideScreen(isWideScreenDelegate)) {
                Spacer(Modifier.height(4.dp))
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = perusahaanName,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                // A null or blank type shows neither the badge nor its spacer, so no empty gap is
                // left after the company name.
                sessionManager.muType?.let { membershipType ->
                    if (membershipType.isNotBlank()) { // Only show if membership type exists
                        Spacer(modifier = Modifier.width(8.dp)) // Space between texts
                        BadgeBox(membershipType, MaterialTheme.colorScheme.secondary, MaterialTheme.colorScheme.onSurface)
                    }
                }
                // Membership expiry Badge
                sessionManager.muExpired?.let { membershipexpired ->
                    if (membershipexpired.isNotBlank()) {
                        // Only 4dp here. If there is no type badge, this is the whole gap between
                        // the company name and the expiry badge.
                        Spacer(modifier = Modifier.width(4.dp))
                       // The raw expiry string goes through formatDateStringRegional for display.
                       // It is formatted only when non-blank, so an empty value never reaches the
                       // formatter.
                       BadgeBox(formatDateStringRegional(membershipexpired), MaterialTheme.colorScheme.tertiary, MaterialTheme.colorScheme.onSurface)
                    }
                }

            }
        }
    }

}
