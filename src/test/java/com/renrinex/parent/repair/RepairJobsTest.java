/*
 * Covers the repair module's list, report, finish and handler flows in the teacher app, driving
 * screens through Host and checking the requests they produce. The list is paged, so a second page
 * must be added to the first. A failed load must leave the list able to load again. A new report
 * is refused until a type is chosen. The detail screen ends or starts a repair with the repair's
 * id or status.
 */
package com.renrinex.parent.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.renrinex.parent.Host;
import com.renrinex.parent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import server.SchoolApiServer;

/** Repairs: report one (addrepair, mode 1), finish it; the handler starts one (handlerepair, mode 2). */
@RunWith(RobolectricTestRunner.class)
public class RepairJobsTest {

    @Test
    public void reportRepair() throws Exception {
        // my reports, two pages → a new report: equipment type, place, text (no type is refused) → PostRepair
        Host.start(Host.TEACHER);
        Host.teacherApp("报修");
        Host.await(RepairRecordActivity.class);
        assertTrue(Host.shows("编号：BX20261216001"));
        // the second page comes below the first, not the first again
        Host.more(R.id.base_refreshLayout);
        assertTrue(Host.screen(), Host.shows("编号：BX20261210006"));
        // pageNumber 2 shows the pull asked for the next page instead of reloading page 1.
        assertEquals("2", Host.request("Repair_Index.GetRepairIndex").params.get("pageNumber"));
        // Three rows means both pages' rows are held together. Had the first page been replaced,
        // the count would differ.
        assertEquals(3, ((RecyclerView) Host.find(R.id.base_recyclerView)).getAdapter().getItemCount());
        Host.text("申请报修");
        Host.await(EquipmentRepairActivity.class);
        // With no equipment type chosen, the submit stops at a toast.
        Host.tap(R.id.equipmentRepair_okTv);
        assertTrue(Host.toast("选择设备类型"));
        Host.text("设备类型");
        Host.await(RepairTypeActivity.class);
        Host.text("电脑设备");
        // Confirming returns the chosen type to the report screen. Its name is shown there, while
        // its code, E1, is what PostRepair sends.
        Host.tap(R.id.tv_repair_ok);
        Host.await(EquipmentRepairActivity.class);
        assertTrue(Host.shows("电脑设备"));
        Host.type(R.id.equipmentRepair_addressEdt, "教学楼203");
        Host.type(R.id.equipmentRepair_detailEdt, "空调不制冷");
        Host.tap(R.id.equipmentRepair_okTv);
        SchoolApiServer.Request sent = Host.request("Repair_Index.PostRepair");
        assertNotNull(Host.screen(), sent);
        assertEquals("E1", sent.params.get("equip_type_code"));
        assertEquals("教学楼203", sent.params.get("address"));
        assertEquals("空调不制冷", sent.params.get("content"));
        assertTrue(Host.toast("提交成功！"));
        // After a successful post the screen returns to the record list.
        Host.await(RepairRecordActivity.class);
    }

    @Test
    public void aFailedLoadLetsTheListLoadAgain() throws Exception {
        // the list fails once (the stand-in answers no service): the user is told, and the next pull loads it again
        Host.start(Host.TEACHER);
        Host.teacherApp("报修");
        Host.await(RepairRecordActivity.class);
        assertTrue(Host.shows("编号：BX20261216001"));
        // The temporary file is empty, so the refresh below gets no answer for GetRepairIndex.
        Host.server(Files.createTempFile("no-answers", ".txt").toString());
        ((TwinklingRefreshLayout) Host.find(R.id.base_refreshLayout)).startRefresh();
        assertTrue(Host.toast("接口不存在：Repair_Index.GetRepairIndex"));
        // Once answers are available again, a second refresh must send a new GetRepairIndex
        // request. It would not if the earlier failure had left the list unable to load.
        Host.sample();
        ((TwinklingRefreshLayout) Host.find(R.id.base_refreshLayout)).startRefresh();
        assertNotNull(Host.request("Repair_Index.GetRepairIndex"));
    }

    @Test
    public void finishMyRepair() throws Exception {
        // a waiting report's detail → marked done (RepairEnd)
        Host.start(Host.TEACHER);
        Host.teacherApp("报修");
        Host.await(RepairRecordActivity.class);
        Host.text("编号：BX20261216001");
        Host.await(RepairDetailActivity.class);
        // The detail loads by the tapped row's repair_id, R1.
        assertEquals("R1", Host.request("Repair_Index.GetRepairInfo").params.get("repair_id"));
        assertTrue(Host.shows("维修进度：待维修"));
        Host.tap(R.id.tv_repair_yes);
        SchoolApiServer.Request end = Host.request("Repair_Index.RepairEnd");
        assertNotNull(Host.screen(), end);
        assertEquals("complete", end.params.get("status"));
        assertTrue(Host.toast("维修已结束"));
    }

    @Test
    public void handlerStartsRepair() throws Exception {
        // the handler's list → a repair's detail → start it (RepairStart)
        Host.start(Host.TEACHER);
        Host.teacherApp("维修处理");
        Host.await(RepairRecordActivity.class);
        // each tab's first page is the handler's, the tab shown first included
        assertEquals("wait", Host.request("Repair_Index.RepairHandleIndex", "status", "wait").params.get("status"));
        assertNull(Host.request("Repair_Index.GetRepairIndex"));
        // The row is brought into view before it is tapped.
        Host.reveal(R.id.base_recyclerView, "编号：BX20261216005");
        Host.text("编号：BX20261216005");
        Host.await(RepairDetailActivity.class);
        assertEquals("R5", Host.request("Repair_Index.GetRepairInfo").params.get("repair_id"));
        assertTrue(Host.shows("维修进度：待维修"));
        // Starting sends RepairStart with the same id the detail loaded, R5.
        Host.text("立即去维修");
        SchoolApiServer.Request start = Host.request("Repair_Index.RepairStart");
        assertNotNull(Host.screen(), start);
        assertEquals("R5", start.params.get("repair_id"));
        assertTrue(Host.toast("已开始维修"));
    }
}
