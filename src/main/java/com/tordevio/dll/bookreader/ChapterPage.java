/*
 * Shows one book's chapters with left and right page turns, using two identical page trees (title,
 * rich text body, previous/next footer) held in a ViewFlipper so the new chapter slides in while
 * the old one slides out. onCreate reads the start index and chapter tree from the launching
 * Intent, flattens the tree into _pages with collectPages, builds the views, and calls showChapter
 * to fill whichever copy firstScrollShown names. Swipes and the top and footer buttons call
 * showNextPage or showPrevPage, which move _chapIndex, swap the visible copy and pick slide
 * animations. Chapter bodies come from bundled data, an offline folder or an HTTP request, and all
 * of them reach the WTextView through showContent.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;
import com.tordevio.dll.bookreader.imagecache.PageImageSource;
import com.tordevio.dll.bookreader.imagecache.StreamFactory;
import com.tordevio.dll.bookreader.wtext.LinkClickListener;
import com.tordevio.dll.bookreader.wtext.ViewClickListener;
import com.tordevio.dll.bookreader.wtext.WTextView;
import com.tordevio.wkbase.ICookie;
import com.tordevio.wkbase.WkFramework;
import com.tordevio.wkbase.WkObjectEnv;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节阅读页面
 * 实现了左右翻页显示
 *
 */
public class ChapterPage extends BasePage {

	/**
	 * Kept as a field so onConfigurationChanged can reapply the background picture to the same
	 * root.
	 */
	LinearLayout rootLayout;
	private RelativeLayout _controlBar;
	private LinearLayout _cookieBar;
	/**
	 * Both scroll views hold the same view tree; ids ending in _2 belong to _secondScroll, and
	 * firstScrollShown tells which one is on screen.
	 */
	ScrollView _secondScroll, _firstScroll;
	/**
	 * Flattened, depth-first list of the chapters that can be displayed; _chapIndex indexes into
	 * it once collectPages has run.
	 */
	List<ChapterNode> _pages = new ArrayList<ChapterNode>();
	LinkClickListener imageClickListener;
	ViewClickListener textClickListener;
	ViewFlipper flipper;
	/**
	 * Flipped on every successful page turn, so it always names the copy the flipper is about to
	 * show or is showing.
	 */
	boolean firstScrollShown = true;
	/**
	 * Direction of the last turn; it tells the next turn whether the hidden copy still holds the
	 * chapter it is about to show.
	 */
	boolean forward = true;
	List<ChapterNode> _roots;
	/**
	 * Starts as a position in the tree's visit order from the Intent; collectPages shifts it down
	 * for each skipped node so it becomes a _pages index.
	 */
	int _chapIndex;
	/**
	 * True until the first page turn, which forces a load whatever the direction, because the
	 * hidden copy has never been filled.
	 */
	boolean firstIn=true;
	int firstChapIndex;
	/**
	 * Counter of nodes visited by collectPages; starting at -1 gives the first node the value 0.
	 */
	int visitIndex = -1;
	/**
	 * Length of a slide in milliseconds; the bump animations use half of it and incoming slides
	 * wait 1/25 of it, 24 ms at 600.
	 */
	long animDuration = 600;
	JSONObject config;
	private PageImageSource imgSource;
	private long _lastTouchTime;
	private int _lastTouchX;
	private int _lastTouchY;
	/**
	 * -1 means no count was found; otherwise the first this many pages are marked selected, and
	 * showChapter skips cookie.showW for those pages.
	 */
	int _freeChapCount = -1;

	/**
	 * Defaults that applyStyle replaces; they are read when views are built, so applyStyle must
	 * run before layout().
	 */
	int textSize = 16, textColor = Color.BLACK;
	int titleSize = 18, titleColor = Color.DKGRAY, bgColor = Color.WHITE;
	/**
	 * Empty means a plain bgColor background; layout() and onConfigurationChanged test for exactly
	 * "".
	 */
	String bgPic = "";
	int bgMode = 0;

	
	/*****************************************************************为了加载离线文件夹里面的内容*************************/
	String offlineFolder;
	/*****************************************************************为了加载离线文件夹里面的内容*************************/

