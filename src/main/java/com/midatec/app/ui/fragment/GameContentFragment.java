/*
 * Shows one game's page: a header with icon, tags, download, collect, share and
 * translation-request buttons, and a pager of detail, comment and optional review, guide and gift
 * tabs. onCreateView reads the package from the arguments, labels the download button from the
 * stored download record and requests the game detail. The response is stored by a background
 * task, which then posts to mainHandler; mainHandler reveals the layout and calls showHead and
 * showContent. Download progress comes back through updateHandler, and clicks on the download
 * button go through clickListen, which acts on the stored record's finish state.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.data.GameDownloadDataHelper;
import com.midatec.app.mobel.Game3;
import com.midatec.app.mobel.GameDetail;
import com.midatec.app.mobel.GameDownload;
import com.midatec.app.service.DownloadService;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.tool.share.ShareObject;
import com.midatec.app.tool.web.GsonRequest;
import com.midatec.app.ui.adapter.MyViewPagerAdapter;
import com.midatec.app.ui.dialog.ShareDialog;
import com.midatec.app.ui.headbar.ElasticHorizontalScrollView;
import com.midatec.app.ui.layout.PujiaRefreshLayout;
import com.midatec.app.ui.listview.NoCacheViewPager;
import com.midatec.app.util.CLog;
import com.midatec.app.util.FileUtils;
import com.midatec.app.util.FragmentUtils;
import com.midatec.app.util.LoginUtils;
import com.midatec.app.util.Setting;
import com.midatec.app.util.StringUtils;
import com.midatec.app.util.SubCollUtils;
import com.midatec.app.util.TaskUtils;
import com.midatec.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameContentFragment extends BaseFragment {

	/**
	 * Package key of the game: it is appended to the detail URL, used as the key for download
	 * records and passed on to the gift tab.
	 */
	private String pack;
	MainActivity activity;

	/**
	 * Kept in step with fragmentList: the title at index i names the page at index i.
	 */
	List<String> titleList = new ArrayList<String>();
	List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
	
	ElasticHorizontalScrollView tabs;
	NoCacheViewPager viewPager;
	LinearLayout viewPagerContainer;
	ImageButton coll_back;
	
	Game3 game3;
	private NumberProgressBar numberProgressBar;
	private TextView caption;
	private TextView size;
	private TextView numViews;
	private Button downloadButton;
	private Button gameHanhua;
	/**
	 * Slot 0 shows the language, and slots 1 to 4 show the first four space-separated type tags.
	 */
	private TextView[] type = new TextView[5];
	private ImageView imageGame;
	ImageButton shareImageButton;
	private PujiaRefreshLayout pujiaRefreshLayout;
	private ImageView loading;
	private GameDetail gameDetail;
	private LinearLayout listLine;
	private GameDownloadDataHelper gameDownloadDataHelper;

	/**
	 * The package and name travel in the arguments, so a fragment rebuilt by the system or shown
	 * again keeps its own game; the static fields on FragmentUtils still get them too.
	 */
	public static GameContentFragment newInstance(String pack, String name) {
		FragmentUtils.gameContentPack = pack;
		FragmentUtils.gameContenName = name;
		GameContentFragment fragment = new GameContentFragment();
		Bundle args = new Bundle();
		args.putString("pack", pack);
		args.putString("name", name);
		fragment.setArguments(args);
		return fragment;
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_game_content, container, false);
		ImageButton script_back_btn = (ImageButton) view
				.findViewById(R.id.imagebutton_back);
		script_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back goes through the activity's key handling with a null event, so the activity
				// decides what closing this page means.
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		
		TextView text_back = (TextView) view.findViewById(R.id.title_back);
		text_back.setText(getArguments().getString("name"));
		
		loading = (ImageView)view.findViewById(R.id.blank_loading);
		// The spinner animates until mainHandler hides it once the detail has arrived.
		loading.setImageResource(R.anim.shuaxin);
		AnimationDrawable animation = (AnimationDrawable) loading.getDrawable();
		animation.start();
		
		listLine = (LinearLayout) view.findViewById(R.id.list_line);
		
		pujiaRefreshLayout = (PujiaRefreshLayout) view.findViewById(R.id.gameview_all_line);
		// Stays hidden until mainHandler shows it, so no half-filled page is visible while the
		// request runs.
		pujiaRefreshLayout.setVisibility(View.GONE);
		
		// Read from the arguments, so this is the game the fragment was made for.
		pack = getArguments().getString("pack");
		
		numberProgressBar = (NumberProgressBar) view.findViewById(R.id.game_view_item_numberprogressbar);
		caption = (TextView) view.findViewById(R.id.game_view_item_name);
		imageGame = (ImageView) view.findViewById(R.id.game_view_item_image);
		size = (TextView) view.findViewById(R.id.game_view_item_size);
		type[0] = (TextView) view.findViewById(R.id.game_view_item_type1);
		type[1] = (TextView) view.findViewById(R.id.game_view_item_type2);
		type[2] = (TextView) view.findViewById(R.id.game_view_item_type3);
		type[3] = (TextView) view.findViewById(R.id.game_view_item_type4);
		type[4] = (TextView) view.findViewById(R.id.game_view_item_type5);
		numViews = (TextView) view.findViewById(R.id.game_view_item_num_views);
		downloadButton = (Button) view.findViewById(R.id.download_game_view_item_download_button);
		gameHanhua = (Button) view.findViewById(R.id.hanhua_game_view_item_download_button);
		
		// Needs activity, which onAttach sets before onCreateView runs.
		gameDownloadDataHelper = new GameDownloadDataHelper(activity);
		GameDownload loadGame = gameDownloadDataHelper.query(pack);
		// The stored finish state picks the button label: 1 continue, 2 pause, 3 install, 4 open
		// (6, an unpacked emulator game, too), 5 update; no record means a fresh download, and any
		// other value keeps the layout's text.
		if(loadGame == null){
			downloadButton.setText("下载");
		}else{
			switch (loadGame.getFinish()) {
			case 1:
				downloadButton.setText("继续");
				break;
			case 2:
				downloadButton.setText("暂停");
				break;
			case 3:
				downloadButton.setText("安装");
				break;
			case 4:
			case 6:
				downloadButton.setText("打开");
				break;
			case 5:
				downloadButton.setText("更新");
				break;
			default:
				break;
			}
		}
		
		coll_back = (ImageButton)view.findViewById(R.id.coll_back);
		shareImageButton = (ImageButton) view.findViewById(R.id.share_back);

		viewPager = (NoCacheViewPager) view.findViewById(R.id.main_viewpager);
		viewPagerContainer = (LinearLayout) view.findViewById(R.id.pager_layout);
		tabs = (ElasticHorizontalScrollView) view.findViewById(R.id.main_s);
		
		// Appends pack to the detail URL; none of the header or tabs are filled until
		// responseListener receives the answer.
		executeRequest(new GsonRequest<GameDetail.GameDetailRequestData>(DataConest.URLGAMEJSON + pack, 
				GameDetail.GameDetailRequestData.class, responseListener(), 
				errorListener()));
		
		return view;
	}

	/**
	 * Stores the parsed detail in a background task and then posts an empty message to
	 * mainHandler, which does all the view work. It also hooks this page's updateHandler into the
	 * download service, so progress for a download already running for this package shows up here.
	 */
	private Response.Listener<GameDetail.GameDetailRequestData> responseListener() {
		return new Response.Listener<GameDetail.GameDetailRequestData>() {

			@Override
			public void onResponse(final GameDetail.GameDetailRequestData response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						// Both gameDetail and game3 are set before the message is sent, because
						// showHead reads both of them.
						gameDetail = response.game;
						game3 = gameDetail.toGame3(pack);
						Message message = new Message();
						mainHandler.sendMessage(message);
						DownloadService downloadService = activity.getDownloadService();
						 // If the service is not bound yet, nothing is registered here;
						 // clickListen registers the handler again when a download is started or
						 // resumed.
						 if(downloadService != null){
							 downloadService.addHandler(game3.getPack(), updateHandler);
						 }

						// The listener is attached only once game3 exists, because clickListen
						// reads game3.getPack(); until then the button does nothing.
						downloadButton.setOnClickListener(clickListen);
						return null;
					}
					 @Override
						protected void onPostExecute(Object result) {
				
				            super.onPostExecute(result);
						}
					
				});
			}
		};
	}
	
	private void showHead(){
		
		ImageCacheManager.loadImage(DataConest.HOST + gameDetail.getIcon(), ImageCacheManager.getImageListener(imageGame, 
				ViewUtils.mDefaultImageDrawable, ViewUtils.mDefaultImageDrawable,3));

		caption.setText(gameDetail.getTitle_cn());
		size.setText(gameDetail.getSize());
		numViews.setText(String.valueOf(gameDetail.getNum_views()));
		// Tags are split on single spaces, for example "RPG Action" fills slots 1 and 2 and hides
		// slots 3 and 4; a fifth tag or later is not shown.
		final String[] typeString = gameDetail.getType().split(" ");
		// An empty language shows as "中文".
		type[0].setText(StringUtils.isEmpty(gameDetail.getLanguage()) ? "中文" : gameDetail.getLanguage());
		type[0].setVisibility(View.VISIBLE);
		for (int i = 0; i < 4; i++) {
			if(i < typeString.length){
				type[i + 1].setText(typeString[i]);
				type[i + 1].setVisibility(View.VISIBLE);
				// The inner class needs a final copy of the index; each tag opens GameTagFragment
				// for its own tag with the current Setting.gameLan.
				final int finalI = i;
				type[i + 1].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						activity.changeto(false, true, GameTagFragment.newInstance(typeString[finalI], Setting.gameLan), MainActivity.MainGameTagFragmentString);
						
					}
				});
			}else{
				type[i + 1].setVisibility(View.GONE);
			}
		}
		

		// The request button is offered only for a non-empty language other than "中文"; otherwise
		// it is made INVISIBLE, so it still takes up its space.
		if(StringUtils.isNotEmpty(gameDetail.getLanguage()) 
				&& !gameDetail.getLanguage().equals("中文")){
			gameHanhua.setText("求汉化 " + gameDetail.getQiuhanhua_num());
			gameHanhua.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only a logged-in user can vote. The POST sends user id and token to
					// GAMEHANHUA followed by the game id and "/", and responsegameListener handles
					// the answer.
					if(!LoginUtils.real()){
						activity.toastText("请先登录");
						return;
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("user", String.valueOf(LoginUtils.userId));
					params.put("token", LoginUtils.token);
					activity.executeRequest(new GsonRequest<Game3.GameHanhuaData>(
							Request.Method.POST, DataConest.GAMEHANHUA + "" + game3.getGame_id() + "/",
							Game3.GameHanhuaData.class, 
							null, params, responsegameListener, errorListener()));
				}
			});
		}else{
			gameHanhua.setVisibility(View.INVISIBLE);
		}
		
		// The selected state mirrors SubCollUtils' record for this game id, and every click below
		// changes both the record and the state together.
		if(SubCollUtils.getGameConColl(game3.getGame_id())){
			coll_back.setSelected(true);
		}else{
			coll_back.setSelected(false);
		}
		coll_back.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					activity.toastText("已经取消游戏收藏");
					SubCollUtils.delGameConColl(game3.getGame_id());
					v.setSelected(false);
				}else{
					activity.toastText("已经收藏游戏 " + game3.getTitle_cn());
					SubCollUtils.addGameConColl(game3);
					v.setSelected(true);
				}
			}
		});

		shareImageButton.setOnClickListener(new View.OnClickListener() {
			
		
			@Override
			public void onClick(View v) {
				String content;
				// The share text is cut to 100 characters, for example a 250-character description
				// keeps characters 0 to 99.
				if (gameDetail.getContent().length() <= 100) {
					content = gameDetail.getContent();
				} else {
					content = gameDetail.getContent().substring(0, 100);
				}
				
				ShareDialog dialog = new ShareDialog(activity, R.style.MyDialog, new ShareObject(game3.getTitle_cn(), DataConest.GAMESHARE + game3.getGame_id() + "/", DataConest.HOST + game3.getIcon(), content));
				dialog.show();
				// The window is changed after show(), pinning the dialog to the bottom at full
				// width and content height.
				Window dialogWindow = dialog.getWindow();
				//窗口的对齐方式  
				dialogWindow.setGravity(Gravity.BOTTOM);  
				//获得窗口属性  
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
				lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度  
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT ; //设置高度  
				dialogWindow.setAttributes(lp);  
			
			}
		});
		
	}
	/**
	 * fragmentList and titleList are filled separately, so each conditional pair must be added in
	 * the same order (review, guide, gift) or tabs get the wrong titles. Both are emptied first, as
	 * a view made again fills them again.
	 */
	private void showContent(){
		fragmentList.clear();
		titleList.clear();
		fragmentList.add(GameDetailFragment.newInstance(gameDetail));
		titleList.add("详情");
		fragmentList.add(GameCommentMainFragment.newInstance(gameDetail.getId()));
		titleList.add("言弹");
		
		// Titles for review and guide are added here and their fragments further down, in the same
		// review-then-guide order.
		if(gameDetail.isReview()){
			titleList.add("评测");
		}
		if(gameDetail.isGospel()){
			titleList.add("攻略");
		}
		if(gameDetail.isReview()){
			fragmentList.add(GameReviewFragment.newInstance(gameDetail.getReview_content()));
		}
		if(gameDetail.isGospel()){
			fragmentList.add(GameGospelFragment.newInstance(gameDetail.getGospel_content()));
		}
		if(gameDetail.isGift()){
			fragmentList.add(GameGiftFragment.newInstance(gameDetail.getGift_list(),gameDetail.getIcon(),pack));
		}
		if(gameDetail.isGift()){
			titleList.add("礼包");
		}

		viewPager.setOffscreenPageLimit(0);
		// Pages are nested fragments, so they go through the child fragment manager.
		viewPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager(), fragmentList, titleList));
		viewPager.setCurrentItem(0);
		viewPagerContainer.setBackgroundColor(ViewUtils.m500);
		tabs.setPager(viewPager, R.id.main_tabs);
		
		// Every page added above must implement RefrshLayout, or this cast throws; each page gets
		// the shared refresh layout.
		for (int i = 0; i < fragmentList.size(); i++) {
			((RefrshLayout)fragmentList.get(i)).doPujiaRefreshLayout(pujiaRefreshLayout);
		}
	
	}
	
	 
	 /**
	  * Receives progress from DownloadService as a Bundle with "trans", "current" and "total".
	  * Progress is computed as a whole percent, and the values 101 for finished and -1 for nothing
	  * to show mark the special cases.
	  */
	 Handler updateHandler = new Handler() {  
	        // 子类必须重写此方法,接受数据  
	        @Override  
	        public void handleMessage(Message msg) {  
	        	
	        	CLog.d("get download update");
	        	
	            // 此处可以更新UI  
	            Bundle b = msg.getData();  

                int percent;
	            
	            // trans == 2 marks a finished download
	            if(b.getInt("trans") == 2){
	            	percent = 101;
	            }else{
		            String current = b.getString("current");
		            String total = b.getString("total");
		            
		            
	            	// Both strings must hold decimal numbers, or Long.valueOf throws. With a total
	            	// of 0 and a non-negative current, the current >= total branch runs, so no
	            	// division by zero occurs.
	            	long tmpLen = Long.valueOf(current);

	                long tmpTol = Long.valueOf(total);

	                if(tmpLen >= tmpTol){
	                	percent = -1;
	                }else{
	                	// Multiplying before dividing keeps precision, for example current 512 and
	                	// total 2048 give 100*512/2048 = 25.
	                	percent = (int)(100 * tmpLen/tmpTol);
	                }	                	
	            }
	                
	            // A value of -1 leaves both the bar and the button unchanged; a value of 101 turns
	            // the button into install and hides the bar.
	            if(percent != -1 && percent != 101){
	            	numberProgressBar.setVisibility(View.VISIBLE);
	            	numberProgressBar.setProgress(percent);
		            
	            }else if(percent == 101){
	            	downloadButton.setText("安装");
	            	numberProgressBar.setVisibility(View.GONE);
	            }
	        }  
	          
	    };  
	    /**
	     * Reads the stored record again on every click, so the action follows the latest state,
	     * not the label. With no record, or with state 5 (update), a new record with state 1 is
	     * written, the handler is registered and the download starts. The other states resume,
	     * pause, install, or open the game.
	     */
	    View.OnClickListener clickListen = new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				DownloadService downloadService = activity.getDownloadService();
				final GameDownload loadGame = gameDownloadDataHelper.query(pack);
				if(loadGame == null || loadGame.getFinish() == 5){
					GameDownload gameDownload = GameDownload.fromGame3(game3, 1);
					gameDownloadDataHelper.replace(gameDownload);
					if(downloadService != null){
						 downloadService.addHandler(game3.getPack(), updateHandler);
					 }
					if(downloadService != null){
						 downloadService.startDownLoad(game3.getPack());
					 }
					((Button)view).setText("暂停");
				}else{

					 
					switch (loadGame.getFinish()) {
					case 1:
						 if(downloadService != null){
							 downloadService.addHandler(game3.getPack(), updateHandler);
						 }
						 if(downloadService != null){
							 downloadService.startDownLoad(game3.getPack());
						 }

						((Button)view).setText("暂停");
						break;
					case 2:
						if(downloadService != null)
							 downloadService.pauseDownload(game3.getPack());
						((Button)view).setText("继续");
						break;
					case 3:
						// A link ending in ".zip" is unpacked through FileUtils.unZip; anything
						// else is installed from its apk path.
						if (loadGame.getApk_link().endsWith(".zip")) FileUtils.unZip(loadGame, activity); else
						FileUtils.install(loadGame.getApk_path());
						break;
					case 4:
					case 6:
						FileUtils.open(game3.getPack(), activity);
						break;
					default:
						break;
					}
		
				}

						
				
			}
					    
	    };
	    
	    @Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The host must be MainActivity, or this cast throws.
			this.activity = (MainActivity) activity;
		}

	    /**
	     * Does no work in the background; onPostExecute runs on the UI thread. On success it shows
	     * the message, stores the new request count and asks mainhandle to relabel the button;
	     * otherwise it shows the errors.
	     */
	    Response.Listener<Game3.GameHanhuaData> responsegameListener = new Response.Listener<Game3.GameHanhuaData>() {

			@Override
			public void onResponse(final Game3.GameHanhuaData response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						return null;
					}
					
					@Override
					protected void onPostExecute(Object result) {
						if(response.success){
							activity.toastText(response.msg);
							

							gameDetail.setQiuhanhua_num(response.qiuhanhua_num);
							Message message = new Message();
							mainhandle.sendMessage(message);
						}else{
							activity.toastText(response.errors);
						}
						
						super.onPostExecute(result);
					}
				});
				
			}
		};
		
	

	 /**
	  * Rewrites the request button label from the count stored in gameDetail.
	  */
	 Handler mainhandle = new Handler() {  
	        @Override  
	        public void handleMessage(Message msg) {  
	            super.handleMessage(msg);  
	          
	            gameHanhua.setText("求汉化 " + gameDetail.getQiuhanhua_num());  
	        }  
	    }; 
	    
	 /**
	  * Builds the page once the detail has arrived; showHead and showContent run only from here.
	  */
	 Handler mainHandler = new Handler() {  
	        @Override  
	        public void handleMessage(Message msg) {  
	            super.handleMessage(msg);  
	            // the page may have been closed while its game was on its way
	            if (!isAdded()) return;
    		
	        pujiaRefreshLayout.setVisibility(View.VISIBLE);
	        
			loading.setVisibility(View.GONE);
			// After this line loading is null, so no later code may use the spinner.
			loading = null;
			showHead();
			showContent();
	        }  
	    }; 

}
