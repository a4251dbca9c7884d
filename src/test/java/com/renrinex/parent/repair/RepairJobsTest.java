package com.renrinex.parent.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SchoolApiServer;

/** J92 repairs: report one (addrepair, mode 1), finish it; the handler starts one (handlerepair, mode 2). */
@RunWith(RobolectricTestRunner.class)
public class RepairJobsTest {

    /** Drags the shown tab's list down from its top, once its first load has ended, as a person asks for the list anew. */
    private static void pullDown(RepairRecordActivity screen) throws Exception {
        ViewPager pager = screen.findViewById(R.id.repairRecord_viewpager);
        Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        Host.until(() -> tab.getView() != null);
        ViewGroup layout = tab.getView().findViewById(R.id.base_refreshLayout);
        Host.until(() -> { // a refresh that is still running shows its header
            for (int i = 1; i < layout.getChildCount(); i++) if (layout.getChildAt(i).getVisibility() == View.VISIBLE) return false;
            return true;
        });
        float step = layout.getResources().getDisplayMetrics().density * 40;
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f - step * 2;
        long at = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(at, at + i * 20, actions[i], x, y + step * Math.min(i, 3), 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void reportRepair() throws Exception {
        // J92 my reports → a new report: equipment type, place, text (no type is refused) → PostRepair
        Host.start(Host.TEACHER);
        Host.teacherApp("报修");
        Host.await(RepairRecordActivity.class);
        assertTrue(Host.shows("编号：BX20261216001"));
        Host.text("申请报修");
        Host.await(EquipmentRepairActivity.class);
        Host.tap(R.id.equipmentRepair_okTv);
        assertTrue(Host.toast("选择设备类型"));
        Host.tap(R.id.equipmentRepair_typeLayout);
        Host.await(RepairTypeActivity.class);
        Host.text("电脑设备");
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
        Host.await(RepairRecordActivity.class);
    }

    @Test
    public void finishMyRepair() throws Exception {
        // J92 a waiting report's detail → marked done (RepairEnd)
        Host.start(Host.TEACHER);
        Host.teacherApp("报修");
        Host.await(RepairRecordActivity.class);
        Host.text("编号：BX20261216001");
        Host.await(RepairDetailActivity.class);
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
        // J92 the handler's list → a repair's detail → start it (RepairStart)
        Host.start(Host.TEACHER);
        Host.teacherApp("维修处理");
        RepairRecordActivity list = Host.await(RepairRecordActivity.class);
        // the list asks for its first page before its fragment takes the handler's mode: the handler pulls it anew
        pullDown(list);
        SchoolApiServer.Request handle = Host.request("Repair_Index.RepairHandleIndex");
        assertNotNull(Host.screen(), handle);
        assertEquals("wait", handle.params.get("status"));
        Host.reveal(R.id.base_recyclerView, "编号：BX20261216005");
        Host.text("编号：BX20261216005");
        Host.await(RepairDetailActivity.class);
        assertEquals("R5", Host.request("Repair_Index.GetRepairInfo").params.get("repair_id"));
        assertTrue(Host.shows("维修进度：待维修"));
        Host.text("立即去维修");
        SchoolApiServer.Request start = Host.request("Repair_Index.RepairStart");
        assertNotNull(Host.screen(), start);
        assertEquals("R5", start.params.get("repair_id"));
        assertTrue(Host.toast("已开始维修"));
    }
}
