/*
 * Draws an 18 dp icon in the theme's primary colour, showing VisibilityOff when expanded and
 * Visibility otherwise.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Implements a composable function type, so an instance can be passed where a composable lambda is
 * expected; the flag is fixed per instance, so a new instance is needed to change the glyph.
 */
internal class TransferStockVisibilityIcon(
    private val isExpanded: Boolean
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = if (isExpanded)
                Icons.Default.VisibilityOff
            else
                Icons.Default.Visibility,
            contentDescription = "Detail",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
