package com.dalvovik.eradmicroimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;

/** J1, J2: the launcher's hospital list and the two logins. */
public class SessionTest extends AppTest {

    @Test
    public void launcherLoadsHospitalsAndOneIsChosen() {
        ActivityLogin login = loginScreen();
        TextView hospital = login.findViewById(R.id.txt_hospital);
        assertEquals("第一人民医院", hospital.getText().toString());
        assertEquals("H001", app().getHospitalCode());
        assertEquals(server.base(), app().getHospitalUrl());

        hospital.performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.mListView_hos);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("第二人民医院", hospital.getText().toString());
        assertEquals("H002", app().getHospitalCode());
    }

    @Test
    public void temporaryAndRegularLoginsFillTheSessionAndOpenTheTabs() {
        for (int shifou = 0; shifou <= 1; shifou++) {
            int records = server.records.size();
            ActivityLogin login = loginScreen();
            type(login, R.id.edt_jobnum, "1001");
            type(login, R.id.edt_password, "abc123");
            click(login, shifou == 0 ? R.id.btn_linshi : R.id.btn_changgui);
            next(login, ActivityMain.class);

            assertFalse(app().getAccess_token().isEmpty());
            assertTrue(app().getDeadline() > System.currentTimeMillis());
            assertEquals("1001", app().getDoctorCode());
            assertEquals(3872, app().getDoctorIndex());
            assertEquals("张伟", app().getDoctorName());
            assertEquals(295, app().getDoctorHospital());
            assertEquals("1001", app().getDocotorList().get(0).getDoctorCode());
            SharedPreferences prefs = app().getSharedPreferences("user", 0);
            assertEquals("1001", prefs.getString("username", ""));
            assertEquals(shifou, prefs.getInt("shifou", -1));
            waitUntil(() -> server.records.size() > records);
            assertEquals("医生登录", server.records.get(records).get("ELEMENT_CODE").getAsString());
        }
    }

    @Test
    public void emptyFieldAndUnknownAccountAreRefused() {
        ActivityLogin login = loginScreen();
        type(login, R.id.edt_jobnum, "1001");
        click(login, R.id.btn_linshi);
        waitForToast("请输入工号和密码");

        type(login, R.id.edt_jobnum, "9999");
        type(login, R.id.edt_password, "abc123");
        click(login, R.id.btn_changgui);
        waitForToast("账号不存在");
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
