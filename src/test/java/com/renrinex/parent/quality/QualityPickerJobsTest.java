/*
 * Drives the teacher app through a quality record, step by step. Submitting with no student is
 * refused and nothing is sent. Then the shared class picker and its student list hand the chosen
 * student back to the record screen, and the final submit is checked for that student's id and the
 * category. Each tap assumes the screen the previous await reached, so the steps must keep this
 * order.
 */
package com.renrinex.parent.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.list.StudentSortListUI;
import com.renrinex.parent.student.StudentClassesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SchoolApiServer;

/** The shared class → students picker hands its selection back to the screen that asked. */
@RunWith(RobolectricTestRunner.class)
public class QualityPickerJobsTest {

    @Test
    public void teacherPicksAClassesStudentsForARecord() throws Exception {
        // a teacher's quality record: no student is refused; a class, then one of its students, comes back to the record and its request
        Host.start(Host.TEACHER);
        Host.teacherApp("综合素质");
        Host.tap(R.id.lin_quality_update);
        Host.await(QualityListActivity.class);
        Host.tap(R.id.img_bar_right);
        Host.await(QualityUpdateActivity.class);
        Host.tap(R.id.tv_quality_go);
        // The refusal is checked twice: the toast must show, and no Create request may be recorded
        // at this point.
        assertTrue(Host.toast("请选择学生"));
        assertNull(Host.request("Teacher_Evaluate.Create"));

        Host.tap(R.id.rel_quality_student);
        Host.await(StudentClassesActivity.class);
        // The picker's class list must be asked for with data_type studentlist. Picking the class
        // then passes its id, C101, on to the student list request.
        assertEquals("studentlist", Host.request("Teacher_Class.GetClassList").params.get("data_type"));
        Host.text("一年级1班");
        Host.await(StudentSortListUI.class);
        assertEquals("C101", Host.request("Teacher_Class.GetClassStudentList").params.get("class_id"));
        Host.text("王小刚");
        Host.tap(R.id.tv_list_ok);
        Host.await(QualityUpdateActivity.class);
        assertTrue(Host.screen(), Host.shows("王小刚"));

        // Confirming the type dialog without choosing another entry is what sets category_id,
        // which is checked below as 11. The remark is typed after that.
        Host.tap(R.id.rel_quality_type);
        Host.text("确定");
        Host.type(R.id.edit_quality_remark, "主动打扫教室");
        Host.tap(R.id.tv_quality_go);
        SchoolApiServer.Request sent = Host.request("Teacher_Evaluate.Create");
        assertEquals("20190103", sent.params.get("student_id"));
        assertEquals("11", sent.params.get("category_id"));
        assertTrue(Host.toast("记录已提交"));
    }
}
