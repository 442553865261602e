/*
 * Members of one multi-purpose class, each working on whatever target holds: a kind 3 constructor
 * that wraps a handler, a method that sets a flag on a request and queues its response, a
 * RecyclerView child removal, an insets listener for a navigation view's header, and a hide step
 * for a dismissed view.
 */
package app.dispatch;

/**
 * Out of the build for good: five members of BillingParams, moved here unchanged. Each copies a
 * library internal that reads private, package-private or protected members, which no version of
 * the library opens: the Handler constructor and enqueueRequest are Volley's ExecutorDelivery (its
 * private poster and ResponseDeliveryRunnable, Request's private lock and delivered flag),
 * removeRecyclerChildAt is RecyclerView's child helper callback (package-private
 * dispatchChildDetached), l is ScrimInsetsFrameLayout's insets listener for NavigationView (its
 * private presenter, package-private insets and foreground), and hideViewAndReset is Snackbar's
 * swipe-dismiss listener (protected dispatchDismiss). The libraries run these jobs themselves;
 * nothing in the app calls these members or constructs kind 3.
 */
final class BillingParamsParts {

    /**
     * Kind 3 keeps an E1.f_2 built from the handler, and enqueueRequest casts target back to that
     * type.
     */
    public BillingParams(Handler handler) {
        this.kind = 3;
        this.target = new E1.f_2(handler, 0);
    }

    public void enqueueRequest(Q5.a_2 request, E1.j_2 response, u3.n_2 runnable) {
        // The flag is set while holding the request's own lock, so code synchronized on that lock
        // sees it before the response runs on the executor.
        synchronized (request.e) {
            request.k = true;
        }
        request.a("post-response");
        ((E1.f_2) this.target).execute(new E1.g_2(request, response, runnable, 0));
    }

    /**
     * A child that is not found still leads to removeViewAt on the same index.
     */
    public void removeRecyclerChildAt(int index) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        View childAt = recyclerView.getChildAt(index);
        if (childAt != null) {
            recyclerView.r(childAt);
            // Clears any running animation on the child before it is removed.
            childAt.clearAnimation();
        }
        recyclerView.removeViewAt(index);
    }

    @Override
    public q0_2 l(View view, q0_2 insets) {
        G2.x_2 x_2Var = (G2.x_2) this.target;
        // The Rect is created on the first insets pass and reused on later passes.
        if (x_2Var.b == null) {
            x_2Var.b = new Rect();
        }
        x_2Var.b.set(insets.b(), insets.d(), insets.c(), insets.a());
        G2.u_2 u_2Var = ((NavigationView) x_2Var).j;
        u_2Var.getClass();
        int topInset = insets.d();
        if (u_2Var.H != topInset) {
            u_2Var.H = topInset;
            // For example, with no children in u_2Var.b, F set and H at 24, the header gets top
            // padding 24; a single child makes the padding 0.
            int topPadding = u_2Var.b.getChildCount() > 0 || !u_2Var.F ? 0 : u_2Var.H;
            View headerView = u_2Var.a;
            headerView.setPadding(0, topPadding, 0, headerView.getPaddingBottom());
        }
        View headerView2 = u_2Var.a;
        // The bottom padding is applied on every pass, unlike the top padding, which changes only
        // when the top inset does.
        headerView2.setPadding(0, headerView2.getPaddingTop(), 0, insets.a());
        P_2.b(u_2Var.b, insets);
        n0 n0Var = insets.a;
        // When either test holds, the view is marked as not drawing, so its onDraw is skipped.
        x_2Var.setWillNotDraw(n0Var.j().equals(G.c_2.e) || x_2Var.a_3 == null);
        // Invalidates on the next animation frame, so the new padding and draw flag show up.
        x_2Var.postInvalidateOnAnimation();
        return n0Var.c();
    }

    /**
     * The view is set to GONE only while attached, but a(0) is called in every case.
     */
    public void hideViewAndReset(View view) {
        if (view.getParent() != null) {
            view.setVisibility(8);
        }
        ((P2.h) target).a(0);
    }
}
