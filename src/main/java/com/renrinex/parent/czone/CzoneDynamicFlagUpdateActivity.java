/*
 * Lets the user pick up to five class-zone tags, grouped into tabs, and returns the picks to the
 * activity that started it. A caller opens it through goUI with a class id and a request code.
 * onCreate binds the views, then fetches the tag groups from the teacher or parent service, chosen
 * by the stored user type. Each group becomes one tab title and one fragment, held in parallel
 * lists indexed by group position. Picking a tag in a fragment moves it into the top checked flow
 * layout, and tapping it there moves it back; confirming returns comma-joined ids and names as
 * result extras.
 */
package com.renrinex.parent.czone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.model.FlagInfo;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.utils.DisplayUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_czone_dynamic_flag_update)
public class CzoneDynamicFlagUpdateActivity extends BaseActivity implements CzoneDynamicFlagFragment.OnFragmentInteractionListener {
    /**
     * Read by getFlag for "_User_Type", which picks the service, and "_Student_Id", which only the
     * parent request sends.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    @ViewInject(R.id.indicator_czone_flag)
    private ScrollIndicatorView indicator_czone_flag;
    @ViewInject(R.id.viewPager_czone_flag)
    private ViewPager viewPager_czone_flag;
    @ViewInject(R.id.tfl_flag_checked)
    private TagFlowLayout tfl_flag_checked;

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.tv_flag_ok)
    private AppCompatTextView tv_flag_ok;

    private IndicatorViewPager indicatorViewPager;
    private FlagTitleAdapter mFlagTitleAdapter;
    /**
     * Raw group objects from the response; index i here matches fragment i in mFlagFragmentList
     * and tab i in the indicator.
     */
    private ArrayList<JSONObject> mFlagList = new ArrayList<>();
    private ArrayList<CzoneDynamicFlagFragment> mFlagFragmentList = new ArrayList<>();

