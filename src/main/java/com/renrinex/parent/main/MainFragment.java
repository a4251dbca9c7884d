/*
 * Builds the home screen's scrolling list of a child's details and sends the parent to binding,
 * login or a purchase prompt based on the server reply. On view creation it sets up the list and
 * posts one request; the reply is parsed into a flat list of MainHolder rows whose mainType picks
 * the row kind: 0 header, 1 and 2 task items, 3 reminders, 4 statistics, 5 record title, 6 record
 * entries. The adapter is built on the same mMainList, so every change to the list needs
 * notifyDataSetChanged to show. Tapping a subject in the header swaps in that subject's task rows.
 */
package com.renrinex.parent.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.CommonSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.db.User;
import com.renrinex.parent.login.UserLoginActivity;
import com.renrinex.parent.main.adapter.MainAdapter;
import com.renrinex.parent.main.holder.MainHolder;
import com.renrinex.parent.message.MessageListActivity;
import com.renrinex.parent.product.ProductDetailsActivity;
import com.renrinex.parent.task.TaskListActivity;
import com.renrinex.parent.user.UserBindingActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 孩子信息fragment
 */

public class MainFragment extends BaseFragment {

	// 首页数据适配器
	private MainAdapter mMainAdapter;
	@ViewInject(R.id.rcyc_main)
	private RecyclerView rcyc_main;
	/**
	 * Tag used only for logging the raw server reply.
	 */
	private String TAG = MainFragment.class.getName();
	// 首页列表
	private List<MainHolder> mMainList = new ArrayList<>();

