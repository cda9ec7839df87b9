package com.github.glomadrian.dashedcircularprogress.transformer;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {

  @Override
  @TargetApi(Build.VERSION_CODES.HONEYCOMB) public void transformPage(View view,
      float position) {

    // Assumes the page's direct parent is the ViewPager; any other parent throws
    // ClassCastException.
    ViewPager viewPager = ((ViewPager) view.getParent());
    // Shift the position by the pager's right padding, relative to the page width
    position = position - (float) viewPager.getPaddingRight() / (float) view.getWidth();

    if (position <= -1.0F || position >= 1.0F) {
      view.setAlpha(0.0F);
      view.setTranslationX(0.0F);
    } else if (position < 0.0001F && position > -0.0001F) {
      view.setAlpha(1.0F);
      view.setTranslationX(1);
    } else if (position > 0 && position > 1) {

    } else {

      float pageWidth = view.getWidth();
      // Margin as a negative fraction of the page width: margin 20 on a 400 px page gives -0.05,
      // so alpha becomes position / 1.05.
      float marginWidth = -(float) viewPager.getPageMargin() / (float) view.getWidth();

      final float alpha = (position / (1 - marginWidth));

      // Fade out as the page moves away from the centre in either direction
      if (alpha <= 0) {
        view.setAlpha(1 + alpha);
      } else {
        view.setAlpha(1 - alpha);
      }

      // Moves the page against the scroll, e.g. position 0.3 on a 300 px page shifts it -60 px.
      view.setTranslationX(-(position) * (pageWidth / 1.5f));
    }
  }
}
