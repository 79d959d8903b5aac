package galderix.orbbasto52;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The start, a stand-in for the phone that runs the app (the host's part): the language saved by an
 * earlier run (-Dlang, default bg), a paired heater (the stand-in, with sample readings), then
 * MainActivity launched under Robolectric, the heater picked in the device list, and each of the
 * seven groups opened in turn. It prints the screen's texts and saves target/group-N.png.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static final String HEATER_ADDRESS = "00:12:6F:20:52:01";
    static final String HEATER_NAME = "Heater";

    @Test
    public void run() throws Exception {
        saveLanguage(System.getProperty("lang", "bg"));
        HeaterStandIn heater = new HeaterStandIn(HEATER_ADDRESS, HEATER_NAME);
        heater.set(0x32, 4);    // mode: the one that reads the errors
        heater.set(0x64, 0x24); // error bits 2 and 5
        heater.set(0x3C, 41);   // body temperature
        heater.set(0x3B, 140);  // supply voltage
        heater.set(0x63, 60);   // monitor
        MainActivity activity = launch();
        pick(activity, 2);
        waitFor(() -> activity.ViewRejim.getText().length() > 0);
        for (int group = 0; group < 7; group++) {
            View view = open(activity, group);
            System.out.println("== " + ((TextView) headerOf(activity, group).findViewById(R.id.text1)).getText());
            System.out.println(activity.ViewRejim.getText());
            print(view);
            save(activity.getWindow().getDecorView(), new File("target/group-" + group + ".png"));
        }
        activity.mainTimer.cancel();
        heater.stop();
    }

    /** Saves the language as the language menu of an earlier run would have. */
    static void saveLanguage(String lang) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("lang", lang).commit();
    }

    /** Launches the app and waits for the Bluetooth restart and the device list. */
    static MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.devices.size() > 0);
        return activity;
    }

    /** Picks an entry of the device list as a user would and waits for the connection's end. */
    static void pick(MainActivity activity, int position) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(position, false);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    /** Expands a group in the list and returns its controls once they are laid out. */
    static View open(MainActivity activity, int group) throws Exception {
        ExpandableListView list = activity.mainView;
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        waitFor(() -> list.getChildAt(flat - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    static View headerOf(MainActivity activity, int group) {
        ExpandableListView list = activity.mainView;
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /** Runs the main looper, a little at a time, until the condition holds (10 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof Switch) {
            System.out.println("  [" + (((Switch) view).isChecked() ? "x" : " ") + "] " + ((Switch) view).getText());
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof SeekBar) {
            System.out.println("  |" + ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax() + "|");
        }
    }

    static void save(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
