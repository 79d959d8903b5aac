package galderix.orbbasto52;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stand-in for the heater controller at the other end of the Bluetooth link: the device itself
 * is not rebuilt. It pairs itself with Robolectric's Bluetooth adapter, takes the RFCOMM socket
 * that the app will be handed and, on a thread of its own, answers the frames that Pechka sends:
 * request F6, command, data nibbles, checksum, CR; reply F8, the command echoed, the value packed
 * the same way, checksum, CR. Values are raw bytes, as the device sends them.
 */
public class HeaterStandIn {
    // Setter command -> the getter command that reads its value back.
    static final Map<Integer, Integer> SETTINGS = new HashMap<Integer, Integer>();
    // On or off command -> the on command of its pair: heater, glow plug, water, fan, fuel pump,
    // turbine.
    static final Map<Integer, Integer> SWITCHES = new HashMap<Integer, Integer>();
    // Readings the controller measures itself: mode, error bits, body temperature, supply
    // voltage, monitor.
    static final Set<Integer> READINGS = new HashSet<Integer>();
    static final int GLOW_PLUG_ON = 0x35;

    static {
        int[] pairs = {0x66, 0x67, 0x49, 0x57, 0x5D, 0x5E, 0x61, 0x62, 0x4A, 0x58, 0x59, 0x5A, 0x45, 0x53,
                0x46, 0x54, 0x47, 0x55, 0x40, 0x50, 0x41, 0x51, 0x42, 0x52, 0x5B, 0x5C};
        for (int i = 0; i < pairs.length; i += 2)
            SETTINGS.put(pairs[i], pairs[i + 1]);
        int[] onOff = {0x30, 0x31, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3A, 0x3E, 0x3F, 0x43, 0x44};
        for (int i = 0; i < onOff.length; i += 2) {
            SWITCHES.put(onOff[i], onOff[i]);
            SWITCHES.put(onOff[i + 1], onOff[i]);
        }
        for (int cmd : new int[]{0x32, 0x64, 0x3C, 0x3B, 0x63})
            READINGS.add(cmd);
    }

    /** Getter command -> value, settings and readings alike. */
    final Map<Integer, Integer> values = new ConcurrentHashMap<Integer, Integer>();
    /** On command -> state. */
    final Map<Integer, Boolean> on = new ConcurrentHashMap<Integer, Boolean>();
    /** The settings it started with, which factory settings (4C) put back. */
    final Map<Integer, Integer> factory = new HashMap<Integer, Integer>();
    final BluetoothDevice device;
    private final PipedInputStream fromApp;
    private final PipedOutputStream toApp;
    private volatile boolean running = true;

    /** Pairs a heater with this address and name and starts answering on its link. */
    public HeaterStandIn(String address, String name) throws Exception {
        int[] start = {0x67, 60, 0x57, 30, 0x5E, 80, 0x62, 50, 0x58, 4, 0x5A, 25, 0x53, 120, 0x54, 150,
                0x55, 180, 0x50, 40, 0x51, 30, 0x52, 20, 0x5C, 128};
        for (int i = 0; i < start.length; i += 2)
            factory.put(start[i], start[i + 1]);
        values.putAll(factory);

        device = pair(address, name);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        fromApp = shadowOf(socket).getOutputStreamSink();
        toApp = shadowOf(socket).getInputStreamFeeder();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "heater " + name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Adds a device with this address and name to the adapter's bonded devices. */
    static BluetoothDevice pair(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
        if (adapter.getBondedDevices() != null)
            bonded.addAll(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /** Sets a reading or a setting, by the command that reads it. */
    public void set(int getter, int value) {
        values.put(getter, value);
    }

    public int get(int getter) {
        return values.get(getter);
    }

    public boolean isOn(int onCommand) {
        return Boolean.TRUE.equals(on.get(onCommand));
    }

    public void stop() {
        running = false;
    }

    private void serve() {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        try {
            while (running) {
                // available() never throws for a writer thread that has ended, read() may.
                if (fromApp.available() == 0) {
                    Thread.sleep(2);
                    continue;
                }
                int b = fromApp.read();
                frame.write(b);
                if (b != 0x0D)
                    continue;
                byte[] reply = answer(frame.toByteArray());
                frame.reset();
                if (reply != null) {
                    toApp.write(reply);
                    toApp.flush();
                }
            }
        } catch (Exception e) {
            // the app closed the link
        }
    }

    /** The reply to one request frame, or null for a frame it cannot read. */
    byte[] answer(byte[] f) {
        if (f.length != 6 || (f[0] & 0xFF) != 0xF6 || f[4] != checksum(f))
            return null;
        int cmd = f[1] & 0xFF;
        int data = (f[3] & 0xF0) | ((f[2] >> 4) & 0x0F);
        int value = 0;
        if (SETTINGS.containsKey(cmd)) {
            values.put(SETTINGS.get(cmd), data);
        } else if (SETTINGS.containsValue(cmd) || READINGS.contains(cmd)) {
            value = values.containsKey(cmd) ? values.get(cmd) : 0;
        } else if (SWITCHES.containsKey(cmd)) {
            on.put(SWITCHES.get(cmd), SWITCHES.get(cmd) == cmd);
        } else if (cmd == 0x65) {
            value = isOn(GLOW_PLUG_ON) ? 0xFF : 0;
        } else if (cmd == 0x4C) {
            values.putAll(factory);
        } else if (cmd != 0x60 && cmd != 0x4B) {
            return null;
        }
        byte[] r = {(byte) 0xF8, (byte) cmd, (byte) (((value << 4) & 0xF0) | 0xF), (byte) ((value & 0xF0) | 0xF), 0, 0x0D};
        r[4] = checksum(r);
        return r;
    }

    /** The sum of the first four bytes, inverted when it is CR. */
    static byte checksum(byte[] f) {
        byte sum = (byte) (f[0] + f[1] + f[2] + f[3]);
        return sum == 0x0D ? (byte) ~sum : sum;
    }
}
