package androidx.fragment.app;

/**
 * Stand-in for an animation effect of the fragment special effects controller under its shrunk
 * name: its animation info (c), whose controller (a_3) is told when the effect completes (c()).
 */
public final class e_2 {
    public final Info c;

    public e_2(Info info) {
        this.c = info;
    }

    public static final class Info {
        public final Controller a_3;

        public Info(Controller controller) {
            this.a_3 = controller;
        }
    }

    public interface Controller {
        void c(e_2 effect);
    }
}
