package snr.keikopos.feature

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import org.jetbrains.compose.resources.painterResource
import snr.keikopos.data.SessionManager
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonTopBarGradient

/**
 * A Voyager screen whose shown members build the gradient top bar and the bottom navigation items.
 */
class MainScreen : Screen {

    /**
     * TopAppBar is still experimental in Material 3, so this opt-in is required.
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
        apiCLOUD_VPS: MutableState<String>,
        locationLabel: MutableState<String>,
        userId: MutableState<String>,
        userName: MutableState<String>,
        showHelp: MutableState<Boolean>
    ) {

        // Wide landscape keeps the bar's natural height; every other layout pins it to 120dp.
        val modifier = if (isWideScreen.value && isLandscape) {
            Modifier
        } else {
            Modifier.height(120.dp)
        }

        // The container is transparent so the gradient drawn by commonTopBar shows through; used
        // on its own, this bar has no background.
        TopAppBar(
            title = {
                topAppBarContent(
                    appVersion,
                    selectedItem,
                    isWideScreen,
                    perusahaanName,
                    sessionManager
                )
            },
            modifier = modifier,
            actions = {
                topAppBarActions(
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
     * Wraps topAppBar in the shared gradient background and passes every argument through
     * unchanged.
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
        apiCLOUD_VPS: MutableState<String>,
        locationLabel: MutableState<String>,
        userId: MutableState<String>,
        userName: MutableState<String>,

        showHelp: MutableState<Boolean>
    ) {

        // This must match the rule in topAppBar, because the gradient and the bar inside it are
        // sized separately and would otherwise differ in height.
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
        // An unspecified tint keeps the image's own colors, so the icon colors set in
        // navigationBarItems do not recolor these icons.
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

    /**
     * The RowScope receiver lets this be called directly inside a navigation bar row. Items appear
     * in list order, and an empty list adds no items.
     */
    @Composable
    private fun RowScope.navigationBarItems(
        visibleNavigationItems: List<NavigationItem>,
        selectedItem: State<NavigationItem>
    ) {
        for (item in visibleNavigationItems) {

            // Untuk item "Laporan", aktif jika "Laporan" ATAU "Dashboard" dipilih.
            val isSelected = if (item == NavigationItem.Laporan) {
                // If Dashboard is also in the visible list, both it and Laporan show as selected.
                selectedItem.value == item || selectedItem.value == NavigationItem.Dashboard
            } else {
                selectedItem.value == item
            }

            // A click only writes the global AppState; the highlight changes once selectedItem
            // reflects that new value.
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
}
