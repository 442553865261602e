/*
 * Recomputes a fast scroller's state on every scroll. For each axis it decides whether a bar is
 * needed. For each needed axis it derives the thumb's centre and length from the scroll offset,
 * the size held in r or q, and the scroll range. It then calls j with 0 or 1.
 */
package app.ui;

/**
 * Out of the build for good: kind 1 of ScrollListener, moved here unchanged. It copies RecyclerView's
 * FastScroller scroll listener (updateScrollPosition), which reads the package-private FastScroller
 * class and its fields; no version of recyclerview opens them, and RecyclerView runs this job itself.
 * Nothing in the app constructs kind 1.
 */
final class ScrollListenerParts {

   public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      switch(this.kind) {
      case 1:
         // The offsets come from the RecyclerView passed in, while both ranges are read from s.
         int horizontalOffset = recyclerView.computeHorizontalScrollOffset();
         int verticalOffset = recyclerView.computeVerticalScrollOffset();
         Z0.j_2 fastScroller = (Z0.j_2)this.owner;
         int verticalRange = fastScroller.s.computeVerticalScrollRange();
         int height = fastScroller.r;
         int minSize = fastScroller.a;
         boolean needed;
         // A bar is needed only when content exceeds the view and the view is at least minSize
         // long.
         if (verticalRange - height > 0 && height >= minSize) {
            needed = true;
         } else {
            needed = false;
         }

         fastScroller.t = needed;
         // needed is reused for the horizontal result; t already holds the vertical one, which is
         // read back into verticalNeeded below.
         int horizontalRange = fastScroller.s.computeHorizontalScrollRange();
         int width = fastScroller.q;
         if (horizontalRange - width > 0 && width >= minSize) {
            needed = true;
         } else {
            needed = false;
         }

         fastScroller.u = needed;
         boolean verticalNeeded = fastScroller.t;
         // j(0) is called only when v is not already 0, so repeated scrolls with no bar needed do
         // not call it again.
         if (!verticalNeeded && !needed) {
            if (fastScroller.v != 0) {
               fastScroller.j(0);
            }
         } else {
            if (verticalNeeded) {
               float heightValue = (float)height;
               // Thumb centre = height × (offset + height/2) / range. For example, height 100,
               // offset 150 and range 400 give 100×200/400 = 50.
               float verticalCenter = (float)verticalOffset + heightValue / 2.0F;
               float scaled = heightValue * verticalCenter;
               float verticalRangeValue = (float)verticalRange;
               fastScroller.l = (int)(scaled / verticalRangeValue);
               // Thumb length = height²/range, capped at height. For example, 100×100/400 = 25.
               // Integer math truncates, and the product can overflow for very large views.
               fastScroller.k = Math.min(height, height * height / verticalRange);
            }

            if (fastScroller.u) {
               float widthValue = (float)width;
               float horizontalCenter = (float)horizontalOffset + widthValue / 2.0F;
               float scaledHorizontal = widthValue * horizontalCenter;
               float horizontalRangeValue = (float)horizontalRange;
               // These are the vertical formulas applied to width and horizontal offset: width 50,
               // offset 25 and range 200 give o = 50×50/200 = 12 after truncation, and n = min(50,
               // 2500/200) = 12.
               fastScroller.o = (int)(scaledHorizontal / horizontalRangeValue);
               fastScroller.n = Math.min(width, width * width / horizontalRange);
            }

            int state = fastScroller.v;
            // Moves to state 1 only from states 0 or 1, so any other state is not interrupted.
            if (state == 0 || state == 1) {
               fastScroller.j(1);
            }
         }

         return;
      }
   }
}
