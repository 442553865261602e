package androidx.fragment.app;

/**
 * Stand-in for the fragment transitions under their shrunk name: the platform implementation (a).
 */
public final class t0_2 {
    public static final y0_2 a = new y0_2(FragmentTransition.PLATFORM_IMPL);

    private t0_2() {
    }
}
