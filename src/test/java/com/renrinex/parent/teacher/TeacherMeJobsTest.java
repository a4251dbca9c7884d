/*
 * Walks the teacher's me tab. It checks the profile phone number, replaces the avatar through the
 * photo picker, the system crop and an upload, then opens feedback, settings, about and help. The
 * avatar steps must run in order: the crop answer feeds the upload, the URL the upload yields is
 * sent by SetMyCenterInfo, and the reloaded profile then shows it.
 */
package com.renrinex.parent.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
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
    public void meShowsTheProfileChangesTheAvatarAndOpensItsPages() throws Exception {
        // "me": the profile, a new avatar (picker, the system's crop, upload, SetMyCenterInfo), feedback, settings, the about and help pages
        Host.start(Host.TEACHER);
        Host.tap(R.id.bar_teacher_user_container);
        assertTrue(Host.screen(), Host.shows("13900000002"));
        // A photo is made available before the avatar is tapped, so the picker has something to
        // choose.
        Host.photo("teacher.jpg");
        Host.tap(R.id.img_user_head);
        Host.pickPhoto();
        // The crop intent is answered with RESULT_OK and a 150 by 150 bitmap under data, and that
        // bitmap is what the app then uploads.
        Host.answer("com.android.camera.action.CROP", Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        // The upload is a multipart post to index.php carrying a filesrc part.
        assertTrue(Host.request("/index.php").parts.contains("filesrc"));
        String avatar = "http://files.school-app.example/upload/avatar-T2001.jpg";
        assertEquals(avatar, Host.request("User_TeacherCenter.SetMyCenterInfo").params.get("avatar"));
        assertTrue(Host.toast("头像已更新"));
        SimpleDraweeView head = (SimpleDraweeView) Host.find(R.id.img_user_head); // the reloaded profile shows the new avatar
        // Comparing image requests with a controller built for the avatar URL checks the head view
        // shows the new URL; it is polled until the profile has reloaded.
        assertTrue(Host.until(() -> head.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(avatar).build())));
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
