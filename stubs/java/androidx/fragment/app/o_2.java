package androidx.fragment.app;

import java.util.ArrayList;

/**
 * Stand-in for a transition effect of the fragment special effects controller under its shrunk
 * name: its shared element names (n) and whether it pops the back stack (o).
 */
public final class o_2 {
    public final ArrayList n = new ArrayList();
    public boolean o;
}
