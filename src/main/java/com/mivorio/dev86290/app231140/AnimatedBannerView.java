/*
 * Base for a banner whose layout, ViewStub id, enabled flag and final setup come from subclasses.
 * A banner can be inflated detached (inflateBanner), filled into a ViewStub of the activity's own
 * layout (injectInto), or added to a given parent (showBanner). On small screens showBanner later
 * slides it out of view. In each path setupView decides whether the inflated view is usable, and a
 * disabled subclass yields no banner.
 */
package com.mivorio.dev86290.app231140;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class AnimatedBannerView
{
  AdFallbackHandler host;
  boolean isFallback = false;
  boolean shown = false;

  public View inflateBanner(LayoutInflater inflater)
  {
    View view = null;
    int layoutId = getLayoutId();
    // Returns null when disabled, when there is no inflater, or when setupView reports the view
    // unusable. The view is inflated without a parent.
    if ((isEnabled()) && (inflater != null))
    {
      view = inflater.inflate(layoutId, null);
      if ((view != null) && (!setupView(view)))
        view = null;
    }
    return view;
  }

  /**
   * Returns true only when the banner is enabled, the stub exists, the screen counts as large and
   * setupView accepts the inflated view.
   */
  public boolean injectInto(Activity activity)
  {
    boolean injected;
    if ((isEnabled()) && (activity != null))
    {
      ViewStub stub = (ViewStub)activity.findViewById(getStubId());
      if ((activity != null) && (stub != null))
      {
        if (LargeScreenUtils.isLargeScreen(activity))
        {
          // minimum height of 50dp in pixels
          int minHeight = (int)((activity != null ? activity.getResources().getDisplayMetrics().density : 1.0F) * 50.0F + 0.5F);
          stub.setLayoutResource(getLayoutId());
          // No id, so the inflated view keeps the id from its own layout.
          stub.setInflatedId(View.NO_ID);
          View view = stub.inflate();
          if (view != null)
          {
            if (minHeight > 0)
              view.setMinimumHeight(minHeight);
            injected = setupView(view);
          }
          else
            injected = false;
        }
        else
          injected = false;
        // Whatever step failed, the stub is set to GONE so it takes no layout space.
        if (!injected)
          stub.setVisibility(View.GONE);
      }
      else
        injected = false;
    }
    else
      injected = false;
    return injected;
  }

  protected abstract int getLayoutId();

  protected abstract int getStubId();

  protected abstract boolean isEnabled();

  /**
   * Returns true once the banner is added to the parent, even when no slide-out animation is
   * scheduled. Returns false for a null activity or parent, or when inflateBanner gives no view.
   */
  public boolean showBanner(Activity activity, ViewGroup parent, ExpandDirection direction)
  {
    boolean added;
    if ((activity != null) && (parent != null))
    {
      added = false;
      View view = inflateBanner(activity.getLayoutInflater());
      if (view != null)
      {
        parent.addView(view);
        switch (direction)
        {
        case DOWN:
          if (SmallScreenUtils.isSmallScreen(activity))
          {
            // The Handler uses the calling thread's looper, so the delayed start runs on that
            // thread.
            Handler handler = new Handler();
            // Relative to the view itself, 0 to 1.0 moves it down by its own height.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
            animation.setDuration(500L);
            animation.setInterpolator(new AccelerateInterpolator(1.0F));
            animation.setAnimationListener(new BannerHideListener(view));
            // After 20 seconds the view slides out over 500 ms, and BannerHideListener receives
            // the animation's events.
            handler.postDelayed(new AnimationStarter(view, animation), 20000L);
            return true;
          }
          break;
        case UP:
          if (SmallScreenUtils.isSmallScreen(activity))
          {
            Handler handler = new Handler();
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
            animation.setDuration(500L);
            animation.setInterpolator(new AccelerateInterpolator(1.0F));
            animation.setAnimationListener(new BannerHideListener(view));
            handler.postDelayed(new AnimationStarter(view, animation), 20000L);
          }
          break;
        default:
          break;
        }
        // Reached for UP, for DOWN on screens that are not small, and for any other direction;
        // only DOWN on a small screen returns earlier.
        added = true;
      }
    }
    else
      added = false;
    return added;
  }

  protected abstract boolean setupView(View view);
}
