package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.tn.rxindexpharmapos.data.sync.DrugDbSync
import com.tn.rxindexpharmapos.ui.pos.PosViewModel

// Starts the initial drug database sync and shows the pane for the current phase.
@Composable
private fun StepSync(vm: PosViewModel) {
    // Collected as state so the pane below switches whenever the sync reports a new phase.
    val progress by vm.drugSyncProgress.collectAsState()
    // Kick off the sync once when this step appears.
    LaunchedEffect(Unit) { vm.startInitialSync() }

    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Any phase other than DONE or FAILED shows the running pane, so a newly added phase lands
        // there by default.
        when (progress.phase) {
            DrugDbSync.Phase.DONE -> SyncDonePane(vm, progress)
            DrugDbSync.Phase.FAILED -> SyncFailedPane(vm)
            else -> SyncRunningPane(progress)
        }
    }
}
