package com.galbero.webcontrol.util

/**
 * One entry of a listed folder, as the file manager sends it; folders sort first, then by name.
 */
class FileInfo : Comparable<FileInfo> {
    var path = ""
    var name = ""
    var nameWithoutExtension = ""
    var extension = ""
    var directory = false
    var size = 0L
    var lastModified = ""
    var fullPath = ""

    override fun compareTo(other: FileInfo): Int =
        compareValuesBy(this, other, { !it.directory }, { it.name })
}
