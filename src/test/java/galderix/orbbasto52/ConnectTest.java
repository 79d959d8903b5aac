package galderix.orbbasto52;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ConnectTest extends AppTest {

    @Test
    public void aStartWithALanguageRestartsBluetoothThenListsThePairedDevices() throws Exception {
        Start.saveLanguage("bg");
        // With the adapter disabled first, launching is shown to turn it back on. The restart
        // dialog stays the latest dialog even after launch has waited for the list.
        BluetoothAdapter.getDefaultAdapter().disable();
        activity = Start.launch();
        assertEquals("Рестартиране на Bluetooth…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        List<String> names = new ArrayList<String>();
        for (HashMap<String, String> device : activity.devices)
            names.add(device.get("name"));
        assertEquals(Arrays.asList("Изберете устройство", "Добавяне на устройство", "Heater"), names);
    }

    @Test
    public void cancellingTheBluetoothRestartClosesTheApp() throws Exception {
        Start.saveLanguage("bg");
        // Built directly rather than with Start.launch, which would wait for the device list; the
        // restart dialog is still up, and cancelling it must finish the activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().cancel();
        Start.waitFor(() -> activity.isFinishing());
    }

    @Test
    public void addDeviceOpensTheBluetoothSettingsAndComingBackRelaunches() throws Exception {
        Start.saveLanguage("bg");
        activity = Start.launch();
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1, false);
        Start.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.intent.getAction());
        assertEquals(1111, settings.requestCode);
        // Coming back from the settings screen ends the process with status 2, which exitStatus
        // catches so that System.exit does not stop the test JVM.
        assertEquals(2, exitStatus(() -> shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)));
    }

    @Test
    public void pickingTheHeaterConnectsAndShowsTheControls() throws Exception {
        connected(false);
        assertEquals("Успешно свързване", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
    }

    @Test
    public void aDeviceThatDoesNotAnswerFailsAndTheListGoesBackToThePrompt() throws Exception {
        heater.stop();
        connected(false);
        assertEquals("Неуспешно свързване", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.mainLayout.getVisibility());
        Start.waitFor(() -> ((Spinner) activity.findViewById(R.id.spinner1)).getSelectedItemPosition() == 0);
        assertNull(activity.pechka);
    }

    @Test
    public void theStatusPollShowsTheModeTheErrorsAndTheReadings() throws Exception {
        // Mode 4 is the one that reads the error bits; 0x05 sets bits 0 and 2, so exactly two
        // error lines are expected, each ending in a newline.
        heater.set(0x32, 4);
        heater.set(0x64, 0x05);
        connected(true);
        Start.waitFor(() -> activity.ViewRejim.getText().length() > 0);
        assertEquals("Режим: авария", activity.ViewRejim.getText().toString());
        assertEquals("Няма запалване\nПрегряване\n", activity.Errors);

        Start.open(activity, 0);
        // Set after the group is open, so the new texts can only come from a later poll: 55 shows
        // as 55 *C, and a raw voltage of 100 shows as 9,14 V.
        heater.set(0x3C, 55);
        heater.set(0x3B, 100);
        Start.waitFor(() -> activity.ViewTemperatira.getText().toString().equals("55 *C")
                && activity.ViewZahranvane.getText().toString().equals("9,14 V"));

        Start.open(activity, 1);
        heater.set(0x63, 150);
        Start.waitFor(() -> activity.ViewMonitor.getText().toString().equals("2,93 V"));
        assertEquals("Свещта е изключена", activity.ViewSveshtState.getText().toString());
        assertEquals("и е повредена", activity.ViewSveshtOffState.getText().toString());
        heater.on.put(HeaterStandIn.GLOW_PLUG_ON, true);
        Start.waitFor(() -> activity.ViewSveshtState.getText().toString().equals("Свещта е включена"));
        assertEquals("", activity.ViewSveshtOffState.getText().toString());
    }

    @Test
    public void thePollGoesOnAfterTheHeaterIsPickedAgain() throws Exception {
        heater.set(0x32, 1);
        connected(true);
        Start.waitFor(() -> activity.ViewRejim.getText().toString().equals("Режим: запалване"));
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(0, false);
        // Choosing the prompt entry closes the link, which shows as pechka going null.
        Start.waitFor(() -> activity.pechka == null);
        // the heater takes a new link, as the device does once the old one is closed
        heater.stop();
        ShadowBluetoothDevice.reset();
        heater = new HeaterStandIn(Start.HEATER_ADDRESS, Start.HEATER_NAME);
        heater.set(0x32, 2);
        Start.pick(activity, 2);
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
        Start.waitFor(() -> activity.ViewRejim.getText().toString().equals("Режим: работа"));
    }

    @Test
    public void backClosesTheLinkAndSwitchesBluetoothOff() throws Exception {
        connected(false);
        // Taken before pressing back, because back sets pechka to null and the thread could no
        // longer be reached.
        Thread reader = activity.pechka.device.read_thread;
        activity.onBackPressed();
        assertNull(activity.pechka);
        assertFalse(heater.device.createRfcommSocketToServiceRecord(null).isConnected());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(activity.isFinishing());
        // Gives the read thread up to 5 s to end after the socket is closed.
        reader.join(5000);
        assertFalse(reader.isAlive());
    }
}
