/*
 * Drives the Bluetooth lobby against a second emulated device that plays the other phone. radios
 * binds the game's threads to one emulated stack and gives the other phone a single worker thread
 * on its own stack. onOtherPhone runs each of that phone's steps on the worker and waits for it.
 * The tests offer or find the service, open a link and exchange packets, checking the screen and
 * mode the game shows.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * The lobby and the start over Bluetooth. BlueCove's in-process emulator gives the game
 * one device and the other phone, played here with plain JSR-82 calls on a thread of its own,
 * another.
 */
public class BluetoothTest extends GameHarness {
    /**
     * The service UUID as 32 hex digits: the other phone searches for it in the join test and
     * offers it in the new-game test.
     */
    static final String SERVICE = "4af244c22f8f46d6b8ba64595b0fd7e1";
    /**
     * A single thread, so every task the other phone runs stays on the one thread that is bound to
     * its emulated device.
     */
    static ExecutorService otherPhone;

    @BeforeClass
    public static void radios() throws Exception {
        EmulatorTestsHelper.startInProcessServer();
        // A one-slot array, so the lambda run on the emulator's thread can hand the stack ID back;
        // join makes sure it is set before it is read.
        Object[] game = new Object[1];
        EmulatorTestsHelper.runNewEmulatorStack(() -> {
            try {
                game[0] = BlueCoveImpl.getThreadBluetoothStackID();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).join();
        // Every thread of the game (frame, connection and discovery threads) uses the game's device.
        BlueCoveImpl.setDefaultThreadBluetoothStackID(game[0]);
        // Each thread this executor makes binds itself to a thread-local emulated device before it
        // runs its task, which gives the other phone a device distinct from the game's.
        otherPhone = Executors.newSingleThreadExecutor(task -> new Thread(() -> {
            try {
                EmulatorTestsHelper.useThreadLocalEmulator();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            task.run();
        }));
    }

    /**
     * Waits at most 20 seconds. An exception the task throws comes back wrapped in
     * ExecutionException, which the cancel check in the join test expects.
     */
    static <T> T onOtherPhone(Callable<T> task) throws Exception {
        return otherPhone.submit(task).get(20, TimeUnit.SECONDS);
    }

    static void toLobby() throws Exception {
        toMainMenu();
        tap(menu.playButton);
        tap(menu.multiPlayerButton);
        tap(menu.bluetoothButton);
        // Screen 10 is the lobby that both tests start from.
        assertEquals(10, canvas.screen);
    }

    static boolean connected() throws Exception {
        return (Boolean) get("connected");
    }

    /** The other phone's search for the game's service: its URL. */
    static String serviceUrl() throws Exception {
        return onOtherPhone(() -> {
            DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            String url = null;
            // selectService returns null while nothing matches yet, so the search is retried up to
            // 20 times; after that url stays null and null is returned.
            for (int i = 0; url == null && i < 20; i++) {
                url = agent.selectService(new UUID(SERVICE, false), ServiceRecord.NOAUTHENTICATE_NOENCRYPT,
                        false);
            }
            return url;
        });
    }

    /**
     * Blocks the other phone's thread until a packet arrives, then trims it to its length as
     * L2capClient.run does.
     */
    static byte[] receive(L2CAPConnection connection) throws Exception {
        return onOtherPhone(() -> {
            byte[] buffer = new byte[connection.getReceiveMTU()];
            int length = connection.receive(buffer);
            byte[] packet = new byte[length];
            System.arraycopy(buffer, 0, packet, 0, length);
            return packet;
        });
    }

    static void send(L2CAPConnection connection, byte... packet) throws Exception {
        onOtherPhone(() -> {
            connection.send(packet);
            return null;
        });
    }

    @Test
    public void joinWaitsForTheOtherPhoneThenTouchesStartBoth() throws Exception {
        toLobby();
        tap((Button) get("join"));
        waitFor(() -> canvas.screen == 5);
        // Mode 2 is the Bluetooth game. With no phone connected yet, the touch that follows leaves
        // the touch prompt (screen 5) in place.
        assertEquals(2, canvas.mode);
        tap(320, 180);
        assertEquals(5, canvas.screen);
        // Cancel, before a phone connects, closes the service offered; join offers it again.
        String offered = serviceUrl();
        tap((Button) get("cancel"));
        assertEquals(10, canvas.screen);
        try {
            // Opening the old URL must fail. The failure reaches here as an ExecutionException,
            // and a successful open falls through to fail.
            onOtherPhone(() -> Connector.open(offered));
            fail("the service offered before cancel still takes connections");
        } catch (ExecutionException expected) {
        }
        tap((Button) get("join"));
        waitFor(() -> canvas.screen == 5);
        // Gives the prompt time to begin taking touches, so the later touch is not lost.
        frames(4);

        String url = serviceUrl();
        L2CAPConnection connection = onOtherPhone(() -> (L2CAPConnection) Connector.open(url));
        waitFor(() -> {
            try {
                return connected();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A touch here sends its key (type 1, then the int 53) and starts play.
        tap(320, 180);
        // The four bytes 0, 0, 0, 53 are 53 written as a big-endian int.
        assertArrayEquals(new byte[] {1, 0, 0, 0, 53}, receive(connection));
        waitFor(() -> canvas.screen == 1);
        // The other phone's continue shows the continue prompt; its key starts play here.
        send(connection, (byte) 0, (byte) 5);
        waitFor(() -> canvas.screen == 5);
        frames(4);
        send(connection, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 53);
        waitFor(() -> canvas.screen == 1);
        // Its close ends the link here.
        send(connection, (byte) 3, (byte) 1);
        // Mode 0 and a cleared connected flag show that the game dropped the link.
        waitFor(() -> canvas.mode == 0);
        assertFalse(connected());
        onOtherPhone(() -> {
            connection.close();
            return null;
        });
    }

    @Test
    public void newGameListsThePhonesFoundAndConnectsToTheChosenOne() throws Exception {
        toLobby();
        tap((Button) get("new_"));
        assertEquals(10, canvas.screen);
        // Nothing found yet: SEARCHING, where cancel goes back to join or new.
        tap((Button) get("cancel"));
        assertEquals(10, canvas.screen);
        // btStage 0 is the stage the lobby returns to after the cancel.
        assertEquals(0, getStatic("btStage"));

        // The other phone makes itself discoverable and opens the service, so the game's inquiry
        // can list it and its service search can find the record.
        L2CAPConnectionNotifier service = onOtherPhone(() -> {
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
            return (L2CAPConnectionNotifier) Connector.open("btl2cap://localhost:" + SERVICE + ";name=game;TransmitMTU=672");
        });
        String name = onOtherPhone(() -> LocalDevice.getLocalDevice().getFriendlyName());
        // Submitted without waiting: acceptAndOpen holds the other phone's single thread until the
        // game connects. No onOtherPhone call is made until accepted returns, because any such
        // call would queue behind it.
        java.util.concurrent.Future<L2CAPConnection> accepted = otherPhone.submit(service::acceptAndOpen);
        set("connected", false);
        tap((Button) get("new_"));
        Vector names = canvas.deviceNames;
        waitFor(() -> names.contains(name));
        int row = names.indexOf(name);
        // Rows are 42 pixels apart from y 75, and the tap lands 20 pixels into the row. For
        // example, row 2 is tapped at 75 + 84 + 20 = 179.
        tap(320, 75 + row * 42 + 20);
        L2CAPConnection connection = accepted.get(20, TimeUnit.SECONDS);
        assertNotNull(connection);
        waitFor(() -> canvas.screen == 5);
        assertTrue(connected());
        frames(4);
        send(connection, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 53);
        waitFor(() -> canvas.screen == 1);
        onOtherPhone(() -> {
            connection.close();
            service.close();
            return null;
        });
    }
}
