/*
 * Android view that renders content from a ContentProvider as one laid-out page and reports taps.
 * loadPage lays the content out on demand and caches the resulting Line until the content width
 * changes or a new source is set; onMeasure, onSizeChanged and onDraw all go through it. Drawing
 * covers only the vertical range being shown. Taps are split into image taps, which hit a record
 * in the page, and plain text taps. scrollTo keeps the scroll position within the page height.
 */
package com.tordevio.dll.bookreader.wtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tordevio.dll.bookreader.wtext.layout.Line;

public class WTextView extends View {

    ContentProvider source;
    /**
     * Cached layout; null makes loadPage lay the content out again.
     */
    Line currentPage = null;
    private int downX;
    private int downY;
    private long downTime;
    private PaintCache paintCache;
    private ViewClickListener textListener;
    private LinkClickListener imageListener;

    /**
     * Returns null and clears the cache when there is no source or it has no content; a different
     * content width rebuilds the layout.
     */
    private Line loadPage(int width) {
        Line page = null;
        if (currentPage == null || currentPage.width != width) {
            ElementList elementList;
            if (source != null && (elementList = source.getContent()) != null) {
                currentPage = elementList.layout(new Line(width), paintCache, width);
                page = currentPage;
            } else {
                currentPage = null;
            }
        } else {
            page = currentPage;
        }
        return page;
    }

    private void initCache() {
        // scaledDensity includes the user's font scale, so text sizes follow the system font
        // setting.
        paintCache = new PaintCache(getResources().getDisplayMetrics().scaledDensity);
    }

    public WTextView(Context context) {
        super(context);
        initCache();
    }

    public WTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCache();
    }

    public WTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCache();
    }

    /**
     * 复写View的绘制方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //绘图
        int scrollY = getScrollY();
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();
        int leftAndRightPadding = getPaddingLeft() + getPaddingRight();
        int width = getWidth();
        int height = getHeight();
        int contentHeight = height - topPadding - bottomPadding;
        int contentWidth = width - leftAndRightPadding;
        Line page = loadPage(contentWidth);
        if (page != null) {
            int start;
            int end;
            Rect clip = canvas.getClipBounds();
            // A non-empty clip gives the invalidated range, shifted into content coordinates by
            // removing the top padding; otherwise the visible window from the scroll position is
            // used.
            if (!clip.isEmpty()) {
                start = clip.top - topPadding;
                end = clip.bottom - topPadding;
            } else {
                start = scrollY;
                end = scrollY + contentHeight;
            }
            page.draw(this, paintCache, getPaddingLeft(), topPadding, contentWidth, canvas, start, end);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();
        int leftAndRightPadding = getPaddingLeft() + getPaddingRight();
        int contentWidth = widthSize - leftAndRightPadding;
        Line page = loadPage(contentWidth);
        int height = heightSize;
        if (page != null) {
            // An exact height spec is kept; otherwise the view takes the page height plus vertical
            // padding. With no page, the given size is used.
            if (heightMode != MeasureSpec.EXACTLY) { // adjustable height
                height = topPadding + page.getHeight() + bottomPadding;
            }
        }

        setMeasuredDimension(widthSize, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int leftAndRightPadding = getPaddingLeft() + getPaddingRight();
        int contentWidth = w - leftAndRightPadding;
        // Lays out ahead of the first draw at the new content width.
        loadPage(contentWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x;
        int y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;

            case MotionEvent.ACTION_UP:
                x = (int) (event.getX() - downX);
                y = (int) (event.getY() - downY);
                long time = System.currentTimeMillis() - downTime;
                double dis = Math.hypot(x, y);
                // A tap is a touch that moved less than 80 pixels and lasted under a second;
                // farther or longer gestures trigger nothing.
                if (dis < 80 && time < 1000) {
                    // Converts to page coordinates by adding the scroll offset and removing the
                    // top padding.
                    y = (int) (getScrollY() + event.getY()) - getPaddingTop();
                    // A non-negative index means the tap hit a record and is reported as an image
                    // tap; anything else is a text tap.
                    int recordIndex = currentPage != null ? currentPage.findRecordIndex(y) : -1;
                    if (recordIndex >= 0) {
                        if (imageListener != null) {
                            imageListener.onLinkClick(this, currentPage.getFileInfo(recordIndex));
                        }
                    } else {
                        if (textListener != null) {
                            textListener.onViewClick(this);
                        }
                    }
                }
                break;
        }
        // Consuming the down event is what makes Android deliver the matching up event.
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Horizontal scrolling is discarded, and nothing scrolls before a page is laid out.
        if (currentPage != null) {
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            int maxScroll = currentPage.getHeight() - height;
            // Clamped so the page's bottom stays at the view's bottom. When the page is shorter
            // than the view, maxScroll is negative and y ends at 0.
            if (y > maxScroll) {
                y = maxScroll;
            }
            if (y < 0) {
                y = 0;
            }
            super.scrollTo(0, y);
        }
    }

    public void setOnImageClickListener(LinkClickListener imageListener) {
        this.imageListener = imageListener;
    }

    public void setOnTextClickListener(ViewClickListener listener) {
        this.textListener = listener;
    }

    public void setWSource(ContentProvider source) {
        this.source = source;
        // Clearing the cache makes the next measure or draw lay out the new source.
        this.currentPage = null;
    }
}
