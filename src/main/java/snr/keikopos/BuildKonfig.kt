/*
 * Holds the version string that the login screen shows in its heading.
 */
package snr.keikopos

object BuildKonfig {
    const val APP_VERSION = "1.0.0"
}
