package androidx.fragment.app;

/**
 * Stand-in for the fragment transition implementation under its shrunk name: the platform's
 * implementation it stands for.
 */
public final class y0_2 {
    public final FragmentTransitionImpl impl;

    public y0_2(FragmentTransitionImpl impl) {
        this.impl = impl;
    }
}
