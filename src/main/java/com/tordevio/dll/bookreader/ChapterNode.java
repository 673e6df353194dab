/*
 * Builds a tree of book chapters from nested JSON, each node holding its parent link, file names,
 * type and conf strings, plus a mutable selected flag. The JSON constructor reads its own fields
 * first and then calls parseChildren on its subs array, which builds each child the same way, so
 * one call builds the whole subtree.
 */
package com.tordevio.dll.bookreader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterNode
{
	public boolean selected = false;
	final ChapterNode parent;
	
	final String title;
	final String textFile;
	final String iconFile;
	final String coverFile;
	final String appType;
	final String conf;
	final List<ChapterNode> subs;
	
	/**
	 * Empty root: no parent, all strings empty, no children, so depth() gives 0.
	 */
	public ChapterNode()
	{
		this.parent = null;
		this.title = "";
		this.textFile = "";
		this.iconFile = "";
		this.coverFile = "";
		this.appType = "";
		this.conf = "";
		this.subs = new ArrayList<ChapterNode>();
	}
	
	public ChapterNode(JSONObject node, ChapterNode parent)
	{
		this.parent = parent;
		
		// optString returns an empty string rather than null for missing keys, so every string
		// field is non-null.
		this.title = node.optString("ch_title");
		this.textFile = node.optString("text_wfile");
		this.iconFile = node.optString("icon_wfile");
		this.coverFile = node.optString("cover_wfile");
		this.appType = node.optString("xapp_type");
		this.conf = node.optString("conf");
		
		// Passing this as the parent links each child back to this node before this constructor
		// has finished.
		this.subs = parseChildren(node.optJSONArray("subs"), this);
	}
	
	/**
	 * Counts ancestors by walking parent links: a root gives 0, its child 1, a grandchild 2.
	 */
	public int depth() {
		if(parent == null) return 0;
		return parent.depth() + 1;
	}
	
	/**
	 * A null array gives an empty list, and entries that are not JSON objects are skipped rather
	 * than failing.
	 */
	public static List<ChapterNode> parseChildren(JSONArray subs, ChapterNode parent)
	{
		List<ChapterNode> children = new ArrayList<ChapterNode>();
		if(subs != null)
		{
			int size = subs.length();
			for(int i = 0; i < size; ++ i)
			{
				JSONObject node = subs.optJSONObject(i);
				if(node != null)
				{
					children.add(new ChapterNode(node, parent));
				}
			}
		}
		return children;
	}
}
