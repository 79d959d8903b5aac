package galderix.orbbasto52;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;

/** Pechka's frames and btoothPrinter's text, at the device's end of the link. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    static final String ADDRESS = "00:12:6F:20:52:02";

    /** The socket of a paired device with nothing answering at the other end. */
    static BluetoothSocket silentDevice() throws Exception {
        // The tests read and feed this socket, expecting a link built for the same address to
        // write and read through it.
        return HeaterStandIn.pair(ADDRESS, "Silent").createRfcommSocketToServiceRecord(null);
    }

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            b[i] = (byte) values[i];
        return b;
    }

    static byte[] received(PipedInputStream sink, int count) throws Exception {
        byte[] b = new byte[count];
        for (int i = 0; i < count; i++)
            b[i] = (byte) sink.read();
        return b;
    }

    @Test
    public void aCommandGoesOutAsNibblesWithAChecksumThatIsNeverCR() throws Exception {
        BluetoothSocket socket = silentDevice();
        Pechka pechka = new Pechka(ADDRESS);
        pechka.setPlamyk(0x3A);
        // 0x3A goes out as AF then 3F: low nibble A in the top half of the first byte, high nibble
        // 3 in the second. F6 + 5B + AF + 3F is 0x1DF, so DF goes out unchanged.
        assertArrayEquals(bytes(0xF6, 0x5B, 0xAF, 0x3F, 0xF6 + 0x5B + 0xAF + 0x3F, 0x0D), received(shadowOf(socket).getOutputStreamSink(), 6));
        // F6 + 49 + 6F + 5F is 0x20D: the checksum would be CR, and goes out inverted
        pechka.setVremeRabota(0x56);
        assertArrayEquals(bytes(0xF6, 0x49, 0x6F, 0x5F, 0xF2, 0x0D), received(shadowOf(socket).getOutputStreamSink(), 6));
    }

    @Test
    public void aReplyThatEchoesAnotherCommandReadsAsFailed() throws Exception {
        BluetoothSocket socket = silentDevice();
        Pechka pechka = new Pechka(ADDRESS);
        // The reply names command 0x33, so getRejim treats the read as failed and returns -1.
        shadowOf(socket).getInputStreamFeeder().write(bytes(0xF8, 0x33, 0x2F, 0x0F, 0x00, 0x0D));
        assertEquals(-1, pechka.getRejim());
    }

    @Test
    public void theReadThreadEndsWhenTheDeviceEndsTheStream() throws Exception {
        BluetoothSocket socket = silentDevice();
        btoothPrinter link = new btoothPrinter(ADDRESS);
        // Closing the feeder ends the app's input stream, and the read thread must take that as
        // the end of the link.
        shadowOf(socket).getInputStreamFeeder().close();
        link.read_thread.join(5000);
        assertFalse(link.read_thread.isAlive());
    }

    @Test
    public void noByteIsLostWhileALineIsTakenAndTheNextArrives() throws Exception {
        BluetoothSocket socket = silentDevice();
        btoothPrinter link = new btoothPrinter(ADDRESS);
        // A CR sits at every third byte from index 2, 333 in all, and index 999 is a plain byte.
        // So lines straddle the writes: byte 999 and the next write's bytes 0, 1 and 2 make a
        // four-byte line.
        byte[] lines = new byte[1000];
        for (int i = 2; i < lines.length; i += 3)
            lines[i] = 0x0D;
        new Thread(() -> {
            try {
                for (int i = 0; i < 600; i++)
                    shadowOf(socket).getInputStreamFeeder().write(lines);
                shadowOf(socket).getInputStreamFeeder().write(0x0D);
            } catch (Exception e) {
            }
        }).start();
        int received = 0;
        // 600 writes of 1000 bytes plus the final CR make 600001. An empty line means read timed
        // out after 2 s, and then the count falls short.
        while (received < 600001) {
            byte[] line = link.read(2000);
            if (line.length == 0)
                break;
            received += line.length;
        }
        assertEquals(600001, received);
    }

    @Test
    public void gettersTurnValuesAbove200IntoZeroAndScaleTheVoltages() throws Exception {
        HeaterStandIn heater = new HeaterStandIn(ADDRESS, "Heater");
        Pechka pechka = new Pechka(ADDRESS);
        heater.set(0x57, 200);
        // 200 still reads as itself; 201 is the first value turned into 0.
        assertEquals(200, pechka.getVremeRabota());
        heater.set(0x57, 201);
        assertEquals(0, pechka.getVremeRabota());
        heater.set(0x3B, 100);
        // Built with String.format so the expected decimal separator is the default locale's.
        assertEquals(String.format("%.2f V", 9.14), pechka.getZahrNaprezenie());
        heater.set(0x63, 128);
        assertEquals(2.5, pechka.getMonitor(), 0);
        pechka.close();
        heater.stop();
    }

    @Test
    public void printSendsTheTextLineByLineInWindows1251() throws Exception {
        BluetoothSocket socket = silentDevice();
        new btoothPrinter(ADDRESS).print("Печка 1\nHeater 2");
        byte[] expected = "Печка 1\nHeater 2".getBytes("windows-1251");
        assertArrayEquals(expected, received(shadowOf(socket).getOutputStreamSink(), expected.length));
    }
}
