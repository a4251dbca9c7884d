/*
 * Composes a class-zone post (text, photos, tag, participants, visibility and an event flag) and
 * publishes it. A photo chosen through PhotoPicker is rotated, scaled and saved on a worker
 * thread, then uploadFile sends it and adds the returned URL to the grid. The tag, participant and
 * visibility screens return through onActivityResult with request codes 1, 2 and 3 and fill the
 * matching fields. postDynamic reads all of these fields, posts them, and on success finishes with
 * RESULT_OK. The stored "_User_Type" chooses between the teacher and parent endpoints and service
 * names.
 */
package com.renrinex.parent.czone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.czone.adapter.CzoneUpdatePhotoAdapter;
import com.renrinex.parent.czone.visibility.CzoneVisibilityActivity;
import com.renrinex.parent.list.PartakerSortListUI;
import com.renrinex.parent.model.PhotoInfo;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.utils.BitmapUtils;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_czone_dynamic_release)
public class CzoneDynamicReleaseActivity extends BaseActivity {

	/**
	 * Read for "_User_Type" (the value "teacher" switches the UI and the endpoints) and, for
	 * parents, "_Student_Id".
	 */
	private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

	@ViewInject(R.id.tv_bar_left)
	private AppCompatTextView tv_bar_left;

	@ViewInject(R.id.tv_bar_title)
	private AppCompatTextView tv_bar_title;

	@ViewInject(R.id.tv_bar_right)
	private AppCompatTextView tv_bar_right;

	@ViewInject(R.id.rcyc_czone_release_photo)
	private RecyclerView rcyc_czone_release_photo;

	@ViewInject(R.id.edit_czone_release_content)
	private AppCompatEditText edit_czone_release_content;

	@ViewInject(R.id.tv_czone_release_event)
	private AppCompatTextView tv_czone_release_event;

	@ViewInject(R.id.lin_czone_release_flag_content)
	private LinearLayoutCompat lin_czone_release_flag_content;

	@ViewInject(R.id.tv_czone_release_flag_content)
	private AppCompatTextView tv_czone_release_flag_content;

	@ViewInject(R.id.lin_czone_release_partake_content)
	private LinearLayoutCompat lin_czone_release_partake_content;

	@ViewInject(R.id.tv_czone_release_partake_content)
	private AppCompatTextView tv_czone_release_partake_content;

	@ViewInject(R.id.img_czone_release_visibility)
	private AppCompatImageView img_czone_release_visibility;

	@ViewInject(R.id.tv_czone_release_visibility)
	private AppCompatTextView tv_czone_release_visibility;

	private CzoneUpdatePhotoAdapter mCzoneUpdatePhotoAdapter;

	/**
	 * Uploaded photos followed by one trailing placeholder whose URL and path are both empty;
	 * uploads insert at size() - 1 so the placeholder stays last.
	 */
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList();