	private View layout()
	{
		
		// First copy, built with the primary ids (TITLE_TEXT, WTEXT_TEXT, FOOT_TXT_PREV/NEXT).
		LinearLayout baseLayout = new LinearLayout(activity);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		baseLayout.setPadding(8, 0, 8, 0);
		baseLayout.addView(hdrView(true));
		baseLayout.addView(articleView(true));
		baseLayout.addView(foot(true));
		
		// The ScrollView gives long chapters vertical scrolling, while the flipper around it
		// handles horizontal turns.
		_firstScroll = new ScrollView(activity);
		_firstScroll.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		_firstScroll.addView(baseLayout);

		
		baseLayout = new LinearLayout(activity);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		baseLayout.setPadding(8, 0, 8, 0);
		baseLayout.addView(hdrView(false));
		baseLayout.addView(articleView(false));
		baseLayout.addView(foot(false));

		_secondScroll = new ScrollView(activity);
		_secondScroll.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		_secondScroll.addView(baseLayout);

		// With exactly two children, showNext and showPrevious both alternate between the two
		// copies, which keeps firstScrollShown in step either way.
		flipper = new ViewFlipper(activity);
		flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		flipper.addView(_firstScroll);
		flipper.addView(_secondScroll);
		
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// Uses the picture only when one is configured and loadBackground returns a drawable; in
		// every other case the plain colour is used.
		if (bgPic.equals("")) {
			rootLayout.setBackgroundColor(bgColor);
		}
		else {
			BitmapDrawable bg = loadBackground(bgPic, bgMode);
			if (bg != null) {
				rootLayout.setBackgroundDrawable(bg);
			}
			else {
				rootLayout.setBackgroundColor(bgColor);
			}
		}
		
		// Top to bottom: the hidden cookie bar, the control bar, then the pages.
		rootLayout.addView(fullAuCookieBar());
		rootLayout.addView(topBar());
		rootLayout.addView(flipper);
		return rootLayout;
	}
	
	/**
	 * Builds the control bar, which onCreate hides. Back sits at the left, next at the right, and
	 * prev is placed by a LEFT_OF rule on the next button's id, so that id must stay set.
	 */
	private View topBar()
	{
		_controlBar = new RelativeLayout(activity);
		_controlBar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageButton backButton = new ImageButton(activity);
		backButton.setId(ReaderViewId.TOP_BTN_BACK.getCode());
		backButton.setBackgroundDrawable(drawables.backIcon());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp(60f), dp(40f));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setLayoutParams(params);
		backButton.setOnClickListener(new BackButtonListener(this));
		_controlBar.addView(backButton);
		
		ImageButton nextButton = new ImageButton(activity);
		nextButton.setId(ReaderViewId.TOP_BTN_NEXT.getCode());
		nextButton.setBackgroundDrawable(drawables.chapterNext());
		params = new RelativeLayout.LayoutParams(dp(60f), dp(40f));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		nextButton.setLayoutParams(params);
		nextButton.setOnClickListener(new NextTopClickListener(this));
		_controlBar.addView(nextButton);

		ImageButton prevButton = new ImageButton(activity);
		prevButton.setId(ReaderViewId.TOP_BTN_PREV.getCode());
		prevButton.setBackgroundDrawable(drawables.chapterPrev());
		params = new RelativeLayout.LayoutParams(dp(60f), dp(40f));
		params.addRule(RelativeLayout.LEFT_OF, ReaderViewId.TOP_BTN_NEXT.getCode());
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		prevButton.setLayoutParams(params);
		prevButton.setOnClickListener(new PrevTopClickListener(this));
		_controlBar.addView(prevButton);

