// Stands in for the daltalix measurement library's session types.
package de.daltalix.lib;

public enum IOLSessionType {
    SZM
}
