/*
 * Screen for writing a new forum thread: it fetches the forum schema, fills three cascading
 * spinners (category, forum, optional type), checks the title and body, and posts them with the
 * login user and token. The schema answer is stored in the shared TouTiaoLikeUtils.bbsSchema, and
 * only after it arrives are the send and image buttons wired. The spinner listeners write forum_id
 * and type_id, which the send click reads. A progress dialog covers the upload and is dismissed by
 * either the answer or the error path. Picking an image hands a handler to the activity, which
 * appends the delivered text to the body.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.BBSSchema;
import com.midatec.app.mobel.User;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.util.CLog;
import com.midatec.app.util.ImageWorkUtils;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.TaskUtils;
import com.midatec.app.util.TouTiaoLikeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BBSWriteFragment extends BaseFragment {

    ListView mListView;
    MainActivity activity;
    TextView imageUp,fasong;
    EditText titleEditText,contextEditText;
    Spinner spinner1, spinner2, spinner3;
    /**
     * Written by the category spinner's listener and read by the forum spinner's listener to index
     * forum_list, so the forum positions always refer to the category chosen last.
     */
    BBSSchema selectedCategory;
    /**
     * Set by the forum spinner's listener; the type spinner's listener indexes its type_list, so
     * it must be set before any type can be chosen.
     */
    BBSSchema.BBSForum selectedForum;
    ImageView loading;
    LinearLayout linearLayout;

    public static BBSWriteFragment newInstance() {
        BBSWriteFragment fragment = new BBSWriteFragment();
        return fragment;
    }


    /**
     * forum_id starts at 0 until a forum is selected; type_id stays 0 if nothing sets it and
     * becomes -1 when the chosen forum has no types, and the send click skips it in both cases.
     */
    int forum_id, type_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The loading animation runs and the form stays INVISIBLE (still taking its space) until
        // the schema answer swaps them in onPostExecute.
        View contentView = inflater.inflate(R.layout.fragment_subject, container, false);
        ImageButton imb = (ImageButton) contentView.findViewById(R.id.imagebutton_back);
        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button sends a back key with a null event to the host activity, the
                // same step used after a successful post.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        TextView title = (TextView) contentView.findViewById(R.id.title_back);
        title.setText("发表主题");

        loading = (ImageView) contentView.findViewById(R.id.blank_loading);
        loading.setImageResource(R.anim.shuaxin);
        final AnimationDrawable animation = (AnimationDrawable) loading.getDrawable();
        animation.start();

        spinner1 = (Spinner) contentView.findViewById(R.id.subject_spinner1);
        spinner2 = (Spinner) contentView.findViewById(R.id.subject_spinner2);
        spinner3 = (Spinner) contentView.findViewById(R.id.subject_spinner3);
        // The type spinner is hidden until a forum with a non-empty type_list is selected.
        spinner3.setVisibility(View.GONE);
        linearLayout = (LinearLayout) contentView.findViewById(R.id.blank_content);
        linearLayout.setVisibility(View.INVISIBLE);

        titleEditText = (EditText) contentView.findViewById(R.id.subject_title_text);
        contextEditText = (EditText) contentView.findViewById(R.id.subject_context_text);

        fasong = (TextView) contentView.findViewById(R.id.message_textview);
        imageUp = (TextView) contentView.findViewById(R.id.message_imageview);

        // Everything else on the screen waits on this schema request; a failure goes to the
        // inherited error listener and leaves the loading animation showing.
        executeRequest(new GsonRequest<BBSSchema.BBSSchemaRequestData>(DataConest.URLBBSVERSION,
                BBSSchema.BBSSchemaRequestData.class, responseListener(), errorListener()));
        return contentView;
    }

    private Response.Listener<BBSSchema.BBSSchemaRequestData> responseListener() {
        return new Response.Listener<BBSSchema.BBSSchemaRequestData>() {

            @Override
            public void onResponse(final BBSSchema.BBSSchemaRequestData response) {
                // The background step only stores the schema in the shared static and logs it; all
                // view work is in onPostExecute, on the main thread.
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        TouTiaoLikeUtils.bbsSchema = response.result;
                        CLog.d(response.toJson());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        loading.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                        ArrayList<String> neirong = new ArrayList<String>();
                        // Names are added in schema order, so a spinner position is also the index
                        // into bbsSchema used by spinnerSelectedListener1.
                        for (int i = 0; i < TouTiaoLikeUtils.bbsSchema.size(); i++) {
                            neirong.add(TouTiaoLikeUtils.bbsSchema.get(i).category_name);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                                R.layout.spinner_lyl_item, neirong);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner1.setAdapter(adapter);
                        spinner1.setOnItemSelectedListener(spinnerSelectedListener1);
                        // Preselects the fourth category; together with the position == 3 branch
                        // in spinnerSelectedListener1 this opens the form on that category's
                        // second forum.
                        spinner1.setSelection(3);

                        fasong.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The body must have at least 10 characters (9 is rejected) and
                                // the title at least 1, checked in that order so a short body is
                                // reported first.
                                if (contextEditText.getText().toString().length() < 10) {
                                    activity.toastText("内容必须大于10");
                                    return;
                                }
                                if (titleEditText.getText().toString().length() < 1) {
                                    activity.toastText("怎么可能没有标题");
                                    return;
                                }
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("user", String.valueOf(LoginUtils.userId));
                                map.put("token", LoginUtils.token);
                                map.put("forum_id", String.valueOf(forum_id));
                                // A type is sent only when a real one was picked; 0 (never set)
                                // and -1 (forum without types) both leave the field out.
                                if (type_id > 0) {
                                    map.put("type_id", String.valueOf(type_id));
                                }
                                map.put("subject", titleEditText.getText().toString());
                                // Line breaks are sent as CRLF, so "a\nb" is posted as "a\r\nb".
                                map.put("content", contextEditText.getText().toString().replace("\n", "\r\n"));

                                // On failure the shared error listener runs first and then the
                                // dialog is dismissed; success is handled by resLoginListener.
                                executeRequest(new GsonRequest<User.UserSendingRequestData>(Request.Method.POST,
                                        DataConest.URLSUBJECT, User.UserSendingRequestData.class, null, map,
                                        resLoginListener(), new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        errorListener().onErrorResponse(error);
                                        mydialog.dismiss();
                                    }
                                }));

                                // The dialog is shown after the request is queued; the answer
                                // and the error both dismiss it.
                                mydialog = ProgressDialog.show(activity, "请稍等...", "正在上传...", true);

                            }
                        });

                        imageUp.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The handler must be registered before the picker starts so the
                                // activity can deliver the result for ImageWorkUtils.ImageResult
                                // back to this fragment.
                                activity.setMePictureHandle(changePhoneHandle);
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                activity.startActivityForResult(intent, ImageWorkUtils.ImageResult);
                            }
                        });
                    }

                });
            }
        };
    }

    /**
     * Each category choice rebuilds the forum spinner from that category's forum_list and
     * re-attaches its listener.
     */
    private AdapterView.OnItemSelectedListener spinnerSelectedListener1 = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            selectedCategory = TouTiaoLikeUtils.bbsSchema.get(position);

            ArrayList<String> neirong = new ArrayList<String>();
            for (int i = 0; i < selectedCategory.forum_list.size(); i++) {
                neirong.add(selectedCategory.forum_list.get(i).forum_name);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                    R.layout.spinner_lyl_item, neirong);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner2.setAdapter(adapter);
            spinner2.setOnItemSelectedListener(spinnerSelectedListener2);
            // Only the fourth category gets a forced forum choice (index 1); other categories keep
            // the spinner's default first forum.
            if (position == 3) {
                spinner2.setSelection(1);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * Sets forum_id from the chosen forum, then either fills and shows the type spinner or hides
     * it and marks type_id as -1 so no type is sent.
     */
    private AdapterView.OnItemSelectedListener spinnerSelectedListener2 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            selectedForum = selectedCategory.forum_list.get(position);
            forum_id = selectedForum.forum_id;
            if (selectedForum.type_list.size() > 0) {
                ArrayList<String> neirong = new ArrayList<String>();
                for (int i = 0; i < selectedForum.type_list.size(); i++) {
                    neirong.add(selectedForum.type_list.get(i).type_name);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                        R.layout.spinner_lyl_item, neirong);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner3.setAdapter(adapter);
                spinner3.setOnItemSelectedListener(spinnerSelectedListener3);
                spinner3.setVisibility(View.VISIBLE);

            } else {
                spinner3.setVisibility(View.GONE);
                type_id = -1;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * Copies the chosen type's id into type_id for the send click; positions match type_list
     * because the names were added in that order.
     */
    private AdapterView.OnItemSelectedListener spinnerSelectedListener3 = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            type_id = selectedForum.type_list.get(position).type_id;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * Created with the fragment, so it runs on the looper of the thread that builds the fragment;
     * a missing "context" value makes getString return null and the text "null" is appended.
     */
    Handler changePhoneHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Appends the text delivered for the picked image to the content
            String now = msg.getData().getString("context");
            String tmp = contextEditText.getText().toString() + now;
            contextEditText.setText(tmp);
        }
    };
    /**
     * Created by the send click and dismissed by both resLoginListener and the send error
     * listener.
     */
    ProgressDialog mydialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        this.activity = (MainActivity) activity;
    }

    /**
     * The empty background step only moves the handling to onPostExecute on the main thread;
     * success shows msg and leaves the screen, failure shows errors, and the dialog is dismissed
     * either way.
     */
    private Response.Listener<User.UserSendingRequestData> resLoginListener() {
        return new Response.Listener<User.UserSendingRequestData>() {

            @Override
            public void onResponse(final User.UserSendingRequestData response) {
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        if (response.success) {
                            activity.toastText(response.msg);
                            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                        } else {
                            activity.toastText(response.errors);
                        }
                        mydialog.dismiss();
                    }
                });
            }
        };
    }
}
