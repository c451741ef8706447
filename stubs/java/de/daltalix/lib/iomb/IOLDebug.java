// Stands in for the debug switch of the daltalix IOMB measurement library.
package de.daltalix.lib.iomb;

public final class IOLDebug {

    public static boolean debugMode = false;

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }
}
