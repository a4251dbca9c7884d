/*
 * Lists a class's students from a JSON array passed in through fragment arguments, sorted and
 * grouped by letter, with a side letter bar that jumps to a group. onCreate reads the JSON, and
 * onCreateView inflates and injects the views. onViewCreated then runs showUI, which wires up the
 * bar, the adapter and an empty click handler before parsing the array into the list the adapter
 * shares. It mirrors the parent list, except that names come from the name field and taps on a
 * row's icon do nothing.
 */
package com.renrinex.parent.czone.member;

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

public class CzoneMemberStudentFragment extends BaseFragment {

    @ViewInject(R.id.tv_member_flag_dialog)
    private AppCompatTextView tv_member_flag_dialog;

    @ViewInject(R.id.sidebar_member)
    private SideBar sidebar_member;

    @ViewInject(R.id.ryr_member)
    private RecyclerView ryr_member;

    private static final String ARG_JSON = "json";
    private String mJson;

    public CzoneMemberStudentFragment() {
    }

    /**
     * Arguments survive fragment recreation, so the JSON is passed here rather than through the
     * constructor.
     */
    public static CzoneMemberStudentFragment newInstance(String json) {
        CzoneMemberStudentFragment fragment = new CzoneMemberStudentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_JSON, json);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, mJson stays null.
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
        // The adapter shares mSortModelList, so filling that list below and notifying is enough to
        // show the rows.
        mMemberSortAdapter = new MemberSortAdapter(mSortModelList);
        ryr_member.setAdapter(mMemberSortAdapter);
        sidebar_member.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A result of -1 means no student falls under the touched letter, so nothing
                // scrolls. Otherwise the group's first row moves to the top.
                int position = mMemberSortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

        // The adapter calls its listener on every icon tap without checking for null, so an empty
        // one is set to let those taps pass without effect.
        mMemberSortAdapter.setOnItemClickListener(new MemberSortAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
            }
        });

        // Clears rows left from an earlier view of this same fragment instance so they are not
        // listed twice.
        mSortModelList.clear();
        try {
            JSONArray studentArray = new JSONArray(mJson);

            for (int i = 0; i < studentArray.length(); i++) {
                try {
                    JSONObject studentObject = studentArray.getJSONObject(i);
                    SortModel mSortModel = new SortModel();

                    mSortModel.setJsonInfo(studentObject);

                    String name = studentObject.getString("name");
                    mSortModel.setName(name);

                    // Example: a name_index of "li" files the student under "L". One starting with
                    // a digit or any other non-letter files the student under "#".
                    String sort = studentObject.getString("name_index").substring(0, 1).toUpperCase();
                    if (sort.matches("[A-Z]")) {
                        mSortModel.setLetters(sort.toUpperCase());
                    } else {
                        mSortModel.setLetters("#");
                    }

                    mSortModelList.add(mSortModel);
                    // Re-sorted after each add, so the order holds at every step.
                    Collections.sort(mSortModelList, mPinyinComparator);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // One refresh after parsing. An entry with a missing field is skipped and the rest are
            // still listed.
            mMemberSortAdapter.notifyDataSetChanged();
        } catch (JSONException je) {
            // If the text is not a valid JSON array, the list stays empty.
            je.printStackTrace();
        }
    }

    private MemberSortAdapter mMemberSortAdapter;
    /**
     * Owned here and shared with the adapter. It is cleared and refilled, never replaced.
     */
    private ArrayList<SortModel> mSortModelList = new ArrayList<>();
    private PinyinComparator mPinyinComparator = new PinyinComparator();
}
