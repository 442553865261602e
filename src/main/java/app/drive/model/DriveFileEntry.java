/*
 * Holds one Drive file as the backup sees it, along with the fields that parse derives from its
 * name.
 */
package app.drive.model;

import java.util.Arrays;

/**
 * One backup file in Google Drive. Its name has the form "sp.&lt;device&gt;.&lt;...&gt;.&lt;type&gt;",
 * where type is "manifest", "vol" or "lock"; a volume is named
 * "sp.&lt;device&gt;.&lt;kind&gt;.&lt;cluster&gt;.&lt;version&gt;.vol" (DriveBackupManager.buildVolumeName).
 * parse() fills deviceId, type and groupKey from the name.
 */
public final class DriveFileEntry {
    public String id;
    public String name;
    public long modifiedTime;
    public long size;
    /**
     * 0 keeps the file; 1 to 3 mark it for deletion (error, old version, old device).
     */
    public int status;
    public boolean parsed;
    public String deviceId;
    public String type;
    /**
     * The name of a volume without its version, so that the versions of one volume share it; null
     * for other files.
     */
    public String groupKey;

    /**
     * For sp.d1.k.3.2.vol, this gives deviceId d1, type vol and groupKey sp.d1.k.3. A null name,
     * or one with fewer than three parts, sets none of the three but still marks the entry parsed.
     */
    public void parse() {
        this.parsed = true;
        String[] parts = this.name != null ? this.name.split("\\.") : new String[0];
        if (parts.length >= 3) {
            this.deviceId = parts[1];
            this.type = parts[parts.length - 1];
            if ("vol".equals(this.type) && parts.length >= 5) {
                this.groupKey = String.join(".", Arrays.copyOf(parts, parts.length - 2));
            }
        }
    }
}
