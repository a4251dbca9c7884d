/*
 * Lists a class's parents from a JSON array passed in through fragment arguments, sorted and
 * grouped by letter, with a side letter bar that jumps to a group. onCreate reads the JSON, and
 * onCreateView inflates and injects the views. onViewCreated then runs showUI, which wires up the
 * bar, the adapter and the click handler before parsing the array into the list the adapter
 * shares. Tapping a row's phone icon opens the dialer with that parent's mobile number when the
 * stored user type is teacher, and shows a short toast otherwise.
 */
package com.renrinex.parent.czone.member;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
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

public class CzoneMemberParentFragment extends BaseFragment {

    @ViewInject(R.id.tv_member_flag_dialog)
    private AppCompatTextView tv_member_flag_dialog;

    @ViewInject(R.id.sidebar_member)
    private SideBar sidebar_member;

    @ViewInject(R.id.ryr_member)
    private RecyclerView ryr_member;

    private static final String ARG_JSON = "json";
    private String mJson;

    public CzoneMemberParentFragment() {
    }

    /**
     * The JSON travels in the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static CzoneMemberParentFragment newInstance(String json) {
        CzoneMemberParentFragment fragment = new CzoneMemberParentFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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
        Collections.sort(mSortModelList, mPinyinComparator);
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        ryr_member.setLayoutManager(mLinearLayoutManager);
        ryr_member.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(getContext(), R.color.line_divider)));
        // The adapter keeps this same list, so the clear and the adds further down reach it, and
        // only a notify is needed afterwards.
        mMemberSortAdapter = new MemberSortAdapter(mSortModelList);
        ryr_member.setAdapter(mMemberSortAdapter);
        sidebar_member.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter is matched against each row's uppercased first letter. A
                // result of -1 means no parent falls under that letter, so the list stays put.
                // Otherwise the first row of the group is scrolled to the top.
                int position = mMemberSortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

        mMemberSortAdapter.setOnItemClickListener(new MemberSortAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {

                // A missing user type reads as an empty string and takes the toast branch.
                if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {

                    // position indexes the same list the adapter draws, so it names the tapped
                    // parent.
                    JSONObject parentObject = mSortModelList.get(position).getJsonInfo();

                    try {
                        String mobile = parentObject.getString("parents_mobile");

                        //用intent启动拨打电话
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        intent.setData(Uri.parse("tel:" + mobile));
                        startActivity(intent);
                    } catch (JSONException e) {
                        // If the entry has no parents_mobile field, nothing opens.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "请联系班主任", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The fragment instance, and with it this list, can outlive its view. Without the clear,
        // running showUI again for a new view would list every parent twice.
        mSortModelList.clear();
        try {
            JSONArray parentArray = new JSONArray(mJson);

            for (int i = 0; i < parentArray.length(); i++) {
                try {
                    JSONObject parentObject = parentArray.getJSONObject(i);
                    SortModel mSortModel = new SortModel();

                    mSortModel.setJsonInfo(parentObject);

                    String name = parentObject.getString("student_parents_name");
                    mSortModel.setName(name);

                    // Example: a name_index of "zhang" gives "Z". A name_index of "1st" gives "1",
                    // which fails the [A-Z] test, so the parent is filed under "#".
                    String sort = parentObject.getString("name_index").substring(0, 1).toUpperCase();
                    if (sort.matches("[A-Z]")) {
                        mSortModel.setLetters(sort.toUpperCase());
                    } else {
                        mSortModel.setLetters("#");
                    }

                    mSortModelList.add(mSortModel);
                    // Sorting after every add keeps the list ordered at each step. The end result
                    // matches a single sort after the loop.
                    Collections.sort(mSortModelList, mPinyinComparator);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // One refresh after the whole array is read. An entry with a missing field is
            // skipped and the rest are still listed.
            mMemberSortAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // If the whole string is not a JSON array, the list stays empty.
            e.printStackTrace();
        }
    }

    private MemberSortAdapter mMemberSortAdapter;
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
    /**
     * Owned by this fragment and shared with the adapter. It is never replaced, only cleared and
     * refilled.
     */
    private ArrayList<SortModel> mSortModelList = new ArrayList<>();
    private PinyinComparator mPinyinComparator = new PinyinComparator();
}
