package snr.keikopos.feature

// PLACEHOLDERS until their issue lands.
class ReturJualScreen : PlaceholderScreen("Retur Jual")
class ReturBeliScreen : PlaceholderScreen("Retur Beli")
