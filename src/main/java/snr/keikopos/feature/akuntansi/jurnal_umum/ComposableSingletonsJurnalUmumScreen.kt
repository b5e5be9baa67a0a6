/*
 * Holds the icon and button-content lambdas that JurnalUmumScreen imports as JurnalIcons. Each is
 * created once as a value, so the screen passes the same lambda on every recomposition. Icons
 * beside a text label or inside a field carry a null description, while those that stand alone in
 * an IconButton carry a label.
 */
package snr.keikopos.feature.akuntansi.jurnal_umum

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Stateless composable lambdas (icons and button contents) shared by the JurnalUmum screen.
 */
internal object ComposableSingletonsJurnalUmumScreen {
  /**
   * The null content description keeps screen readers from announcing this icon.
   */
  internal val cancelIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Cancel, null)
  }

  /**
   * Passed as the search field's leadingIcon; at 18dp it stays small inside the text field.
   */
  internal val searchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null, Modifier.size(18.dp))
  }

  /**
   * Stands alone in the list's title bar, so it names its action.
   */
  internal val refreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, "Refresh")
  }

  /**
   * The tint is read from the current theme at composition, so it follows theme changes.
   */
  internal val editIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Edit, "Edit", Modifier.size(16.dp), tint = MaterialTheme.colorScheme.tertiary)
  }

  /**
   * Drawn in the theme's error color to mark the delete button in the list toolbar.
   */
  internal val deleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, "Hapus", Modifier.size(16.dp), tint = MaterialTheme.colorScheme.error)
  }

  /**
   * Sits alone in the editor's title bar; its description names the F12 key that also saves.
   */
  internal val saveIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Save, "Simpan (F12)")
  }

  internal val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, "Tutup")
  }

  /**
   * Used on each journal line's remove button, with the same icon and description as closeIcon.
   */
  internal val removeLineIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, "Tutup")
  }

  /**
   * Leading icon of each line's akun field, undescribed like the other in-field search icon.
   */
  internal val akunSearchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null, Modifier.size(18.dp))
  }

  /**
   * The RowScope receiver lets this fill a button's row content, laying out the icon, the 2dp gap
   * and the label side by side. The icon has no description because the text beside it already
   * says what the button does.
   */
  internal val addLineContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Add, null, Modifier.size(16.dp))
    Spacer(Modifier.width(2.dp))
    Text("Tambah Baris", fontSize = 12.sp)
  }

  /**
   * The label repeats the F12 shortcut that the standalone save icon's description also names.
   */
  internal val saveJurnalContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Save, null)
    Spacer(Modifier.width(4.dp))
    Text("Simpan Jurnal (F12)")
  }
}
