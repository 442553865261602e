package filemanager;

/**
 * The screen that a row of the remote file list reports a tap to.
 */
public interface FileSelectionListener {
}
