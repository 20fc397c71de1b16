package com.quanotra.micor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;

import com.quanotra.ble.QuanotraUserInfo;
import com.quanotra.micor.component.CommonDefine;
import com.quanotra.micor.profilesettings.ProfileSettingsItem;
import com.quanotra.micor.units.DeviceUnits;
import com.quanotra.micor.userlist.UserListMainFrame;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class MainActivityTest extends AppTest {

    private String row(int position) {
        ListView list = (ListView) activity.findViewById(R.id.lvProfileSettings);
        return ((ProfileSettingsItem) list.getAdapter().getItem(position)).itemContent;
    }

    @Test
    public void profileSettingsEditsAreStoredAndSentToTheBand() throws Exception {
        storeUser("Ann", "SN0001");
        start();
        waitFor("the band", () -> CommonDefine.selectedDevice != null);
        menu(R.string.profile_and_settings);

        ListView list = (ListView) activity.findViewById(R.id.lvProfileSettings);
        ((EditText) list.getAdapter().getView(1, null, list).findViewById(R.id.etProfileSettingsTypeView4Content)).setText("Anna");
        clickItem(R.id.lvProfileSettings, 3);
        PopupMenu gender = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(gender).getOnMenuItemClickListener().onMenuItemClick(gender.getMenu().findItem(R.id.genderFemale));
        clickItem(R.id.lvProfileSettings, 4);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) picker.findViewById(R.id.picker3)).setValue(182);
        picker.findViewById(R.id.btnDone).performClick();
        settle();

        QuanotraUserInfo stored = activity.getExistProfiles().get(0);
        assertEquals("Anna", stored.mName);
        assertEquals("Female", stored.mGender.toString());
        assertEquals(182f, stored.mHeight, 0.01f);
        assertEquals("182 cm", row(4));
        assertTrue(received("profile.txt").contains("height=182.0\n"));
        assertTrue(received("profile.txt").contains("male=false\n"));
    }

    @Test
    public void imperialUnitsChangeWhatHeightAndWeightShow() throws Exception {
        storeUser("Ann", "SN0001");
        start();
        menu(R.string.device_units_title);
        click(R.id.btnImperial);
        click(R.id.ivHome);
        menu(R.string.profile_and_settings);
        assertEquals("5 ft 7 in", row(4));
        assertEquals("154 lbs", row(5));

        menu(R.string.device_units_title);
        click(R.id.btnMetric);
        menu(R.string.profile_and_settings);
        assertEquals("170 cm", row(4));
        assertEquals("70 kg", row(5));
    }

    @Test
    public void sideMenuEntriesOpenTheirScreens() throws Exception {
        storeUser("Ann", "SN0001");
        storeUser("Bob", "SN0002");
        start();
        waitFor("the band", () -> CommonDefine.selectedDevice != null);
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
        assertEquals("STATE_DISCONNECTED", activity.getConnectStatusStr(activity.mApi.getConnectStatus()));
        menu(R.string.add_new_user);
        assertEquals(activity.getString(R.string.add_new_user), title());
        assertEquals("", activity.getNowUserName());
        click(R.id.ivHome);
        assertEquals("Ann", activity.getNowUserName());
    }
}
