/*
 * Maps the enabled, strong and level values and two moving flags to a code from 0 to 3.
 */
package gps.speed;

final public class MotionClassifier {
    public   SensorFusion     source;
    public     int        level;
    public       boolean enabled;
    public   boolean wasMoving;
    public  boolean isMoving;
    public    boolean strong;

    /**
     * Returns 0 unless enabled and level is 1 or 2. Then it returns 1 when not strong, 3 when
     * strong and either moving flag is set, and 2 when strong and neither is. Enabled, strong,
     * level 2 with only wasMoving set gives 3.
     */
    public final int classify() {
        boolean moving = isMoving || wasMoving;
        int result = 0;

        if (enabled) {
            if (strong) {
                if (moving) {
                    switch (level) {
                        case 1:
                        case 2:
                            result = 3;
                            break;
                    }
                } else {
                    switch (level) {
                        case 1:
                        case 2:
                            result = 2;
                            break;
                    }
                }
            } else {
                switch (level) {
                    case 1:
                    case 2:
                        result = 1;
                        break;
                }
            }
        }

        return result;
    }

}
