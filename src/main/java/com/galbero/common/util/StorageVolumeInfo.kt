/*
 * Holds one storage volume's path, name, state, removable flag, and its used and total space as
 * strings.
 */
package com.galbero.common.util

data class StorageVolumeInfo(val path: String,
                             val name: String,
                             val state: String,
                             val isRemovable: Boolean,
                             val usedSpace: String,
                             val totalSpace: String)
