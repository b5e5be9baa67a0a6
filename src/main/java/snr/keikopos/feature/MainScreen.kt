/*
 * Renders the signed-in main screen: a top bar with session badges, a bottom navigation bar or a
 * side rail, and an animated area that shows one section for each navigation item.
 * ContentWithTheme reads the session and builds the shared states: the clock, the sync flag, the
 * pending count, the plan-warning counts and the help flag. It also builds the item list filtered
 * by permission. All of this passes down through ConstrainedContent and MainContent into the top
 * bar, the navigation and the section composables. The selected item lives in AppState, so every
 * navigation control and section callback writes it there and every view reads it back. Effects
 * keyed on session fields send a logged-out user to LoginScreen and reset the tab to Home.
 */
package snr.keikopos.feature

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.BuildKonfig
import snr.keikopos.R
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.master.PerusahaanFullScreenBinding
import snr.keikopos.feature.sections.DashboardSection
import snr.keikopos.feature.sections.HomeSection
import snr.keikopos.feature.sections.LaporanSection
import snr.keikopos.feature.sections.MasterDataSection
import snr.keikopos.feature.sections.ToolsSection
import snr.keikopos.feature.sections.TransaksiSection
import snr.keikopos.getPlatform
import snr.keikopos.global.AppState
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonTopBarGradient
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatDateStringRegional
import snr.keikopos.global.getCurrentDateTimeString
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.theme.ErrorSoft
import snr.keikopos.theme.NeonAqua
import snr.keikopos.theme.Night800
import snr.keikopos.theme.SuccessSoft
import snr.keikopos.util.BackHandler

/**
 * Voyager screen for the main menu; being a data class, two instances with the same loginUserId
 * compare equal.
 */
data class MainScreen(val loginUserId: Int = 0) : Screen {


    /**
     * Voyager calls this to draw the screen; it only forwards to ContentWithTheme, where all the
     * state is built.
     */
    @Composable
    override fun Content() {
        ContentWithTheme()
    }

