// Stand-in for JazzyViewPager (com.jfeinstein.jazzyviewpager): a ViewPager that can refuse
// swipes and turns its pages while they scroll (the Tablet effect).
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class JazzyViewPager extends ViewPager {
  private static final float TABLET_ANGLE = 30f;

  /**
   * Only Tablet here; the real enum also has Standard, CubeIn, CubeOut, ZoomIn, Accordion and
   * more.
   */
  public enum TransitionEffect {
    Tablet
  }

  private TransitionEffect effect;
  private boolean pagingEnabled = true;
  // the adapter's object for each position, to find the page views while scrolling
  private final Map<Integer, Object> objects = new HashMap<>();

  public JazzyViewPager(Context context) {
    super(context);
  }

  public JazzyViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setTransitionEffect(TransitionEffect effect) {
    this.effect = effect;
  }

  public void setPagingEnabled(boolean enabled) {
    pagingEnabled = enabled;
  }

  public void setObjectForPosition(Object object, int position) {
    objects.put(position, object);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return pagingEnabled && super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return pagingEnabled && super.onTouchEvent(event);
  }

  @Override
  protected void onPageScrolled(int position, float offset, int offsetPixels) {
    if (effect == TransitionEffect.Tablet) {
      // the left page turns away by up to 30 degrees as the right one turns in
      boolean idle = offset < 0.0001f;
      turn(findViewFromObject(position), idle ? 0f : TABLET_ANGLE * offset);
      turn(findViewFromObject(position + 1), idle ? 0f : -TABLET_ANGLE * (1 - offset));
    }
    super.onPageScrolled(position, offset, offsetPixels);
  }

  private static void turn(View page, float degrees) {
    if (page != null) {
      page.setPivotX(page.getMeasuredWidth() * 0.5f);
      page.setPivotY(page.getMeasuredHeight() * 0.5f);
      page.setRotationY(degrees);
    }
  }

  private View findViewFromObject(int position) {
    Object object = objects.get(position);
    PagerAdapter adapter = getAdapter();
    if (object == null || adapter == null) {
      return null;
    }
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (adapter.isViewFromObject(child, object)) {
        return child;
      }
    }
    return null;
  }
}
