/*
 * Holds ready-made composable lambdas for the BOM screen's icons, label and help action, ready to
 * pass into slot parameters. Each is built once as a property of the object and then reused, so it
 * keeps the same reference across recompositions.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton

internal object ComposableSingletonsBOMScreen {
  val searchIcon: @Composable () -> Unit = { Icon(
			imageVector = Icons.Default.Search,
			contentDescription = "Cari",
			modifier = Modifier.size(20.dp)
		) }

  val defaultRekananText: @Composable () -> Unit = { Text("— Default (ikuti SPK)") }

  /**
   * The tint reads the theme's error color each time the lambda runs, so it follows the current
   * MaterialTheme rather than a color fixed when the object is created.
   */
  val deleteIcon: @Composable () -> Unit = { Icon(
										imageVector = Icons.Default.Delete,
										contentDescription = null,
										modifier = Modifier.size(16.dp),
										tint = MaterialTheme.colorScheme.error
									) }

  val helpAction: @Composable RowScope.() -> Unit = { HelpButton("BOM") }
}
