/*
 * Lists navigation destinations, pairing each display title with the classpath path of its icon
 * image.
 */
package snr.keikopos.feature

enum class NavigationItem(val title: String, val icon: String) {
    Home("Home", "drawable/nav_home.png"),
    Dashboard("Dashboard", "drawable/nav_dashboard.png"),
    MasterData("Master Data", "drawable/nav_master.png"),
    Transaksi("Transaksi", "drawable/nav_transaksi.png"),
    Tools("Tools", "drawable/nav_tools.png"),
    Laporan("Laporan", "drawable/nav_laporan.png"),
}
