/*
 * Hosts the search screen: a text box, a search button and a child frame. The frame first shows
 * the saved history and, after a search, the results for one content type. The type arrives
 * through newInstance, which writes it to the static FragmentUtils.searchParam; onCreateView reads
 * it back into param, so the last write before the view is built decides the type. Each submitted
 * query is stored with SearchDataHelper.bInsert under that type before changeframe(1, ...) swaps
 * in the results fragment.
 */
package com.midatec.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midatec.app.App;
import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.SearchDataHelper;
import com.midatec.app.util.CLog;
import com.midatec.app.util.FragmentUtils;
import com.midatec.app.util.StringUtils;

public class SearchFragment extends BaseFragment {

	MainActivity activity;
	FragmentManager fm;
	int pos = -1;

	public static String ContainSearchFragmentString = "ContainSearchFragmentString";
	BaseFragment mContentFragment;
	private TextView searchButton;
	private EditText searchEdit;
	int param;

	public static SearchFragment newInstance(int param) {

		FragmentUtils.searchParam = param;
		SearchFragment fragment = new SearchFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_game_search,
				container, false);
		// The child manager keeps the swapped history or results fragment inside this fragment's
		// frame_search rather than the activity's.
		fm = getChildFragmentManager();
		param = FragmentUtils.searchParam;
		ImageButton imb = (ImageButton) contentView
				.findViewById(R.id.imagebutton_back);
		imb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back goes through the activity's own key handling with a null event, the same
				// path as the hardware key.
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		searchButton = (TextView) contentView.findViewById(R.id.button_search);
		searchEdit = (EditText) contentView.findViewById(R.id.edit_search);
		searchEdit.requestFocus();
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Fires for the keyboard's search action or a hardware Enter; a null event
						// means the action came only from the IME. An Enter comes as a down and an
						// up: only the down searches, the up is just reported handled.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							CLog.i(searchEdit.getText());
							String search = searchEdit.getText().toString();
							// Blank text starts no search, but handled is still set to true, so
							// the key is consumed either way.
							if (!StringUtils.isEmpty(search) && (event == null
									|| event.getAction() == KeyEvent.ACTION_DOWN)) {
								SearchDataHelper mDataHelper = new SearchDataHelper(
										App.getContext());
								mDataHelper.bInsert(search, param);
								changeframe(1, true, search);
							}
							handled = true;
						}
						return handled;
					}

				});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CLog.i(searchEdit.getText());
				String search = searchEdit.getText().toString();
				// Same store-then-show path as the keyboard action, minus the key event check.
				if (!StringUtils.isEmpty(search)) {
					SearchDataHelper mDataHelper = new SearchDataHelper(
							App.getContext());
					mDataHelper.bInsert(search, param);
					changeframe(1, true, search);
				}
			}
		});
		// Starts on the history list; pos moves from -1 to 0.
		changeframe(0, true, "");
		return contentView;
	}

	/**
	 * Replaces the child frame by position: 0 is the history list and 1 is the results for search.
	 * Without force, the swap runs only when position differs from pos. Every call shown passes
	 * true, so repeating the same search rebuilds the results.
	 */
	public void changeframe(int position, boolean force, String search) {
		if (pos != position || force) {
			pos = position;
			switch (pos) {
			case 0: {
				mContentFragment = SearchListFragment.newInstance(param,
						SearchFragment.this);
			}
				break;
			case 1: {
				activity.closesoftkeyboard();
				// If param matches none of GAME, TOUTIAO or BBS, mContentFragment keeps the
				// fragment it held before.
				if (param == SearchDataHelper.GAME) {
					mContentFragment = GameSearchFragment.newInstance(search);
				}
				if (param == SearchDataHelper.TOUTIAO) {
					mContentFragment = ToutiaoSearchFragment.newInstance(search);
				}
				if (param == SearchDataHelper.BBS) {
					mContentFragment = BBSSearchFragment.newInstance(search);
				}

			}
				break;
			default:
				mContentFragment = null;
			}
			// commitAllowingStateLoss lets the swap run even after the activity has saved its
			// state; such a change can be lost on restore instead of throwing.
			fm.beginTransaction()
					.replace(R.id.frame_search, mContentFragment,
							ContainSearchFragmentString)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}
}
