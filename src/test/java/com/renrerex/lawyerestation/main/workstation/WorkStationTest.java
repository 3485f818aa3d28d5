/*
 * Checks the workstation home after sign-in: it shows the case count and the menus, the count
 * header and each menu start the expected screen, and a later start with the server stopped still
 * shows the count and menus from the cache.
 */
package com.renrerex.lawyerestation.main.workstation;

import android.content.Intent;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.main.MainActivity;
import com.renrerex.lawyerestation.main.workstation.consult.ConsultActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.CaseListActivity;
import com.renrerex.lawyerestation.main.workstation.lawcase.checkin.CaseCheckInActivity;
import com.renrerex.lawyerestation.main.workstation.review.ReviewCenterActivity;
import com.renrerex.lawyerestation.main.workstation.villagerecorder.VillageRecorderActivity;
import com.renrerex.lawyerestation.support.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The workstation home, its case count and menus, and their cache. */
public class WorkStationTest extends StandInTest {

    @Test
    public void countAndMenusOpenTheirScreensAndShowFromCacheOnNextStart() {
        MainActivity main = signIn();
        // the signed-in lawyer has 12 cases (his draft is no case yet)
        await("count and menus", () -> screenText(main).contains("12\n收案总数") && screenText(main).contains("留言咨询"));

        main.findViewById(R.id.Title_Layout).performClick();
        assertEquals(CaseListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        String[][] menus = {{"收案登记", CaseCheckInActivity.class.getName()}, {"案件管理", CaseListActivity.class.getName()},
                {"审批中心", ReviewCenterActivity.class.getName()}, {"村居法律顾问", VillageRecorderActivity.class.getName()},
                {"留言咨询", ConsultActivity.class.getName()}};
        // Each tap's intent is taken with getNextStartedActivity, so the next iteration sees only
        // the screen started by its own menu. The menu label is the assertion message, so a
        // failure names the menu.
        for (String[] menu : menus) {
            tapText(main, menu[0]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(menu[0], menu[1], next.getComponent().getClassName());
        }

        // next start, with no server to answer: what the cache kept shows
        server.stop();
        // There is no await here. The count and menus must be on screen right after setup, since
        // the stopped server can send no answer.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        String shown = screenText(again);
        assertTrue(shown, shown.contains("12\n收案总数") && shown.contains("收案登记") && shown.contains("审批中心"));
    }
}
