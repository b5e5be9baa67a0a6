package snr.keikopos.feature

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.R
import snr.keikopos.data.SessionManager
import snr.keikopos.global.BadgeBox
import snr.keikopos.theme.ErrorSoft
import snr.keikopos.theme.NeonAqua
import snr.keikopos.theme.Night800
import snr.keikopos.theme.SuccessSoft

data class MainScreen(val loginUserId: Int = 0) : Screen {

    // Top bar actions: sync status, pending count, session badges on wide screens,
    // then the help and logout buttons.
    @Composable
    private fun RowScope.topAppBarEnd(
        dateTime: MutableState<String>,
        sessionManager: SessionManager,
        navigator: Navigator,
        isSyncingState: State<Boolean>,
        unsyncedCountState: State<Int>,
        isWideScreenState: State<Boolean>,
        terminalIdState: MutableState<String>,
        apiCloudVpsState: MutableState<Boolean>,
        locationLabelState: MutableState<String>,
        userIdState: MutableState<String>,
        userNameState: MutableState<String>,
        showHelpState: MutableState<Boolean>
    ) {

        Row(verticalAlignment = Alignment.CenterVertically) {

            if (isSyncingState.value) {
                Text("Syncing...", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.width(4.dp))
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 2.dp
                )
                Spacer(Modifier.width(8.dp))
            }

            // The badge appears only for a positive count; zero hides it.
            if (unsyncedCountState.value > 0) {
                BadgeBox(
                    text    = "${unsyncedCountState.value} Pending",
                    bg      = MaterialTheme.colorScheme.errorContainer,
                    textCol = MaterialTheme.colorScheme.onErrorContainer
                )
                Spacer(Modifier.width(6.dp))
            }

            // Terminal, mode, location, user and clock badges appear only on wide screens; narrow
            // screens keep just the sync status, pending count and the two buttons.
            if (isWideScreenState.value) {

                // A blank terminal id leaves out the TID badge and its spacer.
                if (terminalIdState.value.isNotBlank()) {
                    BadgeBox(
                        "TID: ${terminalIdState.value}",
                        NeonAqua,
                        MaterialTheme.colorScheme.onSurface
                    )
                    Spacer(Modifier.width(6.dp))
                }
                // The same flag picks both the label and the color, so they always agree.
                BadgeBox(
                    if (apiCloudVpsState.value) "CLOUD_VPS" else "STAND_ALONE",
                    if (apiCloudVpsState.value) SuccessSoft else ErrorSoft,
                    MaterialTheme.colorScheme.onSurface
                )
                Spacer(Modifier.width(6.dp))
                BadgeBox(" ${locationLabelState.value}", Night800, MaterialTheme.colorScheme.onSurface)
                Spacer(Modifier.width(6.dp))

                // Example: id "7" and name "Ana" give "7 - Ana"; a blank name gives the id, or "-"
                // when both are blank; a blank id with a name gives just the name.
                val fullName = when {
                    userIdState.value.isNotBlank() && userNameState.value.isNotBlank() -> {
                        "${userIdState.value} - ${userNameState.value}"
                    }
                    userNameState.value.isBlank() -> {
                        userIdState.value.ifBlank { "-" }
                    }
                    else -> {
                        userNameState.value
                    }
                }
                BadgeBox("User: $fullName", MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.onSurface)

                Spacer(Modifier.width(6.dp))
                BadgeBox(" ${dateTime.value}", MaterialTheme.colorScheme.secondaryContainer, MaterialTheme.colorScheme.onSurface)
                Spacer(Modifier.width(15.dp))
            }

            // This only sets showHelpState; the help itself is shown by whatever reads that state.
            IconButton(onClick = { showHelpState.value = true }) {
                Icon(painter = painterResource(R.drawable.ic_help), tint = Color.White, contentDescription = "help")
            }
            // Logout clears the session fields, including the remembered username, password and
            // remember-me flag, so logging out also drops any saved login. replaceAll swaps out
            // the whole back stack, so Back cannot return to this screen.
            IconButton(
                onClick = {
                    sessionManager.userId = null
                    sessionManager.userName = null
                    sessionManager.level = null
                    sessionManager.keikoToken = null
                    sessionManager.rememberedUserName = null
                    sessionManager.rememberedPassword = null
                    sessionManager.rememberMeUser = false
                    sessionManager.currentHakAkses = null
                    navigator.replaceAll(LoginScreen(sessionManager.id))
                }
            ) {
                Icon(painter = painterResource(R.drawable.ic_logout), tint = Color.White, contentDescription = "logout")
            }

        }
    }

}
