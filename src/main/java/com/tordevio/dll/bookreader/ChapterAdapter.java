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
	final List roots;
	List rows = new ArrayList();
	final JSONObject bookInfo;
	boolean mediaMode = false;

	public ChapterAdapter(BookReader r, JSONArray chapters, JSONObject book) {
		this.reader = r;
		this.bookInfo = book;
		String appType = bookInfo.optString("app_type");
		if ("[flashapp]".equals(appType) || "[flashvid]".equals(appType)
				|| "[html5app]".equals(appType) || "[html5vid]".equals(appType)) {
			mediaMode = true;
		}
		roots = ChapterNode.parseChildren(chapters, null);
		for (ChapterNode root : (List<ChapterNode>) roots) {
			flatten(root);
		}
		if (rows.size() == 1) {
			reader.pendingLoad = true;
		}
	}

	private RelativeLayout createRow(int level) {
		RelativeLayout layout = new RelativeLayout(reader.activity);
		layout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
		int sz = reader.dp(10.0F);
		RoundCornerImageView icon = new RoundCornerImageView(reader.activity,
				reader.dp(6.0F));
		icon.setId(TabBodyId.INDEX_LINE_ICON.getId());
		int iconSize = reader.dp(40 - 5 * level);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
				iconSize, iconSize);
		p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p1.addRule(RelativeLayout.CENTER_VERTICAL);
		p1.setMargins(0, sz, sz, 0);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		layout.addView(icon, p1);
		ImageView cover = new ImageView(reader.activity);
		cover.setId(TabBodyId.INDEX_LINE_COVER.getId());
		int coverSize = reader.dp(120 - 5 * level);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
				coverSize, coverSize);
		p2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p2.addRule(RelativeLayout.CENTER_VERTICAL);
		p2.addRule(RelativeLayout.RIGHT_OF, TabBodyId.INDEX_LINE_ICON.getId());
		p2.setMargins(0, sz, sz, 0);
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout.addView(cover, p2);
		TextView title = new TextView(reader.activity);
		title.setId(TabBodyId.INDEX_LINE_TITLE.getId());
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(-1, -2);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		p.addRule(RelativeLayout.RIGHT_OF, TabBodyId.INDEX_LINE_COVER.getId());
		layout.addView(title, p);
		return layout;
	}

	private void flatten(ChapterNode node) {
		this.rows.add(node);
		for (ChapterNode child : (List<ChapterNode>) node.subs) {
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
		ChapterNode node = (ChapterNode) this.rows.get(position);
		RelativeLayout layout = createRow(node.depth());
		layout.setPadding(reader.dp(50.0F) * node.depth(), 0, 0, 0);
		AQuery attrs1 = new AQuery(layout);
		attrs1.id(TabBodyId.INDEX_LINE_ICON.getId()).image((Bitmap) null);
		if (mediaMode && node.coverFile.length() > 0) {
			reader.loadImage(attrs1.id(TabBodyId.INDEX_LINE_COVER.getId()),
					node.coverFile, 120.0F, false, true);
			attrs1.id(TabBodyId.INDEX_LINE_ICON.getId()).gone();
		} else if (node.iconFile.length() > 0) {
			reader.loadImage(attrs1.id(TabBodyId.INDEX_LINE_ICON.getId()),
					node.iconFile, 40.0F, false, true);
			attrs1.id(TabBodyId.INDEX_LINE_COVER.getId()).gone();
		} else {
			attrs1.id(TabBodyId.INDEX_LINE_COVER.getId()).gone();
		}
		if (node.depth() == 0) {
			attrs1.id(TabBodyId.INDEX_LINE_TITLE.getId())
					.text(node.title).textColor(reader.indexItemColor)
					.textSize((float) reader.indexItemSize);
		} else {
			attrs1.id(TabBodyId.INDEX_LINE_TITLE.getId())
					.text(node.title).textColor(reader.indexSubitemColor)
					.textSize((float) reader.indexSubitemSize);
		}
		if (position > 0 && ((ChapterNode) this.rows.get(position)).depth() == 0) {
			layout.addView(reader.createIndexLine(true));
		}
		if (position == this.rows.size() - 1) {
			layout.addView(reader.createIndexLine(false));
		}

		return layout;
	}
}
