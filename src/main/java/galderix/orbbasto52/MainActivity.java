/*
 * Connects over Bluetooth to a paired device wrapped in a Pechka object, shows its live readings
 * and lets the user change its settings. onCreate applies the saved language and, once a language
 * exists, turns the Bluetooth adapter off and on again before loadViews fills the device spinner
 * and starts a timer that polls readings every three seconds. Choosing a device creates and pings
 * a Pechka off the UI thread, and the seven-group panel is shown only when the ping succeeds. The
 * timer thread posts readings to handler h, which writes them into TextViews that MainAdapter
 * publishes through the activity's fields as child views are built. The static working and
 * timer_working flags keep the timer from reading while a child view reads the device, and
 * changing the language or returning from Bluetooth settings restarts the whole process.
 */
package galderix.orbbasto52;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
    /**
     * When true, connecting builds a pechka_tst instead of a Pechka on the chosen address; the
     * Ping check that follows treats both the same way.
     */
    boolean DEBUG = false;
    /**
     * Assigned at the start of onCreate; onContextItemSelected writes the "lang" key that the next
     * onCreate reads back.
     */
    public static SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale has to be applied before setContentView, so the inflated layout and every
        // later getString resolve in the chosen language.
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String lang = settings.getString("lang", "");
        // An empty "lang" marks a first start: the UI falls back to "bg", and the block further
        // down opens the language menu instead of starting Bluetooth.
        Locale locale = new Locale(lang.length() == 0 ? "bg" : lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Replaces the resources' configuration with one that carries only this locale, for the
        // rest of this process.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        mainView = (ExpandableListView) findViewById(R.id.mainView1);
        mainView.setAdapter(new MainAdapter(this));
        // The control panel stays hidden until a connection attempt succeeds, when onPostExecute
        // of the connect task makes it visible.
        mainLayout.setVisibility(View.GONE);
        // This is the only status view found on the main layout; the other status TextViews stay
        // null until their group's child view is inflated, and the handler swallows the resulting
        // exceptions until then.
        ViewRejim = (TextView) findViewById(R.id.textView1);
        // On a first start this block is skipped, so loadViews does not run in that process;
        // picking a language restarts the app, and the next onCreate takes this path.
        if (lang.length() > 0) {
            final ProgressDialog pd = new ProgressDialog(this);
            // Cancelling this dialog cancels the task and finishes the activity through the
            // listener set after execute.
            pd.setCancelable(true);
            pd.setMessage(getString(R.string.msg_bt_enable));
            pd.show();

            final AsyncTask<String, Void, Boolean> tsk = new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    // Turns the adapter off and polls every 300 ms until it reports disabled, then
                    // enables it and polls until it reports enabled, calling enable again on each
                    // pass; it returns true once enabled and false if the task is cancelled while
                    // waiting.
                    BluetoothAdapter.getDefaultAdapter().disable();
                    for (; ; ) {
                        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                            BluetoothAdapter.getDefaultAdapter().enable();
                            while (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    // cancel(true) interrupts this sleep, and the isCancelled
                                    // check right after it then ends the wait.
                                    e.printStackTrace();
                                }
                                if (isCancelled())
                                    return false;
                                BluetoothAdapter.getDefaultAdapter().enable();
                            }
                            // Runs only after the adapter reports enabled, just before the task
                            // reports success.
                            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                            return true;
                        } else {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (isCancelled())
                            break;
                    }
                    // Reached only by the break, which happens when the task is cancelled while
                    // the adapter is still enabled.
                    return false;

                }

                @Override
                protected void onPostExecute(Boolean result) {
                    pd.dismiss();
                    if (result) {
                        loadViews();
                    } else {
                        MainActivity.this.finish();
                    }
                }
            };
            // The task starts before the cancel listener is attached; the listener refers to tsk,
            // which is why tsk is final.
            tsk.execute();
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    tsk.cancel(true);
                    MainActivity.this.finish();
                }
            });
        }

        // Registering gives the button a long-press menu; the click listener below opens the same
        // menu on a plain tap.
        registerForContextMenu(findViewById(R.id.imageButton1));
        findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.this.openContextMenu(v);
            }
        });
        // On a first start the language menu opens by itself: the one-second sleep runs off the UI
        // thread, and openContextMenu runs on the UI thread in onPostExecute, after onCreate has
        // returned.
        if (lang.length() == 0) {
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    MainActivity.this.openContextMenu(MainActivity.this.findViewById(R.id.imageButton1));
                }
            }.execute();
        }

    }

    /**
     * Raised by getChildView on the UI thread while it builds a child view that reads from the
     * device; the timer thread checks it. Volatile because the two threads write and read it.
     */
    static volatile boolean working = false;
    /**
     * Raised by the timer thread for the length of one polling cycle; getChildView waits for it to
     * drop before reading from the device.
     */
    static volatile boolean timer_working = false;
    RelativeLayout mainLayout = null;
    ExpandableListView mainView = null;
    MainAdapter mainAdapter = null;
    TextView ViewRejim = null;
    TextView ViewTemperatira = null;
    TextView ViewMonitor = null;
    TextView ViewZahranvane = null;
    TextView ViewErrors = null;
    TextView ViewSveshtState=null;
    TextView ViewSveshtOffState=null;
    /**
     * The current connection, or null when there is none. The connect task assigns it on a
     * background thread, the timer reads it on its own thread, and the UI thread closes and clears
     * it.
     */
    Pechka pechka = null;
    Timer mainTimer = null;
    /**
     * The mode from the previous timer cycle, so errors are read only when the mode changes to 4.
     * Example: modes 2, 4, 4 read errors on the second cycle only, and the others send -1.
     */
    int LastRejim = 0;
    /**
     * The last decoded error text, kept so the errors view can show it when group 6 is inflated
     * after the reading arrived.
     */
    String Errors = "";

    /**
     * Backing list for the spinner. Position 0 is the "select" placeholder (itemid -1), position 1
     * opens Bluetooth settings (itemid 0), and positions from 2 up are bonded devices with their
     * address as itemid. loadViews only appends to it.
     */
    List<HashMap<String, String>> devices = new ArrayList<HashMap<String, String>>();

    /**
     * Fills the device spinner, installs the selection listener that opens and closes connections,
     * and starts the polling timer. It is called from the Bluetooth startup task once the adapter
     * is enabled, and since it appends to devices and creates a new Timer it runs once per
     * process.
     */
    void loadViews() {
        final Spinner btdevices = (Spinner) findViewById(R.id.spinner1);
        HashMap<String, String> dd1 = new HashMap<String, String>();
        dd1.put("itemid", "-1");
        dd1.put("name", getString(R.string.msg_bt_select));
        devices.add(dd1);
        HashMap<String, String> dd2 = new HashMap<String, String>();
        dd2.put("itemid", "0");
        dd2.put("name", getString(R.string.msg_bt_add));
        devices.add(dd2);

        BluetoothAdapter blt = BluetoothAdapter.getDefaultAdapter();

        // Only bonded (paired) devices are listed; the entries follow the iteration order of the
        // returned set.
        Iterator<BluetoothDevice> ii = blt.getBondedDevices().iterator();
        while (ii.hasNext()) {
            BluetoothDevice dv = ii.next();
            HashMap<String, String> dd = new HashMap<String, String>();
            dd.put("itemid", dv.getAddress());
            dd.put("name", dv.getName());
            devices.add(dd);
        }
        // Maps each entry's "name" value to text1; the "itemid" value is read back from the
        // selected map when connecting.
        SimpleAdapter ad = new SimpleAdapter(this, devices, android.R.layout.simple_spinner_dropdown_item, new String[]{"name"}, new int[]{android.R.id.text1});
        btdevices.setAdapter(ad);
        ad.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        // Every selection first closes any connection. Position 0 does nothing else, and the
        // resets to position 0 after a failed or cancelled connect rely on that.
        btdevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                MainActivity.this.mainLayout.setVisibility(View.GONE);
                // Any selection first closes the current connection. The polling timer keeps
                // running: it skips its readings while pechka is null and resumes with the next
                // connection.
                if (pechka != null) {
                    pechka.close();
                    pechka = null;
                }

                if (position == 1) {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                    // Request code 1111 is matched in onActivityResult, which restarts the app so
                    // the spinner is rebuilt with any newly paired device.
                    startActivityForResult(i, 1111);
                } else if (position > 1) {

                    final ProgressDialog pd = new ProgressDialog(MainActivity.this);
                    pd.setCancelable(true);
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Fills the selected device's name into the msg_try_connect format string.
                    pd.setMessage(MainActivity.this.getString(R.string.msg_try_connect, ((HashMap<String, String>) btdevices.getSelectedItem()).get("name")));
                    pd.show();
                    final AsyncTask<String, Void, Boolean> tsk = new AsyncTask<String, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(String... params) {

                            try {
                                // Runs on the background thread with the address passed to
                                // execute. A false Ping clears the field and reports failure, and
                                // an exception also reports failure.
                                pechka = DEBUG ? new pechka_tst() : new Pechka(params[0]);
                                if (!pechka.Ping()) {
                                    pechka = null;
                                    return false;
                                } else
                                    return true;
                            } catch (Exception err) {
                                err.printStackTrace();
                                return false;
                            }
                        }


                        @Override
                        protected void onPostExecute(Boolean result) {
                            pd.dismiss();

                            // Builds the toast from the success or failure string followed by
                            // msg_conn.
                            Toast.makeText(MainActivity.this, (result ? MainActivity.this.getString(R.string.uspeh) : MainActivity.this.getString(R.string.neuspeh)) + MainActivity.this.getString(R.string.msg_conn), Toast.LENGTH_SHORT).show();
                            MainActivity.this.mainLayout.setVisibility(result ? View.VISIBLE : View.GONE);
                            // Going back to position 0 fires the listener again, and that call
                            // only hides the panel.
                            if (!result)
                                btdevices.setSelection(0);
                        }

                        @Override
                        protected void onCancelled(Boolean result) {
                            pechka = null;
                            btdevices.setSelection(0);
                            pd.dismiss();
                        }
                    };
                    // Passes the selected device's address as params[0] of doInBackground.
                    tsk.execute(((HashMap<String, String>) btdevices.getSelectedItem()).get("itemid"));
                    // Cancelling interrupts the task (onCancelled then runs instead of
                    // onPostExecute), hides the panel and puts the spinner back on the
                    // placeholder.
                    pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            tsk.cancel(true);
                            MainActivity.this.mainLayout.setVisibility(View.GONE);
                            btdevices.setSelection(0);
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // The first cycle runs after 1000 ms and the next ones every 3000 ms at a fixed rate, on
        // the Timer's own thread. Readings go to h, which was created on the UI thread, so the
        // views are touched only there.
        mainTimer = new Timer();
        mainTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    // A child view is being built and is reading from the device, so this cycle is
                    // skipped entirely rather than interleaving requests. Each side raises its own
                    // flag before it looks at the other's, so at least one of them sees the other.
                    timer_working = true;
                    if (working) {
                        timer_working = false;
                        return;
                    }
                    if (null != pechka) {
                        // Message 100 carries the mode in arg1 and, in arg2, the error byte or -1
                        // when no new error reading was taken.
                        Message m = h.obtainMessage();
                        m.what = 100;
                        m.arg1 = pechka.getRejim();
                        // Errors are fetched only on the cycle where the mode becomes 4.
                        if (m.arg1 == 4 && LastRejim != m.arg1) {
                            m.arg2 = pechka.getErrors();
                        } else {
                            m.arg2 = -1;
                        }
                        LastRejim = m.arg1;
                        h.sendMessage(m);
                    }
                } catch (Exception e) {
                }
                // Each reading has its own try, so one failed read does not stop the others;
                // message 200 carries the temperature object, which the handler shows through
                // toString.
                try {
                    if (null != pechka) {
                        Message m = h.obtainMessage();
                        m.what = 200;
                        m.obj = pechka.getKorpusTemp();
                        h.sendMessage(m);
                    }
                } catch (Exception e) {
                }
                // Message 300 carries the getZahrNaprezenie value for ViewZahranvane.
                try {
                    if (null != pechka) {
                        Message m = h.obtainMessage();
                        m.what = 300;
                        m.obj = pechka.getZahrNaprezenie();
                        h.sendMessage(m);
                    }
                } catch (Exception e) {
                }
                // Message 400 carries the boxed getMonitor double in obj and getSvesht as 1 or 0
                // in arg2.
                try {
                    if (null != pechka) {
                        Message m = h.obtainMessage();
                        m.what = 400;
                        m.obj = pechka.getMonitor();
                        m.arg2=pechka.getSvesht()?1:0;
                        h.sendMessage(m);
                    }
                } catch (Exception e) {
                }
                // Each block above catches its own exceptions, so this line runs after the reads
                // even when one fails, and that ends getChildView's wait.
                timer_working = false;
            }
        }, 1000, 3000);
    }

    /**
     * Called by button1 in group 5; with no connection it does nothing. A Ping follows the save,
     * and the toast reports only the save result.
     */
    void saveSettings(){
        if (null != pechka) {
            boolean ok = pechka.saveSettings();
            // Ping's result is not used.
            pechka.Ping();
            Toast.makeText(getApplicationContext(), (ok ? MainActivity.this.getString(R.string.uspeh) : MainActivity.this.getString(R.string.neuspeh)) + MainActivity.this.getString(R.string.msg_save), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Same steps as saveSettings, but asks the device to load factory settings; called by button2
     * in group 5.
     */
    void restoreSettings(){
        if (null != pechka) {
            boolean ok = pechka.loadFactorySettings();
            pechka.Ping();
            Toast.makeText(getApplicationContext(), (ok ? MainActivity.this.getString(R.string.uspeh) : MainActivity.this.getString(R.string.neuspeh)) + MainActivity.this.getString(R.string.msg_load_factory), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The group id carries the action and every item id is 0; the third argument only orders the
     * items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Group 1001 stores "bg" when chosen; the title is a fixed escaped string shown with the
        // flag_bg icon.
        menu.add(1001, 0, 0, "\u0411\u044a\u043b\u0433\u0430\u0440\u0441\u043a\u0438 \u0435\u0437\u0438\u043a").setIcon(R.drawable.flag_bg);
        menu.add(1002, 0, 1, "English language").setIcon(R.drawable.flag_en);
        menu.add(3000, 0, 2, getString(R.string.app_link));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Dispatches on the group id set in onCreateContextMenu; item ids are all 0, so they can't
        // tell the items apart.
        switch (item.getGroupId()) {
            case 1001:
                // commit writes synchronously, so the new language is stored before restart ends
                // the process.
                settings.edit().putString("lang", "bg").commit();
                restart(this);
                finish();
                break;
            case 1002:
                settings.edit().putString("lang", "en").commit();
                restart(this);
                finish();
                break;
            // Same sequence as saveSettings: save, ping, then a toast with the save result.
            case 2001:
                if (null != pechka) {
                    boolean ok = pechka.saveSettings();
                    pechka.Ping();
                    Toast.makeText(getApplicationContext(), (ok ? MainActivity.this.getString(R.string.uspeh) : MainActivity.this.getString(R.string.neuspeh)) + MainActivity.this.getString(R.string.msg_save), Toast.LENGTH_LONG).show();
                }
                break;
            case 2002:
                if (null != pechka) {
                    boolean ok = pechka.loadFactorySettings();
                    pechka.Ping();
                    Toast.makeText(getApplicationContext(), (ok ? MainActivity.this.getString(R.string.uspeh) : MainActivity.this.getString(R.string.neuspeh)) + MainActivity.this.getString(R.string.msg_load_factory), Toast.LENGTH_LONG).show();
                }
                break;
            case 3000:
                // Opens the main_url string with whatever app handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.main_url))));
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Any return from the Bluetooth settings screen restarts the app, whatever the result code, so
     * loadViews runs again with the current bonded devices.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1111) {
            restart(this);
            finish();
        }
    }

    /**
     * Leaving with Back closes the connection and turns the adapter off; the next onCreate turns
     * it back on before loading the views.
     */
    @Override
    public void onBackPressed() {
        if (pechka != null) {
            pechka.close();
            pechka = null;
        }
        BluetoothAdapter.getDefaultAdapter().disable();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The polling timer would otherwise go on running and holding this activity.
        if (mainTimer != null)
            mainTimer.cancel();
        super.onDestroy();
    }

    /**
     * Created as a field initializer on the UI thread, so handleMessage runs there. Codes: 100
     * mode and errors, 200 temperature, 300 the getZahrNaprezenie value, 400 monitor voltage with
     * the getSvesht state.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    // The text is rejim_name followed by the mode's string; a mode outside 0 to 4
                    // leaves only the prefix.
                    String txt = MainActivity.this.getString(R.string.rejim_name);
                    switch (msg.arg1) {
                        case 0:
                            txt += MainActivity.this.getString(R.string.rejim_0);
                            break;
                        case 1:
                            txt += MainActivity.this.getString(R.string.rejim_1);
                            break;
                        case 2:
                            txt += MainActivity.this.getString(R.string.rejim_2);
                            break;
                        case 3:
                            txt += MainActivity.this.getString(R.string.rejim_3);
                            break;
                        case 4:
                            txt += MainActivity.this.getString(R.string.rejim_4);
                            break;
                    }
                    ViewRejim.setText(txt);
                    // -1 means this cycle took no error reading, so the stored error text stays as
                    // it is.
                    if (msg.arg2 > -1) {
                        String errstr = "";
                        // Only the low eight bits count, and each set bit adds one line. Example:
                        // arg2 0x05 gives the err_0 line and the err_2 line, each ending with a
                        // newline; 0 gives an empty text that clears the list.
                        byte ER = (byte) (msg.arg2 & 0xff);
                        if ((ER & 0x1) > 0)
                            errstr += MainActivity.this.getString(R.string.err_0) + "\n";
                        if ((ER & 0x2) > 0)
                            errstr += MainActivity.this.getString(R.string.err_1) + "\n";
                        if ((ER & 0x4) > 0)
                            errstr += MainActivity.this.getString(R.string.err_2) + "\n";
                        if ((ER & 0x8) > 0)
                            errstr += MainActivity.this.getString(R.string.err_3) + "\n";
                        if ((ER & 0x10) > 0)
                            errstr += MainActivity.this.getString(R.string.err_4) + "\n";
                        if ((ER & 0x20) > 0)
                            errstr += MainActivity.this.getString(R.string.err_5) + "\n";
                        if ((ER & 0x40) > 0)
                            errstr += MainActivity.this.getString(R.string.err_6) + "\n";
                        if ((ER & 0x80) > 0)
                            errstr += MainActivity.this.getString(R.string.err_7) + "\n";
                        // Stored even when the errors view does not exist yet, so group 6 shows it
                        // when it is inflated.
                        Errors = errstr;
                        // ViewErrors is null until group 6 has been inflated; the resulting
                        // exception is swallowed.
                        try {
                            ViewErrors.setText(errstr);
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
                case 200:
                    try {
                        ViewTemperatira.setText(msg.obj.toString());
                    } catch (Exception e) {
                    }
                    break;
                case 300:
                    try {
                        ViewZahranvane.setText(msg.obj.toString());
                    } catch (Exception e) {
                    }
                    break;
                case 400:
                    try {
                        // String.format uses the default locale set in onCreate, so 2.8 shows as
                        // "2.80 V" under "en" and with a decimal comma under "bg".
                        ViewMonitor.setText(String.format("%.2f V", (Double) msg.obj));
                    } catch (Exception e) {
                    }
                    try {
                        ViewSveshtState.setText(msg.arg2==1?MainActivity.this.getString(R.string.svesht_state_on):MainActivity.this.getString(R.string.svesht_state_off));
                        // With arg2 1 the second line is empty. Otherwise the monitor voltage
                        // picks the text: 3.10 gives svesht_state_off_broken and 1.50 gives the
                        // other off text. getChildView applies the same 2.8 rule when group 1 is
                        // built.
                        ViewSveshtOffState.setText(msg.arg2==1?"":((Double) msg.obj)>=2.8?MainActivity.this.getString(R.string.svesht_state_off_broken):MainActivity.this.getString(R.string.svesht_state_off_ок));
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    /**
     * Schedules the launch intent for 1 ms later with the RTC alarm, then ends the process, so the
     * app starts fresh with onCreate reading the stored language again.
     */
    public static void restart(Context context) {
        int delay = 1;

        Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_CANCEL_CURRENT replaces any pending intent with request code 0 from an earlier
        // restart.
        PendingIntent intent = PendingIntent.getActivity(context, 0, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, intent);
        // The process ends here; the alarm set just above brings up the launcher activity in a new
        // process.
        System.exit(2);

    }

    /**
     * Seven groups, each with exactly one child. Headers are reused and show a title and icon,
     * while each child view is built anew from values read from pechka, with listeners that write
     * changes back. Several children publish their status TextViews through the activity's fields
     * so that handler h keeps them current.
     */
    private class MainAdapter extends BaseExpandableListAdapter {
        Context ctx = null;
        LayoutInflater linfl = null;
        public MainAdapter(Context cotx){
            ctx = cotx;
            linfl = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Builds the single child of a group. Reading from pechka happens here on the UI thread
         * under the working flag; if building fails, for example when no connection exists, it
         * returns an empty two-line item instead.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Blocks the UI thread until a timer cycle in progress clears timer_working; cycles
            // that start later see working and skip.
            working = true;
            while (timer_working) {
            }
            View view = null;
            try {
                // view was just set to null, so this test is true on each call: convertView is not
                // reused and each call inflates a fresh layout.
                if (view == null) {
                    switch (groupPosition) {
                        case 0:
                            view = linfl.inflate(R.layout.view1, null);
                            // The chained assignments publish these views to the activity, so
                            // messages 300 and 200 update them while this child exists.
                            final TextView volt = ViewZahranvane = (TextView) view.findViewById(R.id.textView2);
                            final TextView temp = ViewTemperatira = (TextView) view.findViewById(R.id.TextView03);
                            final Switch pechkaONOFF = (Switch) view.findViewById(R.id.switch1);
                            final Switch vodaONOFF = (Switch) view.findViewById(R.id.Switch01);

                            // The first values are read directly here instead of waiting for the
                            // next timer cycle.
                            volt.setText(pechka.getZahrNaprezenie());
                            temp.setText(pechka.getKorpusTemp());
                            // Both switches start unchecked whatever the device state is.
                            pechkaONOFF.setChecked(false);

                            pechkaONOFF.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // The setter's result decides the switch state. On success
                                    // setChecked repeats the current state and fires nothing; on
                                    // failure the switch is turned back, and that change runs
                                    // through this listener again.
                                    if (pechka.setPechka(isChecked)) {
                                        pechkaONOFF.setChecked(isChecked);
                                    } else {
                                        pechkaONOFF.setChecked(!isChecked);
                                    }
                                }
                            });

                            vodaONOFF.setChecked(false);

                            vodaONOFF.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (pechka.setVoda(isChecked)) {
                                        vodaONOFF.setChecked(isChecked);
                                    } else {
                                        vodaONOFF.setChecked(!isChecked);
                                    }
                                }
                            });
                            break;
                        case 1:
                            view = linfl.inflate(R.layout.view2, null);
                            final Switch sveshtONOFF = (Switch) view.findViewById(R.id.switch1);
                            sveshtONOFF.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (pechka.setSvesht(isChecked)) {
                                        sveshtONOFF.setChecked(isChecked);
                                    } else {
                                        sveshtONOFF.setChecked(!isChecked);
                                    }
                                }
                            });
                            // Published so that message 400 keeps the voltage current.
                            final TextView monitor = ViewMonitor = (TextView) view.findViewById(R.id.textView4);
                            double mon = pechka.getMonitor();
                            monitor.setText(String.format("%.2f V", mon));
                            final TextView plamyk = (TextView) view.findViewById(R.id.textView2);
                            int plm = pechka.getPlamyk();
                            // The voltage is 5·255/256·plm/255, which is 5·plm/256. Example: plm
                            // 128 shows "128 / 2.50 V" and plm 51 shows "51 / 1.00 V".
                            plamyk.setText(String.format("%d / %.2f V", plm, 5. * 255. / 256. * plm / 255.));
                            SeekBar sb = (SeekBar) view.findViewById(R.id.seekBar1);
                            // The bar is offset by 51: progress 0 means 51, so a device value of
                            // 100 puts the bar at 49.
                            sb.setProgress(plm - 51);
                            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                int i = 0;

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    // The device gets the value only when the user releases the
                                    // bar; while dragging, only the label changes.
                                    pechka.setPlamyk(seekBar.getProgress() + 51);
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    int plm = progress + 51;
                                    plamyk.setText(String.format("%d / %.2f V", plm, 5. * 255. / 256. * plm / 255.));
                                }
                            });


                            final TextView sveshtState = ViewSveshtState= (TextView) view.findViewById(R.id.sveshtSASTBox);
                            final TextView sveshtOffState = ViewSveshtOffState= (TextView) view.findViewById(R.id.sveshtOFFBox);
                            boolean svsast=pechka.getSvesht();
                            sveshtState.setText(svsast?MainActivity.this.getString(R.string.svesht_state_on):MainActivity.this.getString(R.string.svesht_state_off));
                            // Same off-state rule as message 400, applied to the mon value read
                            // just above.
                            sveshtOffState.setText(svsast?"":mon>=2.8?MainActivity.this.getString(R.string.svesht_state_off_broken):MainActivity.this.getString(R.string.svesht_state_off_ок));
                            break;
                        case 2:
                            view = linfl.inflate(R.layout.view3, null);
                            final Switch GP_ONOFF = (Switch) view.findViewById(R.id.switch1);
                            GP_ONOFF.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (pechka.setGorivnaPompa(isChecked)) {
                                        GP_ONOFF.setChecked(isChecked);
                                    } else {
                                        GP_ONOFF.setChecked(!isChecked);
                                    }
                                }
                            });

                            final SeekBar GP_palene_bar = (SeekBar) view.findViewById(R.id.SeekBar02);
                            final SeekBar GP_G1_bar = (SeekBar) view.findViewById(R.id.seekBar1);
                            final SeekBar GP_G2_bar = (SeekBar) view.findViewById(R.id.SeekBar01);

                            final TextView GP_palene_info_text = (TextView) view.findViewById(R.id.TextView03);
                            final TextView GP_G1_info_text = (TextView) view.findViewById(R.id.textView2);
                            final TextView GP_G2_info_text = (TextView) view.findViewById(R.id.TextView01);
                            // These bars are offset by 10, and the label shows the value with 100
                            // divided by it in Hz. Example: progress 15 gives 25 and "25 / 4.00
                            // Hz", and progress 0 gives "10 / 10.00 Hz".
                            SeekBar.OnSeekBarChangeListener GP_sbl = new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    // One listener serves all three bars and tells them apart by
                                    // view id, so the ids in the layout must differ.
                                    if (seekBar.getId() == GP_palene_bar.getId()) {
                                        pechka.setGP_Palene(seekBar.getProgress() + 10);
                                    } else if (seekBar.getId() == GP_G1_bar.getId()) {
                                        pechka.setGP_RejG1(seekBar.getProgress() + 10);
                                    } else if (seekBar.getId() == GP_G2_bar.getId()) {
                                        pechka.setGP_RejG2(seekBar.getProgress() + 10);
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    int pgr = progress + 10;
                                    double hz = 100.0 / pgr;

                                    if (seekBar.getId() == GP_palene_bar.getId()) {
                                        GP_palene_info_text.setText(String.format("%d / %.2f Hz", pgr, hz));
                                    } else if (seekBar.getId() == GP_G1_bar.getId()) {
                                        GP_G1_info_text.setText(String.format("%d / %.2f Hz", pgr, hz));
                                    } else if (seekBar.getId() == GP_G2_bar.getId()) {
                                        GP_G2_info_text.setText(String.format("%d / %.2f Hz", pgr, hz));
                                    }
                                }
                            };
                            // The listeners are attached before the initial setProgress calls so
                            // those calls can fill the labels through onProgressChanged; those
                            // calls do not trigger onStopTrackingTouch, so nothing is written
                            // back.
                            GP_palene_bar.setOnSeekBarChangeListener(GP_sbl);
                            GP_G1_bar.setOnSeekBarChangeListener(GP_sbl);
                            GP_G2_bar.setOnSeekBarChangeListener(GP_sbl);
                            GP_palene_bar.setProgress(pechka.getGP_Palene() - 10);
                            GP_G1_bar.setProgress(pechka.getGP_RejG1() - 10);
                            GP_G2_bar.setProgress(pechka.getGP_RejG2() - 10);
                            break;
                        case 3:
                            view = linfl.inflate(R.layout.view4, null);
                            final Switch TB_ONOFF = (Switch) view.findViewById(R.id.switch1);
                            TB_ONOFF.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (pechka.setTurbina(isChecked)) {
                                        TB_ONOFF.setChecked(isChecked);
                                    } else {
                                        TB_ONOFF.setChecked(!isChecked);
                                    }
                                }
                            });
                            final SeekBar TB_palene_bar = (SeekBar) view.findViewById(R.id.SeekBar02);
                            final SeekBar TB_G1_bar = (SeekBar) view.findViewById(R.id.seekBar1);
                            final SeekBar TB_G2_bar = (SeekBar) view.findViewById(R.id.SeekBar01);

                            final TextView TB_palene_info_text = (TextView) view.findViewById(R.id.TextView03);
                            final TextView TB_G1_info_text = (TextView) view.findViewById(R.id.textView2);
                            final TextView TB_G2_info_text = (TextView) view.findViewById(R.id.TextView01);
                            // Turbine bars have no offset: the progress is the value sent and
                            // shown.
                            SeekBar.OnSeekBarChangeListener TB_sbl = new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    if (seekBar.getId() == TB_palene_bar.getId()) {
                                        pechka.setTB_Palene(seekBar.getProgress());
                                    } else if (seekBar.getId() == TB_G1_bar.getId()) {
                                        pechka.setTB_RejG1(seekBar.getProgress());
                                    } else if (seekBar.getId() == TB_G2_bar.getId()) {
                                        pechka.setTB_RejG2(seekBar.getProgress());
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    if (seekBar.getId() == TB_palene_bar.getId()) {
                                        TB_palene_info_text.setText(String.format("%d", progress));
                                    } else if (seekBar.getId() == TB_G1_bar.getId()) {
                                        TB_G1_info_text.setText(String.format("%d", progress));
                                    } else if (seekBar.getId() == TB_G2_bar.getId()) {
                                        TB_G2_info_text.setText(String.format("%d", progress));
                                    }
                                }
                            };
                            TB_palene_bar.setOnSeekBarChangeListener(TB_sbl);
                            TB_G1_bar.setOnSeekBarChangeListener(TB_sbl);
                            TB_G2_bar.setOnSeekBarChangeListener(TB_sbl);
                            TB_palene_bar.setProgress(pechka.getTB_Palene());
                            TB_G1_bar.setProgress(pechka.getTB_RejG1());
                            TB_G2_bar.setProgress(pechka.getTB_RejG2());

                            break;

                        case 4:
                            view = linfl.inflate(R.layout.view5, null);
                            final Switch VENT_ONOFF = (Switch) view.findViewById(R.id.switch1);
                            VENT_ONOFF.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (pechka.setVent(isChecked)) {
                                        VENT_ONOFF.setChecked(isChecked);
                                    } else {
                                        VENT_ONOFF.setChecked(!isChecked);
                                    }
                                }
                            });
                            final SeekBar VENT_stepen = (SeekBar) view.findViewById(R.id.SeekBar02);
                            final SeekBar VENT_temp = (SeekBar) view.findViewById(R.id.seekBar1);

                            final TextView VENT_stepen_info_text = (TextView) view.findViewById(R.id.TextView03);
                            final TextView VENT_temp_info_text = (TextView) view.findViewById(R.id.textView2);
                            // Both fan bars are offset by 1; the stepen label shows the rele text
                            // above 8. Example: progress 8 gives 9 and the rele text, and progress
                            // 2 gives the stepen text followed by 3.
                            SeekBar.OnSeekBarChangeListener VENT_sbl = new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    if (seekBar.getId() == VENT_stepen.getId()) {
                                        pechka.setVENT_stepen(seekBar.getProgress() + 1);
                                    } else if (seekBar.getId() == VENT_temp.getId()) {
                                        pechka.setVENT_temp(seekBar.getProgress() + 1);
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    int pgr = progress + 1;

                                    if (seekBar.getId() == VENT_stepen.getId()) {
                                        VENT_stepen_info_text.setText(pgr > 8 ? MainActivity.this.getString(R.string.rele) : MainActivity.this.getString(R.string.stepen) + pgr);
                                    } else if (seekBar.getId() == VENT_temp.getId()) {
                                        VENT_temp_info_text.setText(String.format("%d *C", pgr));
                                    }
                                }
                            };
                            VENT_stepen.setOnSeekBarChangeListener(VENT_sbl);
                            VENT_temp.setOnSeekBarChangeListener(VENT_sbl);
                            VENT_stepen.setProgress(pechka.getVENT_stepen() - 1);
                            VENT_temp.setProgress(pechka.getVENT_temp() - 1);

                            break;
                        case 5:
                            Log.d("dprn", "START opcii loaded: ");
                            view = linfl.inflate(R.layout.view6, null);
                            final SeekBar VremeRabota_bar = (SeekBar) view.findViewById(R.id.SeekBar02);
                            final SeekBar Pregriavane_bar = (SeekBar) view.findViewById(R.id.seekBar1);
                            final SeekBar Ohlajdane_bar = (SeekBar) view.findViewById(R.id.SeekBar01);
                            final SeekBar Gorene_bar = (SeekBar) view.findViewById(R.id.SeekBar03);

                            final TextView VremeRabota_info_text = (TextView) view.findViewById(R.id.TextView03);
                            final TextView Pregriavane_info_text = (TextView) view.findViewById(R.id.textView2);
                            final TextView Ohlajdane_info_text = (TextView) view.findViewById(R.id.TextView01);
                            final TextView Gorene_info_text = (TextView) view.findViewById(R.id.TextView06);
                            view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveSettings();
                                }
                            });
                            view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    restoreSettings();
                                }
                            });
                            // VremeRabota uses the raw progress and shows the postoianno text
                            // above 90. Pregriavane is offset by 40, Ohlajdane by 30 and Gorene by
                            // 30.
                            SeekBar.OnSeekBarChangeListener opcii_sbl = new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    if (seekBar.getId() == VremeRabota_bar.getId()) {
                                        pechka.setVremeRabota(seekBar.getProgress());
                                    } else if (seekBar.getId() == Pregriavane_bar.getId()) {
                                        // The check compares progress, not degrees, so with the
                                        // offsets of 40 and 30 it keeps Pregriavane at least 10
                                        // degrees above Ohlajdane. Example: Ohlajdane at progress
                                        // 20 (50 *C) and Pregriavane released at 10 moves
                                        // Pregriavane to 20 and sends 60.
                                        if (seekBar.getProgress() < Ohlajdane_bar.getProgress()) {
                                            seekBar.setProgress(Ohlajdane_bar.getProgress());
                                            pechka.setPregriavane(Ohlajdane_bar.getProgress() + 40);
                                        } else {
                                            pechka.setPregriavane(seekBar.getProgress() + 40);
                                        }
                                    } else if (seekBar.getId() == Ohlajdane_bar.getId()) {
                                        // Mirror of the check above: an Ohlajdane released above
                                        // Pregriavane's progress is pulled back to it, and that
                                        // progress plus 30 is sent.
                                        if (seekBar.getProgress() > Pregriavane_bar.getProgress()) {
                                            seekBar.setProgress(Pregriavane_bar.getProgress());
                                            pechka.setOhlajdane(Pregriavane_bar.getProgress() + 30);
                                        } else {
                                            pechka.setOhlajdane(seekBar.getProgress() + 30);
                                        }
                                    } else if (seekBar.getId() == Gorene_bar.getId()) {
                                        pechka.setGorene(seekBar.getProgress() + 30);
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    if (seekBar.getId() == VremeRabota_bar.getId()) {
                                        VremeRabota_info_text.setText(progress > 90 ? MainActivity.this.getString(R.string.postoianno) : String.format("%d " + MainActivity.this.getString(R.string.minutes), progress));
                                    } else if (seekBar.getId() == Pregriavane_bar.getId()) {
                                        Pregriavane_info_text.setText(String.format("%d *C", progress + 40));
                                    } else if (seekBar.getId() == Ohlajdane_bar.getId()) {
                                        Ohlajdane_info_text.setText(String.format("%d *C", progress + 30));
                                    } else if (seekBar.getId() == Gorene_bar.getId()) {
                                        Gorene_info_text.setText(String.format("%d *C", progress + 30));
                                    }
                                }
                            };
                            VremeRabota_bar.setOnSeekBarChangeListener(opcii_sbl);
                            Pregriavane_bar.setOnSeekBarChangeListener(opcii_sbl);
                            Ohlajdane_bar.setOnSeekBarChangeListener(opcii_sbl);
                            Gorene_bar.setOnSeekBarChangeListener(opcii_sbl);


                            // The device values are turned into bar positions by taking off the
                            // same offsets that the labels and setters add back.
                            VremeRabota_bar.setProgress(pechka.getVremeRabota());
                            Pregriavane_bar.setProgress(pechka.getPregriavane() - 40);
                            Ohlajdane_bar.setProgress(pechka.getOhlajdane() - 30);
                            Gorene_bar.setProgress(pechka.getGorene() - 30);
                            Log.d("dprn", "All opcii loaded: ");
                            break;
                        case 6:
                            view = linfl.inflate(R.layout.view7, null);
                            // Published so that a later message 100 with an error reading updates
                            // this view; it starts from the stored Errors text.
                            ViewErrors = (TextView) view.findViewById(R.id.textView);
                            ViewErrors.setText(Errors);
                            break;
                        default:
                            view = linfl.inflate(android.R.layout.two_line_list_item, null);
                            break;
                    }
                }
                // The child gets the list height minus one header's share. Example: a 1400 px list
                // with 7 groups gives 200 px headers and a 1200 px child.
                view.setMinimumHeight(mainView.getHeight() - mainView.getHeight() / getGroupCount());
                working = false;
            } catch (Exception err) {
                working = false;
                view = linfl.inflate(android.R.layout.two_line_list_item, null);
            }
            return view;
        }

        /**
         * Every group has exactly one child, the panel built by getChildView.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        /**
         * Seven groups, matching cases 0 to 6 in getGroupView and getChildView.
         */
        @Override
        public int getGroupCount() {
            return 7;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Reuses convertView and sizes each header to a seventh of the list height, the share that
         * getChildView takes off its child's minimum height.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = linfl.inflate(R.layout.main_tab_view, null);
            }
            view.setMinimumHeight(mainView.getHeight() / getGroupCount());
            TextView txt = (TextView) view.findViewById(R.id.text1);
            ImageView img = (ImageView) view.findViewById(R.id.image1);
            switch (groupPosition) {
                case 0:
                    txt.setText(MainActivity.this.getString(R.string.menu_pechka));
                    img.setImageResource(R.drawable.pechka);
                    break;
                case 1:
                    txt.setText(MainActivity.this.getString(R.string.menu_svesht));
                    img.setImageResource(R.drawable.svesht);
                    break;
                case 2:
                    txt.setText(MainActivity.this.getString(R.string.menu_gorivo));
                    img.setImageResource(R.drawable.gorivo);
                    break;
                case 3:
                    txt.setText(MainActivity.this.getString(R.string.menu_turbina));
                    img.setImageResource(R.drawable.turbina);
                    break;
                case 4:
                    txt.setText(MainActivity.this.getString(R.string.menu_ventilator));
                    img.setImageResource(R.drawable.ventilator);
                    break;
                case 5:
                    txt.setText(MainActivity.this.getString(R.string.menu_opcii));
                    img.setImageResource(R.drawable.opcii);
                    break;
                case 6:
                    txt.setText(MainActivity.this.getString(R.string.menu_errors));
                    img.setImageResource(R.drawable.errors);
                    break;
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Collapses every other group so only one child panel is open at a time, then moves the
         * selection to the opened group; each expand builds that child again with fresh readings.
         */
        @Override
        public void onGroupExpanded(int groupPosition) {
            for (int i = 0; i < getGroupCount(); i++)
                if (i != groupPosition) {
                    mainView.collapseGroup(i);
                }
            mainView.setSelectedGroup(groupPosition);
        }
    }
}
