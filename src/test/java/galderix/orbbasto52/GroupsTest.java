package galderix.orbbasto52;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GroupsTest extends AppTest {

    static String text(View group, int id) {
        return ((TextView) group.findViewById(id)).getText().toString();
    }

    /** Moves a bar as a user would: progress changes, then the finger is lifted. */
    static SeekBar slide(View group, int id, int progress) {
        SeekBar bar = group.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        return bar;
    }

    /** Flips the group's on/off switch and checks that it stays on what the heater accepted. */
    void flip(View group, int id, int onCommand) {
        Switch onOff = group.findViewById(id);
        onOff.performClick();
        assertTrue(onOff.isChecked());
        assertTrue(heater.isOn(onCommand));
        onOff.performClick();
        assertFalse(onOff.isChecked());
        assertFalse(heater.isOn(onCommand));
    }

    @Test
    public void heaterShowsVoltageAndTemperatureAndSwitchesHeaterAndWater() throws Exception {
        heater.set(0x3B, 140);
        heater.set(0x3C, 41);
        View group = Start.open(connected(false), 0);
        // A raw voltage of 140 shows as 12,50 V.
        assertEquals("12,50 V", text(group, R.id.textView2));
        assertEquals("41 *C", text(group, R.id.TextView03));
        flip(group, R.id.switch1, 0x30);
        flip(group, R.id.Switch01, 0x37);
    }

    @Test
    public void glowPlugShowsMonitorFlameAndStateAndSendsFlameOnRelease() throws Exception {
        heater.set(0x63, 60);
        View group = Start.open(connected(false), 1);
        assertEquals("1,17 V", text(group, R.id.textView4));
        assertEquals("128 / 2,50 V", text(group, R.id.textView2));
        assertEquals("Свещта е изключена", text(group, R.id.sveshtSASTBox));
        assertEquals("и е изправна", text(group, R.id.sveshtOFFBox));
        slide(group, R.id.seekBar1, 100);
        assertEquals("151 / 2,95 V", text(group, R.id.textView2));
        // Progress 100 is stored as 151 under 0x5C, the getter that pairs with setter 0x5B.
        assertEquals(151, heater.get(0x5C));
        flip(group, R.id.switch1, 0x35);
    }

    @Test
    public void fuelPumpBarsShowHertzAndSendTheirValuePlusTen() throws Exception {
        View group = Start.open(connected(false), 2);
        // Each text is the stored value and 100 divided by it: 40 gives 2,50 Hz, 30 gives 3,33 Hz
        // and 20 gives 5,00 Hz.
        assertEquals("40 / 2,50 Hz", text(group, R.id.TextView03));
        assertEquals("30 / 3,33 Hz", text(group, R.id.textView2));
        assertEquals("20 / 5,00 Hz", text(group, R.id.TextView01));
        int[] bars = {R.id.SeekBar02, R.id.seekBar1, R.id.SeekBar01};
        for (int i = 0; i < 3; i++) {
            // The bars store under 0x50, 0x51 and 0x52 in this order, so progress 40, 41 and 42
            // arrive as 50, 51 and 52; the last one shows as 52 / 1,92 Hz.
            slide(group, bars[i], 40 + i);
            assertEquals(50 + i, heater.get(0x50 + i));
        }
        assertEquals("52 / 1,92 Hz", text(group, R.id.TextView01));
        flip(group, R.id.switch1, 0x3E);
    }

    @Test
    public void turbineBarsShowAndSendTheirRawValue() throws Exception {
        View group = Start.open(connected(false), 3);
        assertEquals("120", text(group, R.id.TextView03));
        assertEquals("150", text(group, R.id.textView2));
        assertEquals("180", text(group, R.id.TextView01));
        int[] bars = {R.id.SeekBar02, R.id.seekBar1, R.id.SeekBar01};
        for (int i = 0; i < 3; i++) {
            slide(group, bars[i], 90 + i);
            assertEquals(90 + i, heater.get(0x53 + i));
        }
        flip(group, R.id.switch1, 0x43);
    }

    @Test
    public void fanShowsLevelOrRelayAndTemperature() throws Exception {
        View group = Start.open(connected(false), 4);
        assertEquals("Степен 4", text(group, R.id.TextView03));
        assertEquals("25 *C", text(group, R.id.textView2));
        // Progress 8 arrives as 9 and shows the relay text instead of a level; the temperature bar
        // likewise sends progress 29 as 30.
        slide(group, R.id.SeekBar02, 8);
        assertEquals("Реле", text(group, R.id.TextView03));
        assertEquals(9, heater.get(0x58));
        slide(group, R.id.seekBar1, 29);
        assertEquals("30 *C", text(group, R.id.textView2));
        assertEquals(30, heater.get(0x5A));
        flip(group, R.id.switch1, 0x39);
    }

    @Test
    public void optionsKeepCoolingAtOrBelowOverheatAndSaveOrRestoreTheSettings() throws Exception {
        View group = Start.open(connected(false), 5);
        assertEquals("30 мин.", text(group, R.id.TextView03));
        assertEquals("80 *C", text(group, R.id.textView2));
        assertEquals("50 *C", text(group, R.id.TextView01));
        assertEquals("60 *C", text(group, R.id.TextView06));
        // Progress 91 is sent as it is and shows the constant text; the next bar adds 30, so 35
        // arrives as 65.
        slide(group, R.id.SeekBar02, 91);
        assertEquals("Постоянно", text(group, R.id.TextView03));
        assertEquals(91, heater.get(0x57));
        slide(group, R.id.SeekBar03, 35);
        assertEquals(65, heater.get(0x67));

        // Moving the 0x62 bar to 50 leaves it at 40, stored as 70. Once that bar is back at 30,
        // moving the 0x5E bar to 10 leaves it at 30, also stored as 70.
        assertEquals(40, slide(group, R.id.SeekBar01, 50).getProgress());
        assertEquals(70, heater.get(0x62));
        slide(group, R.id.SeekBar01, 30);
        assertEquals(30, slide(group, R.id.seekBar1, 10).getProgress());
        assertEquals(70, heater.get(0x5E));

        group.findViewById(R.id.button1).performClick();
        assertEquals("Успешно записване на настройките", ShadowToast.getTextOfLatestToast());
        group.findViewById(R.id.button2).performClick();
        assertEquals("Успешно зареждане на заводските настройки", ShadowToast.getTextOfLatestToast());
        assertEquals(30, heater.get(0x57));
        assertEquals(60, heater.get(0x67));
    }

    @Test
    public void errorsShowTheTextsOfTheBitsLastRead() throws Exception {
        heater.set(0x32, 4);
        // Bits 1 and 7. The poll is stopped once texts arrive, so the errors group shows the bits
        // last read.
        heater.set(0x64, 0x82);
        connected(true);
        Start.waitFor(() -> activity.Errors.length() > 0);
        activity.mainTimer.cancel();
        assertEquals("Пламъкът изгасна\nПовреда на турбината\n", text(Start.open(activity, 6), R.id.textView));
    }
}
