package unnamed;

import java.io.IOException;

import javax.bluetooth.L2CAPConnectionNotifier;
import javax.microedition.io.Connector;

/**
 * Offers the game's L2CAP service at url (btl2cap://localhost:...) and, on a thread of its own,
 * takes the first phone that connects, then receives from it as L2capClient does.
 */
public class L2capServer extends L2capClient {
    private final String url;
    private L2CAPConnectionNotifier notifier;

    public L2capServer(BluetoothListener listener, String url) {
        super(listener);
        this.url = url;
        new Thread(this).start();
    }

    public void run() {
        try {
            notifier = (L2CAPConnectionNotifier) Connector.open(url);
            connection = notifier.acceptAndOpen();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        listener.setConnected(true);
        super.run();
    }

    public void close() {
        super.close();
        try {
            if (notifier != null) {
                notifier.close();
            }
        } catch (IOException e) {
        }
    }
}
