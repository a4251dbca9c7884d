/*
 * Walks the vote screens as a parent and as a teacher, checking each action by the request
 * SchoolApiServer recorded and by the toast shown. The parent opens text vote 11, is refused with
 * nothing selected and is held to two picks, which are then posted. On image vote 12 the parent
 * opens an option's detail and votes for item 121. The teacher views a finished vote's
 * percentages, stops and deletes vote 12 from its menu, and opens a vote whose menu offers no
 * actions.
 */
package com.renrinex.parent.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SchoolApiServer;

/** Votes, parent and teacher side. */
@RunWith(RobolectricTestRunner.class)
public class VoteJobsTest {

    @Test
    public void parentVotesOnTextAndImageVotes() throws Exception {
        // the home's 投票: a text vote with two votes a day, an image vote and an option's detail
        Host.start(Host.PARENT);
        Host.text("投票");
        Host.await(StudentVoteListActivity.class);
        Host.text("校服款式投票");
        Host.await(StudentVoteGoTextActivity.class);
        assertEquals("11", Host.request("Information_ParentsVote.GetVoteItems").params.get("vote_id"));
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请至少选择一个项"));
        // The refused submit must send nothing, which is why DoTextVote is looked up before any
        // pick is made.
        assertNull(Host.request("Information_ParentsVote.DoTextVote"));
        Host.text("运动款");
        Host.text("中式款");
        Host.text("西装款");
        // The third pick is refused because the vote allows two, so only two item ids are sent
        // below, joined by a comma without spaces.
        assertTrue(Host.toast("对不起，您只有2票"));
        Host.tap(R.id.tv_bar_right);
        SchoolApiServer.Request sent = Host.request("Information_ParentsVote.DoTextVote");
        assertEquals("11", sent.params.get("id"));
        assertEquals("111,113", sent.params.get("item_ids"));
        assertEquals("20190101", sent.params.get("student_number"));
        assertTrue(Host.toast("投票成功"));
        Host.back();

        Host.text("最美班级评选");
        Host.await(StudentVoteGoImageActivity.class);
        assertTrue(Host.screen(), Host.shows("128"));
        Host.tap(R.id.img_vote_value_logo);
        Host.await(VoteDetailsActivity.class);
        assertTrue(Host.screen(), Host.shows("一年级1班的教室干净整洁。"));
        Host.back();
        Host.tap(R.id.tv_vote_value_go);
        sent = Host.request("Information_ParentsVote.DoImgVote");
        assertEquals("12", sent.params.get("id"));
        assertEquals("121", sent.params.get("item_id"));
        assertTrue(Host.toast("投票成功"));
    }

    @Test
    public void teacherSeesResultsStopsAndDeletesVotes() throws Exception {
        // the teacher's 投票: a finished vote's results, stop and delete an open vote
        Host.start(Host.TEACHER);
        Host.teacherApp("投票");
        Host.await(StudentVoteListActivity.class);
        Host.text("校服款式投票");
        Host.text("查看");
        Host.await(StudentVoteGoTextActivity.class);
        assertTrue(Host.screen(), Host.shows("48%"));
        Host.back();

        Host.text("最美班级评选");
        Host.tap(R.id.lin_question_stop);
        assertEquals("12", Host.request("Information_TeacherVote.StopVote").params.get("id"));
        assertTrue(Host.toast("投票已停止"));
        // The stopped vote is still listed, so its menu can be opened again for the delete.
        Host.text("最美班级评选");
        Host.tap(R.id.lin_question_delete);
        assertEquals("12", Host.request("Information_TeacherVote.DelVote").params.get("id"));
        assertTrue(Host.toast("投票已删除"));
        Host.text("春游地点投票"); // no action for this teacher: its menu offers none, and nothing crashes
        Host.await(StudentVoteListActivity.class);
    }
}
