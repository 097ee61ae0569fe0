/*
 * Shows a header with a back button and three tab labels, and swaps one of three child fragments
 * into R.id.frame_coll through the child fragment manager. Each label click recolors the labels so
 * only the chosen one uses ViewUtils.m700, then calls changeframe with that tab's index.
 * changeframe skips the swap when the index equals the current one, unless it is forced.
 * onCreateView forces index 0, so each new view always starts on its first child.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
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
import com.midatec.app.util.ViewUtils;

//收藏的fragment 可以切换的
public class CollFragment extends BaseFragment {
    MainActivity activity;
    /**
     * Tag given to the child on every replace, so the current child can be looked up by it.
     */
    public static String ContainDownloadFragmentString = "ContainDownloadFragmentString";
    TextView downloaddoing, downloaddone, downloadinstall;
    BaseFragment mContentFragment;
    /**
     * Set in onCreateView; changeframe relies on it, so it cannot run before the view is created.
     */
    FragmentManager fm;


    public static CollFragment newInstance() {
        CollFragment fragment = new CollFragment();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_coll, container, false);

        fm = getChildFragmentManager();
        ImageButton imb = (ImageButton) contentView.findViewById(R.id.imagebutton_back);

        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back is forwarded to the activity as a back key press with a null event.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);

            }
        });

        TextView biaoti = (TextView) contentView.findViewById(R.id.biaoti);
        biaoti.setText("收藏");

        downloaddoing = (TextView) contentView.findViewById(R.id.download_doing_list);
        downloaddone = (TextView) contentView.findViewById(R.id.download_done_list);
        downloadinstall = (TextView) contentView.findViewById(R.id.download_installed_list);
        // The starting colors match tab 0, which changeframe(0, true) shows below.
        downloaddoing.setTextColor(ViewUtils.m700);
        downloaddone.setTextColor(Color.BLACK);
        downloadinstall.setTextColor(Color.BLACK);
        downloaddoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloaddoing.setTextColor(ViewUtils.m700);
                downloaddone.setTextColor(Color.BLACK);
                downloadinstall.setTextColor(Color.BLACK);
                changeframe(0, false);
            }
        });
        downloadinstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloaddoing.setTextColor(Color.BLACK);
                downloaddone.setTextColor(Color.BLACK);
                downloadinstall.setTextColor(ViewUtils.m700);
                changeframe(2, false);
            }
        });
        downloaddone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloaddoing.setTextColor(Color.BLACK);
                downloaddone.setTextColor(ViewUtils.m700);
                downloadinstall.setTextColor(Color.BLACK);
                changeframe(1, false);
            }
        });

        // Forced because pos can still be 0 from an earlier view, and an unforced call would then
        // leave the new frame empty.
        changeframe(0, true);

        return contentView;
    }

    /**
     * Index of the child currently shown; -1 before the first swap.
     */
    int pos = -1;

    /**
     * Each swap builds a new child through its factory, so a tab is shown fresh every time it is
     * chosen. With pos 0, choosing 2 builds a BBSCollFragment and replaces the child; choosing 2
     * again does nothing.
     */
    public void changeframe(int position, boolean now) {
        if (pos != position || now) {

            pos = position;

            switch (pos) {

                case 0: {
                    mContentFragment = ToutiaoCollFragment.newInstance();
                }
                break;
                case 1: {
                    mContentFragment = GameCollFragment.newInstance();
                }
                break;
                case 2: {
                    mContentFragment = BBSCollFragment.newInstance();

                }
                break;

                default: {
                    mContentFragment = null;

                }
                break;
            }


            // commitAllowingStateLoss lets the swap go through even after state is saved; the swap
            // is then lost if the activity is restored.
            fm.beginTransaction().replace(R.id.frame_coll, mContentFragment, ContainDownloadFragmentString).commitAllowingStateLoss();
        }


    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a MainActivity fails here with ClassCastException.
        this.activity = (MainActivity) activity;
    }
}
