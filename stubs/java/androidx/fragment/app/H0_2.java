package androidx.fragment.app;

/**
 * Stand-in for a fragment's special effects operation under its shrunk name: its fragment (c).
 */
public final class H0_2 {
    public final Fragment c;

    public H0_2(Fragment fragment) {
        this.c = fragment;
    }
}
