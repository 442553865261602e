/*
 * Lower and upper speed bounds, plus update() to report changes.
 */
package app.route.map;

public interface BandTracker {
    boolean update();

    void setLower(double bound);

    void setUpper(double bound);

    double getLower();

    double getUpper();
}