	public static MainFragment newInstance() {
		MainFragment fragment = new MainFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// 加载布局
		View view = inflater.inflate(R.layout.fragment_main, container, false);

		// Binds the @ViewInject fields such as rcyc_main to this layout; initView would find
		// rcyc_main null if this step were skipped.
		x.view().inject(this, view);
		return view;

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run before GetMainDetails so the adapter exists when the reply calls
		// notifyDataSetChanged.
		initView();
		GetMainDetails();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 设置布局管理器
		rcyc_main.setLayoutManager(new LinearLayoutManager(getContext()));
		mMainAdapter = new MainAdapter(mMainList, getContext(),
				getFragmentManager());
		// 设置适配器
		rcyc_main.setAdapter(mMainAdapter);

		mMainAdapter.setOnItemClickListener(new MainAdapter.OnItemClickListener() {
			@Override
			public void onClick(int mType, int mPosition) {
				// Type 0 opens the task list and type 1 opens the message list; any other type is
				// ignored.
				switch (mType) {
					case 0:
						startActivity(new Intent(getContext(), TaskListActivity.class));
						break;
					case 1:
						startActivity(new Intent(getContext(), MessageListActivity.class));
						break;
					default:
						break;
				}
			}

			// Replaces the task rows shown under the header with the items of the subject at
			// mTaskPosition, taken from the homework array stored on the row at mPosition.
			@Override
			public void onClickTask(int mPosition, int mTaskPosition) {
				// Walks backward so removing a row does not shift the indexes still to be checked;
				// this deletes every type 1 and type 2 row, whichever subject they came from.
				for (int i = mMainList.size() - 1; i >= 0; i--) {
					if (mMainList.get(i).getMainType() == 1 || mMainList.get(i).getMainType() == 2) {
						mMainList.remove(i);
					}
				}
				mMainAdapter.notifyDataSetChanged();
				// Read after the removal, so mPosition must still point at the row holding the
				// homework array; an empty array leaves the task area empty.
				JSONArray mJsonSubjectArray = mMainList.get(mPosition).getTaskList();
				if (mJsonSubjectArray.length() != 0) {
					try {
						JSONArray mJsonTaskArray = mJsonSubjectArray.getJSONObject(mTaskPosition).getJSONArray("items");
						for (int i = 0; i < mJsonTaskArray.length(); i++) {
							// Every item except the last becomes a type 1 row and the last becomes
							// type 2. With three items, rows of type 1, 1 and 2 go in at
							// mPosition+1, +2 and +3, right after the header.
							if (i != mJsonTaskArray.length() - 1) {
								MainHolder mMainTaskHolder = new MainHolder();
								JSONObject mJsonTask = mJsonTaskArray.getJSONObject(i);
								mMainTaskHolder.setMainType(1);
								mMainTaskHolder.setTaskId(mJsonTask.getString("identity"));
								mMainTaskHolder.setTaskType(mJsonTask.getString("open_type"));
								mMainTaskHolder.setTaskValues(mJsonTask.getString("open_value"));
								mMainTaskHolder.setTaskTypeTitle(mJsonTask.getString("labe_name"));
								mMainTaskHolder.setTaskContent(mJsonTask.getString("name"));
								mMainTaskHolder.setTaskTime(mJsonTask.getString("setup_time"));
								mMainList.add(mPosition + i + 1, mMainTaskHolder);
								mMainAdapter.notifyDataSetChanged();
							} else {
								MainHolder mMainTaskHolder = new MainHolder();
								JSONObject mJsonTask = mJsonTaskArray.getJSONObject(i);
								mMainTaskHolder.setMainType(2);
								mMainTaskHolder.setTaskId(mJsonTask.getString("identity"));
								mMainTaskHolder.setTaskType(mJsonTask.getString("open_type"));
								mMainTaskHolder.setTaskValues(mJsonTask.getString("open_value"));
								mMainTaskHolder.setTaskTypeTitle(mJsonTask.getString("labe_name"));
								mMainTaskHolder.setTaskContent(mJsonTask.getString("name"));
								mMainTaskHolder.setTaskTime(mJsonTask.getString("setup_time"));
								mMainList.add(mPosition + i + 1, mMainTaskHolder);
								mMainAdapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						// A missing key stops the loop; rows already inserted stay in the list.
						e.printStackTrace();
					}
				}

			}
		});

	}

	/**
	 * 获取孩子详情
	 */
	private void GetMainDetails() {
		// Uses the dialog from the base fragment; onFinished closes it whether the request
		// succeeds, fails or is cancelled.
		dialog.show();

		RequestParams mRequestParams = ServiceUrl.GetRequestParams(getContext(), "https://api.school-service.example/Client");
		// The service query parameter selects the index-info call on the endpoint.
		mRequestParams.addQueryStringParameter("service", "Index_Index.GetIndexInfo");
		x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				// The reply can arrive after the fragment is detached, when getContext and
				// startActivity would no longer work, so it is dropped.
				if (!isAdded()) {
					return;
				}
				Log.d(TAG,result.toString());
				AnalysisData(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				dialog.dismiss();
			}

			// Acts on the top-level ret: 200 rebuilds the list and checks binding and payment, 401
			// logs the user out, and any other value does nothing.
			private void AnalysisData(JSONObject result) {
				try {
					switch (result.getInt("ret")) {
						case 200:
							JSONObject mJsonData = result.getJSONObject("data");
							// A data code other than 0 leaves the current list untouched.
							if (mJsonData.getInt("code") == 0) {
								JSONObject mJsonInfo = mJsonData.getJSONObject("info");
								// 孩子个人信息
								JSONObject mJsonStudentInfo = mJsonInfo.getJSONObject("studentinfo");
								MainHolder mMainHolder = new MainHolder();
								mMainHolder.setMainType(0);
								mMainHolder.setKidName(mJsonStudentInfo.getString("full_name"));
								mMainHolder.setKidGrade(mJsonStudentInfo.getString("class_name"));

								// 作业列表
								JSONArray mJsonSubjectArray = mJsonInfo.getJSONArray("homework_list");
								// The header keeps the full homework array so onClickTask can
								// later show any subject's items.
								mMainHolder.setTaskList(mJsonSubjectArray);
								mMainList.clear();
								mMainList.add(mMainHolder);
								if(mJsonSubjectArray.length()!=0){
								// On first load only subject 0's items are shown, with the same
								// rule as onClickTask: the last item is type 2 and the others type
								// 1.
								JSONArray mJsonTaskArray = mJsonSubjectArray.getJSONObject(0).getJSONArray("items");
								for (int i = 0; i < mJsonTaskArray.length(); i++) {
									if (i != mJsonTaskArray.length() - 1) {
										MainHolder mMainTaskHolder = new MainHolder();
										JSONObject mJsonTask = mJsonTaskArray.getJSONObject(i);
										mMainTaskHolder.setMainType(1);
										mMainTaskHolder.setTaskId(mJsonTask.getString("identity"));
										mMainTaskHolder.setTaskType(mJsonTask.getString("open_type"));
										mMainTaskHolder.setTaskValues(mJsonTask.getString("open_value"));
										mMainTaskHolder.setTaskTypeTitle(mJsonTask.getString("labe_name"));
										mMainTaskHolder.setTaskContent(mJsonTask.getString("name"));
										mMainTaskHolder.setTaskTime(mJsonTask.getString("setup_time"));
										mMainList.add(mMainTaskHolder);
									} else {
										MainHolder mMainTaskHolder = new MainHolder();
										JSONObject mJsonTask = mJsonTaskArray.getJSONObject(i);
										mMainTaskHolder.setMainType(2);
										mMainTaskHolder.setTaskId(mJsonTask.getString("identity"));
										mMainTaskHolder.setTaskType(mJsonTask.getString("open_type"));
										mMainTaskHolder.setTaskValues(mJsonTask.getString("open_value"));
										mMainTaskHolder.setTaskTypeTitle(mJsonTask.getString("labe_name"));
										mMainTaskHolder.setTaskContent(mJsonTask.getString("name"));
										mMainTaskHolder.setTaskTime(mJsonTask.getString("setup_time"));
										mMainList.add(mMainTaskHolder);
									}
								}}
								// 温馨提示
								MainHolder mMainMessageHolder = new MainHolder();
								mMainMessageHolder.setMainType(3);
								JSONArray mJsonMessageArray = mJsonInfo.getJSONArray("remind_list");
								StringBuffer mMessage = new StringBuffer();

								// An empty reminder list yields a fixed placeholder text instead
								// of a blank row.
								if (mJsonMessageArray.length() == 0) {
									mMessage.append("暂无消息");
								} else {
									for (int i = 0; i < mJsonMessageArray.length(); i++) {

										// Titles are joined with two spaces after each, so two
										// titles give "A  B  " in one row.
										mMessage.append(mJsonMessageArray.getJSONObject(i).getString("title") + "  ");
									}
								}
								mMainMessageHolder.setKidMessage(mMessage.toString());
								mMainList.add(mMainMessageHolder);

								MainHolder mMainChartHolder = new MainHolder();
								mMainChartHolder.setMainType(4);
								// The chart row and the record title row copy the child's name
								// from the header data.
								mMainChartHolder.setKidName(mJsonStudentInfo.getString("full_name"));
								JSONArray mJsonLevelArray = mJsonInfo.getJSONArray("statistics_list");
								mMainChartHolder.setLevelList(mJsonLevelArray);
								mMainList.add(mMainChartHolder);

								MainHolder mMainRecordTitleHolder = new MainHolder();
								mMainRecordTitleHolder.setMainType(5);
								mMainRecordTitleHolder.setKidName(mJsonStudentInfo.getString("full_name"));
								mMainList.add(mMainRecordTitleHolder);
								// App使用记录
								JSONArray mJsonRecordArray = mJsonInfo.getJSONArray("action_record_list");
								// Adds one type 6 row per action record, after the record title
								// row, in server order.
								for (int i = 0; i < mJsonRecordArray.length(); i++) {
									JSONObject mJson = mJsonRecordArray.getJSONObject(i);
									MainHolder mMainRecordHolder = new MainHolder();
									mMainRecordHolder.setMainType(6);
									mMainRecordHolder.setKidAppTime(mJson.getString("time"));
									mMainRecordHolder.setKidAppDecribe(mJson.getString("content"));
									mMainList.add(mMainRecordHolder);

								}
								// Called once after all rows are added. If a key is missing,
								// parsing stops at the catch below and this line is not reached.
								mMainAdapter.notifyDataSetChanged();
								String mBindKid = mJsonInfo.getString("is_binding_student");
								//未绑定学生
								if (!mBindKid.equals("Y")) {
									startActivity(new Intent(getContext(), UserBindingActivity.class));
								} else {
									//检查学生是否已支付padserver
									String mBindPad = mJsonStudentInfo.getString("padserver_is_pay");
									// Any value other than "Y" counts as unpaid and shows the
									// purchase dialog with the product id and the hint text.
									if (!mBindPad.equals("Y")) {
										//未支付
										DialogBuy(mJsonStudentInfo.getString("product_identity"),
												mJsonStudentInfo.getString("hint_text"));
									}
								}


							}
							break;
						case 401:
							// A 401 shows the server message, then clears saved preferences and
							// the stored User rows before returning to login.
							Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
							SharedPreferences mSharedPreferences = CommonSharedPreferences.getSharedPreferences(getContext());
							mSharedPreferences.edit().clear().commit();

							BaseApplication mApplication = new BaseApplication();
							// Opens the database with the mDaoConfig field, to delete the stored
							// user.
							DbManager dbm = x.getDb(mApplication.mDaoConfig);
							try {
								dbm.delete(User.class);
							} catch (DbException e) {
								e.printStackTrace();
							} finally {
								// In finally, so the screen closes and login opens even when the
								// delete fails.
								getActivity().finish();
								startActivity(new Intent(getContext(), UserLoginActivity.class));
							}
							break;
						default:
							break;
					}
				} catch (JSONException e) {
					// A missing key or wrong type stops parsing here; rows already added stay in
					// the list.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 支付对话框
	 *
	 * @param mProductId      产品id
	 * @param mProductMessage 产品信息
	 */
	private void DialogBuy(final String mProductId, String mProductMessage) {
		// Skips the dialog while the host activity is finishing, because showing it then would
		// fail.
		if (!getActivity().isFinishing()) {


			final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
			// Only the two buttons close the dialog; touches outside it are ignored.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
			Window mWindow = alertDialog.getWindow();
			// A transparent window background lets the custom layout supply the dialog's own look.
			mWindow.setBackgroundDrawableResource(android.R.color.transparent);
			// The content is set after show, because an AlertDialog builds its own content when it
			// is first shown and would replace a view set earlier.
			mWindow.setContentView(R.layout.dialog_buy_pad);
			mWindow.setGravity(Gravity.CENTER);
			mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Clears these focus flags so views in the dialog can take focus and show the soft
			// keyboard requested below.
			mWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			TextView tv_product_message = (TextView) mWindow.findViewById(R.id.tv_product_message);
			tv_product_message.setText(mProductMessage);
			tv_product_message.setText(mProductMessage);
			TextView tv_pad_cancel = (TextView) mWindow.findViewById(R.id.tv_pad_cancel);
			tv_pad_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					alertDialog.dismiss();
				}
			});


			TextView tv_pad_buy = (TextView) mWindow.findViewById(R.id.tv_pad_buy);
			// Dismisses first, then opens the product screen with the id under the "ProductId"
			// extra.
			tv_pad_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					alertDialog.dismiss();
					startActivity(new Intent(getContext(), ProductDetailsActivity.class)
							.putExtra("ProductId", mProductId));
				}
			});

		}

	}
}
