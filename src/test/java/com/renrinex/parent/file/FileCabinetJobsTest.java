package com.renrinex.parent.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrinex.parent.Host;
import com.renrinex.parent.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The school's file cabinet (FileListActivity): folders and files. */
@RunWith(RobolectricTestRunner.class)
public class FileCabinetJobsTest {

    @Test
    public void fileCabinetOpensFoldersAndFiles() throws Exception {
        // file cabinet: the root's folders and files, a folder, a file opens its page, one without a preview says so
        Host.start(Host.TEACHER);
        Host.teacherApp("文件柜");
        Host.await(FileListActivity.class);
        assertEquals("0", Host.request("File_FileShow.GetFileList").params.get("folder_id"));
        assertTrue(Host.shows("行政文件"));
        Host.text("课表.xls");
        assertTrue(Host.toast("该文件类型不支持预览"));
        assertEquals(FileListActivity.class, Host.top().getClass());
        Host.text("教学资料");
        assertTrue(Host.shows("数学课件.ppt"));
        assertEquals("301", Host.request("File_FileShow.GetFileList").params.get("folder_id"));
        assertEquals("http://files.school-app.example/view/411", Host.text("语文教案.doc").getIntent().getStringExtra("Url"));
        Host.await(WebActivity.class);
        Host.back();
        // the path bar's root goes back up
        Host.text("根目录>");
        assertTrue(Host.shows("校历.pdf"));
        assertEquals(FileListActivity.class, Host.top().getClass());
    }
}
