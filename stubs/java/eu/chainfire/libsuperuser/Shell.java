/*
 * Spawns a new su process per call, unlike libsuperuser's pooled shells.
 */
package eu.chainfire.libsuperuser;

import com.blankj.utilcode.util.ShellUtils;

/**
 * Stand-in for the part of libsuperuser (not served by any registry) that the app calls: a pool
 * that runs a command in the root shell, handed on to utilcode's ShellUtils.
 */
public class Shell {
    public static class Pool {
        public static final PoolWrapper SU_2 = new PoolWrapper();
    }

    public static class PoolWrapper {
        /**
         * Runs the command as root and returns its exit code.
         */
        public int run(String command) {
            return ShellUtils.execCmd(command, true).result;
        }
    }
}
