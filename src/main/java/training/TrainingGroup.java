/*
 * A mutable holder whose public fields the editor reads and writes directly; every field not given
 * a starting value starts at zero. size is read in the unit that monitorType picks, so changing
 * monitorType without converting size changes what size means.
 */
package training;

/**
 * One group of a training in the training editor. Type values are kept as ints, each its position
 * in its list plus one: stepType (the kind of step, nine of them: the four zones, warm-up, general,
 * cool-down, set editing and generic training), monitorType (whether size is a distance or a
 * time in milliseconds), extraMode, targetMode and groupType (which card the group shows: a
 * repetition, a step, a set or the close of a group). monitorType, extraMode and targetMode
 * always hold a value, the first of their lists until one is picked (as the duration picker
 * starts); stepType and groupType may be none (0).
 */
public class TrainingGroup {

    public int groupType;
    public int stepType;
    public int monitorType = 1;
    public int extraMode = 1;
    public int targetMode = 1;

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
