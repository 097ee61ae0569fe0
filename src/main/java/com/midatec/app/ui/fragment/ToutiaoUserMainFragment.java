/*
 * Frames one user's feed with a back button, the user's name as title and a subscribe toggle, and
 * embeds a ToutiaoUserFragment in a child container. The user travels as JSON in the fragment
 * arguments and is parsed back in onCreateView. That parsed copy drives the title, the toggle and
 * the embedded list.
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

import com.google.gson.Gson;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.mobel.User;
import com.midatec.app.util.FragmentUtils;
import com.midatec.app.util.SubCollUtils;

public class ToutiaoUserMainFragment extends BaseFragment {
    /**
     * Tag under which the embedded user list is placed in the child fragment manager.
     */
    public static String ContainToutiaoUserMainFragmentString="ContainToutiaoUserMainFragmentString";
    MainActivity activity;
    FragmentManager fm;
    String tag;
    /**
     * Stores the user in the fragment's arguments; onCreateView reads it back from there.
     */
    public static ToutiaoUserMainFragment newInstance(User user){
        // Also sets the shared field. ToutiaoUserFragment.newInstance sets it again later from the
        // parsed copy.
        FragmentUtils.toutiaoUser=user;
        ToutiaoUserMainFragment fragment=new ToutiaoUserMainFragment();
        Bundle args = new Bundle();
        args.putString("user", user.toJson());
        fragment.setArguments(args);
        return fragment;
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(
                R.layout.fragment_toutiao_user, container, false);
        fm=getChildFragmentManager();
        // Needs the "user" argument written by newInstance. A fragment created any other way has
        // no arguments and fails here.
        final User user = new Gson().fromJson(getArguments().getString("user"), User.class);

        ImageButton imb=(ImageButton) contentView.findViewById(R.id.imagebutton_back);
        imb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes a back key press with a null event to the activity, rather than popping
                // the back stack here.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        ImageButton coll_back=(ImageButton) contentView.findViewById(R.id.coll_back);
        // The button's selected state starts from the stored subscription, and the click handler
        // then uses it as the flag it toggles.
        if(SubCollUtils.getToutiaoUserSub(user.getUser_id())){
            coll_back.setSelected(true);
        }else{
            coll_back.setSelected(false);
        }
        coll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selected means subscribed. A tap on a selected button removes the subscription
                // by user id; otherwise it adds the whole user. Either way the state flips.
                if(v.isSelected()){
                    activity.toastText("已经取消订阅");
                    SubCollUtils.delToutiaoUserSub(user.getUser_id());
                    v.setSelected(false);
                }else{
                    activity.toastText("已经订阅 "+user.getUser_name());
                    SubCollUtils.addToutiaoUserSub(user);
                    v.setSelected(true);
                }
            }
        });
        TextView title_back=(TextView) contentView.findViewById(R.id.title_back);
        title_back.setText(user.getUser_name());
        // commitAllowingStateLoss lets the commit proceed even after state is saved, though the
        // change is then lost if that saved state is restored.
        fm.beginTransaction()
                .replace(
                        R.id.frame_toutiao_user,
                        ToutiaoUserFragment.newInstance(user),
                        ContainToutiaoUserMainFragmentString).commitAllowingStateLoss();
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

}
