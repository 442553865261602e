package training;

/**
 * One group of a training in the training editor. Type values are kept as ints, each its position
 * in its list plus one: stepType (the kind of step, nine of them: the four zones, warm-up, general,
 * cool-down, set editing and generic training), monitorType (whether size is a time in
 * milliseconds or a distance), extraMode, targetMode and displayState (how the card shows).
 */
public class TrainingGroup {

    public int groupType;
    public int displayState;
    public int stepType;
    public int monitorType;
    public int extraMode;
    public int targetMode;

    /** The group's time or distance, as monitorType says. */
    public double size;
    /** How often the group repeats. */
    public int count;

    public int repetition;
    public int repetitionX;
    public int repetitionY;
    public double valueRepetition;
    public long timeDuration;
}
