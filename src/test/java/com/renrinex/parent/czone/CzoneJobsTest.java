/*
 * Drives the class space for both a parent and a teacher: the feed with likes, comments, paging,
 * my posts and search; approving and marking posts; publishing with a photo, tags, viewers and
 * participants; members; notices; and albums. czone starts an account's home and opens the space.
 * post finds a feed row by its text, scrolling one position at a time. pickPhoto picks a picture
 * and waits for the upload dialog to close. Host.sample is called again partway through some tests
 * to start the request log afresh, so that the lookups after it find the requests that follow.
 */
package com.renrinex.parent.czone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.czone.member.CzoneMemberShowActivity;
import com.renrinex.parent.czone.notice.CzoneNoticeListUI;
import com.renrinex.parent.czone.notice.CzoneNoticeShowUI;
import com.renrinex.parent.czone.notice.CzoneNoticeUpdateActivity;
import com.renrinex.parent.czone.photo.CzonePhotoByIdUI;
import com.renrinex.parent.czone.photo.CzonePhotoCreateUI;
import com.renrinex.parent.czone.photo.CzonePhotoMainUI;
import com.renrinex.parent.czone.photo.CzonePhotoUploadUI;
import com.renrinex.parent.czone.visibility.CzoneVisibilityActivity;
import com.renrinex.parent.czone.visibility.CzoneVisibilityShowActivity;
import com.renrinex.parent.list.PartakerSortListUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.SchoolApiServer;

/** The class space, the parent's (home entrance 家园圈) and the teacher's (app 家园圈). */
@RunWith(RobolectricTestRunner.class)
public class CzoneJobsTest {

    /**
     * The post text that the like, comment, sign and search steps act on.
     */
    private static final String ART = "今天的美术课同学们画了秋天的树叶";

    /** Opens the class space from the home of this account. */
    private static void czone(String phone) throws Exception {
        Host.start(phone);
        Host.text("家园圈");
        Host.await(CzoneMainActivity.class);
        assertTrue(Host.shows("一年级1班")); // the class the feed answered for
    }

