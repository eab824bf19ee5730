/*
 * Pure-JVM checks on two rule helpers: the network mode code and name built from three flags, and
 * path checks, relative paths and shell quoting for the file manager root. No Android runtime is
 * needed.
 */
package com.galbero.webcontrol

import com.galbero.webcontrol.scpi.SCPIUtil
import com.galbero.webcontrol.util.FileManagerUtil
import org.junit.Assert.assertEquals
import org.junit.Test

class RulesTest {
    @Test fun ipModeCodeAndName() {
        val t = true; val f = false
        // DHCP, auto IP and static each add one bit (1, 2 and 4), so all three together give 7.
        assertEquals(listOf(0, 1, 2, 4, 7), listOf(SCPIUtil.getIpModeCode(f, f, f), SCPIUtil.getIpModeCode(t, f, f),
            SCPIUtil.getIpModeCode(f, t, f), SCPIUtil.getIpModeCode(f, f, t), SCPIUtil.getIpModeCode(t, t, t)))
        // The name follows precedence: DHCP over AUTO over STATIC, and no flag gives "unknown".
        assertEquals(listOf("DHCP", "AUTO", "STATIC", "unknown"), listOf(SCPIUtil.getIpModeString(t, t, t),
            SCPIUtil.getIpModeString(f, t, t), SCPIUtil.getIpModeString(f, f, t), SCPIUtil.getIpModeString(f, f, f)))
    }

    @Test fun fileManagerPaths() {
        val r = FileManagerUtil.DISK_ROOT
        // The root itself passes only when the second argument is true. A sibling whose name
        // merely starts with the root fails, as does a path outside the root even with true.
        assertEquals(listOf(true, false, true, false, false), listOf(FileManagerUtil.isValidPath("$r/a"),
            FileManagerUtil.isValidPath(r), FileManagerUtil.isValidPath(r, true),
            FileManagerUtil.isValidPath("${r}X/a"), FileManagerUtil.isValidPath("/etc", true)))
        // The root prefix is stripped, the root becomes "/", and a path outside the root is left
        // unchanged.
        assertEquals(listOf("/a/b", "/", "/etc"), listOf("$r/a/b", r, "/etc").map(FileManagerUtil::makeRelativePath))
        // Each single quote becomes '\'' inside single quotes, so the result is one literal shell
        // word.
        assertEquals("'a'\\''b'", FileManagerUtil.shellQuote("a'b"))
    }
}
