/*
 * Immutable holder of one connectivity state, set at construction and read through getIsConnected.
 */
package de.fenrevia.pp_newsapp.data.app.model.connection;

public class ConnectionModel {
    private final boolean isConnected;

    public ConnectionModel(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean getIsConnected() {
        return isConnected;
    }
}
