/*
 * Robolectric tests that drive the whole app through its screens against the band folder set up by
 * AppTest. Native graphics mode makes views really draw, so the wave can be compared pixel by
 * pixel. Most tests begin with twoRecordsSynced, which stores user Ann for SN0001, writes two ECG
 * files and waits until both are stored under that serial. Helpers slide a row with synthetic
 * touch events, capture the ECG view into a bitmap and find the file a mail intent attaches. Tests
 * assert on titles, database contents, band files and the shared state in CommonDefine.
 */
package com.quanotra.micor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanotra.ble.ECGRawInfo;
import com.quanotra.ble.QuanotraUserInfo;
import com.quanotra.micor.component.CommonDefine;
import com.quanotra.micor.component.MicorPrintDocument;
import com.quanotra.micor.component.PinyinComparator;
import com.quanotra.micor.component.SlideECGDataItem;
import com.quanotra.micor.component.SortModel;
import com.quanotra.micor.db.DBHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The jobs that run with the band: adding a user, syncing, and what is done with the records.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BandJobsTest extends AppTest {

    private ArrayList<ECGRawInfo> records(String sn) {
        // Serves both as the sign that a sync or delete has finished and as the check of which
        // serial records belong to.
        return activity.getECGDataWithSN(sn);
    }

    private void twoRecordsSynced() throws Exception {
        // The two records differ in start and mean rate, 72 and 95 bpm, which later tests use to
        // tell them apart. storeUser comes before start(), as it requires.
        storeUser("Ann", "SN0001");
        addRecord("20241201_083000", 72, 1f);
        addRecord("20241202_090000", 95, 1.5f);
        start();
        waitFor("the records", () -> records("SN0001").size() == 2);
    }

    private String recordRow(int position) {
        // The row text as the list shows it; tests check its leading date and its trailing bpm.
        return ((SlideECGDataItem) list(R.id.lvECGDataList).getAdapter().getItem(position)).getContentString(activity);
    }

    /** A finger put down on the row and moved left by the given pixels, then lifted. */
    static void slideLeft(ListView list, int position, int pixels) throws InterruptedException {
        // Touches the row's vertical middle, starting 10 px from the list's right edge.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        int from = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Moves go in 10 px steps with event times 10 ms apart, so 120 px makes twelve moves. 0 px
        // makes none and the up lands where the down did, which acts as a tap.
        for (int x = 10; x <= pixels; x += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, from - x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + pixels + 10, MotionEvent.ACTION_UP, from - pixels, y, 0));
        settle();
    }

    /** What the details page's wave shows. */
    private Bitmap wave() throws InterruptedException {
        settle();
        View view = activity.findViewById(R.id.ecgView);
        // The view must be laid out, since a zero width or height makes createBitmap throw.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    /** What the wave shows now, which differs from what it showed before. */
    private Bitmap changed(Bitmap before, String by) throws InterruptedException {
        Bitmap now = wave();
        assertFalse(by + " changes the wave", now.sameAs(before));
        return now;
    }

    /** A dark pixel in the column's middle third, where the trace runs over the light grid. */
    private static boolean darkPixelIn(Bitmap wave, int x) {
        // For a height of 300, this scans y from 100 to 199.
        for (int y = wave.getHeight() / 3; y < wave.getHeight() * 2 / 3; y++) {
            int pixel = wave.getPixel(x, y);
            // Only opaque pixels whose three channels sum below 300 count, so black does, while a
            // grey of 128 each, summing 384, does not.
            if (Color.alpha(pixel) == 255 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 300) {
                return true;
            }
        }
        return false;
    }

    /** The file that the mail chooser last started was given to attach. */
    private File mailed() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser must wrap an ACTION_SEND whose stream extra is a Uri; that Uri's path gives
        // the attached file.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void addingAUserStoresItAndConnectsItsBand() throws Exception {
        start();
        // Row 1 is built through getView and given the name; setText fires the watcher the adapter
        // attached, which stores the name in the row's item.
        ListView settings = (ListView) activity.findViewById(R.id.lvProfileSettings);
        ((EditText) settings.getAdapter().getView(1, null, settings).findViewById(R.id.etProfileSettingsTypeView4Content)).setText("Ann");
        click(R.id.btnConnectDeivce);
        assertEquals(activity.getString(R.string.tutorial), title());
        click(R.id.btnTutorialNext);
        assertEquals(activity.getString(R.string.connect_device), title());
        // Scan results arrive after a delay, and list returns null until the list has rows.
        waitFor("the scan", () -> list(R.id.lvConnectDevice) != null);
        clickItem(R.id.lvConnectDevice, 0);
        waitFor("the band", () -> CommonDefine.selectedDevice != null);

        ArrayList<QuanotraUserInfo> users = activity.getExistProfiles();
        assertEquals(1, users.size());
        assertEquals("Ann", users.get(0).mName);
        assertEquals("SN0001", users.get(0).mSN);
        // The new user takes the band's serial from band.properties and ends up connected, with
        // its name in the title.
        assertEquals("STATE_CONNECTED", activity.getConnectStatusStr(activity.mApi.getConnectStatus()));
        assertEquals("Ann", title());
        assertFalse(activity.isAddNewUser);
        DBHelper db = new DBHelper(activity, FileMgnr.getShareInstance(activity).getFolderPathForDB());
        // The stored row's id is the one found by serial.
        assertEquals(users.get(0).id, db.getUserIdWithSN("SN0001"));
        db.close();
    }

    @Test
    public void syncSendsTheProfileAndStoresTheRecordsAndSleep() throws Exception {
        // One sleep line of seven numbers. Only its bed time of 480 is checked, read back for the
        // user on the day of the second value.
        write("sleep.csv", "1733011200000,1733040000000,480,5,12,91,30\n");
        twoRecordsSynced();

        // storeUser's 170 and 70 arrive as floats, and its male gender arrives as true.
        assertTrue(received("profile.txt").contains("height=170.0\nweight=70.0\nmale=true\n"));
        assertTrue(received("datetime.txt").contains("reset=true"));
        // The band's ecg/sent folder holds two entries, one per record.
        assertEquals(2, new File(band, "ecg/sent").list().length);
        String folder = FileMgnr.getShareInstance(activity).getFolderPathForUserRawData(activity.getNowUserInfo().id);
        for (ECGRawInfo record : records("SN0001")) {
            // Each stored record's result file lies in the user's raw data folder, and its second
            // file exists.
            assertTrue(record.mEcgResultFileName.startsWith(folder));
            assertTrue(new File(record.mEcgResultOptFileName).exists());
        }
        assertEquals(2, list(R.id.lvECGDataList).getCount());
        assertTrue(((TextView) activity.findViewById(R.id.tvConnectStatus)).getText().toString().startsWith("Updated "));
        assertEquals(480, activity.getSleepRecords(activity.getNowUserInfo().id, new java.util.Date(1733040000000L)).totalBedTime);
        assertEquals("1.0.7", CommonDefine.selectedDevice.mStrFWVersion);
    }

    @Test
    public void recordListSortsByHeartRateAndKeepsTheChoice() throws Exception {
        twoRecordsSynced();
        // The list starts newest first, so the second record leads.
        assertTrue(recordRow(0).startsWith("2024/12/02"));
        click(R.id.ivFunction1);
        // Dialog item 2 puts 72 bpm first, and item 1 puts 95 bpm first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        settle();
        assertTrue(recordRow(0).endsWith(" 72bpm"));
        click(R.id.ivFunction1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        assertTrue(recordRow(0).endsWith(" 95bpm"));

        // A new activity must restore sort type 1 and again show 95 bpm first.
        activity.finish();
        start();
        waitFor("the list", () -> list(R.id.lvECGDataList) != null);
        assertEquals(1, activity.mECGDataListSortType);
        assertTrue(recordRow(0).endsWith(" 95bpm"));
    }

    @Test
    public void recordsAreDeletedBySlidingAndInEditMode() throws Exception {
        twoRecordsSynced();
        ListView list = list(R.id.lvECGDataList);
        String page = title();
        // A 120 px slide must leave the title alone and leave the row scrolled, so its
        // rlViewHolder can be clicked.
        slideLeft(list, 0, 120);
        assertEquals("a slide is no tap", page, title());
        View row = list.getChildAt(0);
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.rlViewHolder).performClick();
        // Confirming deletes row 0, the newer 95 bpm record, so only 72 bpm remains.
        answerYes();
        assertEquals(1, records("SN0001").size());
        assertEquals(72, records("SN0001").get(0).mEcgMeanHR);

        click(R.id.ivFunction2);
        // These three clicks and one yes remove the last record.
        click(R.id.ivFunction1);
        click(R.id.ivFunction2);
        answerYes();
        assertEquals(0, records("SN0001").size());
    }

    @Test
    public void detailsChangeGainReverseAndFilterAndTheNoteIsSaved() throws Exception {
        twoRecordsSynced();
        // A 0 px slide is a tap, which opens row 1, the older 72 bpm record.
        slideLeft(list(R.id.lvECGDataList), 1, 0); // a plain tap
        Bitmap wave = wave();
        // Every 10 px column from x = 10 up to 10 px short of the right edge must hold a dark
        // pixel, so the trace spans the width.
        for (int x = 10; x < wave.getWidth() - 10; x += 10) {
            assertTrue("the trace crosses x=" + x, darkPixelIn(wave, x));
        }
        Button gain = (Button) activity.findViewById(R.id.btnSpeed);
        assertEquals("10mm/mv", gain.getText().toString());
        click(R.id.btnSpeed);
        assertEquals("20mm/mv", gain.getText().toString());
        changed(wave, "a gain step");
        click(R.id.btnSpeed);
        // Three steps bring the gain back to 10mm/mv, and the drawing is then pixel for pixel the
        // same as at first.
        click(R.id.btnSpeed);
        assertEquals("10mm/mv", gain.getText().toString());
        assertTrue(wave().sameAs(wave));
        click(R.id.btn_reverse);
        assertTrue(activity.findViewById(R.id.btn_reverse).isSelected());
        wave = changed(wave, "reverse");
        // The filter toggle is stored on the user as mWaveFilter 0.
        click(R.id.togBtnFilter);
        assertEquals(0, activity.getExistProfiles().get(0).mWaveFilter);
        wave = changed(wave, "the filter");
        View ecg = activity.findViewById(R.id.ecgView);
        long t0 = SystemClock.uptimeMillis();
        // Dragging 100 px to the left must change what the wave shows.
        ecg.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        ecg.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        ecg.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        settle();
        changed(wave, "a drag");

        long t = SystemClock.uptimeMillis();
        // A touch on the note text opens the note page.
        activity.findViewById(R.id.etECGDetails).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle();
        assertEquals(activity.getString(R.string.note), title());
        ((EditText) activity.findViewById(R.id.etECGDetailsNote)).setText("after the stairs");
        // Saving and going back shows the note on the details page and stores it only on the 72
        // bpm record.
        click(R.id.ivFunction1);
        click(R.id.ivHome);
        assertEquals("after the stairs", ((TextView) activity.findViewById(R.id.etECGDetails)).getText().toString());
        for (ECGRawInfo record : records("SN0001")) {
            assertEquals(record.mEcgMeanHR == 72 ? "after the stairs" : "", record.mEcgNoteMsg);
        }

        click(R.id.ivHome);
        // Row 1 is the 72 bpm record. The 95 bpm record's result file is then deleted before row 0
        // opens, and that record's wave must not match the one just captured.
        clickItem(R.id.lvECGDataList, 1);
        Bitmap first = wave();
        click(R.id.ivHome);
        for (ECGRawInfo record : records("SN0001")) {
            if (record.mEcgMeanHR == 95) {
                new File(record.mEcgResultFileName).delete();
            }
        }
        clickItem(R.id.lvECGDataList, 0);
        changed(first, "a record whose wave is gone");
    }

    @Test
    public void theOpenRecordIsMailedAsPdfAndPrintedAndASelectedOneMailedAsXml() throws Exception {
        twoRecordsSynced();
        // Row 0 is the 95 bpm record; after these two clicks the latest popup holds the mail
        // choices.
        clickItem(R.id.lvECGDataList, 0);
        click(R.id.ivFunction1);
        click(R.id.ivFunction2);
        PopupWindow mail = shadowOf(activity.getApplication()).getLatestPopupWindow();
        mail.getContentView().findViewById(R.id.ItemPDF).performClick();
        settle();
        File pdf = mailed();
        assertEquals("2024-12-02_09:00:00 Ann.pdf", pdf.getName());
        // The file name joins the record's start time and the user's name. ISO-8859-1 maps each
        // byte to one char, so the %PDF header can be compared.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

        File printer = tmp.newFolder("printer");
        // The property sends print output to this folder and is cleared even if the click fails.
        System.setProperty("quanotra.printer", printer.getPath());
        try {
            click(R.id.ivFunction3);
        } finally {
            System.clearProperty("quanotra.printer");
        }
        assertTrue(Files.readAllBytes(new File(printer, "Micor Document.pdf").toPath()).length > 1000);
        // A one-element array lets the anonymous callback set the flag; a document built on a
        // missing file must report onWriteFailed.
        final boolean[] failed = {false};
        ParcelFileDescriptor paper = ParcelFileDescriptor.open(new File(printer, "lost.pdf"),
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
        new MicorPrintDocument(new File(printer, "none.pdf")).onWrite(new PageRange[] {PageRange.ALL_PAGES}, paper,
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    public void onWriteFailed(CharSequence error) { failed[0] = true; }
                });
        paper.close();
        assertTrue("a lost file fails the print job", failed[0]);

        click(R.id.ivHome);
        click(R.id.ivHome);
        // After two steps back, this click comes before choosing row 1, the 72 bpm record, which
        // is then mailed as XML.
        click(R.id.ivFunction2);
        clickItem(R.id.lvECGDataList, 1);
        click(R.id.ivFunction3);
        mail = shadowOf(activity.getApplication()).getLatestPopupWindow();
        mail.getContentView().findViewById(R.id.ItemXML).performClick();
        settle();
        File xml = mailed();
        assertEquals("2024-12-01_083000 Ann.xml", xml.getName());
        assertTrue(new String(Files.readAllBytes(xml.toPath()), "UTF-8").contains("<code code=\"MDC_ECG_LEAD_I\""));
    }

    @Test
    public void usersAreGroupedByFirstLetterAndChoosingOneSwitchesTheBand() throws Exception {
        final ArrayList<Throwable> escaped = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads are collected rather than lost, and the old handler
        // is put back before checking that none were.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> escaped.add(e));
        storeUser("Bob", "SN0002");
        storeUser("\u738b\u4f1f", "SN0003");
        // The names cover a Latin initial, a non-Latin name expected under W and a leading digit,
        // which is grouped under # and sorts last.
        storeUser("2Kai", "SN0004");
        storeUser("Ann", "SN0001");
        start();
        ListView users = list(R.id.lvUserList);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < users.getCount(); i++) {
            SortModel row = (SortModel) users.getAdapter().getItem(i);
            // Header rows, view type 0, add their letter, and user rows add their name and serial.
            rows.append(row.viewType == 0 ? row.getFirstChar() : row.getDataString()).append('|');
        }
        assertEquals("A|Ann(SN0001)|B|Bob(SN0002)|W|\u738b\u4f1f(SN0003)|#|2Kai(SN0004)|", rows.toString());
        SortModel hash = (SortModel) users.getAdapter().getItem(7);
        // Item 7 is the 2Kai row; the comparator must return 0 for a row against itself.
        assertEquals("a row is equal to itself", 0, new PinyinComparator().compare(hash, hash));
        View sideBar = activity.findViewById(R.id.sideBar);
        long t = SystemClock.uptimeMillis();
        // A touch 2 px above the sidebar's bottom picks the last letter, #, which is shown in
        // tvChoseChar.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() - 2, 0));
        assertEquals("#", ((TextView) activity.findViewById(R.id.tvChoseChar)).getText().toString());
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, sideBar.getHeight() - 2, 0));

        // Row 1 is Ann, under header A; choosing her connects SN0001, and the firmware version is
        // read afterwards.
        clickItem(R.id.lvUserList, 1);
        waitFor("Ann's band", () -> CommonDefine.selectedDevice != null);
        assertEquals("Ann", activity.getNowUserName());
        assertEquals("SN0001", CommonDefine.selectedDevice.mStrName);
        assertEquals("Ann", title());
        waitFor("the firmware version", () -> "1.0.7".equals(CommonDefine.selectedDevice.mStrFWVersion));
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(new ArrayList<Throwable>(), escaped);
        // The disconnect menu entry leaves the band disconnected.
        menu(R.string.disconnect);
        assertEquals("STATE_DISCONNECTED", activity.getConnectStatusStr(activity.mApi.getConnectStatus()));
    }

    @Test
    public void usersAreDeletedBySlidingAndInEditMode() throws Exception {
        storeUser("Bob", "SN0002");
        storeUser("Cid", "SN0003");
        storeUser("Dan", "SN0004");
        storeUser("Eve", "SN0005");
        storeUser("Ann", "SN0001");
        start();
        String page = title();
        // Rows run A, Ann, B, Bob and so on, so row 3 is Bob, SN0002.
        slideLeft(list(R.id.lvUserList), 3, 120);
        assertEquals("a slide is no tap", page, title());
        list(R.id.lvUserList).getChildAt(3).findViewById(R.id.rlViewHolder).performClick();
        answerYes();
        assertEquals(4, activity.getExistProfileCount());
        assertFalse(CommonDefine.userInfoList.containsKey("SN0002"));

        click(R.id.ivFunction1);
        // After Bob goes, the rows are A, Ann, C, Cid, D, Dan, E, Eve, so rows 7 and 3 mark Eve
        // and Cid.
        clickItem(R.id.lvUserList, 7);
        clickItem(R.id.lvUserList, 3);
        click(R.id.ivFunction2);
        answerYes();
        assertEquals(2, activity.getExistProfileCount());
        assertFalse(CommonDefine.userInfoList.containsKey("SN0003"));
        assertFalse(CommonDefine.userInfoList.containsKey("SN0005"));

        click(R.id.ivFunction1);
        // These two clicks and the delete take the two remaining users, and with none left the
        // page becomes add new user.
        click(R.id.ivFunction1);
        click(R.id.ivFunction2);
        answerYes();
        assertEquals(0, activity.getExistProfileCount());
        assertEquals(activity.getString(R.string.add_new_user), title());
    }

    @Test
    public void changingTheBandMovesTheUserAndTheRecordsToIt() throws Exception {
        twoRecordsSynced();
        menu(R.string.profile_and_settings);
        // Row 9 of the settings list opens the device info page, whose tvSN and tvFWVersion
        // DeviceInfoIndex holds.
        clickItem(R.id.lvProfileSettings, 9);
        assertEquals(activity.getString(R.string.device_info), title());
        assertEquals("SN0001", ((TextView) activity.findViewById(R.id.tvSN)).getText().toString());
        assertEquals("1.0.7", ((TextView) activity.findViewById(R.id.tvFWVersion)).getText().toString());

        // The band is rewritten first, so the scan after confirming finds SN0009.
        setBand("SN0009", "66:77:88:99:AA:BB");
        click(R.id.btnDeviceInfo);
        answerYes();
        waitFor("the scan", () -> list(R.id.lvConnectDevice) != null);
        clickItem(R.id.lvConnectDevice, 0);
        waitFor("the new band", () -> CommonDefine.selectedDevice != null && "SN0009".equals(CommonDefine.selectedDevice.mStrName));

        // The user and both records now belong to SN0009, and none remain under SN0001.
        assertEquals("SN0009", activity.getExistProfiles().get(0).mSN);
        assertEquals(2, records("SN0009").size());
        assertEquals(0, records("SN0001").size());
        assertEquals("Ann", title());
    }
}
