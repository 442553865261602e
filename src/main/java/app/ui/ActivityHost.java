package app.ui;

/**
 * The activity that hosts the developer credential check; LaptimeUnitPanel.notifyHost hands the
 * result to it.
 */
public interface ActivityHost {
}
