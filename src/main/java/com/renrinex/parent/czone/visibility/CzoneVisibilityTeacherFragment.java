/*
 * Lists one class's teachers with their course names as a letter-indexed, checkable list and
 * passes the checked entries to the host activity. The member JSON arrives through the arguments
 * via newInstance and is read in onCreate. After the view is created, showUI sets up the list,
 * side bar and tap handling before showData parses entries into the list the adapter was given.
 * getVisibilityTeacher reports the checked rows to the host, which onAttach requires to implement
 * the listener interface.
 */
package com.renrinex.parent.czone.visibility;

import android.content.Context;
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
import com.renrinex.parent.czone.adapter.VisibilitySortAdapter;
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

public class CzoneVisibilityTeacherFragment extends BaseFragment {

    @ViewInject(R.id.tv_member_flag_dialog)
    private AppCompatTextView tv_member_flag_dialog;

    @ViewInject(R.id.ryr_member)
    private RecyclerView ryr_member;

    @ViewInject(R.id.sidebar_member)
    private SideBar sidebar_member;

    private VisibilitySortAdapter mVisibilitySortAdapter;
    /**
     * Keeps the teachers in sort order together with each row's check state; it survives view
     * rebuilds because the fragment holds it.
     */
    private ArrayList<SortModel> mSortModelList = new ArrayList<>();
    private PinyinComparator mPinyinComparator;

    private static final String ARG_JSON = "json";

    private String mJson;

    /**
     * The host activity while attached, cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public CzoneVisibilityTeacherFragment() {
        // Required empty public constructor
        mPinyinComparator = new PinyinComparator();
    }

    /**
     * Putting the JSON in the arguments lets a system-recreated fragment read it again.
     */
    public static CzoneVisibilityTeacherFragment newInstance(String json) {
        CzoneVisibilityTeacherFragment fragment = new CzoneVisibilityTeacherFragment();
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
        View v = inflater.inflate(R.layout.fragment_czone_member, container, false);
        // Injects the annotated view fields that showUI uses immediately after.
        x.view().inject(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showUI();
        // Parsing happens only while the list is empty, so a recreated view neither duplicates
        // teachers nor loses their checks.
        if (mSortModelList.isEmpty()) {
            showData();
        }
    }

    /**
     * Each element needs "user_name", "course_name" and "user_name_index". An element missing one
     * is skipped, and the rest are still listed.
     */
    private void showData() {
        try {
            JSONArray jsonArray = new JSONArray(mJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SortModel sortModel = new SortModel();
                    sortModel.setJsonInfo(jsonObject);
                    // A row reads as user_name, a space, then course_name: "A" and "B" give "A B".
                    sortModel.setName(jsonObject.getString("user_name") + " " + jsonObject.getString("course_name"));

                    // The letter comes from user_name_index: "zhao" gives "Z", and anything not A
                    // to Z after upper-casing becomes "#".
                    String pinyin = jsonObject.getString("user_name_index").substring(0, 1).toUpperCase();
                    if (pinyin.matches("[A-Z]")) {
                        sortModel.setLetters(pinyin.toUpperCase());
                    } else {
                        sortModel.setLetters("#");
                    }
                    mSortModelList.add(sortModel);
                    // Re-sorting on every add keeps the comparator order regardless of the
                    // server's order.
                    Collections.sort(mSortModelList, mPinyinComparator);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A single refresh follows the loop; unparseable JSON text skips it and the list stays
            // empty.
            mVisibilitySortAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showUI() {
        // The touched side-bar letter is shown in this text view.
        sidebar_member.setTextView(tv_member_flag_dialog);
        Collections.sort(mSortModelList, mPinyinComparator);
        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ryr_member.setLayoutManager(mLinearLayoutManager);
        ryr_member.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(getContext(), R.color.line_divider)));
        mVisibilitySortAdapter = new VisibilitySortAdapter(mSortModelList);
        ryr_member.setAdapter(mVisibilitySortAdapter);

        sidebar_member.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mVisibilitySortAdapter.getPositionForSection(s.charAt(0));
                // No row starting with that letter gives -1 and no scroll; otherwise that first
                // row is placed at the top.
                if (position != -1) {
                    mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

        mVisibilitySortAdapter.setOnItemClickListener(new VisibilitySortAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // A tap flips the check on the row at that list position and refreshes the list.
                SortModel sortModel = mSortModelList.get(position);
                sortModel.setCheck(!sortModel.isCheck());
                mVisibilitySortAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Reports the checked rows in list order, sending an empty list if none are checked so the
     * host still sees a reply; nothing is sent while detached.
     */
    public void getVisibilityTeacher() {
        if (mListener != null) {
            ArrayList<SortModel> visibilityTeacherList = new ArrayList<>();
            for (int i = 0; i < mSortModelList.size(); i++) {
                SortModel sortModel = mSortModelList.get(i);
                if (sortModel.isCheck()) {
                    visibilityTeacherList.add(sortModel);
                }
            }
            mListener.onVisibilityTeacherFragmentInteraction(visibilityTeacherList);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the listener throws at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onVisibilityTeacherFragmentInteraction(ArrayList<SortModel> visibilityList);
    }
}
