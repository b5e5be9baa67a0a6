/*
 * Holds ready-made composable lambdas for the Rekanan screen's icons and help action. Each is
 * built once as a property of the object and reused as the same reference across recompositions.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton

internal object ComposableSingletonsRekananScreen {
  /**
   * With a null content description, accessibility services treat this icon as decorative and do
   * not announce it.
   */
  val searchIcon: @Composable () -> Unit = { Icon(
								imageVector = Icons.Default.Search,
								contentDescription = null,
								modifier = Modifier.size(18.dp)
							) }

  val editIcon: @Composable () -> Unit = { Icon(
							imageVector = Icons.Default.Edit,
							contentDescription = null,
							modifier = Modifier.size(16.dp),
							tint = MaterialTheme.colorScheme.primary
						) }

  val cancelIcon: @Composable () -> Unit = { Icon(
									imageVector = Icons.Default.Cancel,
									contentDescription = null
								) }

  /**
   * The RowScope receiver means this lambda can only be invoked inside a Row-scoped slot, such as
   * an app bar's actions.
   */
  val helpAction: @Composable RowScope.() -> Unit = { HelpButton("Rekanan") }
}
