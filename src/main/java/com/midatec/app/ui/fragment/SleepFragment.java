/*
 * A chat-style screen: the typed text is shown at once as the user's own card and POSTed to the
 * server, and the reply is added as a second card whose audio file, if the reply has text, is
 * handed to AudioService to play. The tell flag lets only one send be in flight: a click sets it,
 * and the response and error listeners clear it. Tapping any card that has an mp3 starts
 * AudioService with that file again. The service is stopped in onDestroy. The activity reference
 * set in onAttach is used by the send handler to hide the keyboard.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.mobel.Sleep;
import com.midatec.app.service.AudioService;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.ui.adapter.CardsAnimationAdapter;
import com.midatec.app.ui.adapter.SleepAdapter;
import com.midatec.app.util.CLog;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.TaskUtils;

import java.util.HashMap;
import java.util.Map;

// 聊睡
public class SleepFragment extends BaseFragment{

	private EditText sendText;
	private Button sendButton;
	private SleepAdapter mAdapter;
	ListView mListView;
	
	/**
	 * True from the moment a send starts until its response or error arrives; while it is set,
	 * further clicks on the send button do nothing.
	 */
	private boolean tell;

	/**
	 * Set in onAttach by a cast, so attaching this fragment to anything other than a MainActivity
	 * throws ClassCastException.
	 */
	MainActivity activity;
	public static SleepFragment newInstance() {
		SleepFragment fragment = new SleepFragment();

		return fragment;
	}
	public SleepFragment() {
		super();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.fragment_sleep,
				container, false);
		mListView = (ListView) contentView.findViewById(R.id.sleep_listView);
		mAdapter = new SleepAdapter(getActivity(), mListView);
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);

		animationAdapter.setAbsListView(mListView);
		mListView.setAdapter(animationAdapter);
		
		
		sendText=(EditText) contentView.findViewById(R.id.sleep_send_text);
		sendButton=(Button) contentView.findViewById(R.id.sleep_send_button);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				// Rows with no Sleep object or an empty mp3 are ignored, so only cards that carry
				// audio react to a tap.
				Sleep feed = mAdapter.getSleep(position);
				if (feed == null || StringUtils.isEmpty(feed.getMp3()))
					return;
				Intent intent = new Intent(App.getContext(), AudioService.class);
				intent.putExtra("playing", feed.getMp3());
				App.getContext().startService(intent);

			}
		});
		// Reset each time the view is built, so a new view never starts out blocked.
		tell=false;
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!tell){
					tell=true;
					
			        // Hides the soft keyboard using the decor view's window token before the
			        // message is added.
			        InputMethodManager inputMethodManager =   
			        	    (InputMethodManager) activity.getSystemService(MainActivity.INPUT_METHOD_SERVICE);   
			        	if (inputMethodManager != null)
			        		inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0); 
					
					String con = sendText.getText().toString();
					Sleep card;
					// The first Sleep argument is 1 for the user's own card and 2 for the reply
					// cards built in responseListener. A logged-in user gets their name and HOST
					// plus their image path; anyone else is shown as "我" with an empty avatar.
					if(LoginUtils.real()){
						card = new  Sleep(1,LoginUtils.name, con, "", DataConest.HOST + LoginUtils.image);
					}else{
						card =new Sleep(1,"我", con, "", "");
					}
					
					// The user's card is added before the request goes out, so it stays in the
					// list even if the request fails.
					mAdapter.addData(card);
					Map<String, String> map = new HashMap<String, String>();
					map.put("w", con);
					// The map goes as a POST form with the single field "w".
					executeRequest(new GsonRequest<Sleep.SleepRequestData>(Request.Method.POST,
							DataConest.URLSLEEP,
							Sleep.SleepRequestData.class, null, map,responseListener(), errorListener()));
				}
			}
		});
		return contentView;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity=(MainActivity) activity;
	}

	/**
	 * doInBackground does nothing; all the work is in onPostExecute, which runs on the UI thread
	 * and can touch sendText and the adapter.
	 */
	private Response.Listener<Sleep.SleepRequestData> responseListener() {
		return new Response.Listener<Sleep.SleepRequestData>() {
			@Override
			public void onResponse(final Sleep.SleepRequestData response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {

						return null;
					}

					@Override
					protected void onPostExecute(Object o) {
						super.onPostExecute(o);
						CLog.d("sleep success");
						// On success the input is cleared and a reply card is added. On failure
						// only response.errors is toasted, and the typed text is kept.
						if (response.success) {
							sendText.setText("");
							Sleep card;
							// An empty reply text yields the fixed helper card with usage hints
							// and no audio. Otherwise the reply's title, text, file and
							// HOST-prefixed avatar make the card, and the file is sent to
							// AudioService.
							if(StringUtils.isEmpty(response.text)){
								card =new  Sleep(2,"小助手", "发送内容包含“陪我睡”或“跟你睡”即可进行陪睡\n用#号括起人名还可以点名哦，比如#福山润#陪我睡", "", "http://www.sleepapp.example/static/img/tx.jpg");
							}else{
								card=new  Sleep(2,response.title, response.text, response.file, DataConest.HOST+response.avatar_url);
								Intent intent = new Intent(
										App.getContext(), AudioService.class);
								intent.putExtra("playing", response.file);
								App.getContext().startService(intent);
								
							}
							
							mAdapter.addData(card);
						} else {
							Toast.makeText(App.getContext(), response.errors,
									Toast.LENGTH_SHORT).show();
						}
						// Cleared after both the success and the failure branch, so the next click
						// can send again.
						tell=false;
					}
				});
			}
		};
	}

	@Override
	protected Response.ErrorListener errorListener() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CLog.e("sleep " + error.toString());
				// Clearing tell here lets the user retry after a network or parse error.
				tell=false;
				Toast.makeText(App.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
			}
		};
	}

	@Override
	public void onDestroy() {
		Intent intent = new Intent(getActivity(), AudioService.class);// 停止后台播放歌曲的服务
		// The service is stopped before the superclass teardown runs, so audio from this screen
		// ends with the fragment.
		App.getContext().stopService(intent);
		super.onDestroy();
	}
}
