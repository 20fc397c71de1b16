/*
 * Base for Robolectric tests that drive MainActivity against a band folder. Before each test, a
 * fresh temporary folder gets a band.properties and an empty ecg folder, and the quanotra.band
 * system property points the app at it. Helpers write and read files there, store users straight
 * into the database, start the activity and push the main looper until things go quiet. The click,
 * list-item and menu helpers each settle afterwards, so the next assertion sees the result of the
 * previous action.
 */
package com.quanotra.micor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.ble.GenderTypeEnum;
import com.quanotra.ble.QuanotraUserInfo;
import com.quanotra.micor.db.DBHelper;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the tests that run the app as a user does: a band folder for the stand-in band, the
 * app started as Android starts it, and waiting for the band's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new folder per test, removed after it, so band files never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected File band;
    protected MainActivity activity;

    @Before
    public void bandInRange() throws Exception {
        band = tmp.newFolder("band");
        setBand("SN0001", "00:11:22:33:44:55");
        new File(band, "ecg").mkdirs();
        System.setProperty("quanotra.band", band.getPath());
    }

    @After
    public void bandOutOfRange() {
        System.clearProperty("quanotra.band");
    }

    /** The band in range: a change of band rewrites it. */
    protected void setBand(String serial, String mac) throws Exception {
        // Every call replaces the whole file, here with firmware 1.0.7, which the tests expect the
        // app to read back.
        write("band.properties", "serial=" + serial + "\nmac=" + mac + "\ntype=ECG\nfirmware=1.0.7\n");
    }

    protected void write(String name, String text) throws Exception {
        try (PrintWriter out = new PrintWriter(new File(band, name), "UTF-8")) {
            out.print(text);
        }
    }

    protected String received(String name) throws Exception {
        return new String(Files.readAllBytes(new File(band, name).toPath()), "UTF-8");
    }

    /** A 30 s record whose wave is a sine of the given height in mV, filtered at half of it. */
    protected void addRecord(String start, int meanHR, float mV) throws Exception {
        StringBuilder lines = new StringBuilder();
        // 7500 samples over 30 s is 250 per second. With i / 40 radians, one sine period is about
        // 251 samples, roughly a second. Each line is the raw value, a comma and half of it.
        for (int i = 0; i < 7500; i++) {
            double v = mV * Math.sin(i / 40.0);
            lines.append(v).append(',').append(v / 2).append('\n');
        }
        // The name is the start text, an underscore and the mean heart rate, so a mean of 72 ends
        // in _72.txt.
        write("ecg/" + start + "_" + meanHR + ".txt", lines.toString());
    }

    /** Stores a user the way the app does, before it starts. */
    protected static void storeUser(String name, String sn) {
        Context app = RuntimeEnvironment.getApplication();
        DBHelper db = new DBHelper(app, FileMgnr.getShareInstance(app).getFolderPathForDB());
        // The helper is closed in finally, so a failing insert does not leave the database open.
        try {
            db.addNewUser(new QuanotraUserInfo(0, name, sn, new Date(328000000000L), GenderTypeEnum.Male, 0, 0, 1,
                    new Date(), 170, 70));
        } finally {
            db.close();
        }
    }

    protected MainActivity start() throws Exception {
        // setup takes the activity from creation through resume as Android would, then settle lets
        // the band's first answers arrive.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the UI until it and the band have been quiet for a while. */
    protected static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        // Each round moves the main looper's clock 100 ms and sleeps 40 ms of real time for work
        // on other threads. Six idle rounds in a row end the loop and any busy round resets the
        // count, so at least 240 ms pass. After 15 s it stops without failing.
        for (int quiet = 0; quiet < 6 && System.currentTimeMillis() < end; ) {
            main.idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
            quiet = main.isIdle() ? quiet + 1 : 0;
        }
    }

    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before the first settle. Because settle can itself take up to
        // 15 s, the failure may come later than 15 s.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            settle();
        }
    }

    protected String title() {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    protected void click(int id) throws Exception {
        View view = activity.findViewById(id);
        // Fails instead of clicking a hidden view, which performClick alone would allow.
        assertTrue("a user can't click what is not shown", view.isShown());
        view.performClick();
        settle();
    }

    /** The list with this id that holds rows; pages of one pager may share an id. */
    protected ListView list(int id) {
        return list(activity.getWindow().getDecorView(), id);
    }

    private static ListView list(View view, int id) {
        // A depth-first search returns the first view with the id that has an adapter and rows;
        // any view carrying that id is cast to ListView. An empty or absent list gives null, which
        // waitFor conditions treat as not yet.
        if (view.getId() == id && ((ListView) view).getAdapter() != null && ((ListView) view).getCount() > 0) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks a row of the list with this id. */
    protected void clickItem(int listId, int position) throws Exception {
        ListView list = list(listId);
        // Children are only the rows on screen, so position 9 with first visible 2 is child 7. An
        // off-screen row is built from the adapter instead.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    protected void menu(int entry) throws Exception {
        ListView drawer = (ListView) activity.findViewById(R.id.lvDrawer);
        String text = activity.getString(entry);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Drawer items must equal the entry strings themselves; a match is clicked with no row
            // view and its index as id.
            if (text.equals(drawer.getAdapter().getItem(i))) {
                drawer.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        fail("no side menu entry " + text);
    }

    protected static void answerYes() throws Exception {
        // Needs a dialog to have been shown, and presses the latest one's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    protected static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
