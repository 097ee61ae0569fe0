/*
 * A screen that wraps a ToutiaoMoreFragment in a child container, under a fixed title and a back
 * button. The parameter given to newInstance travels in the arguments and is read back in
 * onCreateView, where it decides which feed the child loads. Back presses go to the MainActivity
 * that onAttach captures.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.util.FragmentUtils;

public class ToutiaoMoreMainFragment extends BaseFragment {

    /**
     * The parameter is passed through the arguments bundle, so a fragment that the system
     * recreates reads its own value.
     */
    public static ToutiaoMoreMainFragment newInstance(String mroe) {
        // Also written to a static field of FragmentUtils, which holds only the most recent value
        // across all instances.
        FragmentUtils.toutiaoMoremroe = mroe;
        ToutiaoMoreMainFragment fragment = new ToutiaoMoreMainFragment();
        Bundle args = new Bundle();
        args.putString("mroe", mroe);
        fragment.setArguments(args);
        return fragment;
    }

    MainActivity activity;
    FragmentManager fm;
    String tag;
    /**
     * The tag under which the child feed is placed. replace removes whatever fragment the
     * container held before.
     */
    public static String ContainToutiaoMoreMainFragmentString = "ContainToutiaoMoreMainFragmentString";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_toutiao_more, container, false);
        fm = getChildFragmentManager();
        ImageButton imb = (ImageButton) contentView.findViewById(R.id.imagebutton_back);
        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        tag = getArguments().getString("mroe");

        TextView tt = (TextView) contentView.findViewById(R.id.title_back);
        tt.setText("相关");

        // Runs on every view creation, so a recreated view gets a fresh child feed.
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved; in
        // that case the commit may not survive a restore.
        fm.beginTransaction().replace(R.id.frame_toutiao_tag, ToutiaoMoreFragment.newInstance(tag), ContainToutiaoMoreMainFragmentString).commitAllowingStateLoss();

        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }
}