    /** The post whose text is this in the feed with this id, scrolled into view as a person would. */
    private static View post(int listId, String title) throws Exception {
        // A RecyclerView has child views only for visible positions, so each position is scrolled
        // to in turn and the visible children are searched.
        RecyclerView list = (RecyclerView) Host.find(listId);
        Host.until(() -> list.getAdapter().getItemCount() > 0);
        for (int n = 0; n < list.getAdapter().getItemCount(); n++) {
            list.scrollToPosition(n);
            // Host.until with a condition that is already true gives the scroll its turn before
            // the children are read.
            Host.until(() -> true);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Every visible row must have tv_dynamic_content; a row without it fails here with
                // a NullPointerException.
                if (title.equals(((TextView) row.findViewById(R.id.tv_dynamic_content)).getText().toString())) return row;
            }
        }
        throw new AssertionError("no post " + title + " on " + Host.screen());
    }

    /** Picks a picture in the photo picker that the screen opened, and waits for its upload. */
    private static void pickPhoto() throws Exception {
        Host.pickPhoto();
        // The pick starts an upload to /index.php, and the dialog shown during the upload must
        // close before the caller continues.
        Host.request("/index.php");
        assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing())); // the upload answered
    }

    @Test
    public void browseLikeCommentSearchFeed() throws Exception {
        // the parent's feed: posts with photos, a like and a comment, the next page, my posts, a search
        czone(Host.PARENT);
        assertEquals("20190101", Host.request("Information_ClassQzone.GetQzoneList").params.get("student_number"));
        assertTrue(Host.shows("一年级1班"));
        // The feed row shows its participants and an existing comment in the form "name : text".
        assertTrue(Host.shows("参与人:李小明,王小刚"));
        assertTrue(Host.shows("李小明家长 : 画得真好"));

        // Each action finds the row by its text again instead of keeping a row view from an
        // earlier step.
        Host.tap(post(R.id.rcyc_dynamic, ART).findViewById(R.id.img_dynamic_good));
        assertEquals("301", Host.request("Information_ClassQzone.DoPraise").params.get("qzone_id"));
        assertTrue(Host.toast("点赞成功"));
        Host.tap(post(R.id.rcyc_dynamic, ART).findViewById(R.id.tv_dynamic_comment));
        Host.type(R.id.edit_dynamic_comment_reply, "孩子很喜欢这节课");
        Host.tap(R.id.tv_confirm_comment);
        SchoolApiServer.Request comment = Host.request("Information_ClassQzone.SubmitComment");
        assertEquals("301", comment.params.get("qzone_id"));
        assertEquals("孩子很喜欢这节课", comment.params.get("content"));
        assertTrue(Host.toast("评论成功"));
        assertTrue(Host.shows("李小明家长 : 孩子很喜欢这节课"));

        // The log is restarted so that the page 2 request found below is the pull-up's.
        Host.sample();
        Host.pullUp(R.id.refresh);
        assertEquals("2", Host.request("Information_ClassQzone.GetQzoneList").params.get("page"));
        RecyclerView feed = (RecyclerView) Host.find(R.id.rcyc_dynamic);
        // Page 2 is appended to the loaded posts, so the adapter's count grows past 2 and a post
        // from that page can be found.
        assertTrue(Host.until(() -> feed.getAdapter().getItemCount() > 2)); // the next page is added
        post(R.id.rcyc_dynamic, "秋季运动会圆满结束");

        Host.sample(); // the requests from here on
        Host.tap(R.id.img_czone_teacher_logo);
        Host.await(CzoneDynamicMeActivity.class);
        // My posts use the same list service with other set to 2.
        assertEquals("2", Host.request("Information_ClassQzone.GetQzoneList").params.get("other"));
        assertTrue(Host.shows("孩子学会了自己整理书包"));
        Host.back();

        Host.tap(R.id.img_bar_add);
        Host.tap(R.id.lin_czone_popup_search);
        Host.await(CzoneDynamicSearchActivity.class);
        // Before any keyword, the search screen shows a page from GetSearchPage.
        Host.request("Information_ClassQzone.GetSearchPage");
        assertTrue(Host.shows(ART)); // the first page, before a search
        Host.type(R.id.edit_search, "运动会");
        Host.sample();
        Host.tap(R.id.tv_search_ok);
        assertEquals("运动会", Host.request("Information_ClassQzone.SearchQzoneList").params.get("keyword"));
        assertTrue(Host.shows("运动会入场式排练"));
    }

    @Test
    public void teacherApprovesAndSignsPosts() throws Exception {
        // the teacher's feed: approving a pending post, marking a post as an activity
        czone(Host.TEACHER);
        Host.request("Teacher_ClassQzone.GetQzoneList");
        View pending = post(R.id.rcyc_dynamic, "周末和孩子一起读完了一本书");
        assertTrue(Host.shows("待审核"));
        // Tapping the pending status opens a choice; choosing approve sends Approval with state 1,
        // and the post is then reloaded by GetQzoneDetail.
        Host.tap(pending.findViewById(R.id.lin_dynamic_status));
        Host.text("通过");
        SchoolApiServer.Request approval = Host.request("Teacher_ClassQzone.Approval");
        assertEquals("302", approval.params.get("qzone_id"));
        assertEquals("1", approval.params.get("state"));
        assertTrue(Host.toast("审核通过"));
        Host.request("Teacher_ClassQzone.GetQzoneDetail");
        // The screen dump labels each text with its view id, so the check waits until no
        // tv_dynamic_status reads pending.
        assertTrue(Host.until(() -> !Host.screen().contains("待审核  [tv_dynamic_status]")));

        Host.tap(post(R.id.rcyc_dynamic, ART).findViewById(R.id.tv_dynamic_event));
        // The event link on the art post sends DoQzoneSign with its id.
        assertEquals("301", Host.request("Teacher_ClassQzone.DoQzoneSign").params.get("qzone_id"));
        assertTrue(Host.toast("已设为活动"));
    }

    @Test
    public void publishPost() throws Exception {
        // publish: an empty post refused, then text, a photo, tags (one added, one deleted), chosen viewers, a participant
        czone(Host.PARENT);
        Host.pullUp(R.id.refresh); // the next page first: the new post is on the first
        // Waits for the page 2 request by its parameter before the release screen is opened.
        Host.request("Information_ClassQzone.GetQzoneList", "page", "2");
        Host.tap(R.id.img_bar_add);
        Host.tap(R.id.lin_czone_popup_release);
        Host.await(CzoneDynamicReleaseActivity.class);
        // An empty post is refused and the release screen stays open.
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请填写内容或添加图片"));
        Host.await(CzoneDynamicReleaseActivity.class);

        Host.type(R.id.edit_czone_release_content, "和孩子一起做了手抄报");
        Host.photo("czone.jpg");
        Host.tap(R.id.img_photo_add);
        pickPhoto();

        Host.tap(R.id.lin_czone_release_flag);
        Host.await(CzoneDynamicFlagUpdateActivity.class);
        Host.request("Information_ClassQzone.GetTags");
        Host.text("#美术");
        // The added tag is selected; delete mode then marks another tag, whose confirm sends
        // DelTag 504, and the two selected tags are sent as 501,505 when published.
        Host.text("+ 添加");
        Host.type(R.id.edit_flag_name, "#手工");
        Host.tap(R.id.tv_flag_add);
        assertEquals("#手工", Host.request("Information_ClassQzone.AddTag").params.get("name"));
        Host.text("#手工");
        Host.tap(R.id.img_flag_delete);
        Host.text("#家务");
        Host.tap(R.id.tv_option_confirm);
        assertEquals("504", Host.request("Information_ClassQzone.DelTag").params.get("tag_id"));
        Host.tap(R.id.tv_flag_ok);
        Host.await(CzoneDynamicReleaseActivity.class);
        assertTrue(Host.shows("#美术,#手工"));

        Host.tap(R.id.lin_czone_release_visibility);
        Host.await(CzoneVisibilityActivity.class);
        // Visibility option 6 opens a person picker; the pick is kept only once the picker is
        // confirmed.
        Host.tap(R.id.cbox_czone_visibility_6);
        Host.await(CzoneVisibilityShowActivity.class);
        Host.back(); // no one chosen: the box stays unchecked
        Host.await(CzoneVisibilityActivity.class);
        assertFalse(((CompoundButton) Host.find(R.id.cbox_czone_visibility_6)).isChecked());
        Host.tap(R.id.cbox_czone_visibility_6);
        Host.await(CzoneVisibilityShowActivity.class);
        // One teacher, one parent and one student are picked; the publish request sends them as
        // teacher_ids, parents_ids and student_ids with visit_range 1.
        Host.text("王芳 语文");
        Host.text("李小明家长");
        Host.text("李小明");
        Host.tap(R.id.tv_bar_right);
        Host.await(CzoneVisibilityActivity.class);
        Host.tap(R.id.tv_bar_right);
        Host.await(CzoneDynamicReleaseActivity.class);
        assertTrue(Host.shows("指定人可见"));

        Host.tap(R.id.lin_czone_release_partake);
        Host.await(PartakerSortListUI.class);
        Host.text("李小明");
        Host.tap(R.id.tv_list_ok);
        Host.await(CzoneDynamicReleaseActivity.class);
        assertTrue(Host.shows("参与人:李小明"));
        Host.tap(R.id.lin_czone_release_partake);
        Host.await(PartakerSortListUI.class);
        Host.back(); // leaving the picker keeps the participant
        Host.await(CzoneDynamicReleaseActivity.class);

        // Restarts the log so that the feed reload after publishing is found with page 1.
        Host.sample();
        Host.tap(R.id.tv_bar_right);
        SchoolApiServer.Request published = Host.request("Information_ClassQzone.PublishQzone");
        assertEquals("和孩子一起做了手抄报", published.params.get("title"));
        assertEquals("http://files.school-app.example/upload/1.jpg", published.params.get("imgs"));
        assertEquals("501,505", published.params.get("tags"));
        assertEquals("1", published.params.get("visit_range"));
        assertEquals("T2001", published.params.get("teacher_ids"));
        assertEquals("P1001", published.params.get("parents_ids"));
        assertEquals("20190101", published.params.get("student_ids"));
        assertEquals("20190101", published.params.get("participant_ids"));
        assertTrue(Host.toast("发布成功"));
        Host.await(CzoneMainActivity.class);
        // After publishing, the feed reloads from page 1.
        assertEquals("1", Host.request("Information_ClassQzone.GetQzoneList").params.get("page"));
    }

    @Test
    public void showMembers() throws Exception {
        // members by teachers, parents and students; dialling a teacher hands the system a dial intent
        czone(Host.TEACHER);
        Host.tap(R.id.tv_czone_member);
        Host.await(CzoneMemberShowActivity.class);
        // The member list is loaded for the class org_id C101.
        assertEquals("C101", Host.request("Teacher_ClassQzone.GetMemberLists").params.get("org_id"));
        assertTrue(Host.shows("老师2人 家长2人 学生2人"));
        assertTrue(Host.shows("王芳 语文"));
        assertTrue(Host.shows("李小明家长"));
        // The dial icon sends its intent to the system; the shadow's next started activity gives
        // the ACTION_DIAL intent with the teacher's number.
        Host.click(Host.find(R.id.img_student_check));
        Intent dial = shadowOf(Host.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000002", dial.getDataString());
        // The student icon switches the list to students.
        Host.tap(R.id.img_member_student);
        assertTrue(Host.shows("李小明"));
    }

    @Test
    public void readAndPublishClassNotices() throws Exception {
        // the parent reads a notice; the teacher publishes one (an empty one refused)
        czone(Host.PARENT);
        Host.tap(R.id.tv_czone_notice);
        Host.await(CzoneNoticeListUI.class);
        assertEquals("C101", Host.request("Information_ClassQzone.GetNoticeList").params.get("class_id"));
        // The parent's notice list is loaded for class C101; tapping a notice by its text opens
        // it, showing its time.
        Host.text("下周一上午举行升旗仪式，请穿校服。");
        Host.await(CzoneNoticeShowUI.class);
        assertTrue(Host.shows("12-15 08:00"));

        // czone starts the teacher's home afresh within the same test.
        czone(Host.TEACHER);
        Host.tap(R.id.tv_czone_notice);
        Host.await(CzoneNoticeListUI.class);
        Host.tap(R.id.v_tool_bar_right);
        Host.await(CzoneNoticeUpdateActivity.class);
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请填写内容或添加图片"));
        Host.type(R.id.edit_czone_notice_content, "明天上午九点开家长会。");
        Host.sample();
        Host.tap(R.id.tv_bar_right);
        SchoolApiServer.Request notice = Host.request("Teacher_ClassQzone.PublishQzone");
        // Notices go through the teacher's post service with type 2 and the class's org_id.
        assertEquals("2", notice.params.get("type"));
        assertEquals("明天上午九点开家长会。", notice.params.get("title"));
        assertEquals("C101", notice.params.get("org_id"));
        assertTrue(Host.toast("公告已发布"));
        Host.await(CzoneNoticeListUI.class);
    }

    @Test
    public void manageAlbums() throws Exception {
        // albums: create one (no name refused), an album's photos, edit and delete it, upload a photo
        czone(Host.TEACHER);
        Host.tap(R.id.tv_czone_album);
        Host.await(CzonePhotoMainUI.class);
        Host.request("Teacher_ClassQzone.GetAlbumList");
        assertTrue(Host.shows("秋季运动会"));
        // The first item of the album grid opens the create screen.
        Host.item(R.id.ryr_base, 0);
        Host.await(CzonePhotoCreateUI.class);
        Host.tap(R.id.im_bar_right);
        assertTrue(Host.toast("请填写相册名称"));
        Host.type(R.id.edit_photo_name, "元旦联欢会");
        Host.sample();
        // No visibility was chosen, and the create request carries visit_range -1.
        Host.tap(R.id.im_bar_right);
        SchoolApiServer.Request created = Host.request("Teacher_ClassQzone.ActionAlbum");
        assertEquals("元旦联欢会", created.params.get("album_name"));
        assertEquals("-1", created.params.get("visit_range"));
        assertTrue(Host.toast("相册已创建"));
        Host.await(CzonePhotoMainUI.class);

        Host.text("美术作品");
        Host.await(CzonePhotoByIdUI.class);
        assertEquals("402", Host.request("Teacher_ClassQzone.GetAlbumImageList").params.get("album_id"));
        assertTrue(Host.shows("2026-12-15"));
        // Tapping the cover opens the edit screen for album 402, loaded by GetAlbum.
        Host.tap(R.id.img_photo_cover);
        Host.await(CzonePhotoCreateUI.class);
        assertEquals("402", Host.request("Teacher_ClassQzone.GetAlbum").params.get("album_id"));
        assertTrue(Host.shows("家长可见"));
        Host.tap(R.id.tv_photo_delete);
        Host.tap(R.id.tv_warning_sure);
        assertEquals("402", Host.request("Teacher_ClassQzone.DeleteAlbum").params.get("album_id"));
        assertTrue(Host.toast("相册已删除"));
        Host.await(CzonePhotoMainUI.class);

        Host.tap(R.id.img_bar_right);
        Host.await(CzonePhotoUploadUI.class);
        Host.photo("album.jpg");
        Host.tap(R.id.img_photo_add);
        pickPhoto();
        Host.tap(R.id.tv_bar_right);
        SchoolApiServer.Request upload = Host.request("Teacher_ClassQzone.SubmitAlbumImage");
        // The upload is sent to album 401, since 402 was deleted above; images carries the
        // uploaded photo's URL.
        assertEquals("401", upload.params.get("album_id"));
        assertEquals("http://files.school-app.example/upload/1.jpg", upload.params.get("images"));
        assertTrue(Host.toast("上传成功"));
    }
}
