/*
 * Maps drawable names to image paths on the classpath, as plain string constants.
 */
package snr.keikopos

// Images on the classpath, read with androidx.compose.ui.res.painterResource(path).
object R {
    object drawable {
        const val ic_help = "drawable/ic_help.png"
        const val ic_logout = "drawable/ic_logout.png"
    }
}
