package snr.keikopos.feature

// PLACEHOLDERS until their issue lands.
class TrnStokScreen(initialTab: String) : PlaceholderScreen(initialTab)
class KasTrnScreen(initialTab: String) : PlaceholderScreen(initialTab)
class ByOperasionalScreen : PlaceholderScreen("By. Operasional")
class HutangPiutangScreen(initialTab: String, showBackButton: Boolean, onBack: () -> Unit) : PlaceholderScreen(initialTab)
