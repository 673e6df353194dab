/*
 * Backs a chapter index list: the JSON chapter tree is parsed once in the constructor and
 * flattened depth-first into rows, so a list position maps straight to a node. Each getView call
 * builds a new row whose icon and cover sizes shrink, and whose left padding grows, with the
 * node's depth. It loads either a cover or an icon through the reader and styles the title by
 * level.
 */
package com.tordevio.dll.bookreader;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterAdapter extends BaseAdapter {
	final BookReader reader;
	final List<ChapterNode> roots;
	/**
	 * Every node of the tree in pre-order; getCount, getItem and getView all index into this list,
	 * so positions follow the flattened order.
	 */
	List<ChapterNode> rows = new ArrayList<ChapterNode>();
	final JSONObject bookInfo;
	/**
	 * Set in the constructor only when app_type is one of the four tags below; it makes getView
	 * prefer a node's cover over its icon.
	 */
	boolean mediaMode = false;

	public ChapterAdapter(BookReader r, JSONArray chapters, JSONObject book) {
		this.reader = r;
		this.bookInfo = book;
		String appType = bookInfo.optString("app_type");
		if ("[flashapp]".equals(appType) || "[flashvid]".equals(appType)
				|| "[html5app]".equals(appType) || "[html5vid]".equals(appType)) {
			mediaMode = true;
		}
		// Top-level nodes; each is flattened with its descendants right after it, so A(B,C)
		// followed by D gives the rows A, B, C, D.
		roots = ChapterNode.parseChildren(chapters, null);
		for (ChapterNode root : roots) {
			flatten(root);
		}
		// A tree holding exactly one node in total sets the reader's pendingLoad flag; with two or
		// more rows the flag is left untouched.
		if (rows.size() == 1) {
			reader.pendingLoad = true;
		}
	}

	/**
	 * Sizes depend on the level: the icon is 40 − 5·level dp and the cover is 120 − 5·level dp, so
	 * level 0 gives 40 and 120, and level 2 gives 30 and 110. The title sits right of the cover,
	 * and the view ids let getView find each child through AQuery.
	 */
	private RelativeLayout createRow(int level) {
		RelativeLayout layout = new RelativeLayout(reader.activity);
		layout.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int sz = reader.dp(10.0F);
		RoundCornerImageView icon = new RoundCornerImageView(reader.activity,
				reader.dp(6.0F));
		icon.setId(TabBodyId.INDEX_LINE_ICON.getId());
		int iconSize = reader.dp(40 - 5 * level);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				iconSize, iconSize);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconParams.setMargins(0, sz, sz, 0);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		layout.addView(icon, iconParams);
		ImageView cover = new ImageView(reader.activity);
		cover.setId(TabBodyId.INDEX_LINE_COVER.getId());
		int coverSize = reader.dp(120 - 5 * level);
		RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
				coverSize, coverSize);
		coverParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		coverParams.addRule(RelativeLayout.CENTER_VERTICAL);
		coverParams.addRule(RelativeLayout.RIGHT_OF, TabBodyId.INDEX_LINE_ICON.getId());
		coverParams.setMargins(0, sz, sz, 0);
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout.addView(cover, coverParams);
		TextView title = new TextView(reader.activity);
		title.setId(TabBodyId.INDEX_LINE_TITLE.getId());
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.addRule(RelativeLayout.RIGHT_OF, TabBodyId.INDEX_LINE_COVER.getId());
		layout.addView(title, titleParams);
		return layout;
	}

	private void flatten(ChapterNode node) {
		this.rows.add(node);
		for (ChapterNode child : node.subs) {
			flatten(child);
		}
	}

	@Override
	public int getCount() {
		return this.rows.size();
	}

	@Override
	public Object getItem(int position) {
		return this.rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChapterNode node = this.rows.get(position);
		// A row is built fresh for every position; the indentation is 50 dp per level, so depth 2
		// pads 100 dp on the left.
		RelativeLayout layout = createRow(node.depth());
		layout.setPadding(reader.dp(50.0F) * node.depth(), 0, 0, 0);
		AQuery aq = new AQuery(layout);
		// The icon is cleared first, so a row with no image files shows an empty icon.
		aq.id(TabBodyId.INDEX_LINE_ICON.getId()).image((Bitmap) null);
		// The cover wins only in media mode with a non-empty cover file, and then the icon is
		// hidden; otherwise a non-empty icon file is loaded and the cover is hidden; with neither,
		// the cover is hidden and the empty icon keeps its space.
		if (mediaMode && node.coverFile.length() > 0) {
			reader.loadImage(aq.id(TabBodyId.INDEX_LINE_COVER.getId()),
					node.coverFile, 120.0F, false, true);
			aq.id(TabBodyId.INDEX_LINE_ICON.getId()).gone();
		} else if (node.iconFile.length() > 0) {
			reader.loadImage(aq.id(TabBodyId.INDEX_LINE_ICON.getId()),
					node.iconFile, 40.0F, false, true);
			aq.id(TabBodyId.INDEX_LINE_COVER.getId()).gone();
		} else {
			aq.id(TabBodyId.INDEX_LINE_COVER.getId()).gone();
		}
		if (node.depth() == 0) {
			aq.id(TabBodyId.INDEX_LINE_TITLE.getId())
					.text(node.title).textColor(reader.indexItemColor)
					.textSize(reader.indexItemSize);
		} else {
			aq.id(TabBodyId.INDEX_LINE_TITLE.getId())
					.text(node.title).textColor(reader.indexSubitemColor)
					.textSize(reader.indexSubitemSize);
		}
		// Every top-level row except the first gets an index line made with true, and the last row
		// also gets one made with false, so a last row at the top level gets both.
		if (position > 0 && this.rows.get(position).depth() == 0) {
			layout.addView(reader.createIndexLine(true));
		}
		if (position == this.rows.size() - 1) {
			layout.addView(reader.createIndexLine(false));
		}

		return layout;
	}
}
