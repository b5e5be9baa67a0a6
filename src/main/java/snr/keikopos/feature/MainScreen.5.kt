package snr.keikopos.feature

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonUiDimens

// Navigation bar and navigation rail content used by ContentWithTheme.
@Composable
fun navigationBarContent(
    useNavigationRail: Boolean,
    horizontalPadding: Dp,
    visibleNavigationItems: List<NavigationItem>,
    selectedItemState: State<NavigationItem>
) {
    // In rail mode this draws nothing; navigationRailContent shows the items instead.
    if (useNavigationRail) {
        return
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = horizontalPadding, vertical = CommonUiDimens.spacingXXs),
        contentAlignment = Alignment.Center
    ) {
        // The Box already applies navigationBarsPadding, so zero insets here keep the bottom inset
        // from being added twice.
        NavigationBar(
            containerColor = Color.Transparent,
            windowInsets = WindowInsets(0, 0, 0, 0)
        ) {
            // Laporan also counts as selected while Dashboard is selected. navigationRailContent
            // applies the same rule, so change both together.
            visibleNavigationItems.forEach { item ->
                val isSelected =
                    if (item == NavigationItem.Laporan) {
                        selectedItemState.value == item ||
                                selectedItemState.value == NavigationItem.Dashboard
                    } else {
                        selectedItemState.value == item
                    }
                // A click only writes AppState.selectedNavigationItem; the highlight is taken from
                // selectedItemState.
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

@Composable
fun navigationRailIcon(item: NavigationItem) {
    // An Unspecified tint keeps the image's own colours, the same as in the bottom bar.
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

@Composable
fun navigationRailContent(
    visibleNavigationItems: List<NavigationItem>,
    isWideScreenState: State<Boolean>,
    selectedItemState: State<NavigationItem>,
    navigationRailScope: ColumnScope
) {
    // The column fills the rail's height and centres the items vertically.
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
            // The selected icon uses onPrimary to stand out on the primary indicator. Label text
            // is onSurfaceVariant in both states, so only the indicator and icon show the
            // selection.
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