    /**
     * Builds every screen-level state and hands it all to ConstrainedContent inside a
     * BoxWithConstraints, whose measured size later decides between a rail and a bottom bar. Each
     * state has to exist before it is passed down. The LaunchedEffect blocks start only after a
     * composition succeeds, so the first frame shows the seeded values (empty ids, zero counts, no
     * warning).
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ContentWithTheme() {
        // currentOrThrow fails at once if this screen is composed outside a Voyager Navigator, so
        // the navigator used below is never null.
        val navigator = LocalNavigator.currentOrThrow
        // Lowercasing makes the match case-insensitive, so a platform name containing "Desktop" or
        // "JAVA" both mark the screen as desktop.
        val platformName = getPlatform().name.lowercase()
        val isDesktop = platformName.contains("desktop") ||
                platformName.contains("java")

        // The instance obtained here is passed by reference to every child, so the top bar, the
        // sections and logout all read and write this one object.
        val sessionManager: SessionManager = SessionManager.getInstance()


        // The effect runs once on first composition and restarts whenever any of these five keys
        // differs from its value at the previous composition. So the tab resets to Home on entry
        // and after any change of session id, user, access rights or plan fields.
        LaunchedEffect(
            sessionManager.id,
            sessionManager.userId,
            sessionManager.currentHakAkses,
            sessionManager.muType,
            sessionManager.muExpired
        ) {
            println("[MainScreen] Session berubah, update UI navigasi & tab")

            // Only isLoggedIn decides the branch; the key values themselves are not inspected
            // here.
            if (!sessionManager.isLoggedIn) {
                println("[MainScreen] Session tidak aktif, kembali ke LoginScreen")
                // replaceAll swaps out the whole back stack, so Back cannot return to MainScreen
                // after the session ends.
                navigator.replaceAll(LoginScreen())
            } else {
                // Force refresh UI state
                sessionManager.reloadMutableStates()

                // Reset tab ke Home
                AppState.setSelectedNavigationItem(NavigationItem.Home)
            }
        }

        // Read once per composition so the remember key and the filter below see the same value.
        val hakAksesSaatIni = sessionManager.currentHakAkses
        // The list is rebuilt only when the access object changes. With a null object only Home
        // and Tools remain, because the three permission-based items fall back to false.
        val visibleNavigationItems = remember(hakAksesSaatIni) {
            // entries keeps the enum's declaration order, so the navigation shows the items in
            // that order, with hidden ones left out.
            NavigationItem.entries.filter { item ->
                when (item) {
                    NavigationItem.Home -> true
                    // Dashboard is never listed. In this file it can be selected only through the
                    // section callbacks in sectionContent, and while it is selected the Laporan
                    // entry stays highlighted.
                    NavigationItem.Dashboard -> false
                    // MasterData is shown if hasPermission is true for at least one of ten names.
                    // The || chain stops at the first match, so a user holding only "Lokasi" is
                    // checked against all ten names and still sees the item.
                    NavigationItem.MasterData -> hakAksesSaatIni?.let {
                        hasPermission(
                            it,
                            "Barang"
                        ) || hasPermission(it, "Jenis") || hasPermission(it, "Customer")
                                || hasPermission(it, "Supplier") || hasPermission(
                            it,
                            "Users"
                        ) || hasPermission(it, "Akses")
                                || hasPermission(it, "EDC") || hasPermission(
                            it,
                            "Biaya"
                        ) || hasPermission(it, "Perusahaan")
                                || hasPermission(it, "Lokasi")
                    } ?: false

                    // Same any-one rule for Transaksi, over eleven transaction names from
                    // "Penjualan" to "Penyesuaian"; a null access object hides it.
                    NavigationItem.Transaksi -> hakAksesSaatIni?.let {
                        hasPermission(
                            it,
                            "Penjualan"
                        ) || hasPermission(it, "Pembelian") || hasPermission(it, "ByOperasional")
                                || hasPermission(it, "KasKeluar") || hasPermission(
                            it,
                            "KasMasuk"
                        ) || hasPermission(it, "ReturJual")
                                || hasPermission(it, "ReturBeli") || hasPermission(
                            it,
                            "Piutang"
                        ) || hasPermission(it, "Hutang")
                                || hasPermission(it, "Penggunaan") || hasPermission(
                            it,
                            "Penyesuaian"
                        )
                    } ?: false
                    // Tools is listed for every user, like Home, whatever the access object holds.
                    NavigationItem.Tools -> true
                    // Akses ke Laporan jika punya salah satu akses dari berbagai kategori laporan
                    NavigationItem.Laporan -> hakAksesSaatIni?.let {
                        // Laporan needs any one of eleven report names, the "L"-prefixed ones plus
                        // "LaporanRekapKasir"; a null access object hides it.
                        hasPermission(
                            it,
                            "LPenjualan"
                        ) || hasPermission(it, "LPembelian") ||
                                hasPermission(it, "LPiutang") || hasPermission(
                            it,
                            "LHutang"
                        ) ||
                                hasPermission(it, "LReturJual") || hasPermission(
                            it,
                            "LReturBeli"
                        ) ||
                                hasPermission(it, "LPenyesuaian") || hasPermission(
                            it,
                            "LCustomer"
                        ) ||
                                hasPermission(it, "LSupplier") || hasPermission(
                            it,
                            "LStock"
                        ) || hasPermission(it, "LaporanRekapKasir")
                    } ?: false
                }
            }
        }

// Back handler
        val selectedItem = AppState.selectedNavigationItemState
        // Enabled only away from Home, so Back first returns to Home. On Home the handler is
        // disabled and does not take the back press.
        BackHandler(enabled = selectedItem.value != NavigationItem.Home) {
            AppState.setSelectedNavigationItem(NavigationItem.Home)
        }

        // Read straight from the session on each composition; the header falls back to the app
        // name while it is null.
        val dataPerusahaan = sessionManager.currentPerusahaan

        // Runs on first composition and again whenever the company object changes. It stores
        // whatever findLatest returns in the session, and a null result leaves the session
        // unchanged.
        LaunchedEffect(dataPerusahaan) {
            val perusahaan =
                RepositoryHelper.perusahaanRepository.findLatest()
            perusahaan?.let { sessionManager.updatePerusahaan(it) }
        }

        // Either a null company or a null naPer shows "KeikoPOS" as the header name.
        val perusahaanName = dataPerusahaan?.naPer ?: "KeikoPOS"

        // Renewed whenever sessionManager.userId changes, so another login shows the new user.
        val userId = remember(sessionManager.userId) {
            // A null id becomes an empty string, which the top-bar user badge treats as blank.
            mutableStateOf(sessionManager.userId ?: "")
        }
        // Renewed whenever sessionManager.userName changes.
        val userName = remember(sessionManager.userName) {
            // A null name becomes an empty string, so the user badge shows the id alone or "-".
            mutableStateOf(sessionManager.userName ?: "")
        }
        // Remembered with no key, so only the deviceId effect below changes it after first
        // composition.
        val terminalId = remember { mutableStateOf(sessionManager.terminalId) }

        // Runs on first composition and whenever deviceId changes; each run copies the current
        // terminalId into the remembered badge state.
        LaunchedEffect(sessionManager.deviceId) {
            println("[MainScreen] terminalId.value di-update = ${sessionManager.terminalId}")
            terminalId.value = sessionManager.terminalId
        }

        // collectAsState without an initial value works on a StateFlow, so the current sync flag
        // is known on the first frame.
        val isSyncing = BackgroundSyncManager.isSyncing().collectAsState()
        // Observe unsyncedCountFlow agar badge push otomatis
        val unsyncedCountState = remember {
            // The flow object is remembered so recomposition keeps collecting the same flow
            // instead of starting a new collection.
            RepositoryHelper.syncRepository.unsyncedCountFlow
        }
        // Shows 0 until the flow first emits. Any value above 0 turns on the red Pending badge in
        // the top bar.
        val unsyncedCount = unsyncedCountState.collectAsState(0)
        // State untuk mode server (true = CLOUD_VPS)
        val apiCLOUD_VPS = remember {
            // Evaluated once for this composition. "CLOUD_VPS" gives true, and any other
            // operationMode, null included, gives false and the STAND_ALONE badge.
            mutableStateOf(sessionManager.operationMode == "CLOUD_VPS")
        }
        // Comes from the generated build config and is shown after "v" in the header.
        val appVersion: String = BuildKonfig.APP_VERSION
        val lokasi = sessionManager.lokasi
        // Only the code "TK" is replaced, by "Toko"; any other location code is shown as it is.
        val lokasiLabelText = if (lokasi == "TK") "Toko" else lokasi
        // Remembered without a key, so the location badge keeps its first value while MainScreen
        // stays composed.
        val currentLokasiLabel = remember { mutableStateOf(lokasiLabelText) }
        // Seeded here so the clock badge has text before the first tick of the effect below.
        val dateTime = remember { mutableStateOf(getCurrentDateTimeString()) }
        // Effect untuk update waktu realtime
        LaunchedEffect(Unit) {
            // Loops until the effect leaves composition, when its coroutine is cancelled inside
            // delay. Each pass writes a fresh string, which recomposes the clock badge about once
            // a second.
            while (true) {
                dateTime.value = getCurrentDateTimeString()
                delay(1000)
            }
        }

// ------- UX State
        val showSmallWarning = remember { mutableStateOf(false) }
        // skipPartiallyExpanded gives the help sheet no half-open stop, so it opens straight to
        // its full height.
        val helpSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val showHelp = remember { mutableStateOf(false) }

        // These three counts feed both the warning rule below and the numbers
        // SmallPlanWarningDialog shows.
        val warnPesan = remember { mutableIntStateOf(0) }
        val warnTransaksi = remember { mutableIntStateOf(0) }
        val warnLokasi = remember { mutableIntStateOf(0) }
        // Captured as the effect key; the effect below re-reads muType from the session when
        // choosing the rule.
        val muType = sessionManager.muType

        // Keyed on the plan type only. It runs on first composition and when muType changes, so
        // the counts are not reloaded as messages or sales change afterwards.
        LaunchedEffect(muType) {
            val now = Clock.System.now()
            // ISO format expects year-month-day text; anything else throws and lands in the catch
            // below.
            val sdfDateOnly = LocalDate.Formats.ISO

            // A missing or unparsable expiry is replaced by a far-future date, so diffDays becomes
            // large and the expiry part of every rule stays false.
            val muExpiredLocalDate: LocalDate =
                sessionManager.muExpired?.let {
                    try {
                        LocalDate.parse(it, sdfDateOnly)
                    } catch (e: Exception) {
                        LocalDate.parse("2099-12-31", sdfDateOnly)
                    }
                } ?: LocalDate.parse("2099-12-31", sdfDateOnly)

            // Today is taken in the device's default time zone, so the day boundary follows local
            // time.
            val nowDate = now.toLocalDateTime(TimeZone.currentSystemDefault()).date
            // Whole days from today to expiry. An expiry 10 days ahead gives 10, which lies in
            // 0..14; expiry day itself gives 0; an expiry already past gives a negative number and
            // never triggers the expiry warning.
            val diffDays = nowDate.daysUntil(muExpiredLocalDate)

            // Pesan belum dibaca
            warnPesan.intValue =
                RepositoryHelper.pokPesanRepository.findAll()
                    .count { it.status != "READ" }

            // Like the message count above, which counts every message whose status is anything
            // but exactly "READ", this value is loaded once per run of the effect.
            warnTransaksi.intValue =
                RepositoryHelper.trnJualRepository.countTransaksiHariIni()

            // Counts only locations whose isAktif is exactly "Y"; any other value is left out.
            warnLokasi.intValue =
                RepositoryHelper.mstLokasiRepository.findAll()
                    .filter { it.isAktif == "Y" }.size

            // Unknown or null plan types never show the warning. Mikro and Starter show it on
            // every run, whatever the counts are.
            showSmallWarning.value = when (sessionManager.muType) {
                "Mikro", "Starter" -> {
                    // Mikro/Starter tampil tiap login
                    true
                }

                "Regular" -> {
                    // Regular shows the warning if any one test holds. Take 0 unread messages, 80
                    // sales today, 3 active locations and 40 days to expiry: the sales count alone
                    // reaches 80 and shows it.
                    warnPesan.intValue > 0 ||
                            warnTransaksi.intValue >= 80 ||
                            warnLokasi.intValue >= 11 ||
                            diffDays in 0..14 // warning expired
                }

                "Premium" -> {
                    // Premium ignores messages and sales. For example, 11 active locations show
                    // the warning even with a year left.
                    warnLokasi.intValue >= 11 ||
                            diffDays in 0..14  // warning expired
                }

                "Pro", "Enterprise" -> {
                    // Pro/Enterprise
                    diffDays in 0..14
                }

                else -> false
            }
        }

// ======= UI =====================
        BoxWithConstraints {
            // BoxWithConstraints gives ConstrainedContent its maxWidth and maxHeight for the
            // landscape test.
            ConstrainedContent(
                isDesktop = isDesktop,
                navigator = navigator,
                helpSheetState = helpSheetState,
                showSmallWarning = showSmallWarning,
                warnPesan = warnPesan,
                warnTransaksi = warnTransaksi,
                warnLokasi = warnLokasi,
                showHelp = showHelp,
                appVersion = appVersion,
                selectedItem = selectedItem,
                perusahaanName = perusahaanName,
                sessionManager = sessionManager,
                dateTime = dateTime,
                isSyncing = isSyncing,
                unsyncedCount = unsyncedCount,
                terminalId = terminalId,
                apiCLOUD_VPS = apiCLOUD_VPS,
                locationLabel = currentLokasiLabel,
                userId = userId,
                userName = userName,
                visibleNavigationItems = visibleNavigationItems
            )
        }
    }
    private var ppobCacheCode: String? = null
    var lastScreen: NavigationItem = NavigationItem.Dashboard


    // Header: the app name and version, the selected item title, the company name and the badges.
    @Composable
    private fun HeaderContent(
        appVersion: String,
        selectedItemDelegate: State<NavigationItem>,
        isWideScreenDelegate: State<Boolean>,
        perusahaanName: String,
        sessionManager: SessionManager,
    ) {
        // Two rows: app name, version and the selected item's title first, then the company name
        // with the plan badges.
        Column {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "KeikoPOS",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
                Text(
                    text = " v${appVersion}",
                    modifier = Modifier.padding(start = 4.dp, top = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelSmall,
                )
                // Reads the selected item on each recomposition, so the title follows every change
                // written to AppState.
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
                // A null or blank plan type shows no badge, and the spacer is added only together
                // with the badge, so no gap is left.
                sessionManager.muType?.let { membershipType ->
                    if (membershipType.isNotBlank()) { // Only show if membership type exists
                        Spacer(modifier = Modifier.width(8.dp)) // Space between texts
                        BadgeBox(membershipType, MaterialTheme.colorScheme.secondary, MaterialTheme.colorScheme.onSurface)
                    }
                }
                // Membership expiry Badge
                sessionManager.muExpired?.let { membershipexpired ->
                    if (membershipexpired.isNotBlank()) {
                        Spacer(modifier = Modifier.width(4.dp))
                       // The raw expiry string is shown through formatDateStringRegional; a null
                       // or blank expiry shows nothing.
                       BadgeBox(formatDateStringRegional(membershipexpired), MaterialTheme.colorScheme.tertiary, MaterialTheme.colorScheme.onSurface)
                    }
                }

            }
        }
    }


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

        // Badges appear left to right in this order. Each one is followed by its own spacer, so a
        // hidden badge leaves no gap.
        Row(verticalAlignment = Alignment.CenterVertically) {

            // Label and spinner appear only while the sync StateFlow holds true.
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

            // For example, 3 unsynced records show "3 Pending", and 0 hides the badge.
            if (unsyncedCountState.value > 0) {
                BadgeBox(
                    text    = "${unsyncedCountState.value} Pending",
                    bg      = MaterialTheme.colorScheme.errorContainer,
                    textCol = MaterialTheme.colorScheme.onErrorContainer
                )
                Spacer(Modifier.width(6.dp))
            }

            // On screens that are not wide, only the sync items and the two buttons remain in the
            // action row.
            if (isWideScreenState.value) {

                // A blank terminal id hides the TID badge.
                if (terminalIdState.value.isNotBlank()) {
                    BadgeBox(
                        "TID: ${terminalIdState.value}",
                        NeonAqua,
                        MaterialTheme.colorScheme.onSurface
                    )
                    Spacer(Modifier.width(6.dp))
                }
                // Only two labels are possible. CLOUD_VPS is drawn on SuccessSoft, and any other
                // mode is shown as STAND_ALONE on ErrorSoft.
                BadgeBox(
                    if (apiCloudVpsState.value) "CLOUD_VPS" else "STAND_ALONE",
                    if (apiCloudVpsState.value) SuccessSoft else ErrorSoft,
                    MaterialTheme.colorScheme.onSurface
                )
                Spacer(Modifier.width(6.dp))
                BadgeBox(" ${locationLabelState.value}", Night800, MaterialTheme.colorScheme.onSurface)
                Spacer(Modifier.width(6.dp))

                // With both values present the result is "id - name". A blank name gives the id,
                // or "-" when both are blank. A blank id with a name gives the name alone.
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
                // The clock badge reads the state that the ticking effect writes, so this badge is
                // the one that changes every second.
                BadgeBox(" ${dateTime.value}", MaterialTheme.colorScheme.secondaryContainer, MaterialTheme.colorScheme.onSurface)
                Spacer(Modifier.width(15.dp))
            }

            // Only sets the flag; MainContent sees it and composes the help sheet.
            IconButton(onClick = { showHelpState.value = true }) {
                Icon(painter = painterResource(R.drawable.ic_help), tint = Color.White, contentDescription = "help")
            }
            // Logout clears the session fields, including the remembered username, password and
            // remember-me flag held in memory; the login screen reads the saved login back from
            // keikopos.properties. replaceAll swaps out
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


    /**
     * Material top app bar with a transparent container, so the gradient drawn by commonTopBar
     * shows through it.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun topAppBar(
        isLandscape: Boolean,
        isWideScreen: State<Boolean>,
        appVersion: String,
        selectedItem: State<NavigationItem>,
        perusahaanName: String,
        sessionManager: SessionManager,
        dateTime: MutableState<String>,
        navigator: Navigator,
        isSyncing: State<Boolean>,
        unsyncedCount: State<Int>,
        terminalId: MutableState<String>,
        apiCLOUD_VPS: MutableState<Boolean>,
        locationLabel: MutableState<String>,
        userId: MutableState<String>,
        userName: MutableState<String>,
        showHelp: MutableState<Boolean>
    ) {

        // The height is left to the content only when the screen is both wide and landscape;
        // otherwise it is fixed at 120dp. A wide screen held in portrait still gets 120dp.
        val modifier = if (isWideScreen.value && isLandscape) {
            Modifier
        } else {
            Modifier.height(120.dp)
        }

        TopAppBar(
            title = {
                HeaderContent(
                    appVersion,
                    selectedItem,
                    isWideScreen,
                    perusahaanName,
                    sessionManager
                )
            },
            modifier = modifier,
            actions = {
                topAppBarEnd(
                    dateTime,
                    sessionManager,
                    navigator,
                    isSyncing,
                    unsyncedCount,
                    isWideScreen,
                    terminalId,
                    apiCLOUD_VPS,
                    locationLabel,
                    userId,
                    userName,
                    showHelp
                )

            },
            windowInsets = TopAppBarDefaults.windowInsets,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent,
                titleContentColor = MaterialTheme.colorScheme.onSurface
            )
        )
    }

    /**
     * Wraps topAppBar in CommonTopBarGradient. Both get a modifier from the same
     * wide-and-landscape test, so the gradient and the bar are 120dp tall together or both
     * unconstrained.
     */
    @Composable
    private fun commonTopBar(
        isLandscape: Boolean,
        isWideScreen: State<Boolean>,
        appVersion: String,
        selectedItem: State<NavigationItem>,
        perusahaanName: String,
        sessionManager: SessionManager,
        dateTime: MutableState<String>,
        navigator: Navigator,
        isSyncing: State<Boolean>,
        unsyncedCount: State<Int>,
        terminalId: MutableState<String>,
        apiCLOUD_VPS: MutableState<Boolean>,
        locationLabel: MutableState<String>,
        userId: MutableState<String>,
        userName: MutableState<String>,

        showHelp: MutableState<Boolean>
    ) {

        val modifier = if (isWideScreen.value && isLandscape) {
            Modifier
        } else {
            Modifier.height(120.dp)
        }

        CommonTopBarGradient(
            modifier = modifier,
            content = {
                topAppBar(
                    isLandscape = isLandscape,
                    isWideScreen = isWideScreen,
                    appVersion = appVersion,
                    selectedItem = selectedItem,
                    perusahaanName = perusahaanName,
                    sessionManager = sessionManager,
                    dateTime = dateTime,
                    navigator = navigator,
                    isSyncing = isSyncing,
                    unsyncedCount = unsyncedCount,
                    terminalId = terminalId,
                    apiCLOUD_VPS = apiCLOUD_VPS,
                    locationLabel = locationLabel,
                    userId = userId,
                    userName = userName,

                    showHelp = showHelp,

                )
            }
        )
    }

