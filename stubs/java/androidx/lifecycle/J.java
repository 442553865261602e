package androidx.lifecycle;

/**
 * Stand-in for the process lifecycle owner under its shrunk name: the started (a) and resumed (b)
 * activity counts, whether pause (c) and stop (d) were sent, and the process lifecycle (f).
 */
public final class J implements LifecycleOwner {
    public int a;
    public int b;
    public boolean c = true;
    public boolean d = true;
    public final LifecycleRegistry f = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return this.f;
    }
}
