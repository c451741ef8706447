// Stands in for the daltalix measurement library's privacy settings of a session.
package de.daltalix.lib;

public enum IOLSessionPrivacySetting {
    ACK
}