    private StringBuffer mFlagIdCheckedStringBuffer = new StringBuffer();
    private StringBuffer mFlagNameCheckedStringBuffer = new StringBuffer();
    /**
     * Tags currently chosen, in the order they were picked; onFragmentInteraction caps the list at
     * five, and it backs the top TagFlowLayout adapter.
     */
    private ArrayList<FlagInfo> mTagCheckedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // showUI must run first, because the callback in getFlag calls notifyDataSetChanged on the
        // adapter that showUI creates.
        showUI();
        getFlag();
    }

    //绑定UI
    private void showUI() {
        tv_bar_title.setText("选择标签");

        indicator_czone_flag.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(Color.parseColor("#43a1f9"), Color.parseColor("#030303"))
                .setSize(16.0f, 16.0f)
        );

        indicator_czone_flag.setScrollBar(new ColorBar(this, Color.parseColor("#43a1f9"), 10));

        int Page_Limit_and_margin = 10;
        // Keeps up to 10 pages on each side of the current one alive, so with few groups a
        // fragment's view, including tags already removed from it, survives tab switches.
        viewPager_czone_flag.setOffscreenPageLimit(Page_Limit_and_margin);
        indicatorViewPager = new IndicatorViewPager(indicator_czone_flag, viewPager_czone_flag);

        mFlagTitleAdapter = new FlagTitleAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(mFlagTitleAdapter);


        tfl_flag_checked.setAdapter(new TagAdapter<FlagInfo>(mTagCheckedList) {
            @Override
            public View getView(FlowLayout parent, int position, FlagInfo flagInfo) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_czone_flag_text_checked, parent, false);
                AppCompatTextView tv_flag_title = view.findViewById(R.id.tv_flag_title);
                tv_flag_title.setText(mTagCheckedList.get(position).getFlagName());
                return view;
            }
        });

        tfl_flag_checked.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The FlagInfo carries its group index, which selects the fragment that gets the
                // tag back before the tag leaves the checked list; the adapter is refreshed only
                // after the list changes.
                FlagInfo temp = mTagCheckedList.get(position);
                mFlagFragmentList.get(temp.getFlagPosition()).addFlag(temp);
                mTagCheckedList.remove(position);
                tfl_flag_checked.getAdapter().notifyDataChanged();
                BtnColor();
                return false;
            }
        });


    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_bar_back)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_flag_ok)
    private void onClickOk(View view) {
        // An empty selection is ignored and the activity stays open.
        if (mTagCheckedList.size() != 0) {
            btnFlagCheck();
        }
    }

    private void btnFlagCheck() {
        for (int i = 0; i < mTagCheckedList.size(); i++) {
            FlagInfo temp = mTagCheckedList.get(i);
            mFlagIdCheckedStringBuffer.append(temp.getFlagId() + ",");
            mFlagNameCheckedStringBuffer.append(temp.getFlagName() + ",");
        }
        // Removes the trailing comma, e.g. ids 3 and 7 build "3,7," and end as "3,7"; the size
        // check keeps deleteCharAt away from index -1 on an empty buffer.
        if (mTagCheckedList.size() > 0) {
            mFlagIdCheckedStringBuffer.deleteCharAt(mFlagIdCheckedStringBuffer.length() - 1);
            mFlagNameCheckedStringBuffer.deleteCharAt(mFlagNameCheckedStringBuffer.length() - 1);
        }
        Intent intent = new Intent();
        intent.putExtra("FlagIdChecked", mFlagIdCheckedStringBuffer.toString());
        intent.putExtra("FlagNameChecked", mFlagNameCheckedStringBuffer.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    //获取班级标签
    private void getFlag() {
        //显示Loading
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        String url;
        HashMap<String, String> map = new HashMap<>();
        // Teachers call the teacher service on the teacher URL with no student number; every other
        // user type calls the parent service and sends the stored student id.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            map.put("service", "Teacher_ClassQzone.GetTags");
            url = BaseApplication.Teacher_App_Url;
        } else {
            map.put("service", "Information_ClassQzone.GetTags");
            url = BaseApplication.Parent_App_Url;
            map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        final CzoneDynamicFlagUpdateActivity activity = this;
        NetUtils.post(activity, url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // Expects info.items to be an array whose entries each hold a "tags" array, an
                    // int "is_delete" and a "title" that the tab adapter reads.
                    JSONArray jsonArr = json.getJSONObject("info").getJSONArray("items");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        mFlagList.add(jsonArr.getJSONObject(i));
                        // Each fragment receives the class id passed to goUI, its index i (the
                        // position this activity later uses to find it), the group's tags as a
                        // JSON string and the is_delete flag.
                        mFlagFragmentList.add(CzoneDynamicFlagFragment.newInstance(getIntent().getStringExtra("ClassesId"),
                                i, mFlagList.get(i).getJSONArray("tags").toString(), mFlagList.get(i).getInt("is_delete")));
                    }
                    // Tabs appear only after this call; if parsing throws partway, entries already
                    // appended stay in both lists but the adapter is not notified.
                    mFlagTitleAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(x.app(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Dismisses the loading dialog shown at the start of getFlag.
                dialog.dismiss();
            }
        });
    }

    //FlagTitleAdapter 内部类
    private class FlagTitleAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public FlagTitleAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The tab count comes from mFlagList, so mFlagFragmentList must hold the same number
            // of entries for getFragmentForPage to work.
            return mFlagList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // The inflated tab layout is cast straight to TextView below, so its root view
                // must be a TextView.
                convertView = LayoutInflater.from(CzoneDynamicFlagUpdateActivity.this).inflate(R.layout.tab_gossip_title, container, false);
            }
            TextView textView = (TextView) convertView;
            try {
                textView.setText(mFlagList.get(position).getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Width is the measured text width times 1.2 plus 20dp; e.g. a 50px title, where 20dp
            // converts to 40px, gets 60 + 40 = 100px.
            textView.setWidth((int) (getTextWidth(textView) * 1.2f) + DisplayUtil.dpToPx(CzoneDynamicFlagUpdateActivity.this, 20));//动态设置宽度
            return convertView;
        }

        @Override
        public BaseFragment getFragmentForPage(int position) {
            return mFlagFragmentList.get(position);
        }

        private int getTextWidth(TextView view) {
            if (view == null)
                return 0;
            Rect bounds = new Rect();
            String text = view.getText().toString();
            Paint paint = view.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // left plus width gives the right edge of the glyph bounds, so any leading offset is
            // included in the width.
            int width = bounds.left + bounds.width();
            return width;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed on
            // notifyDataSetChanged, so pages are rebuilt from the updated fragment list.
            return PagerAdapter.POSITION_NONE;
        }

    }

    @Override
    public void onFragmentInteraction(int position, FlagInfo tag) {
        // At five picks, a sixth attempt only shows a toast and leaves both the checked list and
        // the fragment unchanged.
        if (mTagCheckedList.size() == 5) {
            Toast.makeText(this, "最后只能选择5个标签", Toast.LENGTH_SHORT).show();
        } else {
            mTagCheckedList.add(tag);
            tfl_flag_checked.getAdapter().notifyDataChanged();
            // The tag is removed from its group's fragment, so it appears either in its group or
            // in the checked layout, not in both.
            mFlagFragmentList.get(position).removeFlag(tag);
            BtnColor();
        }
    }

    //根据数量 改变 "确定"的颜色
    private void BtnColor() {
        // Gray while nothing is checked, blue once at least one tag is; called after every add or
        // remove.
        if (mTagCheckedList.size() == 0) {
            tv_flag_ok.setBackgroundResource(R.drawable.bg_shadow_gray);
        } else {
            tv_flag_ok.setBackgroundResource(R.drawable.bg_shadow_blue);
        }
    }

    /**
     * Starts the picker for a result; the caller receives "FlagIdChecked" and "FlagNameChecked"
     * under this request code when confirm is pressed with at least one tag.
     */
    public static void goUI(Activity activity, String mClassesId, int requestCode) {
        Intent intent = new Intent(activity, CzoneDynamicFlagUpdateActivity.class);
        intent.putExtra("ClassesId", mClassesId);
        activity.startActivityForResult(intent, requestCode);
    }

}
