/*
 * Filters directory listings by file name extension, ignoring case: mode 0 accepts names ending in
 * .png, and every other mode accepts names ending in .zip.
 */
package share.tiles;

import java.io.File;
import java.io.FilenameFilter;

public final class ExtensionFilter
  implements FilenameFilter {
  public final int mode;

  public ExtensionFilter(int mode) {
    this.mode = mode;
  }

  @Override
  public final boolean accept(File file, String fileName) {
    switch (this.mode) {
      case 0:
        return fileName.toLowerCase().endsWith(".png");
      default:
        return fileName.toLowerCase().endsWith(".zip");
    }

  }
}
