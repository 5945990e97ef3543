// Stand-in for ExpandableLayout (net.cachapa.expandablelayout:expandablelayout): a FrameLayout
// that shows its content when expanded and is gone when collapsed, which it starts as. The
// change is immediate; the library animates the height.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

  public ExpandableLayout(Context context) {
    this(context, null);
  }

  public ExpandableLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setVisibility(View.GONE);
  }

  public void expand() {
    expand(true);
  }

  public void expand(boolean animate) {
    setVisibility(View.VISIBLE);
  }

  public void collapse() {
    setVisibility(View.GONE);
  }
}
