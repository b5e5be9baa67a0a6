/*
 * Keeps one process-wide session, reached through getInstance because the constructor is private.
 * Building the session loads the settings file at once and creates it with defaults when it is
 * absent. Every field is Compose state, so screens that read a field recompose when it changes.
 * login fills the user fields from the users table, writes the file, then reloads it so that
 * currentHakAkses follows the new level.
 */
package snr.keikopos.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.db.Db
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.HakAkses
import snr.keikopos.db.entities.Perusahaan
import java.io.File
import java.util.Properties
import java.util.UUID

// The one session: the logged-in user as Compose state, and the settings kept in keikopos.properties.
class SessionManager private constructor() {
    /**
     * Counts successful logins in this process; it starts at zero and only login raises it.
     */
    var id by mutableIntStateOf(0)
    var userId by mutableStateOf<String?>(null)
    var userName by mutableStateOf<String?>(null)
    var level by mutableStateOf<String?>(null)
    var keikoToken by mutableStateOf<String?>(null)
    var rememberedUserName by mutableStateOf<String?>(null)
    var rememberedPassword by mutableStateOf<String?>(null)
    var rememberMeUser by mutableStateOf(false)
    var currentHakAkses by mutableStateOf<HakAkses?>(null)
    var currentPerusahaan by mutableStateOf<Perusahaan?>(null)
    var muType by mutableStateOf<String?>(null)
    var muExpired by mutableStateOf<String?>(null)
    var terminalId by mutableStateOf("")
    var deviceId by mutableStateOf("")
    var lokasi by mutableStateOf("TK")
    var operationMode by mutableStateOf("STAND_ALONE")
    var apiUrl by mutableStateOf("")
    var online by mutableStateOf(false)

    val isLoggedIn: Boolean get() = userId != null

    /**
     * Resolved on each access, so the path follows the current Db.home rather than the one in
     * force when the session was built.
     */
    private val file: File get() = File(Db.home, "keikopos.properties")

    init {
        reloadMutableStates()
    }

    // Reads the settings and the remembered login back from the file, and the level's access from the database.
    fun reloadMutableStates() {
        val props = Properties()
        if (file.exists()) file.inputStream().use(props::load)
        terminalId = props.getProperty("terminalId", "T01")
        // When the file lacks deviceId, each reload draws a new random UUID until save writes one
        // out.
        deviceId = props.getProperty("deviceId", UUID.randomUUID().toString())
        lokasi = props.getProperty("lokasi", "TK")
        operationMode = props.getProperty("operationMode", "STAND_ALONE")
        apiUrl = props.getProperty("apiUrl", "http://localhost:8088")
        rememberMeUser = props.getProperty("rememberMeUser") == "true"
        rememberedUserName = props.getProperty("rememberedUserName")
        rememberedPassword = props.getProperty("rememberedPassword")
        // Needs level to be set first, so before any login this leaves currentHakAkses null.
        currentHakAkses = level?.let { RepositoryHelper.hakAksesRepository.find(it) }
        // On first run the defaults just read are written out, so later reloads keep the same
        // deviceId.
        if (!file.exists()) save()
    }

    fun save() {
        val props = Properties()
        props["terminalId"] = terminalId
        props["deviceId"] = deviceId
        props["lokasi"] = lokasi
        props["operationMode"] = operationMode
        props["apiUrl"] = apiUrl
        props["rememberMeUser"] = rememberMeUser.toString()
        // Null remembered values are left out of the file, so reading them back gives null again.
        rememberedUserName?.let { props["rememberedUserName"] = it }
        rememberedPassword?.let { props["rememberedPassword"] = it }
        file.outputStream().use { props.store(it, "KeikoPOS") }
    }

    fun updatePerusahaan(p: Perusahaan) {
        currentPerusahaan = p
        muType = p.muType
        muExpired = p.muExpired
    }

    // Fills the session from the users table; returns the message to show when the login is refused.
    fun login(user: String, password: String, remember: Boolean): String? {
        if (user.isBlank() || password.isBlank()) return "User dan password wajib diisi"
        val row = RepositoryHelper.userRepository.find(user.trim())
        // An unknown user and a wrong password return the same message, and neither touches any
        // session field.
        if (row == null || row["password"] != password) return "User atau password salah"
        level = row["level"] as String?
        userName = row["userName"] as String?
        userId = user.trim()
        keikoToken = UUID.randomUUID().toString()
        rememberMeUser = remember
        rememberedUserName = if (remember) userId else null
        rememberedPassword = if (remember) password else null
        // save must run before reloadMutableStates, because the reload overwrites every setting
        // from the file; in the other order the new remember choice would be lost.
        save()
        reloadMutableStates()
        id++
        return null
    }

    companion object {
        private var instance: SessionManager? = null

        /**
         * Synchronized, so two threads making the first call build only one instance.
         */
        @Synchronized
        fun getInstance(): SessionManager = instance ?: SessionManager().also { instance = it }

        // Drops the instance, so the next one reads the current data folder (tests).
        fun reset() {
            instance = null
        }
    }
}
