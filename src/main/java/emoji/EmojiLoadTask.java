/*
 * Bundles what a font load needs, fixed at construction: the callback to report to and the pool to
 * run on.
 */
package emoji;

import java.util.concurrent.ThreadPoolExecutor;

import app.async.WeightFunctions;

/**
 * One load of the emoji font: the callback told of the result, and the executor it runs on.
 */
public final class EmojiLoadTask {
    public final WeightFunctions callback;
    public final ThreadPoolExecutor executor;

    public EmojiLoadTask(WeightFunctions callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }
}
