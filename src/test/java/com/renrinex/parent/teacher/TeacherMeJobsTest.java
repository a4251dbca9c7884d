package com.renrinex.parent.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.person.PersonFeebackActivity;
import com.renrinex.parent.person.PersonSettingActivity;
import com.renrinex.parent.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher's "me" tab (UserFragment). */
@RunWith(RobolectricTestRunner.class)
public class TeacherMeJobsTest {

    @Test
    public void meShowsTheProfileAndOpensItsPages() throws Exception {
        // J73 "me": the profile, feedback, settings, the about and help pages
        Host.start(Host.TEACHER);
        Host.tap(R.id.bar_teacher_user_container);
        assertTrue(Host.screen(), Host.shows("13900000002"));
        Host.tap(R.id.ll_feedback);
        Host.await(PersonFeebackActivity.class);
        Host.back();
        Host.tap(R.id.ll_setting);
        Host.await(PersonSettingActivity.class);
        Host.back();
        assertEquals("http://web.school-center.example/about", Host.tap(R.id.ll_about).getIntent().getStringExtra("Url"));
        Host.await(WebActivity.class);
        Host.back();
        assertEquals("http://web.school-center.example/index.php/Hb/Help/index/cid/5", Host.tap(R.id.ll_help).getIntent().getStringExtra("Url"));
    }
}
