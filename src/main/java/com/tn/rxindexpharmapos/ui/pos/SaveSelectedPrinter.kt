/*
 * Stores the chosen printer name under the "printer" meta key, or deletes that entry when null.
 */
package com.tn.rxindexpharmapos.ui.pos

import com.tn.rxindexpharmapos.data.local.MetaEntity

internal suspend fun PosViewModel.saveSelectedPrinter(name: String?) {
    if (name == null) {
        db.metaDao().delete("printer")
    } else {
        db.metaDao().put(MetaEntity("printer", name))
    }
}
