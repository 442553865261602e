/*
 * Models one constraint anchor of a ConstraintWidget: type code e, named by
 * ConstraintAnchor.Type.values()[e - 1], an optional link f to a target anchor with margin g and
 * fallback margin h, and the reverse set a of anchors linked here. b links once i approves the
 * pair of types, unless forced, and j unlinks; both keep the target's reverse set in step with f.
 * e() picks the margin from visibilities, and l() and d() store and read a resolved value.
 */
package x;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import androidx.constraintlayout.solver.SolverVariable;
import androidx.constraintlayout.solver.widgets.ConstraintAnchor;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.Guideline;
import androidx.constraintlayout.solver.widgets.analyzer.Grouping;
import androidx.constraintlayout.solver.widgets.analyzer.WidgetGroup;

public final class c_2 {
    public c_2 f;
    public final ConstraintWidget d;
    public final int e;
    public SolverVariable i;
    public int g = 0;
    /**
     * Integer.MIN_VALUE means no fallback margin; otherwise e() uses it when the target's owner is
     * hidden.
     */
    public int h = Integer.MIN_VALUE;
    public int b;
    public boolean c;
    /**
     * Anchors linked to this one; created on the first incoming link and set back to null when the
     * last one leaves.
     */
    public HashSet a = null;

    public c_2(ConstraintWidget owner, int type) {
        this.d = owner;
        this.e = type;
    }

    /**
     * Links without forcing and without a fallback margin, so a type mismatch leaves the anchor
     * unchanged.
     */
    public final void a(c_2 other, int offset) {
        b(other, offset, Integer.MIN_VALUE, false);
    }

    // Links this anchor to another one; a null target disconnects it.
    public final boolean b(c_2 other, int offset, int fallbackOffset, boolean force) {
        if (other == null) {
            j();
            return true;
        }
        // Example: this type 2 and target type 4 pass i, so f, g and h are set and this anchor
        // joins the target's set; type 2 to type 3 returns false and changes nothing.
        if (force || i(other)) {
            this.f = other;
            if (other.a == null) {
                other.a = new HashSet();
            }
            HashSet hashSet = this.f.a;
            if (hashSet != null) {
                hashSet.add(this);
            }
            this.g = offset;
            this.h = fallbackOffset;
            return true;
        }
        return false;
    }

    public final void c(int index, ArrayList list, WidgetGroup m) {
        HashSet hashSet = this.a;
        if (hashSet != null) {
            Iterator it = hashSet.iterator();
            while (it.hasNext()) {
                c_2 dependent = (c_2) it.next();
                Grouping.findDependents(dependent.d, index, list, m);
            }
        }
    }

    /**
     * Returns 0 until l() has stored a value; j() clears it again.
     */
    public final int d() {
        if (!this.c) {
            return 0;
        }
        return this.b;
    }

    // Owners with visibility 8 contribute no offset; a hidden target switches to the fallback offset.
    public final int e() {
        if (this.d.getVisibility() == 8) {
            return 0;
        }
        // Example: g 10, h 4 and a hidden target give 4; with h at Integer.MIN_VALUE the result
        // stays 10.
        int fallback = this.h;
        if (fallback != Integer.MIN_VALUE && this.f != null && this.f.d.getVisibility() == 8) {
            return fallback;
        }
        return this.g;
    }

    /**
     * For types 2, 3, 4 and 5 returns the owner's right, bottom, left and top anchor; types 1 and
     * 6 to 9 give null.
     */
    public final ConstraintAnchor f() {
        // Maps the anchor type to its ordinal. Types 0 and 5 to 8 return null, and an unknown
        // type throws.
        switch (this.e - 1) {
            case 0:
            case 5:
            case 6:
            case 7:
            case 8:
                return null;
            case 1:
                return this.d.mRight;
            case 2:
                return this.d.mBottom;
            case 3:
                return this.d.mLeft;
            case 4:
                return this.d.mTop;
            default:
                throw new AssertionError(ConstraintAnchor.Type.values()[this.e - 1].name());
        }
    }

    /**
     * True when any anchor linked here has an f() anchor that is itself connected; false with no
     * incoming links.
     */
    public final boolean g() {
        HashSet hashSet = this.a;
        if (hashSet == null) {
            return false;
        }
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            if (((c_2) it.next()).f().isConnected()) {
                return true;
            }
        }
        return false;
    }

    public final boolean h() {
        return this.f != null;
    }

    // Tells whether this anchor may be linked to the given one, based on both anchor types.
    public final boolean i(c_2 other) {
        boolean otherPairMatch;
        boolean pairMatch;
        boolean result = false;
        if (other == null) {
            return false;
        }
        int otherType = other.e;
        int type = this.e;
        ConstraintWidget owner = other.d;
        // Equal types always pair, except type 6, which needs a baseline on both owners.
        if (otherType == type) {
            return type != 6 || (owner.hasBaseline() && this.d.hasBaseline());
        }
        // Types 1, 8 and 9 pair with no other type.
        switch (type - 1) {
            case 0:
            case 7:
            case 8:
                return false;
            case 1:
            case 3:
                // Since equal types returned above, type 2 accepts only type 4 and type 4 only
                // type 2, apart from a Guideline target.
                if (otherType == 2 || otherType == 4) {
                    pairMatch = true;
                } else {
                    pairMatch = false;
                }
                // Guideline owners also accept type 8 here, and type 9 in the next case.
                if (owner instanceof Guideline) {
                    if (pairMatch || otherType == 8) {
                        result = true;
                    }
                    return result;
                }
                return pairMatch;
            case 2:
            case 4:
                if (otherType == 3 || otherType == 5) {
                    otherPairMatch = true;
                } else {
                    otherPairMatch = false;
                }
                if (owner instanceof Guideline) {
                    if (otherPairMatch || otherType == 9) {
                        result = true;
                    }
                    return result;
                }
                return otherPairMatch;
            // Type 6 accepts any other type except 2 and 4.
            case 5:
                return otherType != 2 && otherType != 4;
            // Type 7 refuses types 6, 8 and 9.
            case 6:
                return !(otherType == 6 || otherType == 8 || otherType == 9);
            default:
                throw new AssertionError(ConstraintAnchor.Type.values()[type - 1].name());
        }
    }

    /**
     * Unlinks and returns to the freshly constructed state: margins, fallback, resolved value and
     * this anchor's own reverse set are cleared.
     */
    public final void j() {
        c_2 target = this.f;
        if (target != null) {
            HashSet hashSet = target.a;
            if (hashSet != null) {
                hashSet.remove(this);
                if (this.f.a.size() == 0) {
                    this.f.a = null;
                }
            }
        }
        this.a = null;
        this.f = null;
        this.g = 0;
        this.h = Integer.MIN_VALUE;
        this.c = false;
        this.b = 0;
    }

    /**
     * Reuses an existing solver variable by resetting it, creating an unrestricted one only on the
     * first call.
     */
    public final void k() {
        SolverVariable variable = this.i;
        if (variable == null) {
            this.i = new SolverVariable(SolverVariable.Type.UNRESTRICTED, null);
        } else {
            variable.reset();
        }
    }

    /**
     * Marks the anchor resolved at the given value, read back through d().
     */
    public final void l(int value) {
        this.b = value;
        this.c = true;
    }

    @Override
    public final String toString() {
        return this.d.getDebugName() + ":" + ConstraintAnchor.Type.values()[this.e - 1];
    }
}
