package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Searches for the phones around, handing each one's name to the listener, then searches the
 * chosen one for the game's service and hands the record found to listener.connectToService.
 */
public class DeviceFinder implements DiscoveryListener {
    private final BluetoothListener listener;
    private final UUID service;
    // devices found, by the name the listener was given
    private final Hashtable devices = new Hashtable();
    private DiscoveryAgent agent;
    private int searchId = -1;
    private ServiceRecord record;

    /**
     * @param uuid the service's 128-bit UUID in hex
     * @param accessCode the inquiry access code, such as DiscoveryAgent.GIAC
     */
    public DeviceFinder(BluetoothListener listener, String uuid, int accessCode) {
        this.listener = listener;
        service = new UUID(uuid, false);
        try {
            agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            agent.startInquiry(accessCode, this);
        } catch (BluetoothStateException e) {
            e.printStackTrace();
        }
    }

    public void selectDevice(String name) {
        RemoteDevice device = (RemoteDevice) devices.get(name);
        if (device == null) {
            return;
        }
        agent.cancelInquiry(this);
        record = null;
        try {
            searchId = agent.searchServices(null, new UUID[] {service}, device, this);
        } catch (BluetoothStateException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if (agent == null) {
            return;
        }
        agent.cancelInquiry(this);
        if (searchId != -1) {
            agent.cancelServiceSearch(searchId);
        }
    }

    public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        String name = null;
        try {
            name = device.getFriendlyName(false);
        } catch (IOException e) {
        }
        // The listener names a nameless device NONAME.
        devices.put(name == null ? "NONAME" : name, device);
        listener.setPlayerName(name);
    }

    public void inquiryCompleted(int discoveryType) {
    }

    public void servicesDiscovered(int transactionId, ServiceRecord[] records) {
        record = records[0];
    }

    public void serviceSearchCompleted(int transactionId, int responseCode) {
        searchId = -1;
        if (record != null) {
            listener.connectToService(record);
        }
    }
}
