/*
 * Shows two text labels; tapping either opens ChatActivity with that label's text, the same text
 * with a nickname suffix, and an empty string. The labels are looked up in onCreateView, and their
 * listeners are set in onActivityCreated, which runs after the view exists.
 */
package com.renrinex.parent.teacher.tag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.im.ChatActivity;

import org.xutils.x;

public class WechatFragment extends BaseFragment {
    private static final String FRAGMENT_ID = "fragmentid";
    private String mFragmentId;

    /**
     * The id goes into the arguments so onCreate can read it back, even after the framework
     * recreates the fragment.
     */
    public static WechatFragment newInstance(String fragmentId) {
        final WechatFragment fragment = new WechatFragment();
        final Bundle args = new Bundle();
        args.putString(FRAGMENT_ID, fragmentId);
        fragment.setArguments(args);
        return fragment;
    }

    private String TAG = WechatFragment.class.getName();

    public WechatFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFragmentId = getArguments().getString(FRAGMENT_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wechat, container, false);
        x.view().inject(this, view);
        // Looked up directly by id; onActivityCreated uses these fields, so they must be assigned
        // here before it runs.
        textView1 = view.findViewById(R.id.weChat_tv1);
        textView2 = view.findViewById(R.id.weChat_tv2);
        return view;
    }

    TextView textView1;
    TextView textView2;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is read at click time, so changing the label's text changes which
                // chat is opened.
                ChatActivity.inVoke(getActivity(), textView1.getText().toString(), textView1.getText().toString() + "昵称", "");
            }
        });

        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.inVoke(getActivity(), textView2.getText().toString(), textView2.getText().toString() + "昵称", "");
            }
        });
    }
}
