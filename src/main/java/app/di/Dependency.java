/*
 * Value object naming an interface together with a type code and an injection code. equals and
 * hashCode use all three fields, and toString turns the codes into words.
 */
package app.di;

public final class Dependency {

  public final Class anInterface;
  public final int type;
  public final int injection;

  public Dependency(int type, int injection, Class anInterface) {
    this.anInterface = anInterface;
    this.type = type;
    this.injection = injection;
  }

  @Override
  public final boolean equals(Object dependency) {
    // The interface is compared by reference, which for Class objects from the same loader matches
    // equality.
    return dependency instanceof Dependency
        && ((Dependency) dependency).anInterface == anInterface
        && ((Dependency) dependency).type == type
        && ((Dependency) dependency).injection == injection;
  }

  @Override
  public final int hashCode() {
    // The hash mixes the fields in the same order with the multiplier 1000003, so dependencies
    // equal under equals always hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= anInterface.hashCode();
    h$ *= 1000003;
    h$ ^= type;
    h$ *= 1000003;
    h$ ^= injection;
    return h$;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder("Dependency{anInterface=")
        .append(anInterface)
        .append(", type=")
        .append(type == 1 ? "required" : type == 0 ? "optional" : "set")
        .append(", injection=");
    String injectionName;
    if (injection == 0) {
      injectionName = "direct";
    } else if (injection == 1) {
      injectionName = "provider";
    } else if (injection == 2) {
      injectionName = "deferred";
    } else {
      // The constructor accepts any injection int, but toString throws for any value outside 0 to
      // 2.
      throw new AssertionError("Unsupported injection: " + injection);
    }
    return builder.append(injectionName).append("}").toString();
  }
}
