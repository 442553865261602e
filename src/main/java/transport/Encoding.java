/*
 * Immutable value holding a non-null encoding name, compared, hashed and printed by that name
 * alone.
 */
package transport;

/**
 * Value class for encoding.
 */
public final class Encoding {

    public final String name;

    public Encoding(String name) {
        // Rejecting null here lets equals and hashCode call name methods without checks.
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Encoding)) {
            return false;
        }
        Encoding that = (Encoding) o;
        return (this.name.equals(that.name));
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        // Gives (1 * 1000003) ^ name.hashCode(), so equal names give equal hashes as equals
        // requires.
        h$ *= 1000003;
        h$ ^= name.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "Encoding{" + "name=" + '"' + name + '"' + "}";
    }

}
