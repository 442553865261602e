/*
 * Single-method sink for one text record; implementations decide where the record goes.
 */
package app.dispatch2;

/**
 * Takes one record of a recording's raw data log: its type number and values, comma-separated,
 * such as "70,<time>" for a tracking tick.
 */
public interface CommandSender {
    void send(String line);
}
