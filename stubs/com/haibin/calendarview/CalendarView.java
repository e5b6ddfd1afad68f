/*
 * Rebuilds the whole grid in show() from a Calendar held on the 1st of the shown month, so the
 * 1st's weekday gives the blank cells before day 1, and moveMonth shifts that Calendar, redraws,
 * then tells the listener. The touch handler claims every down so that flings reach it, and only a
 * fling faster across than up or down changes the month.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for com.haibin calendarview's CalendarView (the library is not served here): shows one
 * month as a grid of days (Sunday first), marks the days whose "yyyyMMdd" key is in the scheme
 * map, moves a month with a horizontal swipe (or scrollToNext/scrollToPre) and reports each month
 * change (month 1-12) to the OnMonthChangeListener.
 */
public class CalendarView extends LinearLayout {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final int MARK_COLOR = Color.rgb(0x4C, 0xAF, 0x50);

    private final Calendar month = Calendar.getInstance();
    private Map<String, ?> schemes = Collections.emptyMap();
    private OnMonthChangeListener listener;
    private final GestureDetector swipe;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        swipe = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    scrollToNext();
                } else {
                    scrollToPre();
                }
                return true;
            }
        });
        show();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.listener = listener;
    }

    /** Marks: key "yyyyMMdd" of each marked day. */
    public void setSchemeDate(Map<String, ?> schemes) {
        this.schemes = schemes == null ? Collections.<String, Object>emptyMap() : schemes;
        show();
    }

    public void scrollToNext() {
        moveMonth(1);
    }

    public void scrollToPre() {
        moveMonth(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipe.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void moveMonth(int by) {
        month.add(Calendar.MONTH, by);
        show();
        if (listener != null) {
            listener.onMonthChange(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
        }
    }

    private void show() {
        removeAllViews();
        int year = month.get(Calendar.YEAR);
        int m = month.get(Calendar.MONTH) + 1;
        int first = month.get(Calendar.DAY_OF_WEEK) - 1;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int row = 0; row * 7 < first + days; row++) {
            LinearLayout line = new LinearLayout(getContext());
            for (int col = 0; col < 7; col++) {
                int day = row * 7 + col - first + 1;
                TextView cell = new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 12, 0, 12);
                if (day >= 1 && day <= days) {
                    cell.setText(String.valueOf(day));
                    if (schemes.containsKey(String.format(Locale.US, "%04d%02d%02d", year, m, day))) {
                        cell.setBackgroundColor(MARK_COLOR);
                        cell.setTextColor(Color.WHITE);
                    }
                }
                line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(line);
        }
    }
}