    @Composable
    private fun navItemIcon(item: NavigationItem) {
        Icon(
            painter = painterResource(item.icon),
            contentDescription = item.title,
            tint = Color.Unspecified
        )
    }

    @Composable
    private fun navItemLabel(item: NavigationItem) {
        Text(
            text = item.title
        )
    }

    @Composable
    private fun RowScope.navigationBarItems(
        visibleNavigationItems: List<NavigationItem>,
        selectedItem: State<NavigationItem>
    ) {
        for (item in visibleNavigationItems) {

            // Untuk item "Laporan", aktif jika "Laporan" ATAU "Dashboard" dipilih.
            val isSelected = if (item == NavigationItem.Laporan) {
                selectedItem.value == item || selectedItem.value == NavigationItem.Dashboard
            } else {
                selectedItem.value == item
            }

            NavigationBarItem(
                selected = isSelected,
                colors = NavigationBarItemDefaults.colors(
                    // Warna untuk ikon saat item dipilih
                    selectedIconColor = MaterialTheme.colorScheme.onPrimary,
                    // Warna untuk teks saat item dipilih
                    selectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    // Warna untuk latar belakang indikator (bulatan di belakang ikon)
                    indicatorColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                    // Warna untuk ikon saat item TIDAK dipilih
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    // Warna untuk teks saat item TIDAK dipilih
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                ),

                onClick = {
                    AppState.selectedNavigationItem = item
                },
                icon = { navItemIcon(item) },
                label = { navItemLabel(item) }
            )
        }
    }

