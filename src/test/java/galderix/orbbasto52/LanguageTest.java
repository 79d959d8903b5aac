/*
 * Covers the language menu that opens by itself on a launch with no saved language: its entries,
 * what choosing a language does, and the link entry. Robolectric gives each test empty
 * preferences, so launching without Start.saveLanguage reaches the menu.
 */
package galderix.orbbasto52;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageTest extends AppTest {

    /** First launch, no language saved: waits for the menu that opens by itself. */
    AlertDialog languageMenu() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstLaunchOpensTheLanguageMenu() throws Exception {
        ListAdapter items = languageMenu().getListView().getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.getCount(); i++)
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        assertEquals(Arrays.asList("Български език", "English language", "Уебсайт"), titles);
    }

    @Test
    public void choosingALanguageSavesItAndTheNextStartShowsIt() throws Exception {
        AlertDialog menu = languageMenu();
        // Choosing English saves it under lang and schedules an alarm that starts MainActivity
        // again. It then exits with status 2, which exitStatus catches.
        assertEquals(2, exitStatus(() -> shadowOf(menu).clickOnItem(1)));
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(activity).getString("lang", ""));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

        // Each launch reads the saved language again: the prompt entry is English after the
        // choice, and Bulgarian once bg is saved over it.
        assertEquals("Select a device", Start.launch().devices.get(0).get("name"));
        Start.saveLanguage("bg");
        assertEquals("Изберете устройство", Start.launch().devices.get(0).get("name"));
    }

    @Test
    public void theLinkEntryOpensTheAddressInABrowser() throws Exception {
        AlertDialog menu = languageMenu();
        // The website entry starts a browser view instead of exiting, so exitStatus is not needed
        // here.
        shadowOf(menu).clickOnItem(2);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/", view.getDataString());
    }
}
