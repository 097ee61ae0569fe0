/*
 * Login screen that posts the entered user name and password to the login URL and applies the
 * result. The confirm button queues one GsonRequest through MainActivity and shows a progress
 * dialog. On a successful response, an AsyncTask stores the user, token, avatar, check-in data,
 * notification count and subscriptions, closes the dialog, navigates back and signals the
 * activity's login handler. A rejected login shows the server's errors, and a network error shows
 * Volley's error; both close the dialog. The other link opens registration instead.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.User;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.util.CLog;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.SubCollUtils;
import com.midatec.app.util.TaskUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends BaseFragment {

    MainActivity activity;
    EditText userNameET;
    EditText passwordET;
    TextView userConfirm;



    public static LoginFragment newInstance() {
        

        LoginFragment fragment = new LoginFragment();


        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView;


        contentView = inflater.inflate(R.layout.fragment_login, container, false);




        ImageButton imb = (ImageButton) contentView.findViewById(R.id.imagebutton_back);
        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        userNameET = (EditText) contentView.findViewById(R.id.username_et);
        passwordET = (EditText) contentView.findViewById(R.id.password_et);
        userConfirm = (TextView) contentView.findViewById(R.id.user_confirm);

        TextView other = (TextView) contentView.findViewById(R.id.user_other);

        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens registration through MainActivity.turnto with a new RegistFragment that
                // has no arguments.
                activity.turnto(false, true, new RegistFragment(),
                        MainActivity.MainRegistFragmentString);
            }
        });


        // The dialog field lives on this listener instance; a click while its dialog still shows
        // sends nothing, so one request and one dialog are pending at a time.
        userConfirm.setOnClickListener(new View.OnClickListener() {
           ProgressDialog mydialog;
            @Override
            public void onClick(View v) {
                if (mydialog != null && mydialog.isShowing()) return;
                // The form fields are sent as typed under the keys username and password, with no
                // trimming or empty check.
                Map<String,String> map=new HashMap<String, String>();
                map.put("username",userNameET.getText().toString());
                map.put("password",passwordET.getText().toString());
                activity.executeRequest(new GsonRequest<User.UserRequestData>(Request.Method.POST,
                        DataConest.URLLOGIN, User.UserRequestData.class, null, map,
                        resLoginListener(), errorListener()));
                 // mydialog is assigned in the same click that queued the request, and both
                 // listeners below dismiss it.
                 mydialog = ProgressDialog.show(activity, "请稍等...", "正在登录...", true);


            }
            private Response.Listener<User.UserRequestData> resLoginListener() {
                return new Response.Listener<User.UserRequestData>() {
                    @Override
                    public void onResponse(final User.UserRequestData response) {




                        TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... params) {
                                // The success flag chooses the branch; user_info and the other
                                // account fields are read only when it is true.
                                if(response.success) {
                                    LoginUtils.settingUser(response.user, response.token);

                                    LoginUtils.settingImage(response.user_info.getUser_avatar_url(),
                                            response.user_info.getUser_name());
                                    LoginUtils.settingUserCheck(response.user_info.getUser_check_in(),
                                            response.user_info.getUser_check_in_total(), response.user_info.getUser_pp());
                                    // Stored login state is updated before going back, so the
                                    // screen that reappears can read it.
                                    activity.setMess(response.notification_num);
                                    SubCollUtils.doUpdate(response.all_user);
                                    activity.toastText(response.msg);
                                    mydialog.dismiss();
                                    // Going back closes this screen. The login handler is then
                                    // sent an empty Message, which serves only as a signal that
                                    // login finished.
                                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                                    if (activity.getLoginHandle() != null) {
                                        Message msg = new Message();
                                        activity.getLoginHandle().sendMessage(msg);
                                    }
                                }else{
                                    // On a rejected login the dialog closes but the screen stays,
                                    // so the user can correct the form and confirm again.
                                    activity.toastText(response.errors);
                                    mydialog.dismiss();
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);

                            }
                        });


                    }
                };

            }
            protected Response.ErrorListener errorListener() {
                return new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CLog.e("logind " + error.toString());
                        // The toast uses the application context, so it does not depend on this
                        // fragment's activity.
                        Toast.makeText(App.getContext(),error.toString(),Toast.LENGTH_SHORT).show();
                        // Once the dialog is dismissed, the guard in onClick accepts the next
                        // attempt.
                        mydialog.dismiss();
                    }
                };


            }
        });
        return contentView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not MainActivity.
        this.activity = (MainActivity) activity;
    }

}
