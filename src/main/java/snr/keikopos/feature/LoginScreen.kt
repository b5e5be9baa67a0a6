/*
 * Shows the login form, filled in from the remembered credentials when remember-me is set. Masuk
 * runs SessionManager.login and shows any returned message in the error colour. On success,
 * replaceAll swaps the whole back stack for MainScreen, so going back does not return to the form.
 * As a data class keyed by sessionId, instances with different counts are different screens to the
 * navigator.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.BuildKonfig
import snr.keikopos.data.SessionManager
import snr.keikopos.global.CommonGradientBackground

// sessionId is the session's login count when this screen was opened, so each logout gets a new screen.
data class LoginScreen(val sessionId: Int = 0) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // reloadMutableStates runs once per entry, so values saved by the last login are read
        // fresh before the fields are filled in.
        val session = remember { SessionManager.getInstance().apply { reloadMutableStates() } }
        // Fields are filled in only when rememberMeUser is true; orEmpty turns a missing stored
        // value into an empty field.
        var user by remember { mutableStateOf(if (session.rememberMeUser) session.rememberedUserName.orEmpty() else "") }
        var password by remember { mutableStateOf(if (session.rememberMeUser) session.rememberedPassword.orEmpty() else "") }
        // Starts from the stored setting; its value goes to login, which saves it to the file.
        var remember by remember { mutableStateOf(session.rememberMeUser) }
        // Holds the last refusal text, and an empty value hides the error line.
        var message by remember { mutableStateOf("") }
        CommonGradientBackground {
            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("KeikoPOS v${BuildKonfig.APP_VERSION}", style = MaterialTheme.typography.headlineMedium)
                OutlinedTextField(user, { user = it }, label = { Text("User") }, singleLine = true)
                OutlinedTextField(
                    password, { password = it }, label = { Text("Password") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation()
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(remember, { remember = it })
                    Text("Ingat saya")
                }
                Button(onClick = {
                    message = session.login(user, password, remember) ?: ""
                    if (session.isLoggedIn) navigator.replaceAll(MainScreen())
                }) { Text("Masuk") }
                if (message.isNotEmpty()) Text(message, color = MaterialTheme.colorScheme.error)
            }
        }
    }
}
