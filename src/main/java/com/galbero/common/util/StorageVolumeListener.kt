/*
 * Callbacks for reacting when an Android StorageVolume is mounted or unmounted.
 */
package com.galbero.common.util

import android.os.storage.StorageVolume

interface StorageVolumeListener {
    fun onStorageVolumeMounted(storageVolume: StorageVolume)
    fun onStorageVolumeUnmounted(storageVolume: StorageVolume)
}