	/**
	 * Sent as participant_ids; "-1" is kept until the participant screen returns, after which it
	 * holds comma-joined ids.
	 */
	private String mPartake = "-1";//参与人
	/**
	 * Sent as visit_range; the starting value -1 is the code that case 3 labels as public.
	 */
	private int mVisibility = -1;//可见性
	/**
	 * These three id strings are filled only when the visibility code is 1, and postDynamic sends
	 * them only in that case.
	 */
	private String visibilityTeacherId = "";
	private String visibilityParentsId = "";
	private String visibilityStudentId = "";
	/**
	 * Tag id from the tag screen, sent as "tags"; empty until a tag is picked.
	 */
	private String mFlag = "";
	/**
	 * Sent as is_sign "1" or "0"; only teachers can see the toggle that changes it.
	 */
	private boolean mEvent = false;//是否为活动

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showUI();

	}

	private void showUI() {

		tv_bar_left.setText("取消");

		tv_bar_title.setText("发布动态");

		tv_bar_right.setText("发布");

		String userType = mSharedPreferences.getString("_User_Type", "");
		if (userType.equals("teacher")) {
			tv_czone_release_event.setVisibility(View.VISIBLE);
		} else {
			tv_czone_release_event.setVisibility(View.GONE);
		}

		// The empty placeholder is the cell that onClick treats as "add a photo".
		mPhotoList.add(new PhotoInfo("", ""));

		GridLayoutManager layoutManager = new GridLayoutManager(
				this, 3);
		rcyc_czone_release_photo.setLayoutManager(layoutManager);

		rcyc_czone_release_photo.addItemDecoration(
				new SpacesItemDecoration(
						10,
						10,
						ContextCompat.getColor(this, R.color.bg_white))
		);

		mCzoneUpdatePhotoAdapter = new CzoneUpdatePhotoAdapter(mPhotoList, this);
		rcyc_czone_release_photo.setAdapter(mCzoneUpdatePhotoAdapter);
		rcyc_czone_release_photo.setNestedScrollingEnabled(false);

		mCzoneUpdatePhotoAdapter.setOnItemClickListener(new CzoneUpdatePhotoAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position) {

				PhotoInfo photoInfo = mPhotoList.get(position);
				// Only the placeholder opens the picker, limited to one photo; tapping an uploaded
				// photo does nothing here.
				if (photoInfo.getImageUrl().equals("") && photoInfo.getImagePath().equals("")) {
					PhotoPicker.builder()
							.setPhotoCount(1)
							.setShowCamera(true)
							.setPreviewEnabled(true)
							.start(CzoneDynamicReleaseActivity.this, PhotoPicker.REQUEST_CODE);
				}

			}

			@Override
			public void onRemove(int position) {

				// Removes by adapter position and redraws the whole grid.
				mPhotoList.remove(position);
				mCzoneUpdatePhotoAdapter.notifyDataSetChanged();

			}

		});

	}

	@Event(value = {R.id.tv_bar_left},
			type = View.OnClickListener.class)
	private void onClickLeft(View v) {

		onBackPressed();

	}

	@Event(value = {R.id.tv_czone_release_event},
			type = View.OnClickListener.class)
	private void onClickEvent(View v) {

		// Flips the flag and restyles the button to match; the value is read only when posting.
		mEvent = !mEvent;

		if (mEvent) {
			tv_czone_release_event.setBackgroundResource(R.drawable.corner_czone_release_flag_event);
			tv_czone_release_event.setTextColor(ContextCompat.getColor(this, R.color.front_white));
		} else {
			tv_czone_release_event.setBackgroundResource(R.drawable.corner_czone_release_flag);
			tv_czone_release_event.setTextColor(ContextCompat.getColor(this, R.color.front_gray));
		}

	}

	@Event(value = {R.id.tv_bar_right},
			type = View.OnClickListener.class)
	private void onClickRight(View v) {

		postDynamic();

	}

	@Event(value = {R.id.lin_czone_release_flag},
			type = View.OnClickListener.class)
	private void onClickFlag(View v) {

		// Request code 1 is matched by case 1 in onActivityResult.
		CzoneDynamicFlagUpdateActivity.goUI(this, getIntent().getStringExtra("ClassesId"),1);

	}

	@Event(value = {R.id.lin_czone_release_partake},
			type = View.OnClickListener.class)
	private void onClickPartake(View v) {

		// Request code 2 is matched by the participant case in onActivityResult.
		PartakerSortListUI.Companion.goUI(this,getIntent().getStringExtra("ClassesId"),getIntent().getStringExtra("ClassesId"),true,2);

	}

	@Event(value = {R.id.lin_czone_release_visibility},
			type = View.OnClickListener.class)
	private void onClickVisibility(View v) {

		// Request code 3 is matched by the visibility case in onActivityResult.
		CzoneVisibilityActivity.goUI(this, getIntent().getStringExtra("ClassesId"), 3);

	}

	private void uploadFile(String imagePath) {

		// The dialog is shown before the file check, so the missing-file branch must dismiss it
		// itself; otherwise onFinish dismisses it.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

		File file = new File(imagePath);

		if (!file.exists()) {
			dialog.dismiss();
			Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}

		HashMap<String, File> fileHashMap = new HashMap<>();
		// The file is sent under the form field name "uploadedfile_1".
		fileHashMap.put("uploadedfile_1", file);

		String url;
		String userType = mSharedPreferences.getString("_User_Type", "");
		if (userType.equals("teacher")) {
			url = BaseApplication.Teacher_File_Url;
		} else {
			url = BaseApplication.Parent_File_Url;
		}

		NetUtils.postFile(this, url, fileHashMap, new NetUtils.NetCallBackListener() {
			@Override
			public void onSuccess(Object strResult) {

				try {

					JSONObject json = new JSONObject(strResult.toString());

					JSONArray data = json.getJSONArray("data");
					if (data.length() != 0) {

						// Inserting at size() - 1 keeps the placeholder last: [placeholder]
						// becomes [new photo, placeholder]. Only the first string in "data" is
						// used; an empty array adds nothing and shows no message.
						mPhotoList.add(mPhotoList.size() - 1, new PhotoInfo(imagePath, data.getString(0)));
						mCzoneUpdatePhotoAdapter.notifyDataSetChanged();

					}

				} catch (JSONException e) {
					e.printStackTrace();
					// The failure toast appears only when the reply cannot be parsed as expected.
					Toast.makeText(x.app(), "上传失败", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(String errorMsg) {

				Toast.makeText(x.app(), errorMsg, Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});

	}

	private void postDynamic() {

		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

		HashMap<String, String> params = new HashMap<>();

		String url;
		// Teachers and parents post to different URLs with different service names, and only
		// parents add their student number.
		String userType = mSharedPreferences.getString("_User_Type", "");
		if (userType.equals("teacher")) {
			url = BaseApplication.Teacher_App_Url;
			params.put("service", "Teacher_ClassQzone.PublishQzone");
		} else {
			url = BaseApplication.Parent_App_Url;
			params.put("service", "Information_ClassQzone.PublishQzone");
			params.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
		}

		params.put("type", "0");
		params.put("title", edit_czone_release_content.getText().toString());
		params.put("visit_range", String.valueOf(mVisibility));
		// Lists of named viewers are sent only for code 1 (chosen people); any other code sends
		// just visit_range.
		if (mVisibility == 1) {
			params.put("teacher_ids", visibilityTeacherId);
			params.put("parents_ids", visibilityParentsId);
			params.put("student_ids", visibilityStudentId);
		}
		params.put("org_id", getIntent().getStringExtra("ClassesId"));
		params.put("participant_ids", mPartake);

		// Joins every non-empty image URL with commas, which skips the placeholder. For URLs a and
		// b the buffer is "a,b," and the last comma is then dropped, giving "a,b". With no photos
		// "imgs" is an empty string.
		StringBuffer imagePathBuffer = new StringBuffer();
		for (int i = 0; i < mPhotoList.size(); i++) {
			if (!mPhotoList.get(i).getImageUrl().equals("")) {
				imagePathBuffer.append(mPhotoList.get(i).getImageUrl());
				imagePathBuffer.append(",");
			}
		}
		if (imagePathBuffer.length() != 0) {
			imagePathBuffer.deleteCharAt(imagePathBuffer.length() - 1);
		}
		params.put("imgs", imagePathBuffer.toString());
		params.put("tags", mFlag);
		params.put("is_sign", mEvent ? "1" : "0");

		NetUtils.post(this, url, params, new NetUtils.NetCallBackListener() {
			@Override
			public void onSuccess(Object strResult) {

				try {

					JSONObject json = new JSONObject(strResult.toString());

					// The server's "msg" is shown and the screen closes with RESULT_OK. If "msg"
					// is absent, the JSONException is caught and the screen stays open.
					Toast.makeText(x.app(), json.getString("msg"), Toast.LENGTH_SHORT).show();

					setResult(RESULT_OK);
					finish();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(String errorMsg) {

				Toast.makeText(x.app(), errorMsg, Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			case 1://标记
				if (resultCode == RESULT_OK) {

					// The id is kept for posting, and the name is only displayed.
					mFlag = data.getStringExtra("FlagIdChecked");

					tv_czone_release_flag_content.setText(data.getStringExtra("FlagNameChecked"));
					lin_czone_release_flag_content.setVisibility(View.VISIBLE);

				}

				break;
			case 2://参与人
				// This case runs whatever the result code is. A null Intent keeps the previous
				// participants and label as they were.
				if (data == null) {
					break;
				}
				// The lists are copied and joined by index, so the name list must have at least as
				// many entries as the id list.
				ArrayList<String> studentIdList = new ArrayList<>();
				ArrayList<String> studentNameList = new ArrayList<>();
				if (data != null) {

					studentIdList.addAll(data.getStringArrayListExtra("StudentIdList"));
					studentNameList.addAll(data.getStringArrayListExtra("StudentNameList"));

				}

				// For ids [7, 9] with names [A, B], the trailing commas are trimmed to give "7,9"
				// and "A,B".
				StringBuffer studentIdBuffer = new StringBuffer();
				StringBuffer studentNameBuffer = new StringBuffer();
				for (int i = 0; i < studentIdList.size(); i++)	{

					studentIdBuffer.append(studentIdList.get(i) + ",");
					studentNameBuffer.append(studentNameList.get(i) + ",");

				}
				if (studentIdList.size() > 0) {
					studentIdBuffer.deleteCharAt(studentIdBuffer.length() - 1);
					studentNameBuffer.deleteCharAt(studentNameBuffer.length() - 1);
				}
				// An empty result sets mPartake to "" rather than "-1", and leaves any earlier
				// participant label showing.
				mPartake = studentIdBuffer.toString();

				if (studentIdList.size() > 0) {

					tv_czone_release_partake_content.setText("参与人:" + studentNameBuffer.toString());
					lin_czone_release_partake_content.setVisibility(View.VISIBLE);

				}

				break;
			case 3://动态可见性
				if (resultCode == RESULT_OK) {

					// A missing extra gives 0, which is labelled private. Only code 1 stores
					// viewer ids. Ids from an earlier choice of 1 stay in the fields, but they are
					// not sent unless the code is 1 again.
					mVisibility = data.getIntExtra("VisibilityCode",0);

					switch (mVisibility) {
						case 1:
							tv_czone_release_visibility.setText("指定人可见");
							img_czone_release_visibility.setImageResource(R.mipmap.icon_czone_release_visibility_3);
							visibilityTeacherId = data.getStringExtra("VisibilityTeacherId");
							visibilityParentsId = data.getStringExtra("VisibilityParentsId");
							visibilityStudentId = data.getStringExtra("VisibilityStudentId");
							break;
						case 0:
							tv_czone_release_visibility.setText("私密");
							img_czone_release_visibility.setImageResource(R.mipmap.icon_czone_release_visibility_2);
							break;
						case -1:
							tv_czone_release_visibility.setText("公开");
							img_czone_release_visibility.setImageResource(R.mipmap.icon_czone_release_visibility_1);
							break;
						case -2:
							tv_czone_release_visibility.setText("家长可见");
							img_czone_release_visibility.setImageResource(R.mipmap.icon_czone_release_visibility_3);
							break;
						case -3:
							tv_czone_release_visibility.setText("学生可见");
							img_czone_release_visibility.setImageResource(R.mipmap.icon_czone_release_visibility_3);
							break;
						case -4:
							tv_czone_release_visibility.setText("老师可见");
							img_czone_release_visibility.setImageResource(R.mipmap.icon_czone_release_visibility_3);
							break;
					}

				}

				break;
			case PhotoPicker.REQUEST_CODE://图片
				if (resultCode == RESULT_OK) {
					if (data != null) {
						// The picker was limited to one photo, so only photos.get(0) is processed.
						// Decoding, scaling and saving run off the UI thread.
						final ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);

						new Thread(new Runnable() {
							@Override
							public void run() {

								Bitmap bitmap = BitmapUtils.Companion.rotateBitmap(photos.get(0));
								Bitmap thumbnailImage = BitmapUtils.Companion.zoomBitmap(bitmap, 500);
								// The rotated bitmap is freed once the scaled copy has been made,
								// and the scaled copy is freed once it has been saved.
								if (!bitmap.isRecycled()) {
									bitmap.recycle();
								}
								// The file name is the current time in milliseconds, inside the
								// app's external DCIM directory.
								final String imagePath = getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator + System.currentTimeMillis() + ".png";
								BitmapUtils.Companion.saveBitmap(thumbnailImage, imagePath, 90);
								if (!thumbnailImage.isRecycled()) {
									thumbnailImage.recycle();
								}
								// uploadFile shows a dialog and changes the adapter, so it is
								// posted back to the UI thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										uploadFile(imagePath);
									}
								});

							}
						}).start();

					}
				}
				break;

		}

	}

	/**
	 * Message what 1 shows a "processing image" dialog and what 0 dismisses it; other values are
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

				case 1:
					showDialog("正在处理图片", false);
					break;
				case 0:
					dialog.dismiss();
					break;

			}

		}
	};

	/**
	 * The class id travels as the "ClassesId" extra. It is sent as org_id and passed to each
	 * picker screen, and the caller gets RESULT_OK once a post succeeds.
	 */
	public static void goUI(Activity activity, String classesId, int REQUEST_CODE) {

		Intent intent = new Intent(activity, CzoneDynamicReleaseActivity.class);
		intent.putExtra("ClassesId", classesId);
		activity.startActivityForResult(intent, REQUEST_CODE);

	}

}
