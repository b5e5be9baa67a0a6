/*
 * Runs runOnce in a loop on the IO dispatcher, waiting periodMillis after each pass, and exposes a
 * syncing flag as a StateFlow for observers.
 */
package snr.keikopos.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper

// In CLOUD_VPS mode pings the API and syncs on a period; STAND_ALONE never calls it.
object BackgroundSyncManager {
    private val syncing = MutableStateFlow(false)

    fun isSyncing(): StateFlow<Boolean> = syncing

    /**
     * The returned Job is the only handle to this loop. The wait begins after a pass ends, so
     * passes from one loop never overlap.
     */
    fun start(periodMillis: Long = 10_000) = CoroutineScope(Dispatchers.IO).launch {
        while (isActive) {
            runOnce()
            delay(periodMillis)
        }
    }

    suspend fun runOnce() {
        val session = SessionManager.getInstance()
        if (session.operationMode != "CLOUD_VPS") return
        // Each pass stores the ping result on the session, so online reflects the latest check
        // even when no sync follows.
        session.online = withContext(Dispatchers.IO) { RepositoryHelper.syncRepository.ping() }
        if (!session.online || !session.isLoggedIn) return
        // syncing is true only while the sync call runs; finally resets it even when the call
        // throws.
        syncing.value = true
        try {
            RepositoryHelper.syncRepository.syncAllEntitiesThenNew(
                session.userName.orEmpty(), session.terminalId, session.lokasi, pushToApi = true
            )
        } finally {
            syncing.value = false
        }
    }
}
