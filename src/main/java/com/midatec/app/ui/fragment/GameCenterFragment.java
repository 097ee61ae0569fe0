/*
 * Hosts the game-center screen: five filter labels above a child container that shows a
 * GameCenterInstalledFragment for the chosen filter, plus buttons for downloads, rescanning and
 * help. changeframe is the only path that switches filters. It highlights one label, builds a new
 * child fragment and swaps it into the container through the child fragment manager kept in fm.
 * onCreateView must set fm and all five labels before its final changeframe(0, true) call, which
 * shows the unfiltered list. The button handlers use the host MainActivity captured in onAttach.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.tool.download.SearchHomeGame;
import com.midatec.app.ui.dialog.GameCenterDialog;
import com.midatec.app.util.ViewUtils;

public class GameCenterFragment extends BaseFragment {
    /**
     * Tag given to whichever child fragment currently fills frame_gamecenter.
     */
    public static String ContainGameCenterFragmentString = "ContainGameCenterFragmentString";
    BaseFragment mContentFragment;
    FragmentManager fm;
    /**
     * Index of the filter on screen. The value -1 matches no label, so nothing counts as selected
     * before onCreateView makes its first changeframe call.
     */
    int pos = -1;
    MainActivity activity;
    ImageView download;
    ImageView fresh;
    ImageView help;

    TextView gbaView;
    TextView ndsView;
    TextView allView;
    TextView androidView;
    TextView pspView;
    SearchHomeGame searchHomeGame;

    public GameCenterFragment() {
    }

    public static GameCenterFragment newInstance() {
        GameCenterFragment fragment = new GameCenterFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_center_main,
                container, false);
        download = (ImageView) view.findViewById(R.id.home_download);
        download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The download button leaves the game center and asks the host activity to show a
                // DownloadFragment under its own tag.
                activity.changeto(false, true,
                        DownloadFragment.newInstance(),
                        MainActivity.MainDownloadFragmentString);
            }
        });
        fresh = (ImageView) view.findViewById(R.id.home_fresh);
        help = (ImageView) view.findViewById(R.id.home_more);
        // The child fragment manager scopes the inner list to this fragment instead of the
        // activity.
        fm = this.getChildFragmentManager();

        // Label indexes are 0 all, 1 GBA, 2 NDS, 3 PSP and 4 ANDROID. Every handler passes
        // first=false, so tapping the label already shown does nothing.
        allView = (TextView) view.findViewById(R.id.gamecenter_all_list);
        allView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeframe(0, false);

            }
        });
        pspView = (TextView) view.findViewById(R.id.gamecenter_psp_list);
        pspView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeframe(3, false);

            }
        });
        ndsView = (TextView) view.findViewById(R.id.gamecenter_nds_list);
        ndsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeframe(2, false);

            }
        });
        gbaView = (TextView) view.findViewById(R.id.gamecenter_gba_list);
        gbaView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeframe(1, false);

            }
        });
        androidView = (TextView) view.findViewById(R.id.gamecenter_android_list);
        androidView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeframe(4, false);

            }
        });
        fresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap builds a new SearchHomeGame and attaches an indeterminate progress
                // dialog with a wait message before run() is called directly from the click
                // handler.
                searchHomeGame = new SearchHomeGame(activity);
                searchHomeGame.mydialog = ProgressDialog.show(activity,
                        "请稍等...", "正在扫描pujia文件夹...", true);
                searchHomeGame.run();

            }
        });
        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The help button opens a GameCenterDialog styled with MyDialog.
                new GameCenterDialog(activity, R.style.MyDialog).show();
            }
        });
        // Passing first=true forces the child to be built. This matters when the view is recreated
        // while pos still holds an earlier index, because the new container would otherwise stay
        // empty.
        changeframe(0, true);
        return view;
    }

    /**
     * Rebuilds the child only when the index changes or first is set. For example, with pos at 2,
     * tapping NDS (2) does nothing. Tapping PSP (3) colours the PSP label m700, sets the other
     * four to mblack, and replaces the child with a fresh GameCenterInstalledFragment for "PSP".
     * Index 0 passes an empty filter string.
     */
    public void changeframe(int posin, boolean first) {
        if (pos != posin || first) {
            pos = posin;
            switch (pos) {
                case 0:
                    allView.setTextColor(ViewUtils.m700);
                    gbaView.setTextColor(ViewUtils.mblack);
                    ndsView.setTextColor(ViewUtils.mblack);
                    androidView.setTextColor(ViewUtils.mblack);
                    pspView.setTextColor(ViewUtils.mblack);
                    mContentFragment = GameCenterInstalledFragment.newInstance("");
                    break;
                case 1:
                    allView.setTextColor(ViewUtils.mblack);
                    gbaView.setTextColor(ViewUtils.m700);
                    ndsView.setTextColor(ViewUtils.mblack);
                    pspView.setTextColor(ViewUtils.mblack);
                    androidView.setTextColor(ViewUtils.mblack);
                    mContentFragment = GameCenterInstalledFragment.newInstance("GBA");
                    break;
                case 2:
                    allView.setTextColor(ViewUtils.mblack);
                    gbaView.setTextColor(ViewUtils.mblack);
                    ndsView.setTextColor(ViewUtils.m700);
                    pspView.setTextColor(ViewUtils.mblack);
                    androidView.setTextColor(ViewUtils.mblack);
                    mContentFragment = GameCenterInstalledFragment.newInstance("NDS");
                    break;
                case 3:
                    allView.setTextColor(ViewUtils.mblack);
                    gbaView.setTextColor(ViewUtils.mblack);
                    ndsView.setTextColor(ViewUtils.mblack);
                    pspView.setTextColor(ViewUtils.m700);
                    androidView.setTextColor(ViewUtils.mblack);
                    mContentFragment = GameCenterInstalledFragment.newInstance("PSP");
                    break;
                case 4:
                    allView.setTextColor(ViewUtils.mblack);
                    gbaView.setTextColor(ViewUtils.mblack);
                    ndsView.setTextColor(ViewUtils.mblack);
                    pspView.setTextColor(ViewUtils.mblack);
                    androidView.setTextColor(ViewUtils.m700);
                    mContentFragment = GameCenterInstalledFragment.newInstance("ANDROID");
                    break;
                default:
                    mContentFragment = null;
                    break;
            }
            // replace drops the previous child fragment. commitAllowingStateLoss lets the switch
            // go through even after state has been saved, accepting that the change may be lost on
            // restore.
            fm.beginTransaction()
                    .replace(R.id.frame_gamecenter, mContentFragment, ContainGameCenterFragmentString)
                    .commitAllowingStateLoss();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws unless the host is a MainActivity; the download, rescan and help
        // handlers all use this field.
        this.activity = (MainActivity) activity;
    }
}