    /**
     * Both directions use 400 ms tweens. Incoming content starts a quarter of its size ahead and
     * outgoing content leaves a quarter the other way, for example 200px on an 800px-tall area,
     * while both fade. AppState.isWideScreen is read when the transition spec is built.
     */
    private fun animationTransform(scope: AnimatedContentTransitionScope<NavigationItem>): ContentTransform =
        // Wide screens slide sections vertically, narrow screens horizontally.
        if (AppState.isWideScreen) {
            (slideInVertically(animationSpec = tween(durationMillis = 400)) { height -> height / 4 } + fadeIn(
                animationSpec = tween(durationMillis = 400),
            ) togetherWith
                slideOutVertically(animationSpec = tween(durationMillis = 400)) { height -> -height / 4 } + fadeOut(
                    animationSpec = tween(durationMillis = 400),
                ))
        } else {
            (slideInHorizontally(animationSpec = tween(durationMillis = 400)) { width -> width / 4 } + fadeIn(
                animationSpec = tween(durationMillis = 400),
            ) togetherWith
                slideOutHorizontally(animationSpec = tween(durationMillis = 400)) { width -> -width / 4 } + fadeOut(
                    animationSpec = tween(durationMillis = 400),
                ))
        }

    /**
     * Maps each item to its section. Home, Dashboard and Laporan receive a callback that writes
     * AppState, which lets them switch tabs themselves, for example to Dashboard. MasterData,
     * Transaksi and Tools receive only the session.
     */
    @Composable
    private fun sectionContent(sessionManager: SessionManager, targetItem: NavigationItem) {
        when (targetItem) {
            NavigationItem.Home -> HomeSection(
                sessionManager = sessionManager,
                onNavigationItemSelected = { targetItem -> AppState.selectedNavigationItem = targetItem },
            )

            NavigationItem.Dashboard -> DashboardSection(
                onNavigationItemSelected = { targetItem -> AppState.selectedNavigationItem = targetItem },
            )

            NavigationItem.MasterData -> MasterDataSection(sessionManager = sessionManager)
            NavigationItem.Transaksi -> TransaksiSection(sessionManager = sessionManager)
            NavigationItem.Tools -> ToolsSection(sessionManager = sessionManager)
            NavigationItem.Laporan -> LaporanSection(
                sessionManager = sessionManager,
                onNavigationItemSelected = { targetItem -> AppState.selectedNavigationItem = targetItem },
            )
        }
    }


