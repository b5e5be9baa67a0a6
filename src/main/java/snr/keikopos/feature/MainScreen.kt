package snr.keikopos.feature

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.BuildKonfig
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.getPlatform
import snr.keikopos.global.AppState
import snr.keikopos.global.getCurrentDateTimeString
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.util.BackHandler

class MainScreen : Screen {

    @Composable
    override fun Content() {
        ContentWithTheme()
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ContentWithTheme() {
        // Throws if no Voyager navigator is provided above this screen.
        val navigator = LocalNavigator.currentOrThrow
        // A platform name containing "desktop" or "java" counts as desktop. Matching is
        // case-insensitive because the name is lowercased first.
        val platformName = getPlatform().name.lowercase()
        val isDesktop = platformName.contains("desktop") ||
                platformName.contains("java")

        val sessionManager: SessionManager = SessionManager.getInstance()


        // Re-runs whenever any of these session fields changes. A missing login replaces the whole
        // back stack with LoginScreen, so Back cannot return here. Otherwise the tab is forced
        // back to Home, because the new user's access may hide the tab that was open.
        LaunchedEffect(
            sessionManager.id,
            sessionManager.userId,
            sessionManager.currentHakAkses,
            sessionManager.muType,
            sessionManager.muExpired
        ) {
            println("[MainScreen] Session berubah, update UI navigasi & tab")

            if (!sessionManager.isLoggedIn) {
                println("[MainScreen] Session tidak aktif, kembali ke LoginScreen")
                navigator.replaceAll(LoginScreen())
            } else {
                // Force refresh UI state
                sessionManager.reloadMutableStates()

                // Reset tab ke Home
                val firstTab = NavigationItem.entries.firstOrNull {
                    it == NavigationItem.Home
                }
                firstTab?.let { AppState.setSelectedNavigationItem(it) }
            }
        }

        val hakAksesSaatIni = sessionManager.currentHakAkses
        // Recomputed only when the access object changes. With no access loaded, only Home and
        // Tools are visible. Dashboard is never shown in the bar.
        val visibleNavigationItems = remember(hakAksesSaatIni) {
            NavigationItem.entries.filter { item ->
                when (item) {
                    NavigationItem.Home -> true
                    NavigationItem.Dashboard -> false
                    // MasterData is visible if the user holds at least one of these master-data
                    // permissions.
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

                    // Transaksi is visible if the user holds at least one of these transaction
                    // permissions.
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
                    NavigationItem.Tools -> true
                    // Akses ke Laporan jika punya salah satu akses dari berbagai kategori laporan
                    NavigationItem.Laporan -> hakAksesSaatIni?.let {
                        // Laporan is visible if the user holds at least one of these report
                        // permissions.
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
        // Back is intercepted only off Home. From any other tab it returns to Home instead of
        // leaving the screen.
        BackHandler(enabled = selectedItem.value != NavigationItem.Home) {
            AppState.setSelectedNavigationItem(NavigationItem.Home)
        }

        val dataPerusahaan = sessionManager.currentPerusahaan

        // Re-runs whenever currentPerusahaan changes. If findLatest returns null, the session
        // keeps its current value.
        LaunchedEffect(dataPerusahaan) {
            val perusahaan =
                RepositoryHelper.perusahaanRepository.findLatest()
            perusahaan?.let { sessionManager.updatePerusahaan(it) }
        }

        // "KeikoPOS" is the fallback title until company data is loaded.
        val perusahaanName = dataPerusahaan?.naPer ?: "KeikoPOS"

        // Captured once on first composition, so later changes to sessionManager.userId are not
        // picked up here.
        val userId = remember {
            mutableStateOf(sessionManager.userId ?: "")
        }
        // Captured once on first composition. A later change to sessionManager.userName does not
        // reach this state.
        val userName = remember {
            mutableStateOf(sessionManager.userName ?: "")
        }
        val terminalId = remember { mutableStateOf(sessionManager.terminalId) }

        // terminalId is refreshed only when deviceId changes.
        LaunchedEffect(sessionManager.deviceId) {
            println("[MainScreen] terminalId.value di-update = ${sessionManager.terminalId}")
            terminalId.value = sessionManager.terminalId
        }

        val isSyncing = BackgroundSyncManager.isSyncing().collectAsState()
        // Observe unsyncedCountFlow agar badge push otomatis
        val unsyncedCountState = remember {
            RepositoryHelper.syncRepository.unsyncedCountFlow
        }
        // Shows 0 until the flow emits its first value.
        val unsyncedCount = unsyncedCountState.collectAsState(0)
        // State untuk mode server (true = CLOUD_VPS)
        val apiCLOUD_VPS = remember {
            // Evaluated once, when this screen is first composed.
            mutableStateOf(sessionManager.operationMode == "CLOUD_VPS")
        }
        val appVersion: String = BuildKonfig.APP_VERSION
        val lokasi = sessionManager.lokasi
        // The code "TK" is shown as "Toko". Any other location code is shown as is.
        val lokasiLabelText = if (lokasi == "TK") "Toko" else lokasi
        val currentLokasiLabel = remember { mutableStateOf(lokasiLabelText) }
        val dateTime = remember { mutableStateOf(getCurrentDateTimeString()) }
        // Effect untuk update waktu realtime
        LaunchedEffect(Unit) {
            while (true) {
                dateTime.value = getCurrentDateTimeString()
                delay(1000)
            }
        }

// ------- UX State
        val showSmallWarning = remember { mutableStateOf(false) }
        val helpSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        val showHelp = remember { mutableStateOf(false) }

        val warnBarang = remember { mutableIntStateOf(0) }
        val warnTransaksi = remember { mutableIntStateOf(0) }
        val warnLokasi = remember { mutableIntStateOf(0) }
        val muType = sessionManager.muType

        // Keyed on muType only. The three counters and the warning flag are computed once per tier
        // change, not kept live.
        LaunchedEffect(muType) {
            val now = Clock.System.now()
            val sdfDateOnly = LocalDate.Formats.ISO

            // A missing or unparseable expiry is treated as 2099-12-31. diffDays then becomes very
            // large, and no expiry warning fires for any tier.
            val muExpiredLocalDate: LocalDate =
                sessionManager.muExpired?.let {
                    try {
                        LocalDate.parse(it, sdfDateOnly)
                    } catch (e: Exception) {
                        LocalDate.parse("2099-12-31", sdfDateOnly)
                    }
                } ?: LocalDate.parse("2099-12-31", sdfDateOnly)

            val nowDate = now.toLocalDateTime(TimeZone.currentSystemDefault()).date
            // Days from today's local date to the expiry date. An expiry 10 days ahead gives 10,
            // which is inside 0..14 and warns. An expiry already passed gives a negative value,
            // which is outside the range and does not warn.
            val diffDays = nowDate.daysUntil(muExpiredLocalDate)

            // Pesan belum dibaca
            warnBarang.intValue =
                RepositoryHelper.pokPesanRepository.findAll()
                    .count { it.status != "READ" }

            warnTransaksi.intValue =
                RepositoryHelper.trnJualRepository.countTransaksiHariIni()

            warnLokasi.intValue =
                RepositoryHelper.mstLokasiRepository.findAll()
                    .filter { it.isAktif == "Y" }.size

            // Branches on sessionManager.muType read at run time, not on the captured muType.
            // Unknown or null tiers never show the warning.
            showSmallWarning.value = when (sessionManager.muType) {
                "Mikro", "Starter" -> {
                    // Mikro/Starter tampil tiap login
                    true
                }

                "Regular" -> {
                    // Regular warns on any unread message, 80 or more sales today, 11 or more
                    // active locations, or expiry within 14 days.
                    warnBarang.intValue > 0 ||
                            warnTransaksi.intValue >= 80 ||
                            warnLokasi.intValue >= 11 ||
                            diffDays in 0..14 // warning expired
                }

                "Premium" -> {
                    // Premium ignores unread messages and the daily sales count.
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
            KeikoPOSAppLayout(
                appTitle = "$perusahaanName (ONLINE)",
                modifier = Modifier,
                apiCLOUD_VPS = terminalId,
                appVersion = appVersion,
                isDesktop = isDesktop,
                unsyncedCount = unsyncedCount.value,
                isSyncing = isSyncing.value,
                mainContent = { padding ->

                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxSize()
                            .padding(padding),
                    ) {
                        SessionInitializer(
                            currentNavigationItem = selectedItem.value,
                            onScreenChanged = { item ->
                                AppState.setSelectedNavigationItem(item)
                            },
                            content = {
                                when (selectedItem.value) {
                                    // The Dashboard item renders WelcomeScreen, while the Home
                                    // item renders DashboardScreen.
                                    NavigationItem.Dashboard -> KeepAliveTab("Dashboard") {
                                        WelcomeScreen()
                                    }
                                    NavigationItem.Home -> KeepAliveTab("Home") {
                                        DashboardScreen()
                                    }
                                    NavigationItem.MasterData -> KeepAliveTab("MasterData") {
                                        // Labels not listed here are ignored.
                                        MasterDataGroupScreen(onNavigate = { label ->
                                            when (label) {
                                                "Users" -> navigator.push(UserLevelScreen())
                                                "Akses" -> navigator.push(AksesScreen())
                                                "Perusahaan" -> navigator.push(PerusahaanScreen())
                                                "Customer" -> navigator.push(CustomerScreen())
                                                "Supplier" -> navigator.push(SupplierScreen())
                                                "Barang" -> navigator.push(BarangSreen())
                                                "EDC" -> navigator.push(EdcMachineScreen())
                                                "Jenis" -> navigator.push(JenisScreen())
                                                "Biaya" -> navigator.push(BiayaScreen())
                                                "Lokasi" -> navigator.push(LokasiScreen())
                                                else -> {}
                                            }
                                        })
                                    }
                                    NavigationItem.Transaksi -> KeepAliveTab("Transaksi") {
                                        // Paired labels open a shared screen, with the label
                                        // passed as the initial tab: KasKeluar/KasMasuk,
                                        // Hutang/Piutang, Penyesuaian/Penggunaan. Unlisted labels
                                        // do nothing.
                                        TransaksiGroupScreen(onNavigate = { label ->
                                            when (label) {
                                                "Penjualan" -> navigator.push(PenjualanScreen())
                                                "Pembelian" -> navigator.push(PembelianScreen())
                                                "KasKeluar", "KasMasuk" -> navigator.push(
                                                    KasTrnScreen(
                                                        initialTab = label
                                                    )
                                                )
                                                "ReturBeli" -> navigator.push(ReturBeliScreen())
                                                "ReturJual" -> navigator.push(ReturJualScreen())
                                                "Hutang", "Piutang" -> navigator.push(
                                                    HutangPiutangScreen(
                                                        initialTab = label,
                                                        showBackButton = true, //panggil presentasi tampil kembali
                                                        onBack = { (navigator.pop()) }


                                                    )
                                                )
                                                "RekapKasir" -> navigator.push(RekapKasirScreen())
                                                "Penyesuaian", "Penggunaan" -> navigator.push(
                                                    TrnStokScreen(
                                                        initialTab = label
                                                    )
                                                )
                                                "ByOperasional" -> navigator.push(ByOperasionalScreen())
                                            }
                                        })
                                    }

                                    NavigationItem.Laporan -> KeepAliveTab("Laporan") {
                                        // Every report label is passed through as the initial tab.
                                        // The current user name, or an empty string, is passed as
                                        // namaPendJawab.
                                        LaporanGroupScreen(onNavigate = { label ->
                                            navigator.push(
                                                LaporanScreen(
                                                    initialTab = label,
                                                    namaPendJawab = sessionManager.userName.orEmpty()
                                                )
                                            )
                                        })
                                    }

                                    NavigationItem.Tools -> KeepAliveTab("Tools") {
                                        ToolsScreen()

                                    }

                                    else -> {}
                                }


                            }

                        )

                        // ===== BLOK Keterangan pengguna saya =====
                        Spacer(modifier = Modifier.height(2.dp))
                        ProfileSection(
                            userName = userName.value,
                            platform = getPlatform().name.lowercase(),
                            terminal = terminalId.value,
                            bd = sessionManager.lokasi,
                            apiCloudVPS = apiCLOUD_VPS,
                            noTelpHP = "0800-0000-000",
                            muType = sessionManager.muType ?: "-",
                            muExpired = sessionManager.muExpired ?: "-",
                            isDesktop = isDesktop,
                            appVersion = appVersion
                        )

                    }

                },


                bottomBar = @Composable {
                    BottomNavigationBar(
                        selectedItem = selectedItem.value,
                        onItemSelected = { AppState.setSelectedNavigationItem(it) },
                        visibleNavigationItems = visibleNavigationItems,
                        isDesktop = isDesktop,
                        perusahaan = perusahaanName,
                        onLogoutClick = {
                            CoroutineScope(Dispatchers.Main).launch {
                                // Clear lokal session
                                sessionManager.logoutAndChangeToCloudVPS() // FORCE switch mode & cleanup lokal
                            }
                        },

                        currentTerminal = terminalId.value,
                        dateTime = dateTime.value,
                        userName = userName.value,
                        terminalId = terminalId.value,

                        lokasi = sessionManager.lokasi,
                        unsyncedCount = unsyncedCount.value,
                        apiCloudVPS = apiCLOUD_VPS.value,
                        kirimNotaLinkWA = "NOTA via WA.link'",
                        cetakNotaChecked = "NOTA via Cetak",
                        notaViaWaEnabled = false,
                        notaViaCetakEnabled = sessionManager.notaPrinter,
                        isOnline = sessionManager.online,
                        locationLabel = currentLokasiLabel,
                        warnBarang = warnBarang,
                        warnLokasi = warnLokasi,
                        warnTransaksi = warnTransaksi,
                        scopeWidget = this,
                        onSyncNow = {
                            CoroutineScope(Dispatchers.Main).launch {
                                // Pushes to the API only while online. Offline, the user gets a
                                // toast and nothing is synced.
                                if (sessionManager.online) {
                                    RepositoryHelper.syncRepository.syncAllEntitiesThenNew(userName = userName.value, terminalId = terminalId.value, lokasi = sessionManager.lokasi, pushToApi = true)
                                } else {
                                    CoroutineScope(Dispatchers.Main).launch {
                                        showToast("Periksa koneksi internet")
                                    }
                                }
                            }
                        },

                        )
                }
            )
            // --- HELP BOTTOMSHEET ---
            if (showHelp.value) {
                // Shown only while showHelp is true. Dismissing the sheet clears that flag.
                ModalBottomSheet(
                    onDismissRequest = { showHelp.value = false },
                    sheetState = helpSheetState,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp),
                    containerColor = Color.White, // Atur warna background
                ) {
                    HelpFeatureSheetContent(muType = sessionManager.muType)
                }
            }

        }
    }

    private var ppobCacheCode: String? = null
    var lastScreen: NavigationItem = NavigationItem.Dashboard




}
