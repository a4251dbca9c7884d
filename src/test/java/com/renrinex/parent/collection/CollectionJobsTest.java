/*
 * Drives the parent's information collection. On the face list, one face is replaced through the
 * album and crop flow and another is deleted. On the ID card list, a card is edited, an empty name
 * is refused and another card is deleted. Both tests enter through open, which starts the parent
 * login and launches CollectionActivity directly. Buttons inside list rows are reached through
 * inRow and hasText, which match a row by the exact text it shows.
 */
package com.renrinex.parent.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import server.SchoolApiServer;

/**
 * The parent's information collection. Its entrance, the "me" tab's collection row, is hidden
 * by the app's code, so the tests open CollectionActivity as that row would, from the
 * stored parent login's home.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {

    /**
     * The action of the crop intent the face screen starts after a photo is picked; the test spots
     * and answers that intent by this action.
     */
    private static final String CROP = "com.android.camera.action.CROP";

    @Test
    public void aFacePhotoIsReplacedFromTheAlbumAndAFaceDeleted() throws Exception {
        // information collection: faces -> replace a face with a picked and cropped photo (SaveFace), delete another (DelFace)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers cameras with ids 0 and 1, each with a facing equal to its id, so the face
        // screen has cameras to list.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = id;
            ShadowCamera.addCameraInfo(id, camera);
        }
        open();
        Host.text("人脸采集");
        Host.await(CollectionFaceListActivity.class);
        assertEquals("-2", Host.request("Parents_Collect.GetFaceList").params.get("statu"));
        assertTrue(Host.shows("审核中"));
        Host.text("李小明");
        Host.await(CollectionFaceUpdateActivity.class);
        assertEquals("201", Host.request("Parents_Collect.GetFace").params.get("face_id"));
        // the album: the photo picker, then the system's crop screen, which writes the cropped picture where it was asked to
        File photo = Host.photo("face.jpg");
        Host.text("相册");
        Host.pickPhoto();
        // The crop intent follows the picker's result, so the test polls until the last intent
        // sent outside the app carries this action.
        assertTrue(Host.until(() -> Host.outside() != null && CROP.equals(Host.outside().getAction())));
        Uri output = Host.outside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test does the crop screen's work: it copies the picked photo to the EXTRA_OUTPUT
        // path the app asked for, and only then reports RESULT_OK.
        Files.copy(photo.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Host.answer(CROP, Activity.RESULT_OK, new Intent());
        Host.tap(R.id.btn_camera_save);
        // Saving first uploads the file as the multipart part uploadedfile_1; SaveFace then
        // carries the URL that the upload answered.
        assertTrue(Host.request("/index.php").parts.contains("uploadedfile_1"));
        Host.await(CollectionFaceListActivity.class);
        SchoolApiServer.Request saved = Host.request("Parents_Collect.SaveFace");
        assertEquals("201", saved.params.get("face_id"));
        assertEquals("20190101", saved.params.get("student_number"));
        assertEquals("http://files.school-app.example/upload/1.jpg", saved.params.get("face_img"));
        assertTrue(Host.toast("人脸信息已提交"));

        // The delete icon is taken from the row showing the second name, found by text.
        Host.tap(inRow(R.id.ryr_collection_face, "李建华", R.id.img_collection_face_delete));
        assertTrue(Host.shows("删除该条人脸信息"));
        // The face dialog is confirmed with tv_dialog_start, and the card dialog below with
        // tv_dialog_ok.
        Host.tap(R.id.tv_dialog_start);
        assertEquals("202", Host.request("Parents_Collect.DelFace").params.get("face_id"));
        assertTrue(Host.toast("人脸信息已删除"));
    }

    @Test
    public void anIdCardIsEditedAndSavedAnotherDeletedAndAnEmptyNameRefused() throws Exception {
        // information collection: ID cards -> edit one and save (SaveIdCard), an empty name is refused; delete another (DelIdCard)
        open();
        Host.text("身份信息采集");
        Host.await(CollectionCardListActivity.class);
        assertEquals("20190101", Host.request("Parents_Collect.GetIdCardList").params.get("student_number"));
        Host.text("李小明");
        Host.await(CollectionCardUpdateActivity.class);
        assertEquals("301", Host.request("Parents_Collect.GetIdCard").params.get("id"));
        assertTrue(Host.screen(), Host.shows("110101201301010015"));
        // With the name cleared, saving must send no SaveIdCard; Host.request returns null when
        // none was logged.
        Host.type(R.id.edit_collection_card_name, "");
        Host.tap(R.id.tv_collection_card_save);
        assertNull(Host.request("Parents_Collect.SaveIdCard"));
        // With a name, saving sends the card with its unchanged id_number and returns to the list.
        Host.type(R.id.edit_collection_card_name, "李晓明");
        Host.tap(R.id.tv_collection_card_save);
        Host.await(CollectionCardListActivity.class);
        SchoolApiServer.Request saved = Host.request("Parents_Collect.SaveIdCard");
        assertEquals("301", saved.params.get("id"));
        assertEquals("李晓明", saved.params.get("id_name"));
        assertEquals("110101201301010015", saved.params.get("id_number"));
        assertTrue(Host.toast("身份信息已保存"));

        Host.tap(inRow(R.id.ryr_collection_card, "李建华", R.id.tv_collection_card_delete));
        assertTrue(Host.shows("删除该条身份信息"));
        Host.tap(R.id.tv_dialog_ok);
        assertEquals("302", Host.request("Parents_Collect.DelIdCard").params.get("id"));
        assertTrue(Host.toast("身份信息已删除"));
    }

    /** The stored parent login's home, then the collection screen as the "me" tab's row opens it. */
    private static void open() throws Exception {
        Activity home = Host.start(Host.PARENT);
        Host.open(new Intent(home, CollectionActivity.class));
        Host.await(CollectionActivity.class);
        // GetCollects with the stored student's number shows the screen loaded for that child.
        assertEquals("20190101", Host.request("Parents_Collect.GetCollects").params.get("student_number"));
    }

    /** The view with this id in the list's row that shows this text. */
    private static View inRow(int listId, String words, int id) throws Exception {
        // The search covers only the children the list has laid out, with no scrolling, so the row
        // must already be on screen.
        ViewGroup list = (ViewGroup) Host.find(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (hasText(row, words)) return row.findViewById(id);
        }
        // The failure message carries the screen dump, so it shows which rows were present.
        throw new AssertionError("no row " + words + " on " + Host.screen());
    }

    private static boolean hasText(View view, String words) {
        // Matches the whole text, not a substring, and recurses depth-first through nested groups;
        // the first match stops the search.
        if (view instanceof TextView && words.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (hasText(((ViewGroup) view).getChildAt(i), words)) return true;
        }
        return false;
    }
}