    /**
     * Padded content of the main screen: the optional navigation rail beside the
     * animated section area.
     */
    @Composable
    private fun paddingContent(
        useNavigationRail: Boolean,
        visibleNavigationItems: List<NavigationItem>,
        isWideScreen: State<Boolean>,
        selectedItem: State<NavigationItem>,
        sessionManager: SessionManager,
        paddingValues: PaddingValues,
    ) {
        // Fills the space the Scaffold leaves between its top and bottom bars, using
        // paddingValues.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Uses the same flag that makes navigationBarContent return early, so exactly one of
            // rail or bottom bar is composed.
            if (useNavigationRail) {
                NavigationRail(
                    modifier = Modifier.fillMaxHeight(),
                    containerColor = Color.Transparent,
                    header = { Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd)) },
                    content = { navigationRailContent(visibleNavigationItems, isWideScreen, selectedItem, this) },
                )
            }
            // weight(1f) gives the section area all the width left after the rail.
            Box(
                modifier = Modifier
                    .weight(weight = 1f)
                    .fillMaxSize()
                    .padding(horizontal = CommonUiDimens.spacingMd),
            ) {
                // Animates whenever the selected item changes. Each target gets its own content,
                // so state remembered inside a section is dropped once its tab has animated out.
                AnimatedContent(
                    targetState = selectedNavigationItem(selectedItem),
                    transitionSpec = { animationTransform(this) },
                    label = "SectionTransition",
                ) { targetItem ->
                    sectionContent(sessionManager, targetItem)
                }
            }
        }
    }


    /**
     * Works out the layout choices from the box size, the platform and the wide-screen state, then
     * draws the gradient background behind MainContent.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun BoxWithConstraintsScope.ConstrainedContent(
        isDesktop: Boolean,
        navigator: Navigator,
        helpSheetState: SheetState,
        showSmallWarning: MutableState<Boolean>,
        warnPesan: MutableIntState,
        warnTransaksi: MutableIntState,
        warnLokasi: MutableIntState,
        showHelp: MutableState<Boolean>,
        appVersion: String,
        selectedItem: State<NavigationItem>,
        perusahaanName: String,
        sessionManager: SessionManager,
        dateTime: MutableState<String>,
        isSyncing: State<Boolean>,
        unsyncedCount: State<Int>,
        terminalId: MutableState<String>,
        apiCLOUD_VPS: MutableState<Boolean>,
        locationLabel: MutableState<String>,
        userId: MutableState<String>,
        userName: MutableState<String>,
        visibleNavigationItems: List<NavigationItem>
    ) {
        // A 900x600dp box counts as landscape; a square box counts as portrait.
        val isLandscape = maxWidth > maxHeight
        val isWideScreen = AppState.isWideScreenState()

        // A rail replaces the bottom bar if any one of these holds. Only a portrait, not-wide,
        // non-desktop screen gets a bottom bar.
        val useNavigationRail = isLandscape || isDesktop || isWideScreen.value

        // Used only for the bottom bar's side padding: spacingMd on wide screens, spacingXXs
        // otherwise.
        val horizontalPadding = if (isWideScreen.value) CommonUiDimens.spacingMd else CommonUiDimens.spacingXXs

        // Background gradient
        CommonGradientBackground(
            modifier = Modifier.fillMaxSize()
        ) {
            MainContent(
                navigator = navigator,
                helpSheetState = helpSheetState,
                showSmallWarning = showSmallWarning,
                warnPesan = warnPesan,
                warnTransaksi = warnTransaksi,
                warnLokasi = warnLokasi,
                showHelp = showHelp,
                isWideScreen = isWideScreen,
                isLandscape = isLandscape,
                appVersion = appVersion,
                selectedItem = selectedItem,
                perusahaanName = perusahaanName,
                sessionManager = sessionManager,
                dateTime = dateTime,
                isSyncing = isSyncing,
                unsyncedCount = unsyncedCount,
                terminalId = terminalId,
                apiCLOUD_VPS = apiCLOUD_VPS,
                locationLabel = locationLabel,
                userId = userId,
                userName = userName,
                useNavigationRail = useNavigationRail,
                horizontalPadding = horizontalPadding,
                visibleNavigationItems = visibleNavigationItems
            )
        }
    }

    /**
     * Composes the plan warning dialog and the help sheet while their flags are true, then lays
     * out the Scaffold with the top bar, bottom bar and section area.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun MainContent(
        navigator: Navigator,
        helpSheetState: SheetState,
        showSmallWarning: MutableState<Boolean>,
        warnPesan: MutableIntState,
        warnTransaksi: MutableIntState,
        warnLokasi: MutableIntState,
        showHelp: MutableState<Boolean>,
        isWideScreen: State<Boolean>,
        isLandscape: Boolean,
        appVersion: String,
        selectedItem: State<NavigationItem>,
        perusahaanName: String,
        sessionManager: SessionManager,
        dateTime: MutableState<String>,
        isSyncing: State<Boolean>,
        unsyncedCount: State<Int>,
        terminalId: MutableState<String>,
        apiCLOUD_VPS: MutableState<Boolean>,
        locationLabel: MutableState<String>,
        userId: MutableState<String>,
        userName: MutableState<String>,
        useNavigationRail: Boolean,
        horizontalPadding: Dp,
        visibleNavigationItems: List<NavigationItem>
    ) {
        if (smallWarningShown(showSmallWarning)) {
            // Remembered with no key. The state object comes from a keyless remember in
            // ContentWithTheme and is not replaced, so the captured reference stays current.
            val onDismiss = remember {
                {
                    setSmallWarningShown(showSmallWarning, false)
                }
            }
            // Keyed on navigator so a different navigator gets a fresh lambda rather than a stale
            // capture.
            val onConfirm = remember(navigator) {
                {
                    navigateFromSmallWarning(
                        navigator = navigator,
                        showSmallWarning = showSmallWarning
                    )
                }
            }
            // The dialog receives plain ints read in this composition, so it shows the counts from
            // the last run of the warning effect.
            SmallPlanWarningDialog(
                pesan = warnPesanValue(warnPesan),
                transaksi = warnTransaksiValue(warnTransaksi),
                lokasi = warnLokasiValue(warnLokasi),
                onDismiss = onDismiss,
                onConfirm = onConfirm
            )
        }

        // Tampilkan help sheet kalau showHelp true
        if (helpShown(showHelp)) {
            // The sheet's isDesktop argument is given the wide-screen state, not the platform test
            // from ContentWithTheme.
            val isWideScreenValue = wideScreenActive(isWideScreen)
            val modifier = Modifier.fillMaxHeight(0.95f)
            val onDismissHelp = remember {
                {
                    setHelpShown(showHelp, false)
                }
            }
            // visible is passed as true; the sheet leaves composition when showHelp turns false,
            // through onDismissHelp or the Tutup button.
            CommonResponsiveSheet(
                visible = true,
                onDismiss = onDismissHelp,
                sheetState = helpSheetState,
                isDesktop = isWideScreenValue,
                desktopWidthFraction = 1f,
                mobileModifier = modifier
            ) {
                helpSheetContent(
                    showHelp = showHelp
                )
            }
        }

        // A transparent container lets the gradient from ConstrainedContent show behind the bars
        // and the sections.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                commonTopBar(
                    isLandscape = isLandscape,
                    isWideScreen = isWideScreen,
                    appVersion = appVersion,
                    selectedItem = selectedItem,
                    perusahaanName = perusahaanName,
                    sessionManager = sessionManager,
                    dateTime = dateTime,
                    navigator = navigator,
                    isSyncing = isSyncing,
                    unsyncedCount = unsyncedCount,
                    terminalId = terminalId,
                    apiCLOUD_VPS = apiCLOUD_VPS,
                    locationLabel = locationLabel,
                    userId = userId,
                    userName = userName,
                    showHelp = showHelp
                )
            },
            bottomBar = {
                navigationBarContent(
                    useNavigationRail = useNavigationRail,
                    horizontalPadding = horizontalPadding,
                    visibleNavigationItems = visibleNavigationItems,
                    selectedItemState = selectedItem
                )
            },
            containerColor = Color.Transparent,
            content = { paddingValues ->
                paddingContent(
                    useNavigationRail = useNavigationRail,
                    visibleNavigationItems = visibleNavigationItems,
                    isWideScreen = isWideScreen,
                    selectedItem = selectedItem,
                    sessionManager = sessionManager,
                    paddingValues = paddingValues
                )
            }
        )
    }

    /**
     * These one-line helpers only read or write the given state. A read made through them during
     * composition still subscribes the calling composable to that state.
     */
    private fun selectedNavigationItem(state: State<NavigationItem>): NavigationItem = state.value

    private fun isWideScreen(state: State<Boolean>): Boolean = state.value

    private fun smallWarningShown(state: MutableState<Boolean>): Boolean = state.value

    private fun setSmallWarningShown(state: MutableState<Boolean>, shown: Boolean) {
        state.value = shown
    }

    private fun warnPesanValue(state: MutableIntState): Int = state.intValue

    private fun warnTransaksiValue(state: MutableIntState): Int = state.intValue

    private fun warnLokasiValue(state: MutableIntState): Int = state.intValue

    private fun helpShown(state: MutableState<Boolean>): Boolean = state.value

    private fun setHelpShown(state: MutableState<Boolean>, shown: Boolean) {
        state.value = shown
    }

    private fun wideScreenActive(state: State<Boolean>): Boolean = state.value

    // "Lihat" on the plan warning: hide it and open the company screen with its plan and expiry.
    private fun navigateFromSmallWarning(navigator: Navigator, showSmallWarning: MutableState<Boolean>) {
        // The flag is cleared before the push, so the dialog is gone if the user comes back to
        // this screen.
        showSmallWarning.value = false
        navigator.push(PerusahaanFullScreenBinding())
    }

    /**
     * Static help text. Tutup clears the same flag the sheet's dismiss clears, so both ways close
     * the sheet.
     */
    @Composable
    private fun helpSheetContent(showHelp: MutableState<Boolean>) {
        Column(Modifier.padding(CommonUiDimens.spacingMd)) {
            Text("Bantuan", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(8.dp))
            Text(
                "Pilih menu di sisi kiri: Home untuk ringkasan hari ini, Master Data untuk data barang, " +
                    "pelanggan, pemasok dan pengguna, Transaksi untuk penjualan, pembelian, kas dan stok, " +
                    "Tools untuk sinkronisasi dan produksi, Laporan untuk laporan dan dashboard. " +
                    "Lencana di atas menunjukkan terminal, mode server, lokasi, pengguna dan data yang belum tersinkron."
            )
            Spacer(Modifier.height(12.dp))
            Button(onClick = { showHelp.value = false }) { Text("Tutup") }
        }
    }
}

