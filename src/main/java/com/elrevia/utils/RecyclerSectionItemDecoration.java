/*
 * Reserves a band of headerOffset pixels above each item the SectionCallback marks as a group
 * start. onDrawOver runs after the items are drawn and paints a header into each band, so the
 * bands sit on top of the items. With sticky set, the group of the first laid-out child also gets
 * a band at the top edge, which the next group's header pushes up as it arrives. getItemOffsets
 * and the drawing both ask the callback, so it must answer the same way for a position within a
 * frame.
 */
package com.elrevia.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a section header band above the first item of each group in a RecyclerView. With sticky
 * set, the header of the group at the top stays pinned there until the next header pushes it
 * out. The header text and the group starts come from the SectionCallback.
 */
public class RecyclerSectionItemDecoration extends RecyclerView.ItemDecoration {

    private final int headerOffset;
    private final boolean sticky;
    private final SectionCallback sectionCallback;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecyclerSectionItemDecoration(int headerOffset, boolean sticky, SectionCallback sectionCallback) {
        this.headerOffset = headerOffset;
        this.sticky = sticky;
        this.sectionCallback = sectionCallback;

        backgroundPaint.setColor(0xFFEEEEEE);
        backgroundPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xFF333333);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Text size scales with the band: a 40 px band gives 18 px text.
        textPaint.setTextSize(headerOffset * 0.45f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Views being removed report NO_POSITION and get no gap.
        if (position != RecyclerView.NO_POSITION && sectionCallback.isSection(position)) {
            outRect.top = headerOffset;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        boolean stickyDrawn = false;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }

            if (sectionCallback.isSection(position)) {
                // The band is drawn into the gap that getItemOffsets left above this child.
                drawHeader(c, left, right, child.getTop() - headerOffset, sectionCallback.getSectionHeader(position));
            }

            if (sticky && !stickyDrawn) {
                // The first laid-out child's group keeps its header at the top. The next group's
                // header, when it comes within one band of the top, pushes it up.
                stickyDrawn = true;
                int top = Math.max(0, child.getTop() - headerOffset);
                if (!sectionCallback.isSection(position)) {
                    // When the top child is in the middle of a group, that group's band is pinned
                    // at 0.
                    top = 0;
                }
                for (int j = i + 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && sectionCallback.isSection(nextPosition)) {
                        int nextTop = next.getTop() - headerOffset;
                        // Example: with a 40 px band and top 0, a next header at nextTop 30 gives
                        // top -10, so the pinned band spans -10 to 30 and ends where the next band
                        // starts.
                        if (nextTop < top + headerOffset) {
                            top = nextTop - headerOffset;
                        }
                        break;
                    }
                }
                // The header is requested for a position that may not start a group, so
                // getSectionHeader has to return the group's text for any position.
                drawHeader(c, left, right, top, sectionCallback.getSectionHeader(position));
            }
        }
    }

    private void drawHeader(Canvas c, int left, int right, int top, CharSequence text) {
        c.drawRect(left, top, right, top + headerOffset, backgroundPaint);
        if (text == null || text.length() == 0) {
            return;
        }
        float x = left + headerOffset * 0.4f;
        // Centres the text vertically: ascent is negative and descent positive, so half their sum
        // shifts the baseline from the band's middle.
        float y = top + headerOffset / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
        c.save();
        // Clipping keeps long or tall text inside the band.
        c.clipRect(left, top, right, top + headerOffset);
        c.drawText(text, 0, text.length(), x, y, textPaint);
        c.restore();
    }

    public interface SectionCallback {
        boolean isSection(int position);

        CharSequence getSectionHeader(int position);
    }
}
