package snr.keikopos.feature

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationRail
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.data.SessionManager
import snr.keikopos.global.CommonUiDimens

class MainScreen : Screen {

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
        // The padding is applied to the row, so both the rail and the section stay inside the
        // given insets.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            if (useNavigationRail) {
                // A transparent container lets whatever is behind the row show through the rail.
                NavigationRail(
                    modifier = Modifier.fillMaxHeight(),
                    containerColor = Color.Transparent,
                    header = { Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd)) },
                    content = { railContent(visibleNavigationItems, isWideScreen, selectedItem) },
                )
            }
            // weight(1f) gives the section all the width the rail leaves, or the full row when
            // there is no rail.
            Box(
                modifier = Modifier
                    .weight(weight = 1f)
                    .fillMaxSize()
                    .padding(horizontal = CommonUiDimens.spacingMd),
            ) {
                // Content is keyed by the selected item, so every selection change animates. The
                // lambda draws targetItem instead of reading selectedItem, so the outgoing section
                // keeps its own content while it leaves.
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
}