// Navigation bar and navigation rail content used by ContentWithTheme.
@Composable
fun navigationBarContent(
    useNavigationRail: Boolean,
    horizontalPadding: Dp,
    visibleNavigationItems: List<NavigationItem>,
    selectedItemState: State<NavigationItem>
) {
    // Returns before composing anything when the rail is in use, so the Scaffold's bottom slot
    // stays empty and takes no height.
    if (useNavigationRail) {
        return
    }

    // navigationBarsPadding on the box lifts the bar clear of the system navigation area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = horizontalPadding, vertical = CommonUiDimens.spacingXXs),
        contentAlignment = Alignment.Center
    ) {
        // Zero insets keep NavigationBar from adding the system bar inset a second time, since the
        // surrounding box already pads for it.
        NavigationBar(
            containerColor = Color.Transparent,
            windowInsets = WindowInsets(0, 0, 0, 0)
        ) {
            // Laporan is marked selected also while Dashboard is shown; every other item only when
            // it is itself the selected one.
            visibleNavigationItems.forEach { item ->
                val isSelected =
                    if (item == NavigationItem.Laporan) {
                        selectedItemState.value == item ||
                                selectedItemState.value == NavigationItem.Dashboard
                    } else {
                        selectedItemState.value == item
                    }
                NavigationBarItem(selected = isSelected, onClick = {
                    AppState.selectedNavigationItem = item
                }, icon = { // Gunakan painterResource untuk gambar Compose Multiplatform
                    Icon(
                        painter = painterResource(item.icon), // Akses langsung sebagai property
                        contentDescription = item.title, // Menggunakan title sebagai deskripsi
                        tint = Color.Unspecified // Hindari memberi tint agar warna gambar asli muncul
                    )
                }, label = { Text(text = item.title) })
            }
        }
    }
}

