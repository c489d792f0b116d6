/*
 * Part of the engine stand-in: while a call from the game runs, System.exit (the cold restart) ends the
 * call with an ExitException instead of the JVM, as the engine's process would end on a device.
 */
package com.easyndk.classes;

import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.concurrent.Callable;

@SuppressWarnings("removal")
public final class ExitGuard extends SecurityManager {

    /** Thrown in place of ending the process; status is what System.exit was given. */
    public static final class ExitException extends SecurityException {
        public final int status;

        ExitException(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    private static final ThreadLocal<Boolean> guarded = new ThreadLocal<>();
    private static volatile Integer lastExit;
    private static volatile int exits;
    private static boolean installed;

    private ExitGuard() {
    }

    static synchronized void install() {
        if (!installed) {
            System.setSecurityManager(new ExitGuard());
            installed = true;
        }
    }

    static void during(Callable<Object> call) throws Exception {
        install();
        guarded.set(Boolean.TRUE);
        try {
            call.call();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof ExitException) {
                lastExit = ((ExitException) e.getCause()).status;
                exits++;
                System.out.println("the game's process ends here: System.exit(" + lastExit + ")");
                return;
            }
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw e;
        } finally {
            guarded.remove();
        }
    }

    /** The status of the last System.exit a call from the game made, or null; cleared by reading it. */
    public static Integer takeLastExit() {
        Integer status = lastExit;
        lastExit = null;
        return status;
    }

    /** How many calls from the game have ended the process so far. */
    public static int exits() {
        return exits;
    }

    /**
     * Exit goes ahead outside a guarded call, where the base SecurityManager would instead check
     * the exitVM permission.
     */
    @Override
    public void checkExit(int status) {
        if (Boolean.TRUE.equals(guarded.get())) {
            throw new ExitException(status);
        }
    }

    /**
     * Empty, so every permission is granted, unlike SecurityManager's own check, which asks the
     * access controller and can throw.
     */
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }
}
