/*
 * Opens an L2CAP link to a found service, reports it to the listener as connected, then loops on a
 * new thread, receiving packets and passing each one, cut to its real length, to the listener. The
 * loop ends only when receive throws, as it does once either side closes. send and close act on
 * the same connection the loop reads.
 */
package unnamed;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;

/**
 * One L2CAP connection to the other phone. Every packet received goes to the listener, on a
 * thread of its own, until the connection closes.
 */
public class L2capClient implements Runnable {
    protected final BluetoothListener listener;
    protected L2CAPConnection connection;

    public L2capClient(BluetoothListener listener) {
        this.listener = listener;
    }

    public void connect(ServiceRecord record, int security) {
        try {
            // The false lets the link be opened without this side having to be master.
            connection = (L2CAPConnection) Connector.open(record.getConnectionURL(security, false));
            listener.setConnected(true);
            new Thread(this).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void run() {
        try {
            // The buffer is sized to the largest packet this side can receive and is reused by
            // every receive, so each packet is copied out at its own length before it is handed
            // on.
            byte[] buffer = new byte[connection.getReceiveMTU()];
            while (true) {
                int length = connection.receive(buffer);
                byte[] packet = new byte[length];
                System.arraycopy(buffer, 0, packet, 0, length);
                listener.receiveMessage(packet);
            }
        } catch (IOException e) {
            // closed by either side
        }
    }

    public void send(byte[] data) throws IOException {
        connection.send(data);
    }

    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
    }
}