/**
 * An Unspecified tint leaves the drawable's own colors as they are.
 */
@Composable
fun navigationRailIcon(item: NavigationItem) {
    Icon(
        painter = painterResource(item.icon),
        contentDescription = item.title,
        tint = Color.Unspecified
    )
}

@Composable
fun navigationRailLabel(item: NavigationItem) {
    Text(text = item.title)
}

/**
 * Column of rail items centred vertically; on wide screens each item gets 8dp above and below.
 */
@Composable
fun navigationRailContent(
    visibleNavigationItems: List<NavigationItem>,
    isWideScreenState: State<Boolean>,
    selectedItemState: State<NavigationItem>,
    navigationRailScope: ColumnScope
) {
    Column(
        modifier = Modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        visibleNavigationItems.forEach { item ->
            val itemModifier = if (isWideScreenState.value) {
                Modifier.padding(vertical = 8.dp)
            } else {
                Modifier
            }
            // Laporan also stays highlighted while Dashboard is selected
            val isSelected =
                if (item == NavigationItem.Laporan) {
                    selectedItemState.value == item ||
                            selectedItemState.value == NavigationItem.Dashboard
                } else {
                    selectedItemState.value == item
                }
            // The rail uses full primary for its selection indicator, and clicks write the chosen
            // item to AppState, like the bottom bar.
            NavigationRailItem(
                selected = isSelected,
                onClick = {
                    AppState.selectedNavigationItem = item
                },
                icon = { navigationRailIcon(item) },
                modifier = itemModifier,
                label = { navigationRailLabel(item) },
                colors = NavigationRailItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.onPrimary,
                    selectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    indicatorColor = MaterialTheme.colorScheme.primary,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                )
            )
        }
    }
}
