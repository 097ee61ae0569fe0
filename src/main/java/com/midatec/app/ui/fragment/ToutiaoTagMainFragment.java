/*
 * A screen for a single tag. Its title shows the tag, a collect button adds or removes the tag
 * through SubCollUtils, and a child ToutiaoTagFragment shows the tag's feed. The tag travels in
 * the arguments from newInstance to onCreateView, where it drives all three.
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
import com.midatec.app.util.SubCollUtils;

public class ToutiaoTagMainFragment extends BaseFragment {

    /**
     * The tag is passed in the fragment's arguments, so a rebuilt or restored fragment keeps its
     * own tag.
     */
    public static ToutiaoTagMainFragment newInstance(String tag) {
        // Also written to a static FragmentUtils field, which holds only the latest tag across all
        // instances.
        FragmentUtils.toutiaoTagtag = tag;
        ToutiaoTagMainFragment fragment = new ToutiaoTagMainFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    MainActivity activity;
    FragmentManager fm;
    String tag;
    /**
     * The tag given to the child feed in the container. replace swaps out any earlier child placed
     * there.
     */
    public static String ContainToutiaoTagMainFragmentString = "ContainToutiaoTagMainFragmentString";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_toutiao_tag, container, false);
        fm = getChildFragmentManager();
        ImageButton imb = (ImageButton) contentView.findViewById(R.id.imagebutton_back);
        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        tag = getArguments().getString("tag");

        ImageButton coll_back = (ImageButton) contentView.findViewById(R.id.coll_back);
        // The button's selected state starts as a copy of whether SubCollUtils reports the tag as
        // collected when the view is built.
        if (SubCollUtils.getToutiaoTag(tag)) {
            coll_back.setSelected(true);
        } else {
            coll_back.setSelected(false);
        }
        coll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state acts as the toggle. Removing clears it and adding sets it, so
                // the next tap takes the other branch. The toast is shown before the stored
                // collection changes.
                if (v.isSelected()) {
                    activity.toastText("已经取消标签收藏");
                    SubCollUtils.delToutiaoTag(tag);
                    v.setSelected(false);
                } else {
                    activity.toastText("已经收藏标签 " + tag);
                    SubCollUtils.addToutiaoTag(tag);
                    v.setSelected(true);
                }
            }
        });

        TextView tt = (TextView) contentView.findViewById(R.id.title_back);
        tt.setText(tag);

        // Runs on every view creation and replaces any child in frame_toutiao_tag.
        // commitAllowingStateLoss lets the commit go ahead after state has been saved, at the cost
        // of not being restored.
        fm.beginTransaction().replace(R.id.frame_toutiao_tag, ToutiaoTagFragment.newInstance(tag), ContainToutiaoTagMainFragmentString).commitAllowingStateLoss();

        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }
}
