package com.renrinex.parent.expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The child's card spending, from the home's "consume" entrance. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseJobsTest {

    @Test
    public void spendingShowsDayByDayAndLoadsTheEarlierDays() throws Exception {
        // spending: the consume entrance, the days with their payments, the next page
        Host.start(Host.PARENT);
        Host.text("消费");
        Host.await(ExpenseListShowUI.class);
        assertEquals("20190101", Host.request("Parents_Home.GetConsumeListV2").params.get("student_number"));
        assertTrue(Host.screen(), Host.shows("09-02") && Host.shows("12.00元") && Host.shows("终端:超市"));
        Host.more(R.id.refresh);
        assertTrue(Host.screen(), Host.shows("消费偏高") && Host.shows("35.00元"));
        assertEquals("2026-08-31", Host.request("Parents_Home.GetConsumeListV2").params.get("end_time"));

        // a start date picked replaces the list with the days it answers for: none from 08-01 up to 08-29
        Host.sample();
        Host.tap(R.id.tv_expense_date_start);
        Host.turn(2026, 8, 1);
        Host.text("确定");
        assertEquals("2026-08-01", Host.request("Parents_Home.GetConsumeListV2").params.get("start_time"));
        View empty = Host.find(R.id.lin_no_data);
        assertTrue(Host.screen(), Host.until(() -> empty.getVisibility() == View.VISIBLE));
        assertFalse(Host.shows("09-02"));
    }
}
