package snr.keikopos.feature

// PLACEHOLDERS until their issue lands.
class LaporanScreen(initialTab: String, namaPendJawab: String) : PlaceholderScreen(initialTab)
class RekapKasirScreen : PlaceholderScreen("Rekap Kasir")
