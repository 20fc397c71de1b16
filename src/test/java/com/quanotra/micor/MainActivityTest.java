/*
 * Drives MainActivity through AppTest's helpers. Each test stores users, starts the activity and
 * waits until a band is selected. It then works the side menu and the profile and settings list
 * with its popups and pickers. Finally it checks the stored profile, the text the rows show and
 * the files the band keeps. Those files hold the lines that the band's updateUserProfile and
 * updateDateTimeForGoldenEye write.
 */
package com.quanotra.micor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;

import com.quanotra.ble.QuanotraUserInfo;
import com.quanotra.micor.component.CommonDefine;
import com.quanotra.micor.component.MiPicker;
import com.quanotra.micor.profilesettings.ProfileSettingsItem;
import com.quanotra.micor.units.DeviceUnits;
import com.quanotra.micor.userlist.UserListMainFrame;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class MainActivityTest extends AppTest {

    /**
     * Reads a row's text from the adapter's ProfileSettingsItem rather than from a rendered view,
     * so no layout pass is needed.
     */
    private String row(int position) {
        ListView list = (ListView) activity.findViewById(R.id.lvProfileSettings);
        return ((ProfileSettingsItem) list.getAdapter().getItem(position)).itemContent;
    }

    @Test
    public void profileSettingsEditsAreStoredAndSentToTheBand() throws Exception {
        storeUser("Ann", "SN0001");
        start();
        // Every test waits for a selected device before using the menu, because the band answers a
        // not-connected error to profile and time updates while nothing is connected.
        waitFor("the band", () -> CommonDefine.selectedDevice != null);
        menu(R.string.profile_and_settings);

        // Row 1 is the name: its view is taken from the adapter and its EditText set directly, and
        // the stored name check below shows the edit reaches the profile.
        ListView list = (ListView) activity.findViewById(R.id.lvProfileSettings);
        ((EditText) list.getAdapter().getView(1, null, list).findViewById(R.id.etProfileSettingsTypeView4Content)).setText("Anna");
        clickItem(R.id.lvProfileSettings, 3);
        PopupMenu gender = ShadowPopupMenu.getLatestPopupMenu();
        // The Robolectric shadow exposes the popup's listener, so the Female item is fired without
        // showing the menu.
        shadowOf(gender).getOnMenuItemClickListener().onMenuItemClick(gender.getMenu().findItem(R.id.genderFemale));
        clickItem(R.id.lvProfileSettings, 4);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) picker.findViewById(R.id.picker3)).setValue(182);
        // picker3 carries the height in centimetres while metric units are on: 182 comes back as
        // the stored 182f and as the row text 182 cm.
        picker.findViewById(R.id.btnDone).performClick();
        // The band answers on its own thread after each call returns, so checks that depend on its
        // answers come after settle.
        settle();

        QuanotraUserInfo stored = activity.getExistProfiles().get(0);
        assertEquals("Anna", stored.mName);
        assertEquals("Female", stored.mGender.toString());
        assertEquals(182f, stored.mHeight, 0.01f);
        assertEquals("182 cm", row(4));
        // updateUserProfile writes the height as a float and the gender as a male flag, so 182
        // appears as height=182.0 and Female as male=false.
        assertTrue(received("profile.txt").contains("height=182.0\n"));
        assertTrue(received("profile.txt").contains("male=false\n"));
    }

    @Test
    public void birthdateAndTimeAndDateFormatsAreStoredAndSentToTheBand() throws Exception {
        storeUser("Ann", "SN0001");
        start();
        waitFor("the band", () -> CommonDefine.selectedDevice != null);
        menu(R.string.profile_and_settings);

        clickItem(R.id.lvProfileSettings, 2);
        DatePickerDialog birthdate = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate sets the dialog's date without touching its spinners, and the positive button
        // then delivers it as if chosen.
        birthdate.updateDate(1990, Calendar.MAY, 7);
        birthdate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ListView list = (ListView) activity.findViewById(R.id.lvProfileSettings);
        // Row 7 is a toggle; the stored mTimeFormat of 1 and the 12hr=true sent to the band below
        // show its effect.
        list.getAdapter().getView(7, null, list).findViewById(R.id.tbProfileSettingsTypeView5Content).performClick();
        settle();
        clickItem(R.id.lvProfileSettings, 8);
        PopupMenu dateFormat = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(dateFormat).getOnMenuItemClickListener().onMenuItemClick(dateFormat.getMenu().findItem(R.id.dateFormat2));
        settle();

        QuanotraUserInfo stored = activity.getExistProfiles().get(0);
        assertEquals("1990-05-07", new SimpleDateFormat("yyyy-MM-dd").format(stored.mBirthday));
        assertEquals(1, stored.mTimeFormat);
        assertEquals(1, stored.mDateFormat);
        assertEquals("DD/MM", row(8));
        // The expected age is the current year minus 1990, so this check follows the year the test
        // runs in.
        assertTrue(received("profile.txt").startsWith("age=" + (Calendar.getInstance().get(Calendar.YEAR) - 1990) + "\n"));
        // datetime.txt holds one key per line in the order it is written, so this one substring
        // checks the 12-hour, reset and US flags together.
        assertTrue(received("datetime.txt").contains("12hr=true\nreset=true\nus=true\n"));

        MiPicker picker = new MiPicker(activity);
        // The month is passed as 5 for May here, while Calendar.MAY above is 4; Done returns the
        // date as yyyy-MM-dd.
        picker.toBirthdayMode(1990, 5, 7);
        final String[] picked = {null};
        picker.setCallback(new MiPicker.ConfirmCallback() {
            public void onResult(MiPicker.PickerType type, String value) { picked[0] = value; }
            public void onResultFT(MiPicker.PickerType type, int value1, int value2) { }
            public void onCancel() { }
        });
        picker.findViewById(R.id.btnDone).performClick();
        assertEquals("the picked birthday", "1990-05-07", picked[0]);
    }

    @Test
    public void imperialUnitsChangeWhatHeightAndWeightShowAndWeightIsKeptInKilograms() throws Exception {
        storeUser("Ann", "SN0001");
        start();
        waitFor("the band", () -> CommonDefine.selectedDevice != null);
        menu(R.string.device_units_title);
        click(R.id.btnImperial);
        click(R.id.ivHome);
        menu(R.string.profile_and_settings);
        // The height is 170 cm, as the metric rows below show. That is 66.93 in, and it shows as 5
        // ft 7 in, so the inch count is rounded, not cut off.
        assertEquals("5 ft 7 in", row(4));
        assertEquals("154 lbs", row(5));
        clickItem(R.id.lvProfileSettings, 5);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) picker.findViewById(R.id.picker2)).setValue(165);
        // The weight is kept in kilograms whatever unit is shown: choosing 165 on picker2 in
        // pounds leaves mWeight at 75.
        picker.findViewById(R.id.btnDone).performClick();
        settle();
        assertEquals("165 lbs", row(5));
        assertEquals(75f, activity.getExistProfiles().get(0).mWeight, 0.01f);

        menu(R.string.device_units_title);
        click(R.id.btnMetric);
        menu(R.string.profile_and_settings);
        assertEquals("170 cm", row(4));
        assertEquals("75 kg", row(5));
    }

    @Test
    public void sideMenuEntriesOpenTheirScreens() throws Exception {
        storeUser("Ann", "SN0001");
        storeUser("Bob", "SN0002");
        start();
        waitFor("the band", () -> CommonDefine.selectedDevice != null);
        // With users stored the activity opens on the user list, unlike StartTest's empty start,
        // which opens Add new user.
        assertEquals(activity.getString(R.string.user_list), title());

        menu(R.string.device_units_title);
        assertTrue(activity.findViewById(R.id.deviceUnits) instanceof DeviceUnits);
        click(R.id.ivHome);
        menu(R.string.profile_and_settings);
        assertEquals(activity.getString(R.string.profile_and_settings), title());
        click(R.id.ivHome);
        menu(R.string.user_list);
        assertTrue(activity.findViewById(R.id.mfUserList) instanceof UserListMainFrame);
        menu(R.string.sync_now);
        assertTrue(received("datetime.txt").contains("reset=true"));
        menu(R.string.disconnect);
        // Disconnect leaves the band's state at STATE_DISCONNECTED, which getConnectStatusStr
        // names.
        assertEquals("STATE_DISCONNECTED", activity.getConnectStatusStr(activity.mApi.getConnectStatus()));
        menu(R.string.add_new_user);
        assertEquals(activity.getString(R.string.add_new_user), title());
        // Add new user shows an empty current name; going home brings back the first user stored.
        assertEquals("", activity.getNowUserName());
        click(R.id.ivHome);
        assertEquals("Ann", activity.getNowUserName());
    }
}
