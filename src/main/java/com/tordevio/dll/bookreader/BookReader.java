/*
 * Builds and runs a book detail page whose whole view tree is made in code. On creation it reads
 * the author and object ids from bundled assets or from the launching intent, and applies index
 * styling from a config object. It then fills the views from publication JSON, which comes from
 * assets, a downloaded data file or an ajax request. That JSON names a root chapter file whose
 * "chapters" array becomes both a flattened ChapterNode list and the index ListView adapter.
 * Chapter opening passes through runIfAllowed, which in bundled mode asks the framework cookie for
 * access and may keep a loading overlay up. AppPingReceiver and download broadcasts feed state
 * back into the page.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.tordevio.wkbase.ICookie;
import com.tordevio.wkbase.WkFramework;
import com.tordevio.wkbase.WkObjectEnv;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookReader extends BasePage {
	/**
	 * When true, adds the top bar, the title text and the intro section, and switches the cover to
	 * fit-centre with padding. Nothing in this class assigns it, so it stays false unless set
	 * elsewhere.
	 */
	private boolean wideLayout = false;
	/**
	 * Filled from "pub_id" by applyPubData, and 0 when the key is missing.
	 */
	int pubId;

	long startTime;

	/**
	 * Styling config returned by loadConfig; applyIndexStyle copies its values into the index
	 * fields below before any view is built.
	 */
	JSONObject config;
	/**
	 * The last parsed publication JSON; startDownload does nothing while it is still null.
	 */
	JSONObject pubData;
	/**
	 * Root chapter JSON, reset to null when the root file cannot be read.
	 */
	JSONObject bookInfo;
	LinearLayout contentLayout;
	ProgressBar loadingBar;
	TextView loadingText;
	View loadingLayout; // for displaying "loading" page
	/**
	 * Depth-first flattened chapter tree; openChapterOrFlash and hasChapterUrl index into it by
	 * position.
	 */
	List<ChapterNode> chapters = new ArrayList<ChapterNode>();

	String coverFile;

	boolean needsFlash;

	/**
	 * Set to true by every runIfAllowed call that gets past the flash-dialog check.
	 */
	AtomicBoolean pinging = new AtomicBoolean(false);
	/**
	 * The current receiver, or null. It is swapped out on each registration and cleared on
	 * unregistration so that the same instance is never registered twice.
	 */
	AppPingReceiver pingReceiver = null;
	boolean indexShown = false;
	boolean pendingLoad = false;
	/**
	 * Once the flash dialog has been shown, runIfAllowed returns at once, so no chapter opens
	 * while this stays true.
	 */
	boolean flashDialogShown = false;
	/**
	 * Index styling defaults, used whenever config is null or lacks a key. Sizes go straight to
	 * setTextSize, so they are scaled sp values.
	 */
	int indexTitleSize = 20;
	int indexTitleColor = Color.BLACK;
	int indexItemSize = 16;
	int indexItemColor = Color.BLACK;
	int indexSubitemSize = 15;
	int indexSubitemColor = Color.BLACK;
	int indexBgColor = Color.WHITE;
	String indexBgPic = "";
	int indexBgScaleType = 0;
	/**
	 * Splitter thickness comes from this size: 1 means exactly one pixel, and any other value is
	 * scaled down as shown in createIndexLine.
	 */
	int indexSplitterType = 0;
	int indexSplitterSize = 1;
	int indexSplitterColor = Color.LTGRAY;
	/**
	 * Picks which tab button updateSwitcherStyle draws as pressed; only COVER and INDEX are
	 * handled there.
	 */
	PageType currentMode = PageType.COVER;

	@Override
	public void onCreate(WkFramework fw, Activity act) {
		super.onCreate(fw, act);

		// Fullscreen and portrait are set before setContentView, so the first layout pass already
		// uses them.
		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		startTime = System.currentTimeMillis();
		// Debug logging happens only when the system property "z" is set, and every log call in
		// the class checks it again.
		if (System.getProperty("z") != null) {
			Log.i("WKAPP", "BookReader.onCreate(), dll_ver: " + getDllVer());
		}

		// The ids must be known before loadPubInfo, because buildPubUrl puts them into the request
		// query.
		readBookIds();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		config = loadConfig();
		// Styles go into fields before createRootView, since the index title, the splitter and the
		// background read those fields while they are being built.
		applyIndexStyle(config);
		// Every later helper.id lookup depends on this tree being installed, which is why it comes
		// before updateSwitcherStyle, loadPubInfo and updateDownloadState.
		activity.setContentView(createRootView());

		// The receiver is registered before ping so the host's APP_PING reply cannot arrive before
		// anything listens. Outside bundled mode no access check happens, so the overlay is hidden
		// at once.
		if (bundled) {
			registerPingReceiver();
			framework.ping();
		} else {
			loadingLayout.setVisibility(View.GONE);
		}


		updateSwitcherStyle();
		loadPubInfo();

		// Runs after loadPubInfo and recomputes downloaded from the download manager, which can
		// override the value markDownloaded set from the local pubInfo file.
		updateDownloadState();

		// The chapter list is filled synchronously only in the bundled and downloaded paths; after
		// a network fetch it may still be empty here, and then no flash chapter is found. Any
		// exception is only logged.
		try {
			needsFlash = hasFlashChapter();
			if (needsFlash && !isFlashPluginInstalled()) {
				// The flag is set before the dialog appears, so runIfAllowed is already blocked
				// while it is on screen.
				flashDialogShown = true;
				showFlashDialog(activity);
			}
		} catch (Exception e) {
			if (System.getProperty("z") != null) {
				Log.e("WKAPP", e.toString());
			}
			StackTraceElement[] elems = e.getStackTrace();
			for (StackTraceElement elem : elems) {
				if (System.getProperty("z") != null) {
					Log.e("WKAPP", elem.toString());
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops any pending access display the cookie started through runIfAllowed, then drops the
		// ping receiver and its timer before the base teardown.
		ICookie cookie = framework.getCookie();
		if (cookie != null) {
			cookie.cancelShowW();
		}
		unregisterPingReceiver();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}

	@Override
	public boolean onBackPressed() {
		// While the index body is visible, Back returns to the cover body and consumes the event;
		// otherwise the base class decides.
		if (indexShown) {
			AQuery coverBody = helper
					.id(TabBodyId.TAB_BODY_COVER.getId());
			coverBody.visible();
			AQuery indexBody = helper
					.id(TabBodyId.TAB_BODY_INDEX.getId());
			indexBody.gone();
			indexShown = false;
			return true;
		}
		return super.onBackPressed();
	}

	private void readBookIds() {
		// Bundled mode takes the first entry under assets/data and splits its name on '-'. For
		// example "12-34-x" gives authorId 12 and objectId 34. A name with no '-' or non-numeric
		// parts throws, the Throwable is logged, and the ids keep their earlier values.
		if (bundled) {
			try {
				String[] fileNames = activity.getAssets().list("data");
				if (fileNames != null && fileNames.length > 0) {
					String source = fileNames[0];
					if (System.getProperty("z") != null) {
						Log.i("WKAPP", "assets/data/: " + source);
					}
					String[] split = source.split("-");

					authorId = Integer.parseInt(split[0]);
					objectId = Integer.parseInt(split[1]);
				}
			} catch (Throwable e) {
				if (System.getProperty("z") != null) {
					Log.e("WKAPP", e.toString());
				}
				StackTraceElement[] elems = e.getStackTrace();
				for (StackTraceElement elem : elems) {
					if (System.getProperty("z") != null) {
						Log.e("WKAPP", elem.toString());
					}
				}
			}
		} else {
			// Missing extras leave both ids at 0.
			Intent it = activity.getIntent();
			authorId = it.getIntExtra("au_id", 0);
			objectId = it.getIntExtra("o_id", 0);
		}
	}

	private void loadPubInfo() {
		// There are three sources, tried in order: the bundled pubInfo asset, a previously
		// downloaded pubInfo file in the data dir, or an ajax request whose ConfigRequest callback
		// comes back later. Read and parse errors in the first two are swallowed, so the page
		// simply stays empty.
		File pubInfoFile = new File(getDataDir(), "pubInfo");
		if (bundled) {
			try {
				byte[] bytes = readAsset("pubInfo");
				applyPubData(bytes);
			} catch (Exception e) {
			}
		} else if (pubInfoFile != null && pubInfoFile.exists()) {
			try {
				byte[] bytes = FileUtils.readBytes(pubInfoFile);
				if (bytes != null) {
					// markDownloaded runs first so that applyPubData sees downloaded as true and
					// reads the root chapter file from disk instead of fetching it.
					markDownloaded();
					applyPubData(bytes);
				}
			} catch (Exception e) {
			}
		} else {
			helper.ajax(buildPubUrl(), byte[].class,
					(AjaxCallback) new ConfigRequest(this).fileCache(true));
		}
	}

	/**
	 * Hides the download button with gone, which frees its space, whereas updateDownloadState only
	 * uses invisible.
	 */
	private void markDownloaded() {
		downloaded = true;
		updateReadButton();
		AQuery dButton = helper.id(TabBodyId.BUTTON_DOWNLOAD.getId());
		dButton.gone();
		AQuery dText = helper.id(TabBodyId.DOWNLOAD_PROGRESS.getId());
		dText.text("");
	}

	private String buildPubUrl() {
		// For ids 12 and 34 the result is "<base>?a=12&o=34". Null is returned only if building
		// the string threw.
		String url = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(getBaseUrl()).append("?")
					.append("a=").append(authorId)
					.append("&o=").append(objectId);

			url = builder.toString();
		} catch (Exception e) {
			if (System.getProperty("z") != null) {
				Log.e("WKAPP", e.toString());
			}
			StackTraceElement[] elems = e.getStackTrace();
			for (StackTraceElement elem : elems) {
				if (System.getProperty("z") != null) {
					Log.e("WKAPP", elem.toString());
				}
			}
		}
		return url;
	}

	void applyPubData(byte[] bytes) {
		JSONObject data = BookDataParser.parseJson(bytes);
		pubData = data;
		// optInt and optString fall back to 0 and "" for missing keys, so the ids stored here
		// replace whatever readBookIds found, even with 0.
		pubId = data.optInt("pub_id");
		authorId = data.optInt("au_id");
		objectId = data.optInt("o_id");
		objectRev = data.optInt("o_rev");

		if (wideLayout) {
			AQuery titleText = helper
					.id(TabBodyId.TITLE_TEXT.getId());
			titleText.text(data.optString("o_title"));
			String intro = data.optString("o_intro");
			if (intro != null && !intro.equals("")) {
				AQuery introView = helper
						.id(TabBodyId.INTRO.getId());
				introView.text(intro + "\n");
			} else {
				helper.id(TabBodyId.INTRO.getId()).gone();
				helper.id(TabBodyId.INTRO_TITLE.getId()).gone();
			}
		}
		AQuery indexTitle = helper
				.id(TabBodyId.INDEX_TITLE.getId());
		indexTitle.text(data.optString("o_title"));
		// The info rows exist only outside bundled mode; createCoverBody adds them under the same
		// condition. pub_time is read as epoch milliseconds, and java.sql.Date prints it as
		// yyyy-mm-dd.
		if (!bundled) {
			AQuery authorName = helper
					.id(TabBodyId.AUTHOR_NAME.getId());
			authorName.text("作者: " + data.optString("au_nickname"));
			AQuery catName = helper
					.id(TabBodyId.CAT_NAME.getId());
			catName.text("分类: " + formatCategories(data));
			AQuery publishTime = helper
					.id(TabBodyId.PUBLISH_TIME.getId());
			Date date = new Date(data.optLong("pub_time"));
			publishTime.text("发布: " + date);
			AQuery charCount = helper
					.id(TabBodyId.CHAR_COUNT.getId());
			charCount.text("字数: " + data.optLong("pub_chars", 0)
					+ ", 图片数: " + data.optLong("pub_pics", 0));
		}

		coverFile = data.optString("pub_cover_wfile");
		AQuery cover = helper
				.id(TabBodyId.IMG_COVER.getId());
		// The current display width in pixels is passed so the cover can be sized to the screen.
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		loadCover(cover, coverFile, w, true, wideLayout);

		String rootFile = data.optString("pub_root_wfile");
		// With no root file no chapters load, and the index stays empty.
		if (rootFile.length() > 0) {
			String path = FileUtils.toCacheName(rootFile);
			if (bundled) {
				try {
					byte[] rootBytes = readAsset(path);
					applyChapterData(rootBytes);
				} catch (Exception e) {
					// A failed read or parse clears bookInfo and leaves the chapter list
					// unchanged.
					applyChapters(null);
				}
			} else if (downloaded) {
				try {
					byte[] rootBytes = FileUtils.readBytes(new File(getDataDir(), path));
					applyChapterData(rootBytes);
				} catch (Exception e) {
					applyChapters(null);
				}
			} else {
				// Otherwise the root file is fetched over the network, and BytesCallback delivers
				// the bytes later.
				String url = framework.getWkConf().parseWfileUrl(rootFile);
				helper.ajax(url, byte[].class, new BytesCallback(this));
			}
		}
	}

	/**
	 * A null argument only clears bookInfo. Otherwise the chapters are appended to the flattened
	 * list, and the raw JSON array is handed to the adapter, which also receives the app's JSON
	 * configuration.
	 */
	private void applyChapters(JSONObject data) {
		bookInfo = data;
		if (bookInfo == null) {
			return;
		}
		JSONArray chaps = bookInfo.optJSONArray("chapters");
		addAllChapters();

		if (chaps != null) {
			ListView indexView = helper
					.id(TabBodyId.INDEX_LISTVIEW.getId()).getListView();
			ChapterAdapter adapter = new ChapterAdapter(this, chaps,
					framework.getAppJsonConf());
			indexView.setAdapter(adapter);
		}
	}

	/**
	 * Parse errors are swallowed, leaving bookInfo and the chapters as they were.
	 */
	void applyChapterData(byte[] bytes) {
		try {
			applyChapters(BookDataParser.parseJson(bytes, authorId, objectId));
		} catch (Exception ignored) {
		}
	}

	/**
	 * Joins the non-empty values of cat_idnames with single spaces, in the order the keys iterate.
	 * For example {"3":"A","5":"","7":"B"} becomes "A B"; a missing or empty object gives "".
	 */
	private String formatCategories(JSONObject data) {
		JSONObject cats = data.optJSONObject("cat_idnames");
		StringBuilder sb = new StringBuilder();
		if (cats != null && cats.length() > 0) {
			Iterator it = cats.keys();
			while (it.hasNext()) {
				Object o = it.next();
				if (o instanceof String) {
					String k = (String) o;
					String s = cats.optString(k);
					if (s.length() > 0) {
						if (sb.length() > 0) {
							sb.append(' ');
						}
						sb.append(s);
					}
				}
			}
		}
		return sb.toString();
	}

	
	private View createInfoLayout() {
		LinearLayout l = new LinearLayout(activity);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		l.addView(createCatView());
		l.addView(createAuthorView());
		l.addView(createPublishTimeView());
		l.addView(createCharCountView());
		return l;
	}

	private View createContentView() {
		contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// An empty indexBgPic, or a picture that fails to load, falls back to the solid
		// indexBgColor.
		if (indexBgPic.equals("")) {
			contentLayout.setBackgroundColor(indexBgColor);
		} else {
			BitmapDrawable res = loadBackground(indexBgPic, indexBgScaleType);
			if (res != null) {
				contentLayout.setBackgroundDrawable(res);
			} else {
				contentLayout.setBackgroundColor(indexBgColor);
			}
		}

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		contentLayout.setLayoutParams(params);

		if (wideLayout) {
			View topBar = createTopBar();
			contentLayout.addView(topBar);
		}
		// The cover and index bodies both have weight 1 and one of them is always GONE, so
		// whichever is visible takes all the height left below the switcher.
		contentLayout.addView(createTabSwitcher());
		contentLayout.addView(createCoverBody());
		contentLayout.addView(createIndexBody());

		return contentLayout;
	}

	private View createButtonBar() {
		LinearLayout bar = new LinearLayout(activity);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		// The read button gets no text here; updateReadButtonText sets it according to bundled and
		// downloaded.
		Button read = new Button(activity);
		read.setId(TabBodyId.BUTTON_READ.getId());
		read.setOnClickListener(new CoverClickListener(this));
		bar.addView(read);
		Button download = new Button(activity);
		download.setId(TabBodyId.BUTTON_DOWNLOAD.getId());
		download.setText("下载");
		download.setOnClickListener(new DownloadClickListener(this));
		bar.addView(download);
		TextView progress = new TextView(activity);
		progress.setId(TabBodyId.DOWNLOAD_PROGRESS.getId());
		bar.addView(progress);
		return bar;
	}

	/**
	 * Does nothing until publication data has loaded, because the download needs pubData; the
	 * state is refreshed right away so the button hides and the progress label starts.
	 */
	final void startDownload() {
		if (pubData != null) {
			downloads.download(getPubKey(), pubData);
			updateDownloadState();
		}
	}

	private View createCatView() {
		TextView cat = new TextView(activity);
		cat.setId(TabBodyId.CAT_NAME.getId());
		return cat;
	}

	private View createAuthorView() {
		TextView author = new TextView(activity);
		author.setId(TabBodyId.AUTHOR_NAME.getId());
		return author;
	}

	private View createPublishTimeView() {
		TextView publishTime = new TextView(activity);
		publishTime.setId(TabBodyId.PUBLISH_TIME.getId());
		return publishTime;
	}

	private View createCharCountView() {
		TextView charCount = new TextView(activity);
		charCount.setId(TabBodyId.CHAR_COUNT.getId());
		return charCount;
	}

	private View createIntroView() {
		TextView intro = new TextView(activity);
		intro.setId(TabBodyId.INTRO.getId());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		intro.setLayoutParams(params);
		intro.setOnClickListener(new CoverClickListener(this));
		return intro;
	}

	private View createIntroTitleLayout() {
		LinearLayout titleLayout = new LinearLayout(activity);
		titleLayout.setId(TabBodyId.INTRO_TITLE.getId());
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(p);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout left = new LinearLayout(activity);
		LinearLayout right = new LinearLayout(activity);

		// One params object with width 0 and weight 1 is shared by both side lines, so they split
		// the width left beside the title equally and frame it.
		LinearLayout.LayoutParams leftPm = new LinearLayout.LayoutParams(0,
				dp(2));
		leftPm.weight = 1;
		left.setLayoutParams(leftPm);
		right.setLayoutParams(leftPm);

		left.setBackgroundDrawable(drawables.footBar());
		right.setBackgroundDrawable(drawables.footBar());

		TextView titleView = new TextView(activity);

		LinearLayout.LayoutParams titleViewPm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleViewPm.setMargins(dp(3), dp(10), dp(3), 0);
		titleView.setLayoutParams(titleViewPm);

		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.BLACK);
		titleView.setText("< 简介 >");
		titleLayout.addView(left);
		titleLayout.addView(titleView);
		titleLayout.addView(right);

		return titleLayout;
	}

	private View createDividerView() {
		View div = new View(activity);
		div.setBackgroundColor(Color.LTGRAY);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		int p = dp(2);
		params.setMargins(0, p, 0, p);
		div.setLayoutParams(params);
		return div;
	}

	private ImageView createCoverImage() {
		ImageView cover = new ImageView(activity);
		cover.setId(TabBodyId.IMG_COVER.getId());
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		cover.setLayoutParams(params);
		// The wide layout fits the whole cover in; the narrow one crops it to fill the width.
		if (wideLayout) {
			cover.setPadding(0, dp(4), 0, dp(2));
			cover.setScaleType(ScaleType.FIT_CENTER);
		} else {
			cover.setScaleType(ScaleType.CENTER_CROP);
		}
		cover.setOnClickListener(new CoverImageClickListener(this));
		return cover;
	}

	private Button createBackButton() {
		Button backButton = new Button(activity);
		backButton.setId(TabBodyId.BUTTON_BACK.getId());
		backButton.setBackgroundDrawable(drawables.backIcon());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, not dp.
		params.setMargins(20, 0, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setLayoutParams(params);
		backButton.setOnClickListener(new BackClickListener(this));
		return backButton;
	}

	private RelativeLayout createTopBar() {
		RelativeLayout topBar = new RelativeLayout(activity);
		topBar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (!bundled) {
			Button backButton = createBackButton();
			topBar.addView(backButton);

		}

		View titleView = createTitleView();
		topBar.addView(titleView);

		topBar.setBackgroundColor(Color.WHITE);
		return topBar;
	}

	/**
	 * The switcher starts hidden, and nothing in this class makes it visible.
	 */
	private RelativeLayout createTabSwitcher() {
		RelativeLayout tabSwitcher = new RelativeLayout(activity);
		tabSwitcher.setId(TabBodyId.TAB_SWITCHER.getId());
		tabSwitcher.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout switcherLayout = new LinearLayout(activity);
		RelativeLayout.LayoutParams switcherParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		switcherParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		switcherLayout.setLayoutParams(switcherParams);

		switcherLayout.setOrientation(LinearLayout.HORIZONTAL);
		View coverSwitcher = createCoverSwitcher();
		switcherLayout.addView(coverSwitcher);
		Button indexSwitcher = createIndexSwitcher();
		switcherLayout.addView(indexSwitcher);

		tabSwitcher.addView(switcherLayout);

		tabSwitcher.setBackgroundDrawable(drawables.tabBackground());
		tabSwitcher.setVisibility(View.GONE);
		return tabSwitcher;
	}

	/**
	 * The selected tab gets black text and a pressed drawable, the other gets white text and a
	 * released one. This needs the switcher buttons to be in the view tree already, and any other
	 * currentMode leaves them untouched.
	 */
	final void updateSwitcherStyle() {

		if (currentMode == PageType.COVER) {

			AQuery coverSwitcher = helper
					.id(TabBodyId.SWITCHER_COVER.getId());
			(coverSwitcher.textColor(Color.BLACK)).getView().setBackgroundDrawable(
					drawables.leftButtonDown());

			AQuery indexSwitcher = helper
					.id(TabBodyId.SWITCHER_INDEX.getId());
			(indexSwitcher.textColor(Color.WHITE)).getView().setBackgroundDrawable(
					drawables.rightButtonUp());
		} else if (currentMode == PageType.INDEX) {
			AQuery indexSwitcher = helper
					.id(TabBodyId.SWITCHER_INDEX.getId());
			(indexSwitcher.textColor(Color.BLACK)).getView().setBackgroundDrawable(
					drawables.rightButtonDown());

			AQuery coverSwitcher = helper
					.id(TabBodyId.SWITCHER_COVER.getId());
			(coverSwitcher.textColor(Color.WHITE)).getView().setBackgroundDrawable(
					drawables.leftButtonUp());
		}
	}

	private Button createCoverSwitcher() {
		Button coverSwitcher = new Button(activity);
		coverSwitcher.setId(TabBodyId.SWITCHER_COVER.getId());
		coverSwitcher.setTextColor(Color.BLACK);
		coverSwitcher.setTextSize(18);
		coverSwitcher.setText("封面");

		RelativeLayout.LayoutParams coverSwitcherPm = new RelativeLayout.LayoutParams(
				dp(140), dp(40));
		coverSwitcher.setLayoutParams(coverSwitcherPm);
		coverSwitcher.setOnClickListener(new CoverSwitchListener(this));
		return coverSwitcher;
	}

	private Button createIndexSwitcher() {

		Button indexSwitcher = new Button(activity);
		indexSwitcher.setId(TabBodyId.SWITCHER_INDEX.getId());
		indexSwitcher.setTextColor(Color.WHITE);
		indexSwitcher.setTextSize(18);
		indexSwitcher.setText("目录");

		RelativeLayout.LayoutParams indexSwitcherPm = new RelativeLayout.LayoutParams(
				dp(140), dp(40));
		indexSwitcher.setLayoutParams(indexSwitcherPm);
		indexSwitcher.setOnClickListener(new IndexSwitchListener(this));
		return indexSwitcher;
	}

	private View createTitleView() {
		TextView titleText = new TextView(activity);
		titleText.setId(TabBodyId.TITLE_TEXT.getId());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The title is placed to the right of the back button's id. In bundled mode the top bar
		// has no back button to align with.
		params.addRule(RelativeLayout.RIGHT_OF, TabBodyId.BUTTON_BACK.getId());
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		titleText.setLayoutParams(params);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleText.setTextColor(Color.BLACK);
		return titleText;
	}

	/**
	 * The FrameLayout stacks the loading overlay over the content. loadingLayout is kept so that
	 * onCreate and runIfAllowed can show or hide it.
	 */
	private View createRootView() {
		FrameLayout rootView = new FrameLayout(activity);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		rootView.addView(createContentView());

		RelativeLayout rl = new RelativeLayout(activity);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

		loadingLayout = createLoadingView();
		rl.addView(loadingLayout);
		rootView.addView(rl);
		return rootView;
	}

	private View createLoadingView() {
		RelativeLayout rl = new RelativeLayout(activity);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout l = new LinearLayout(activity);
		l.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pm.addRule(RelativeLayout.CENTER_IN_PARENT);
		pm.addRule(RelativeLayout.CENTER_HORIZONTAL);
		l.setLayoutParams(pm);
		l.setGravity(Gravity.CENTER);
		loadingBar = new ProgressBar(activity);
		loadingBar.setId(2001);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		loadingBar.setLayoutParams(params);

		loadingText = new TextView(activity);
		loadingText.setLayoutParams(params);
		loadingText.setTextSize(18);
		loadingText.setGravity(Gravity.CENTER_VERTICAL);
		loadingText.setBackgroundColor(Color.BLACK);
		loadingText.setTextColor(Color.WHITE);
		loadingText.setText("加载中...");

		l.addView(loadingBar);
		l.addView(loadingText);
		rl.addView(l);
		return rl;
	}

	/**
	 * Splitter thickness: a size of 1 is one pixel; any other size becomes dp(size), rounded up to
	 * a third by (px + 2) / 3. For example dp(3) at density 2 is 6 px, and (6 + 2) / 3 = 2 px. A
	 * top line sits above the INDEX_LINE_ICON sibling with a 10dp gap, and a bottom line sits
	 * below it.
	 */
	RelativeLayout createIndexLine(boolean top) {
		RelativeLayout rl = new RelativeLayout(activity);
		rl.setId(TabBodyId.INDEX_LINE_HR.getId());
		RelativeLayout.LayoutParams rparams;
		rl.setBackgroundColor(indexSplitterColor);
		int indexSplitterPx = 1;
		if (indexSplitterSize != 1) {
			indexSplitterPx = dp(indexSplitterSize);
			indexSplitterPx = (indexSplitterPx + 2) / 3;
		}
		rparams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, indexSplitterPx);

		if (top) {
			rparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rparams.addRule(RelativeLayout.ABOVE, TabBodyId.INDEX_LINE_ICON.getId());
			rparams.setMargins(0, 0, 0, dp(10));
		} else {
			rparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rparams.addRule(RelativeLayout.BELOW, TabBodyId.INDEX_LINE_ICON.getId());
		}

		rl.setLayoutParams(rparams);
		return rl;
	}

	private ListView createChapterIndex() {
		ListView listView = new ListView(activity);
		listView.setId(TabBodyId.INDEX_LISTVIEW.getId());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(params);
		// The built-in divider is removed so that only the configured splitters show. A zero cache
		// hint keeps the custom background visible while scrolling.
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new ChapterItemClickListener(this));
		return listView;
	}

	private LinearLayout createIndexBody() {
		LinearLayout indexLayout = new LinearLayout(activity);
		indexLayout.setId(TabBodyId.TAB_BODY_INDEX.getId());
		indexLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1, 1));
		indexLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		TextView indexTitleView = new TextView(activity);
		indexTitleView.setLayoutParams(params);
		indexTitleView.setGravity(Gravity.CENTER);
		indexTitleView.setId(TabBodyId.INDEX_TITLE.getId());
		indexTitleView.setTextColor(indexTitleColor);
		indexTitleView.setTextSize(indexTitleSize);
		indexTitleView.setText("目录");

		indexLayout.addView(indexTitleView);

		LinearLayout divView = new LinearLayout(activity);

		// Same thickness rule as createIndexLine, so this divider matches the row splitters.
		int indexSplitterPx = 1;
		if (indexSplitterSize != 1) {
			indexSplitterPx = dp(indexSplitterSize);
			indexSplitterPx = (indexSplitterPx + 2) / 3;
		}
		divView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, indexSplitterPx));
		divView.setBackgroundColor(indexSplitterColor);

		indexLayout.addView(divView);
		indexLayout.addView(createChapterIndex());
		indexLayout.setPadding(8, 0, 8, 0);
		indexLayout.setVisibility(View.GONE);
		return indexLayout;
	}

	private ScrollView createCoverBody() {
		ScrollView coverView = new ScrollView(activity);
		coverView.setId(TabBodyId.TAB_BODY_COVER.getId());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 1, 1);
		coverView.setLayoutParams(params);

		LinearLayout coverLayout = new LinearLayout(activity);
		coverLayout.setOrientation(LinearLayout.VERTICAL);
		coverLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		coverView.addView(coverLayout);

		if (wideLayout) {
			coverLayout.setPadding(8, 0, 8, 0);
		}

		ImageView coverImage = createCoverImage();

		coverLayout.addView(coverImage);
		// Bundled pages leave out the info rows and the divider, so applyPubData must skip filling
		// them under the same condition.
		if (!bundled) {
			View cat = createInfoLayout();
			coverLayout.addView(cat);
		}
		coverLayout.addView(createButtonBar());
		if (!bundled) {
			View dividerView = createDividerView();
			coverLayout.addView(dividerView);
		}
		if (wideLayout) {
			View titleLayout = createIntroTitleLayout();
			coverLayout.addView(titleLayout);

			View introView = createIntroView();
			coverLayout.addView(introView);
		}
		return coverView;
	}

	/**
	 * The read button may not be in the tree yet, so a null button is skipped.
	 */
	private void updateReadButton() {
		AQuery btButton = helper
				.id(TabBodyId.BUTTON_READ.getId());
		Button button = btButton.getButton();
		if (button != null) {
			updateReadButtonText(button);
		}
	}

	/**
	 * There are four states. Bundled: downloaded is forced to false and the button hidden. Already
	 * downloaded: the button is hidden and the label cleared. Downloading: the button is hidden
	 * and the label shows progress, for example 42 becomes "42%". Otherwise the button shows and
	 * the label is empty. invisible keeps the button's space in the bar.
	 */
	private void updateDownloadState() {
		String pubKey = getPubKey();
		if (bundled) {
			downloaded = false;
			AQuery dButton = helper.id(TabBodyId.BUTTON_DOWNLOAD.getId());
			dButton.invisible();
		} else if (downloads.hasBeenDownloaded(pubKey)) {
			downloaded = true;
			AQuery dButton = helper.id(TabBodyId.BUTTON_DOWNLOAD.getId());
			dButton.invisible();
			AQuery dText = helper.id(TabBodyId.DOWNLOAD_PROGRESS.getId());
			dText.getTextView().setText("");
		} else if (downloads.isDownloading(pubKey)) {
			downloaded = false;
			AQuery dButton = helper.id(TabBodyId.BUTTON_DOWNLOAD.getId());
			dButton.invisible();
			AQuery dText = helper.id(TabBodyId.DOWNLOAD_PROGRESS.getId());
			int progress = downloads.getProgressByID(pubKey);
			String text = progress + "%";
			dText.getTextView().setText(text);
		} else {
			downloaded = false;
			AQuery dButton = helper.id(TabBodyId.BUTTON_DOWNLOAD.getId());
			dButton.visible();
			AQuery dText = helper.id(TabBodyId.DOWNLOAD_PROGRESS.getId());
			dText.getTextView().setText("");
		}

		updateReadButton();
	}

	private void updateReadButtonText(Button button) {
		if (bundled) {
			button.setText("开始阅读>>");
		} else if (downloaded) {
			button.setText( "本地阅读");
		} else {
			button.setText("在线阅读");
		}
	}

	/**
	 * A pre-order walk: a chapter A with children A1 and A2, followed by B, gives [A, A1, A2, B].
	 */
	private void addChapter(ChapterNode node) {
		chapters.add(node);

		for (ChapterNode sub : node.subs) {
			addChapter(sub);
		}
	}

	/**
	 * Appends to chapters without clearing it first; bookInfo must be non-null here.
	 */
	private void addAllChapters() {
		JSONArray chaps = bookInfo.optJSONArray("chapters");
		List<ChapterNode> newChapters = ChapterNode.parseChildren(chaps, null);
		for (ChapterNode node : newChapters) {
			addChapter(node);
		}
	}

	private void applyIndexStyle(JSONObject config) {
		if (config != null) {
			indexTitleSize = config.optInt("index_title_size", 20);
			indexTitleColor = config.optInt("index_title_color", Color.BLACK);
			// OR-ing in 0xff000000 forces full alpha, so config can give plain RGB values; for
			// example 0x336699 becomes 0xff336699.
			indexTitleColor = indexTitleColor | 0xff000000;

			indexItemSize = config.optInt("index_item_size", 16);
			indexItemColor = config.optInt("index_item_color", Color.BLACK);
			indexItemColor = indexItemColor | 0xff000000;

			indexSubitemSize = config.optInt("index_subitem_size", 15);
			indexSubitemColor = config
					.optInt("index_subitem_color", Color.BLACK);
			indexSubitemColor = indexSubitemColor | 0xff000000;

			indexBgColor = config.optInt("index_bg_color", Color.WHITE);
			indexBgColor = indexBgColor | 0xff000000;
			// optString gives "" for a missing key, and that selects the solid background in
			// createContentView.
			indexBgPic = config.optString("index_bg_pic");
			indexBgScaleType = config.optInt("index_bg_scale_type");

			indexSplitterType = config.optInt("index_splitter_type");
			indexSplitterSize = config.optInt("index_splitter_size", 1);
			indexSplitterColor = config.optInt("index_splitter_color",
					Color.LTGRAY);
			indexSplitterColor = indexSplitterColor | 0xff000000;

		}
	}

	/**
	 * Runs the callback only when access allows. Outside bundled mode it runs at once. In bundled
	 * mode with no cookie yet, it only pings and this call's callback is not run. With free
	 * chapters or an unlocked cookie the overlay hides and the callback runs. Otherwise the
	 * overlay shows and CookieCallback receives the callback, while showW takes over the activity.
	 */
	void runIfAllowed(Runnable callback) {

		if (flashDialogShown) {
			return;
		}
		
		pinging.set(true);
		ICookie cookie = framework.getCookie();
		if (bundled) {
			if (cookie == null) {
				framework.ping();
			} else if (hasFreeChaps() || cookie.isUnlocked()) {
				loadingLayout.setVisibility(View.GONE);

				if (callback != null) {
					callback.run();
				}
			} else {

				loadingLayout.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.VISIBLE);
				loadingText.setText("加载中 ...");

				CookieCallback cookieCallback = new CookieCallback(this,
						callback);
				cookie.showW(activity, cookieCallback);

			}
		} else {
			loadingLayout.setVisibility(View.GONE);
			if (callback != null) {
				callback.run();
			}
		}
	}

	/**
	 * Hands the chapter to the MyPlayer page through intent extras: the source URI, whether it is
	 * flash content, and the chapter's conf string.
	 */
	private void openPlayer(String source, boolean isFlash, String conf) {
		Intent it = new Intent();
		it.putExtra("URI", source);
		it.putExtra("IS_FLASH", isFlash);
		it.putExtra("CONF", conf);

		framework.startWkPage(activity, "bookreader", "MyPlayer", 0, it);
	}

	void openChapterAt(int position) {
		runIfAllowed(new ChapterOpener(this, position));
	}

	/**
	 * Only bundled mode does anything here. The position must be a valid index into chapters,
	 * since the lookup happens before the try. Chapters with an empty textFile are ignored.
	 */
	void openChapterOrFlash(int position) {
		String conf = "";
	
		String source = chapters.get(position).textFile;
		if (source.length() < 1) {
			return;
		}

		String path = FileUtils.toCacheName(source);
		if (bundled) {
			try {
				byte[] bytes = readAsset(path);
				JSONObject chapter = BookDataParser.parseJson(bytes, authorId,
						objectId);
				JSONArray wtext = chapter.optJSONArray("wtext");
				// Only the first wtext entry is used. A missing or empty array throws, and the
				// catch below logs it.
				JSONObject obj = wtext.getJSONObject(0);
				if (System.getProperty("z") != null) {
					Log.i("WKAPP", "openFlashOrHtml5:" + obj.toString());
				}
				String type = obj.optString("type");
				boolean isFlash = false;
				String url = obj.optString("url");
				if (type.contains("flash")) {
					isFlash = true;
				}

				if (type.contains("flashapp")) {
					ChapterNode info = chapters.get(position);
					conf = info.conf;
					String wfile = obj.optString("wfile");
					if (wfile.length() > 1) {
						String wpath = FileUtils.toCacheName(wfile);
						String appPath = activity.getFilesDir() + "/flash_" + position + ".swf";
						copyAssetToFile(wpath, appPath);
						url = "file://" + appPath;
						if (System.getProperty("z") != null) {
							Log.i("WKAPP", "openFlashOrHtml5:url=" + url);
						}
					}
				}

				// An empty URL means there is nothing to play, so no player is opened.
				if (!url.equals("")) {
					openPlayer(url, isFlash, conf);
				}

			} catch (Exception e) {
				if (System.getProperty("z") != null) {
						Log.e("WKAPP", e.toString());
				}
				StackTraceElement[] elems = e.getStackTrace();
				for (StackTraceElement elem : elems) {
					if (System.getProperty("z") != null) {
						Log.e("WKAPP", elem.toString());
					}
				}
			}
		}
	}

	/**
	 * This is only true when every chapter has an empty appType and the cookie exposes a
	 * "free.chaps" integer of 0 or more. An empty chapter list counts as all free. A cookie that
	 * is not a WkObjectEnv, or a non-Integer value, throws and gives false.
	 */
	private boolean hasFreeChaps() {
		boolean ret = false;
		if (allChaptersFree()) {
			try {
				WkObjectEnv env = (WkObjectEnv) framework.getCookie();
				if (env != null) {
					Object freeChaps = env.getWkProperty("free.chaps");
					ret = freeChaps != null && (Integer) freeChaps >= 0;
				}
			} catch (Exception e) {
				if (System.getProperty("z") != null) {
					Log.e("WKAPP", e.toString());
				}
				StackTraceElement[] elems = e.getStackTrace();
				for (StackTraceElement elem : elems) {
					if (System.getProperty("z") != null) {
						Log.e("WKAPP", elem.toString());
					}
				}
			}
		}
		return ret;
	}

	Boolean hasNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any active network counts; its connected state is not checked.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return false;
		}

		return true;
	}

	/**
	 * A substring match, so every appType containing "flash", "flashapp" included, counts.
	 */
	private boolean hasFlashChapter() {
		for (ChapterNode item : chapters) {
			if (item.appType.contains("flash")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The index must be within chapters. A chapter counts as having a URL when its appType is not
	 * empty.
	 */
	boolean hasChapterUrl(int chapIndex) {
		ChapterNode info = chapters.get(chapIndex);
		return !info.appType.equals("");
	}

	private boolean allChaptersFree() {
		for (ChapterNode item : chapters) {
			if (!item.appType.equals("")) {
				return false;
			}
		}
		return true;
	}

	private boolean isFlashPluginInstalled() {
		PackageManager pm = activity.getPackageManager();
		List<PackageInfo> installedPackages = pm
				.getInstalledPackages(PackageManager.GET_SERVICES);
		for (PackageInfo pi : installedPackages) {
			// The exact package name is compared against every installed package.
			if ("com.adobe.flashplayer".equals(pi.packageName)) {
				return true;
			}
		}
		return false;
	}

	public void showFlashDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("温馨提示");
		builder.setMessage("该应用需要flash Player插件！");
		builder.setPositiveButton("去市场安装", new InstallClickListener(this, activity));
		builder.setNegativeButton("取消", new CancelListener(this));
		AlertDialog alert = builder.create();
		// Touching outside the dialog does nothing, and Back routes through CancelDismissListener.
		// flashDialogShown stays set here, so runIfAllowed stays blocked unless those listeners
		// clear it.
		alert.setOnCancelListener(new CancelDismissListener(this));
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	private void registerPingReceiver() {
		// Any earlier receiver is unregistered first, so repeated calls never leave two receivers
		// registered. The action is the host package name plus ".APP_PING", and framework must be
		// the Application.
		unregisterPingReceiver();

		Application app = (Application) framework;
		String action = app.getPackageName() + ".APP_PING";
		IntentFilter filter = new IntentFilter(action);
		pingReceiver = new AppPingReceiver(this);
		activity.registerReceiver(pingReceiver, filter);
	}

	/**
	 * Can be called any number of times. A Timer cannot be restarted after cancel, so each
	 * registration creates a fresh receiver with its own timer.
	 */
	final void unregisterPingReceiver() {
		if (pingReceiver != null) {
			activity.unregisterReceiver(pingReceiver);
			pingReceiver.timer.cancel();
		}
		pingReceiver = null;
	}

	@Override
	public void onWkBroadcastReceive(Intent intent) {
		super.onWkBroadcastReceive(intent);

		String pubKey = getPubKey();
		String id = intent.getStringExtra("id");
		// Only broadcasts whose "id" equals this publication's key are handled. A missing status
		// defaults to 1, so only an explicit 0 marks the book as downloaded.
		if (pubKey.equals(id)) {
			int status = intent.getIntExtra("status", 1);
			int progress = intent.getIntExtra("progress", 0);
			AQuery text = helper.id(TabBodyId.DOWNLOAD_PROGRESS.getId());
			text.text(progress + "%");
			if (status == 0) {
				markDownloaded();
			}
		}
	}

	/** Receives the host's APP_PING: with the cookie, checks access; without it, the load failed. */
	static class AppPingReceiver extends BroadcastReceiver {
		final BookReader host;

		/** one timer for the pings this receiver gets, cancelled with it */
		final Timer timer = new Timer(true);

		AppPingReceiver(BookReader host) {
			this.host = host;
		}

		/**
		 * The timer is a daemon, so it does not keep the process alive. A true "cookie" extra
		 * schedules PingPostTask 100 ms later on the timer thread; otherwise LoadFailedTask is
		 * posted to the UI thread.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("cookie", false)) {
				timer.schedule(new PingPostTask(this), 100);
			} else {
				host.activity.runOnUiThread(new LoadFailedTask(this));
			}
		}
	}
}
