/*
 * Dialog for writing and sending a comment or post. The text can start with an "@name " mention.
 * Picking a picture appends text that the activity passes back through changePhoneHandle. Send
 * posts the user id, token, target id, comment id and content, with param choosing the id key and
 * the endpoint. On success the dialog clears the text, shows the server message, sends the new
 * comment count to the caller's handler and dismisses itself. On failure it shows the errors and
 * stays open.
 */
package com.midatec.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.midatec.app.util.ImageWorkUtils;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.TaskUtils;

import java.util.HashMap;
import java.util.Map;

public class MessageDialog extends Dialog {

	EditText editText;
	TextView fasong, imageUp;
	String commentId;
	MainActivity activity;
	/**
	 * touTiaoid is the target id. param 0 sends it as flow_id, 1 as game_id, and any other value
	 * as topic_id.
	 */
	int touTiaoid, param;
	Handler mainhandler;

	public MessageDialog(Context context, int theme, int touTiaoid,
			String commentId, Handler handler, int param) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.touTiaoid = touTiaoid;
		this.commentId = commentId;
		this.param = param;
		this.activity = (MainActivity) context;
		mainhandler = handler;
		// This constructor prefills no mention.
		xing = "";

	}
	
	/**
	 * Name to mention. An empty value means no prefix.
	 */
	String xing="";
	public MessageDialog(Context context, int theme, int touTiaoid,
			String commentId, Handler handler, int param, String xing) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.touTiaoid = touTiaoid;
		this.commentId = commentId;
		this.param = param;
		this.activity = (MainActivity) context;
		mainhandler = handler;
		this.xing = xing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_message);
		editText = (EditText) findViewById(R.id.message_edittext);
		fasong = (TextView) findViewById(R.id.message_textview);
		imageUp = (TextView) findViewById(R.id.message_imageview);
		editText.requestFocus();
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// With xing "abc", the text becomes "@abc " and the cursor sits at index 5, after the
		// space.
		if(StringUtils.isNotEmpty(xing)){
			String ss="@"+xing+" ";
			editText.setText(ss);

			editText.setSelection(ss.length());
		}
		
		fasong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tmp = editText.getText().toString();
				if (StringUtils.isEmpty(tmp)) {
					activity.toastText("请填写内容");
					return;
				}
				Map<String, String> map = new HashMap<String, String>();
				// Credentials come from the static login state.
				map.put("user", String.valueOf(LoginUtils.userId));
				map.put("token", LoginUtils.token);
				if(param==0){
					map.put("flow_id", String.valueOf(touTiaoid));
				}
				else if(param==1){
					map.put("game_id", String.valueOf(touTiaoid));
				}
				else{
					map.put("topic_id", String.valueOf(touTiaoid));
				}
				map.put("comment_id", commentId);
				// Line breaks are sent as CRLF: "a\nb" becomes "a\r\nb".
				map.put("content", tmp.replace("\n", "\r\n"));
				// Only param 2 goes to the BBS endpoint. Values 0, 1 and any other value go to the
				// comment URL, so param 3 sends topic_id to the comment URL.
				if (param == 2) {
					activity.executeRequest(new GsonRequest<User.UserSendingRequestData>(
							Request.Method.POST, DataConest.URLBBSSEND,
							User.UserSendingRequestData.class, null, map,
							sentListener, errorListener));
				} else {
					activity.executeRequest(new GsonRequest<User.UserSendingRequestData>(
							Request.Method.POST, DataConest.COMMENTURL,
							User.UserSendingRequestData.class, null, map,
							sentListener, errorListener));

				}
			}
		});
		imageUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity is given this dialog's handler before the picker opens, so it holds
				// the handler when the pick result arrives.
				activity.setMePictureHandle(changePhoneHandle);
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(intent,
						ImageWorkUtils.ImageResult);

			}
		});
		
		this.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// requestFocus alone does not open the keyboard. It is shown once the dialog is
				// visible.
				final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
		                Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});

	}

	/**
	 * Appends the "context" string from the message bundle to the end of the current text. For
	 * example, "hi" plus "[img]" gives "hi[img]".
	 */
	Handler changePhoneHandle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String picture = b.getString("context");
			String now = editText.getText().toString();
			String tmp = now + picture;
			editText.setText(tmp);

		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

			// Network errors are logged and shown as a toast. The dialog and its text stay as they
			// were.
			CLog.e("loginu " + error.toString());
			Toast.makeText(App.getContext(), error.toString(), Toast.LENGTH_SHORT).show();

		}
	};

	Response.Listener<User.UserSendingRequestData> sentListener = new Response.Listener<User.UserSendingRequestData>() {

		@Override
		public void onResponse(final User.UserSendingRequestData response) {

			// The background step does nothing. The work happens in onPostExecute, which AsyncTask
			// runs on the main thread.
			TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {

					if (response.success) {
						editText.setText("");
						
						activity.toastText(response.msg);
						// The caller's handler receives the count under the key "commentnum". The
						// message's what field is left at 0.
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("commentnum", response.comment_num);
						msg.setData(bundle);
						mainhandler.sendMessage(msg);
						// The dialog is dismissed only after the caller has been notified.
						dismiss();
					
					} else {
						// On a failed send the typed text is kept and the server's errors are
						// shown.
						activity.toastText(response.errors);
					}

					super.onPostExecute(result);
				}

			});

		}
	};

}
