package unnamed;

import javax.bluetooth.ServiceRecord;

/**
 * The call-backs that DeviceFinder, L2capServer and L2capClient make on the game.
 */
public interface BluetoothListener {
    void connectToService(ServiceRecord service);

    void setConnected(boolean connected);

    void setPlayerName(String playerName);

    void receiveMessage(byte[] message);
}
