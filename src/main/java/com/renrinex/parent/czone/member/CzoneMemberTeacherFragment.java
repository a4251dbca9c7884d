/*
 * Shows a list of people, each labelled with a user name and course name, built from a JSON array
 * string passed through newInstance and kept in the fragment arguments. onCreate reads the string
 * back, onCreateView inflates the layout and injects the annotated views with xUtils, and
 * onViewCreated then calls showUI, which depends on those injected views. showUI ties the
 * RecyclerView, its adapter and the letter side bar to one shared list of SortModel entries and
 * fills that list in pinyin order. Touching a side-bar letter jumps to that section, and tapping
 * an entry opens the dialer with its number.
 */
package com.renrinex.parent.czone.member;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.czone.adapter.MemberSortAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.view.sidebar.PinyinComparator;
import com.renrinex.parent.view.sidebar.SideBar;
import com.renrinex.parent.view.sidebar.SortModel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CzoneMemberTeacherFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the JSON text and onCreate reads it back.
     */
    private static final String ARG_JSON = "json";

    private String mJson;

    @ViewInject(R.id.ryr_member)
    private RecyclerView ryr_member;
    @ViewInject(R.id.sidebar_member)
    private SideBar sidebar_member;
    @ViewInject(R.id.tv_member_flag_dialog)
    private AppCompatTextView tv_member_flag_dialog;

    /**
     * Shared with the adapter, so click positions index this list directly in its sorted order.
     */
    private ArrayList<SortModel> mSortModelList = new ArrayList<>();
    private PinyinComparator mPinyinComparator = new PinyinComparator();
    private MemberSortAdapter mMemberSortAdapter;

    public static CzoneMemberTeacherFragment newInstance(String json) {
        CzoneMemberTeacherFragment fragment = new CzoneMemberTeacherFragment();
        Bundle args = new Bundle();
        args.putString(ARG_JSON, json);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mJson = getArguments().getString(ARG_JSON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_czone_member, container, false);
        x.view().inject(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showUI();
    }


    private void showUI() {
        sidebar_member.setTextView(tv_member_flag_dialog);
        // Emptying first keeps a second showUI call, such as after the view is recreated, from
        // listing entries twice.
        mSortModelList.clear();
        Collections.sort(mSortModelList, mPinyinComparator);
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ryr_member.setLayoutManager(mLinearLayoutManager);
        ryr_member.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(getContext(), R.color.line_divider)));
        mMemberSortAdapter = new MemberSortAdapter(mSortModelList);
        ryr_member.setAdapter(mMemberSortAdapter);
        sidebar_member.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // The adapter returns -1 when no entry falls under the letter, and then the list
                // is left where it is.
                int position = mMemberSortAdapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        mMemberSortAdapter.setOnItemClickListener(new MemberSortAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // If "mobile" is missing, the JSONException is caught and nothing opens.
                JSONObject jsonInfo = mSortModelList.get(position).getJsonInfo();
                try {
                    String mobile = jsonInfo.getString("mobile");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL with a tel: URI only opens the dialer with the number filled in;
                    // the user still has to place the call.
                    Uri data = Uri.parse("tel:" + mobile);
                    intent.setData(data);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        // If mJson is not JSON array text, the outer catch leaves the list empty and the adapter
        // shows nothing.
        try {
            //批量
            JSONArray jsonArray = new JSONArray(mJson);
            // An item with a missing key is skipped, and the rest are still listed.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SortModel sortModel = new SortModel();
                    sortModel.setJsonInfo(jsonObject);
                    // For example, user_name "Li" and course_name "Math" give the label "Li Math".
                    sortModel.setName(jsonObject.getString("user_name") + " " + jsonObject.getString("course_name"));
                    // The section letter comes from the first character of user_name_index,
                    // uppercased: "zhang" gives "Z", while "3ab" or a Chinese character fails the
                    // A–Z test and goes under "#".
                    String firstPinyin = jsonObject.getString("user_name_index").substring(0, 1).toUpperCase();
                    if (firstPinyin.matches("[A-Z]")) {// 正则表达式，判断首字母是否是英文字母
                        sortModel.setLetters(firstPinyin.toUpperCase());
                    } else {
                        sortModel.setLetters("#");
                    }
                    mSortModelList.add(sortModel);
                    // Sorting after each add keeps the list in comparator order throughout, and
                    // the adapter is refreshed just once after the loop.
                    Collections.sort(mSortModelList, mPinyinComparator);// 根据a-z进行排序
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mMemberSortAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
