/*
 * A Robolectric test that walks a teacher through building a custom data app on ProduceAddUI. The
 * pick screens for logo, data source, condition and push receivers each return to ProduceAddUI.
 * Saving is refused until a title is typed and then until a source is picked. The final
 * SubmitAppBuild request is then parsed: "datas" and "bind" are JSON strings checked field by
 * field.
 */
package com.renrinex.parent.produce;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.list.org.OrgSortListUI;
import com.renrinex.parent.teacher.TeacherActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.SchoolApiServer;

/** The teacher's custom data app builder. */
@RunWith(RobolectricTestRunner.class)
public class ProduceJobsTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen
    public void teacherBuildsCustomDataApp() throws Exception {
        // 添加应用: icon, name, range, a data source and its condition, push receivers; no name or source is refused
        Host.start(Host.TEACHER);
        // The teacher's home screen has loaded once "邮箱" shows, and only then is the app's add
        // entry tapped.
        assertTrue(Host.screen(), Host.shows("邮箱"));
        Host.text("添加应用");
        Host.await(ProduceAddUI.class);
        // The screen's app data is waited for before the logo is tapped, so the pickers have their
        // lists.
        Host.request("Teacher_AppBuild.GetAppDatas");
        Host.tap(R.id.dv_produce_logo_add);
        Host.await(ProduceDataLogoListUI.class);
        Host.text("成绩");
        Host.tap(R.id.tv_bar_right);
        Host.await(ProduceAddUI.class);
        // Saving with no title is refused first; the range and data source checks come after it.
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请输入定制应用标题"));
        Host.type(R.id.edit_produce_title, "迟到统计");
        Host.text("年级");
        Host.text("确定");
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请选择数据源"));
        // The two refusals send nothing, so no submit request exists until the end of the test.
        assertNull(Host.request("Teacher_AppBuild.SubmitAppBuild"));

        Host.tap(R.id.lin_produce_data_source_add);
        Host.await(ProduceDataSourceListUI.class);
        Host.text("学生考勤");
        Host.tap(R.id.tv_bar_right);
        Host.await(ProduceAddUI.class);
        Host.text("设置推荐条件");
        Host.await(ProduceDataConditionListUI.class);
        Host.text("本周迟到统计");
        Host.tap(R.id.tv_bar_right);
        Host.await(ProduceAddUI.class);
        assertTrue(Host.screen(), Host.shows("迟到次数"));

        Host.tap(R.id.rel_produce_push_settings);
        Host.await(ProducePushSettingUI.class);
        Host.tap(R.id.lin_produce_push_parent_class);
        Host.await(OrgSortListUI.class);
        Host.text("李小明家长");
        Host.tap(R.id.tv_list_ok);
        Host.await(ProducePushSettingUI.class);
        Host.tap(R.id.tv_bar_right);
        Host.await(ProduceAddUI.class);
        // The push summary shows the push settings screen's values, which were confirmed without
        // changes.
        assertTrue(Host.screen(), Host.shows("App推送 每三天 10:00"));

        Host.tap(R.id.tv_bar_right);
        SchoolApiServer.Request sent = Host.request("Teacher_AppBuild.SubmitAppBuild");
        JSONObject datas = new JSONObject(sent.params.get("datas"));
        JSONObject app = datas.getJSONObject("customiza");
        // "customiza" carries the title, the icon of the logo picked ("icon_score") and the range
        // picked as grade "G1".
        assertTrue(sent.params.toString(), "迟到统计".equals(app.getString("title")) && "icon_score".equals(app.getString("icon"))
                && "G1".equals(app.getString("greade")));
        JSONObject source = datas.getJSONArray("conditionlist").getJSONObject(0);
        // The first entry of "conditionlist" is the picked source, with tid "301" and biid "9001".
        assertTrue(source.toString(), "301".equals(source.getString("tid")) && "9001".equals(source.getString("biid")));
        // The "bind" parameter is its own JSON object; its "parent" value must include P1001 after
        // the one receiver was ticked.
        assertTrue(sent.params.get("bind"), new JSONObject(sent.params.get("bind")).getString("parent").contains("P1001"));
        assertTrue(Host.toast("定制应用已添加"));
        Host.await(TeacherActivity.class);
    }
}
