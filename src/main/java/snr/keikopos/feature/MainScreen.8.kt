package snr.keikopos.feature

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CommonGradientBackground

/**
 * Voyager screen that lays out the main shell (top bar, navigation bar or rail, body) and hosts
 * the plan-warning dialog and the help sheet.
 */
class MainScreen : Screen {

    /**
     * Works out the layout flags from the box constraints and passes everything else through
     * unchanged to MainContent.
     */
    @Composable
    private fun BoxWithConstraintsScope.ConstrainedContent(
        isDesktop: Boolean,
        navigator: Navigator,
        helpSheetState: SheetState,
        showSmallWarning: MutableState<Boolean>,
        warnBarang: MutableIntState,
        warnTransaksi: MutableIntState,
        warnLokasi: MutableIntState,
        showHelp: MutableState<Boolean>,
        appVersion: String,
        selectedItem: State<Int>,
        perusahaanName: String,
        sessionManager: SessionManager,
        dateTime: MutableState<String>,
        isSyncing: State<Boolean>,
        unsyncedCount: State<Int>,
        terminalId: MutableState<String>,
        apiCLOUD_VPS: MutableState<String>,
        locationLabel: MutableState<String>,
        userId: MutableState<String>,
        userName: MutableState<String>,
        visibleNavigationItems: List<*>
    ) {
        // Only strictly wider counts as landscape, so a square box is treated as portrait.
        val isLandscape = maxWidth > maxHeight
        val isWideScreen = AppState.isWideScreenState()

        // The rail replaces the bottom bar if any one of landscape, desktop or wide screen holds;
        // a narrow portrait phone is the only case that keeps the bottom bar.
        val useNavigationRail = isLandscape || isDesktop || isWideScreen.value

        val horizontalPadding = if (isWideScreen.value) CommonUiDimens.spacingMd else CommonUiDimens.spacingXXs

        // Background gradient
        CommonGradientBackground(
            modifier = Modifier.fillMaxSize()
        ) {
            // Drawn inside the gradient, which only shows through because the Scaffold container
            // colour is transparent.
            MainContent(
                navigator = navigator,
                helpSheetState = helpSheetState,
                showSmallWarning = showSmallWarning,
                warnBarang = warnBarang,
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
     * The dialog and the sheet are composed only while their flags are true, so clearing a flag
     * removes them.
     */
    @Composable
    private fun MainContent(
        navigator: Navigator,
        helpSheetState: SheetState,
        showSmallWarning: MutableState<Boolean>,
        warnBarang: MutableIntState,
        warnTransaksi: MutableIntState,
        warnLokasi: MutableIntState,
        showHelp: MutableState<Boolean>,
        isWideScreen: State<Boolean>,
        isLandscape: Boolean,
        appVersion: String,
        selectedItem: State<Int>,
        perusahaanName: String,
        sessionManager: SessionManager,
        dateTime: MutableState<String>,
        isSyncing: State<Boolean>,
        unsyncedCount: State<Int>,
        terminalId: MutableState<String>,
        apiCLOUD_VPS: MutableState<String>,
        locationLabel: MutableState<String>,
        userId: MutableState<String>,
        userName: MutableState<String>,
        useNavigationRail: Boolean,
        horizontalPadding: Dp,
        visibleNavigationItems: List<*>
    ) {
        if (smallWarningShown(showSmallWarning)) {
            // Keyed on nothing, so the lambda keeps the showSmallWarning passed on first
            // composition even if a different state object arrives later.
            val onDismiss = remember {
                {
                    setSmallWarningShown(showSmallWarning, false)
                }
            }
            // Keyed on navigator so confirming always navigates with the current navigator, not a
            // stale one.
            val onConfirm = remember(navigator) {
                {
                    navigateFromSmallWarning(
                        navigator = navigator,
                        showSmallWarning = showSmallWarning
                    )
                }
            }
            SmallPlanWarningDialog(
                barang = warnBarangValue(warnBarang),
                transaksi = warnTransaksiValue(warnTransaksi),
                lokasi = warnLokasiValue(warnLokasi),
                onDismiss = onDismiss,
                onConfirm = onConfirm
            )
        }

        // Tampilkan help sheet kalau showHelp true
        if (helpShown(showHelp)) {
            // The sheet picks its desktop layout from the wide-screen state, not from the
            // isDesktop flag that drives the rail.
            val isWideScreenValue = wideScreenActive(isWideScreen)
            // Caps the mobile sheet at 95% of the available height.
            val modifier = Modifier.fillMaxHeight(0.95f)
            val onDismissHelp = remember {
                {
                    setHelpShown(showHelp, false)
                }
            }
            // Always visible here because this branch runs only while help is shown; hiding it
            // means clearing showHelp.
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

        // The body receives the Scaffold's padding so its content is not drawn under the top or
        // bottom bar.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                topBarContent(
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
                bottomBarContent(
                    useNavigationRail = useNavigationRail,
                    horizontalPadding = horizontalPadding,
                    visibleNavigationItems = visibleNavigationItems,
                    selectedItem = selectedItem
                )
            },
            containerColor = Color.Transparent,
            content = { paddingValues ->
                scaffoldBodyContent(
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
}
