package com.renrinex.parent.expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    }
}