		_controlBar.setBackgroundDrawable(drawables.titleBar());
		return _controlBar;
	}

	/**
	 * Builds one copy's footer. primary picks the id set so updateFooter can enable or disable the
	 * matching pair; the two halves have weight 1 each, so each label is centred in half the
	 * width.
	 */
	private View foot(boolean primary)
	{
		LinearLayout footer = new LinearLayout(activity);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		TextView footText = new TextView(activity);
		if (primary)
			footText.setId(ReaderViewId.FOOT_TXT_PREV.getCode());
		else
			footText.setId(ReaderViewId.FOOT_TXT_PREV_2.getCode());
		LinearLayout.LayoutParams fps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fps.setMargins(dp(20f), dp(10f), dp(20f), dp(10f));
		footText.setLayoutParams(fps);
		// Label colour follows the configured textColor, but the size is fixed at 18 and ignores
		// textSize.
		footText.setTextColor(textColor);
		footText.setTextSize(18f);
		footText.setText("上一章");
		footText.setOnClickListener(new PrevFootClickListener(this));

		LinearLayout left = new LinearLayout(activity);
		left.setLayoutParams(new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		left.setGravity(android.view.Gravity.CENTER);
		left.addView(footText);

		footText = new TextView(activity);
		if (primary)
			footText.setId(ReaderViewId.FOOT_TXT_NEXT.getCode());
		else
			footText.setId(ReaderViewId.FOOT_TXT_NEXT_2.getCode());
		fps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fps.setMargins(dp(20f), dp(10f), dp(20f), dp(10f));
		footText.setLayoutParams(fps);
		footText.setText("下一章");
		footText.setTextColor(textColor);
		footText.setTextSize(18f);

		LinearLayout right = new LinearLayout(activity);
		right.setLayoutParams(new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		right.setGravity(android.view.Gravity.CENTER);
		right.addView(footText);
		footer.addView(left);
		footer.addView(right);
		// footText now refers to the "下一章" label, so this listener goes on the next label, not the
		// previous one.
		footText.setOnClickListener(new NextFootClickListener(this));
		return footer;
	}

	/**
	 * Example: chapter 5 shows in the first copy; a previous turn loads 4 into the second copy and
	 * sets forward false. A next turn then flips back to the first copy, which still holds 5, so
	 * only the top title and footer are updated and nothing is reloaded.
	 */
	final void showNextPage()
	{
		// At the last page nothing changes; the visible copy plays a rebound instead.
		if (_chapIndex < _pages.size() - 1) {
			++_chapIndex;
			firstScrollShown = !firstScrollShown;
			if (forward || firstIn) {
				firstIn=false;
				// firstScrollShown has already been flipped, so showChapter fills the copy that is
				// about to slide in, and it is scrolled back to the top.
				showChapter();
				if (firstScrollShown)
					_firstScroll.scrollTo(0, 0);
				else
					_secondScroll.scrollTo(0, 0);
			}
			else {
				helper.id(ReaderViewId.TOP_TITLE_TEXT.getCode()).text(_pages.get(_chapIndex).title);
				updateFooter(firstScrollShown);
			}
			forward = true;
			firstIn=false;
			// Animations must be set before showNext, because the flipper reads them when it
			// switches children.
			flipper.setInAnimation(inFromRight());
			flipper.setOutAnimation(outToLeft());
			flipper.showNext();
		}
		else {
			if (firstScrollShown)
				_firstScroll.startAnimation(bumpLeft());
			else
				_secondScroll.startAnimation(bumpLeft());
		}
	}
	
	/**
	 * Mirror of showNextPage: after a next turn the hidden copy still holds the previous chapter,
	 * so only the top title and footer need updating; otherwise, or on the first turn, the chapter
	 * is loaded.
	 */
	final void showPrevPage()
	{
		if (_chapIndex > 0) {
			--_chapIndex;
			firstScrollShown = !firstScrollShown;
			if (!forward || firstIn) {
				firstIn=false;
				showChapter();
				if (firstScrollShown)
					_firstScroll.scrollTo(0, 0);
				else
					_secondScroll.scrollTo(0, 0);
			}
			else {
				helper.id(ReaderViewId.TOP_TITLE_TEXT.getCode()).text(_pages.get(_chapIndex).title);
				updateFooter(firstScrollShown);
			}
			forward = false;
			firstIn=false;
			flipper.setInAnimation(inFromLeft());
			flipper.setOutAnimation(outToRight());
			flipper.showPrevious();
		}
		else {
			if (firstScrollShown)
				_firstScroll.startAnimation(bumpRight());
			else
				_secondScroll.startAnimation(bumpRight());
		}
	}
	
	final void toggleControls()
	{
		if (_controlBar.getVisibility() != View.VISIBLE) {
			_controlBar.setVisibility(View.VISIBLE);
		}
		else {
			_controlBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Depth-first, pre-order walk. A node with an empty appType is kept when it has a text file or
	 * no children, and its children are always walked. A node with any other appType is dropped
	 * along with its whole subtree, whose nodes are not counted. Example: F (folder with children
	 * a, b), then c, start index 3: visit order is F=0, a=1, b=2, c=3, F is dropped with 0<3, so
	 * _chapIndex becomes 2 and _pages is [a, b, c].
	 */
	private void collectPages(ChapterNode chap, int index)
	{
		++visitIndex;
		if (chap.appType.equals("")) {
			if (chap.textFile.length() > 0 || chap.subs.isEmpty())
				_pages.add(chap);
			else {
				/** If I am not visiting the chapter current
				 *  indexed, then decrease _chapIndex by 1 as
				 *  current chapter is going not to be displayed
				 *  as it is a folder node. 
				 */
				if (visitIndex < index) {
					--_chapIndex;
				}
			}
			
			for (ChapterNode sub: chap.subs) {
				collectPages(sub, index);
			}
		}
		else {
			/** If I am not visiting the chapter current
			 *  indexed, then decrease _chapIndex by 1 as
			 *  current chapter is going not to be displayed
			 *  as it is not a text node. 
			 */
			if (visitIndex < index) {
				--_chapIndex;
			}
		}
	}
	
	/**
	 * Sets the single top-bar title and this copy's own title, then fills the body from one of
	 * three sources; the footer is updated for the copy being filled.
	 */
	private void loadChapter(ChapterNode chap, boolean firstScroll)
	{
		AQuery tView = helper.id(ReaderViewId.TOP_TITLE_TEXT.getCode());

		tView.text(chap.title);
		updateFooter(firstScroll);

		if (firstScroll)
			tView = helper.id(ReaderViewId.TITLE_TEXT.getCode());
		else
			tView = helper.id(ReaderViewId.TITLE_TEXT_2.getCode());
		tView.text(chap.title);

		final String fileName = chap.textFile;
		// An empty textFile gives a placeholder body instead of a load.
		if (fileName.length() > 0) {
			String cacheName = FileUtils.toCacheName(fileName);
			// Bundled books are read through readJson; any failure shows an error text in place of
			// the chapter.
			if (bundled) {
				try {
					showContent(readJson(cacheName), firstScroll);
				} catch (Exception e) {
					try {
						showContent(new JSONObject("{\"wtext\":[\"文件读取错误\"]}"), firstScroll);
					} catch (Exception e1) {
						return;
					}
				}
			}
			else if(downloaded){
				try {
					showContent(BookDataParser.parseJson(FileUtils.readBytes(new File(offlineFolder,cacheName)), authorId, objectId), firstScroll);
				} catch (Exception e) {
					try {
						showContent(new JSONObject("{\"wtext\":[\"本地文件读取错误\"]}"), firstScroll);
					} catch (Exception e1) {
						return;
					}
				}
			}
			else
			{
				// Online loads are asynchronous; firstScroll is passed with the callback so the
				// reply can be matched to the copy that was asked for, even if a turn happens
				// meanwhile.
				helper.ajax(
						framework.getWkConf().parseWfileUrl(fileName),
						byte[].class, new ChapterLoadCallback(this, firstScroll));
			}
		}
		else {
			try {
				showContent(new JSONObject("{\"wtext\":[\"没有找到该章节\"]}"), firstScroll);
			} catch (Exception e) {
				return;
			}
		}
	}

	/**
	 * A null config keeps the field defaults. Colours are ORed with 0xff000000 to force full
	 * opacity: a stored 0x333333 becomes 0xff333333, where it would otherwise have alpha 0 and not
	 * show.
	 */
	private void applyStyle(JSONObject config)
	{
		if (config != null) {
			textSize = config.optInt("text_size", 16);
			textColor = config.optInt("text_color", Color.BLACK);
			textColor |= 0xff000000;
			
			titleSize = config.optInt("chap_title_size", 18);
			titleColor = config.optInt("chap_title_color", Color.DKGRAY);
			titleColor |= 0xff000000;
			
			bgColor = config.optInt("bg_color", Color.WHITE);
			bgColor |= 0xff000000;
			// optString gives "" when the key is missing, which layout() treats as no picture.
			bgPic = config.optString("bg_pic");
			bgMode = config.optInt("bg_scale_type");
		}
	}
	
	/**
	 * A non-null body must contain a "wtext" array, or getJSONArray throws to the caller; a null
	 * body clears the view. The view is found through activity, so setContentView must have run
	 * first.
	 */
	void showContent(JSONObject chapBody, boolean firstScroll) throws JSONException
	{
		JSONArray wtext = chapBody != null ? chapBody.getJSONArray("wtext") : null;
		WTextView content = null;
		if (firstScroll)
			content = (WTextView)activity.findViewById(ReaderViewId.WTEXT_TEXT.getCode());
		else
			content = (WTextView)activity.findViewById(ReaderViewId.WTEXT_TEXT_2.getCode());
		if (wtext != null)
			content.setWSource(new StreamFactory(wtext, styler()));
		else
			content.setWSource(null);
		content.requestLayout();
	}

	
	/**
	 * Any decode or parse failure clears the body instead of passing the error on.
	 */
	void showEncryptedContent(final byte[] wsBody, boolean firstScroll)throws JSONException
	{
		try {
			JSONObject chapBody = BookDataParser.parseJson(wsBody, authorId, objectId);
			showContent(chapBody, firstScroll);
		} catch (Exception e) {
			showContent(null, firstScroll);
		}
	}
	
	private View articleView(boolean firstScroll)
	{
		WTextView content = new WTextView(activity);
		if (firstScroll)
			content.setId(ReaderViewId.WTEXT_TEXT.getCode());
		else
			content.setId(ReaderViewId.WTEXT_TEXT_2.getCode());
		content.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return content;
	}

	private View hdrView(boolean firstScroll)
	{
		TextView title = new TextView(activity);
		if (firstScroll)
			title.setId(ReaderViewId.TITLE_TEXT.getCode());
		else
			title.setId(ReaderViewId.TITLE_TEXT_2.getCode());
		title.setTextColor(titleColor);
		title.setTextSize(titleSize);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return title;
	}

	/**
	 * Works out the image location for the book's source: a bundled file path (left null if
	 * bookFile throws), the data directory joined with the cache name for offline books, or a URL.
	 * It then opens the PicZoomer page with that location and the offline flag.
	 */
	void openImage(String wsId)
	{
		String imgUrl = null;
		if (bundled) {
			try {
				imgUrl = bookFile(FileUtils.toCacheName(wsId)).toString();
			} catch (IOException e) {
			}
		}
		else if(downloaded){
			imgUrl = getDataDir() + FileUtils.toCacheName(wsId);
		}
		else {
			imgUrl = framework.getWkConf().parseWfileUrl(wsId);
		}
		Intent intent = new Intent();
		intent.putExtra("IMAGE_URL", imgUrl);
		intent.putExtra("offline_read", downloaded);
		framework.startWkPage(activity, "bookreader", "PicZoomer", 0, intent);
	}

	/**
	 * Only the copy named by the parameter is touched. Example with 3 pages and _chapIndex 2:
	 * previous is enabled and next is disabled.
	 */
	private void updateFooter(boolean firstScrollShown)
	{
		if (_chapIndex > 0) {
			if (firstScrollShown) {
				helper.id(ReaderViewId.FOOT_TXT_PREV.getCode()).enabled(true);
			}
			else {
				helper.id(ReaderViewId.FOOT_TXT_PREV_2.getCode()).enabled(true);
			}
		}
		else {
			if (firstScrollShown) {
				helper.id(ReaderViewId.FOOT_TXT_PREV.getCode()).enabled(false);
			}
			else {
				helper.id(ReaderViewId.FOOT_TXT_PREV_2.getCode()).enabled(false);
			}
		}
		
		if (_chapIndex < _pages.size() - 1) {
			if (firstScrollShown)
				helper.id(ReaderViewId.FOOT_TXT_NEXT.getCode()).enabled(true);
			else
				helper.id(ReaderViewId.FOOT_TXT_NEXT_2.getCode()).enabled(true);
		}
		else {
			if (firstScrollShown)
				helper.id(ReaderViewId.FOOT_TXT_NEXT.getCode()).enabled(false);
			else
				helper.id(ReaderViewId.FOOT_TXT_NEXT_2.getCode()).enabled(false);
		}
	}
	
	/**
	 * Reads "free.chaps" from the cookie's environment; a failed cast or lookup leaves
	 * _freeChapCount at -1. The error is logged only when the system property "z" is set.
	 */
	private void loadFreeChapCount()
	{
		try {
			WkObjectEnv env = (WkObjectEnv) framework.getCookie();
			if (env != null) {
				Object chapCount = env.getWkProperty("free.chaps");
				if(chapCount != null)
					_freeChapCount = ((Integer) chapCount).intValue();
			}
		} catch (Exception e) {
			if (System.getProperty("z") != null)
				Log.e("WKAPP", e.toString());
			StackTraceElement[] stes = e.getStackTrace();
			for (StackTraceElement ste : stes) {
				if (System.getProperty("z") != null)
					Log.e("WKAPP", ste.toString());
			}
		}
	}
	
	@Override
	public void onCreate(WkFramework wkFramework, Activity activity)
	{
		super.onCreate(wkFramework, activity);

		// Called before the pages are collected, because the loop below marks the first
		// _freeChapCount pages as free.
		loadFreeChapCount();
		
		// Style is applied before layout() because hdrView and foot read the colours and sizes
		// when they build their views.
		config = loadConfig();
		applyStyle(config);
		
		JSONObject rootChapters;
		try {
			Intent intent = activity.getIntent();
			_chapIndex = intent.getIntExtra("ch_index", 0);
			downloaded = intent.getBooleanExtra("offline_read", false);
			authorId = intent.getIntExtra("au_id", 0);
			objectId = intent.getIntExtra("o_id", 0);
			objectRev = intent.getIntExtra("o_rev", 0);
			if(downloaded)
				offlineFolder = intent.getStringExtra("offline_dir");
			// A JSONException from here on is swallowed, leaving whatever _pages holds;
			// currentPage then guards the index.
			rootChapters = new JSONObject(intent.getStringExtra("book_root"));
			_roots = ChapterNode.parseChildren(rootChapters.optJSONArray("chapters"), null);
			_pages.clear();
			// firstChapIndex keeps the tree position from the Intent, because collectPages lowers
			// _chapIndex while it compares against that original value.
			firstChapIndex = _chapIndex;
			for (ChapterNode root: _roots)
				collectPages(root, firstChapIndex);
			for (int i = 0; i < _freeChapCount; ++i) {
				_pages.get(i).selected = true;
			}
		} catch (JSONException e) {
		}
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Views must exist before showChapter, which looks them up by id.
		activity.setContentView(layout());
		showChapter();
		_controlBar.setVisibility(View.GONE);
		
		// Both copies share one image listener and one text listener.
		WTextView fv = (WTextView) _firstScroll.findViewById(ReaderViewId.WTEXT_TEXT.getCode());
		WTextView sv = (WTextView) _secondScroll.findViewById(ReaderViewId.WTEXT_TEXT_2.getCode());
		imageClickListener = new WtextLinkListener(this);
		textClickListener = new WtextTapListener(this);
		fv.setOnImageClickListener(imageClickListener);
		fv.setOnTextClickListener(textClickListener);
		sv.setOnImageClickListener(imageClickListener);
		sv.setOnTextClickListener(textClickListener);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * For bundled books the cookie bar is shown in _cookieBar on resume and cancelled here on
	 * pause.
	 */
	@Override
	public void onPause()
	{
		ICookie cookie = framework.getCookie();
		if (bundled && cookie != null) {
			cookie.cancelShowXBs();
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ICookie cookie = framework.getCookie();
		if (bundled && cookie != null) {
			cookie.showXBs(activity, _cookieBar, null, null);
		}
	}
	
	/**
	 * Returns an empty ChapterNode when the index is out of range, for example when _pages is
	 * empty, instead of throwing.
	 */
	ChapterNode currentPage()
	{
		return _chapIndex >= 0 && _chapIndex < _pages.size() ? _pages.get(_chapIndex)
				: new ChapterNode();
	}

	/**
	 * Slides in from one parent width to the right, starting 24 ms late at the default 600 ms
	 * duration.
	 */
	Animation inFromRight()
	{
		TranslateAnimation inFromRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f 
		);
		inFromRight.setInterpolator(activity, android.R.anim.accelerate_decelerate_interpolator);
		inFromRight.setStartOffset(animDuration/25);
		inFromRight.setDuration(animDuration);
		return inFromRight;
	}
	
	Animation outToLeft()
	{
		TranslateAnimation outToLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f 
		);
		outToLeft.setInterpolator(activity, android.R.anim.accelerate_decelerate_interpolator);
		outToLeft.setDuration(animDuration);
		return outToLeft;
	}
	
	Animation inFromLeft()
	{
		TranslateAnimation inFromLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f 
		);
		inFromLeft.setInterpolator(activity, android.R.anim.accelerate_decelerate_interpolator);
		inFromLeft.setStartOffset(animDuration/25);
		inFromLeft.setDuration(animDuration);
		return inFromLeft;
	}
	
	Animation outToRight() {
		TranslateAnimation outToRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f 
		);
		outToRight.setInterpolator(activity, android.R.anim.accelerate_decelerate_interpolator);
		outToRight.setDuration(animDuration);
		return outToRight;
	}
	
	/**
	 * Rebound used at the last page: the first translation moves the view left by 0.6 of the
	 * parent width over half the duration, and the second, starting at that half, moves it right
	 * by the same amount. AnimationSet(false) lets each keep its own interpolator.
	 */
	Animation bumpLeft() {
		long t = animDuration/2;
		AnimationSet bumpLeft = new AnimationSet(false);
		TranslateAnimation bmpLft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -0.6f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f 
		);
		bmpLft.setInterpolator(activity, android.R.anim.accelerate_interpolator);
		bmpLft.setDuration(t);
		TranslateAnimation bmpRt = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 0.6f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f 
		);
		bmpRt.setInterpolator(activity, android.R.anim.decelerate_interpolator);
		bmpRt.setStartOffset(t);
		bmpRt.setDuration(t);
		bumpLeft.addAnimation(bmpLft);
		bumpLeft.addAnimation(bmpRt);
		return bumpLeft;
	}
	
	/**
	 * Mirror of bumpLeft for the first page: it moves right first, then back left.
	 */
	Animation bumpRight() {
		long t = animDuration/2;
		AnimationSet bumpRight = new AnimationSet(false);
		TranslateAnimation bmpRt = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, 0.6f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f 
		);
		bmpRt.setInterpolator(activity, android.R.anim.accelerate_interpolator);
		bmpRt.setDuration(t);
		TranslateAnimation bmpLft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -0.6f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f 
		);
		bmpLft.setInterpolator(activity, android.R.anim.decelerate_interpolator);
		bmpLft.setStartOffset(t);
		bmpLft.setDuration(t);
		bumpRight.addAnimation(bmpRt);
		bumpRight.addAnimation(bmpLft);
		return bumpRight;
	}

	/**
	 * Empty, hidden container that onResume hands to cookie.showXBs.
	 */
	private LinearLayout fullAuCookieBar() {
		_cookieBar = new LinearLayout(activity);
		_cookieBar.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_cookieBar.setOrientation(LinearLayout.HORIZONTAL);
		_cookieBar.setVisibility(View.GONE);
		
		return _cookieBar;
	}
	
	/**
	 * Created once and then reused, so it keeps the textSize and textColor in force at its first
	 * use.
	 */
	private PageImageSource styler() {
		if (imgSource == null)
			imgSource = new PageImageSource(this, activity, 1, textSize, textColor);
		return imgSource;
	}
	
	/**
	 * Loads the current page into the copy firstScrollShown names. If a cookie exists, the page is
	 * not marked free and the cookie is not unlocked, cookie.showW is called with a
	 * CookieFailureNotifier.
	 */
	private void showChapter() {
		ChapterNode currentNode = currentPage();
		loadChapter(currentNode, firstScrollShown);
		
		ICookie cookie = framework.getCookie();
		if (cookie != null && !currentNode.selected && !cookie.isUnlocked())
		{
			cookie.showW(activity, new CookieFailureNotifier(this));
		}
	}
	
	/**
	 * Returns true for every action and sorts the gesture on ACTION_UP. Within 3 s, a horizontal
	 * move of more than 100 px with |dx/dy| > 2 (integer division) turns the page: right goes to
	 * previous, left goes to next. Example: dx=-150, dy=40 gives -3, so the next page. dx=120,
	 * dy=50 gives 2, which fails, and |dy|=50 fails the vertical test, so nothing happens.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			_lastTouchTime = System.currentTimeMillis();
			_lastTouchX = (int) event.getX();
			_lastTouchY = (int) event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int dx = (int) (event.getX() - _lastTouchX);
			int dy = (int) (event.getY() - _lastTouchY);
			long dt = System.currentTimeMillis() - _lastTouchTime;
			
			// avoid division by zero in the swipe direction ratios below
			if (dy == 0)
				++dy;
			if (dx == 0)
				++dx;
			if (dt < 3000) {
				if (dx > 100 && Math.abs(dx/dy) > 2) {
					showPrevPage();
				}
				else if (dx < -100 && Math.abs(dx/dy) > 2) {
					showNextPage();
				}
				else if (Math.abs(dy) > 50 && Math.abs(dy/dx) > 2) {
					if (dy > 0) {
						ScrollView sv = firstScrollShown ? _firstScroll : _secondScroll;
						if (sv.getScrollY() == 0) {
							_controlBar.setVisibility(View.VISIBLE);
						}
						else
							_controlBar.setVisibility(View.GONE);
					} else
					{
						_controlBar.setVisibility(View.GONE);
					}
				}
			}

			return true;
		default:
			return true;
		}
	}
	
	/**
	 * Reloads the background picture with the same mode on a configuration change; a plain-colour
	 * background needs nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		if (!bgPic.equals("")) {
			BitmapDrawable bg = loadBackground(bgPic, bgMode);
			if (bg != null) {
				rootLayout.setBackgroundDrawable(bg);
			}
			else {
				rootLayout.setBackgroundColor(bgColor);
			}
		}
	}
}
