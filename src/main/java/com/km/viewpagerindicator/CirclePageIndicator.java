/*
 * Draws one dot per page of an attached ViewPager in a row centred across the view, with the
 * selected page's dot in dark grey and the rest in light grey. setViewPager makes the view the
 * pager's page listener and takes its current item. onPageSelected then updates that index and
 * redraws, and onDraw reads the page count from the pager's adapter on every draw.
 */
package com.km.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator for a ViewPager: one dot per page in a centred row, the current page's dot
 * filled in a stronger colour, following the pager as it moves.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager pager;
	private int current;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Four density-independent pixels, for example 8 px at density 2.
		radius = 4 * getResources().getDisplayMetrics().density;
		pagePaint.setColor(Color.LTGRAY);
		currentPaint.setColor(Color.DKGRAY);
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		pager.setOnPageChangeListener(this);
		current = pager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height asks for four radii: one dot's diameter plus a radius of margin above and
		// below.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (radius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pager == null || pager.getAdapter() == null)
			return;
		int count = pager.getAdapter().getCount();
		float step = radius * 3;
		// Dot centres are three radii apart. With width 300, radius 8 and three pages the step is
		// 24 and the centres fall at 126, 150 and 174.
		float x = (getWidth() - step * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius,
					i == current ? currentPaint : pagePaint);
		}
	}

	public void onPageSelected(int position) {
		current = position;
		invalidate();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}
}
