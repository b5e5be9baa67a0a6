/*
 * Keeps the selected navigation item and the wide-screen flag as process-wide Compose state. The
 * delegated properties read and write the holders directly, and the State getters return the same
 * holders so readers recompose on a change.
 */
package snr.keikopos.global

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.feature.NavigationItem

object AppState {
    private val selectedItem = mutableStateOf(NavigationItem.Home)
    private val wideScreen = mutableStateOf(false)

    var selectedNavigationItem by selectedItem
    val selectedNavigationItemState: State<NavigationItem> get() = selectedItem

    /**
     * JvmName avoids a JVM signature clash with the setter that the selectedNavigationItem
     * property already generates under this name.
     */
    @JvmName("selectNavigationItem")
    fun setSelectedNavigationItem(item: NavigationItem) {
        selectedNavigationItem = item
    }

    var isWideScreen by wideScreen

    fun isWideScreenState(): State<Boolean> = wideScreen
}
