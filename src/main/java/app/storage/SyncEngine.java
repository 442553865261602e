/*
 * sync() is the only entry point and runs login, restore, backup and cleanRemoteData in that
 * order, stopping at the first status other than 1. restore and backup read the same all-devices
 * manifest, and each calls getLocalContent afresh, so backup sees what restore just stored. Per
 * volume, the subclass hooks run in a fixed order: checkVolume then readManifest, on separate
 * streams, when restoring, and writeVolume once per cluster when backing up. worker and changed
 * are the state of one pass: worker is polled between volumes, and changed is cleared at the start
 * and set only when a new manifest uploads. Files go through createFile and openVolume, which
 * stack the manager's ciphers and gzip in matching order.
 */
package app.storage;

import android.content.Context;

import androidx.work.ListenableWorker;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import app.drive.backup.DriveBackupManager;
import app.drive.backup.ErrorLogUploader;

import filter.LowPassFilter;

import manifest.BackupManifest;
import manifest.ManifestEntry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * Backs up one kind of data (type) to Google Drive and restores it from there, through the
 * DriveBackupManager. The subclass knows the data: its local items (getLocalContent), how to write
 * them to a volume and how to check and read a volume. The files are encrypted and gzipped JSON:
 * a volume "sp.&lt;device&gt;.&lt;type&gt;.&lt;cluster&gt;.&lt;version&gt;.vol" holds the items of
 * one cluster (a date range, by getCluster), and each device's manifest
 * "sp.&lt;device&gt;.&lt;type&gt;.&lt;version&gt;.manifest" names the volume of each of its items.
 * The device is the install id that the log carries.
 * <p>
 * sync() first restores the items that a remote manifest holds in a newer version than the local
 * one, then writes again the clusters that hold items newer than every remote copy, writes the
 * device's new manifest and removes the files no manifest needs any more.
 */
public abstract class SyncEngine {

    public final Context context;
    public final DriveBackupManager manager;
    public final String type;
    public final ErrorLogUploader logger;
    /** The data format level of this kind; backups of old devices at or below it may be removed. */
    public final int level;
    /** The worker that runs the pass, while it runs: a stopped worker ends the pass early. */
    public ListenableWorker worker;
    /** Set when the pass uploaded new data, which the other devices then should fetch. */
    public boolean changed;

    public SyncEngine(Context context, DriveBackupManager manager, String type, ErrorLogUploader logger, int level) {
        this.context = context;
        this.manager = manager;
        this.type = type;
        this.logger = logger;
        this.level = level;
    }

    /** The name of the data, for the progress shown to the user. */
    public abstract String getTitle();

    /** The local items by key, with their date and version, in a kind-7 result (status 1 is success). */
    public abstract LowPassFilter getLocalContent();

    /** Writes the items dated from from (inclusive) to to (exclusive); returns their manifest entries. */
    public abstract ArrayList writeVolume(JsonGenerator writer, long from, long to, String volumeName) throws IOException;

    /** 1 when the volume can be read; any other value is an error code. */
    public abstract int checkVolume(BufferedInputStream in) throws IOException;

    /** Stores the items of the volume whose key is flagged 2 in flags. */
    public abstract boolean readManifest(BufferedInputStream in, HashMap flags) throws IOException;

    /** How the items are split into volumes: 0 one volume, 1 one a year, 2 one a month. */
    public int getCluster() {
        // Cluster 0 makes clusterRange give [0, Long.MAX_VALUE), so every item falls into one
        // volume keyed "0".
        return 0;
    }

    /** How much the data matters to the user; the runner may order the engines by it, highest first. */
    public int getPriority() {
        return 1;
    }

    public final boolean isStopped() {
        // With no worker set, the pass never counts as stopped.
        return this.worker != null && this.worker.isStopped();
    }

    /** Runs one pass; returns 1 on success, else an error code. */
    public final int sync() {
        // Cleared first, so a pass that fails or stops before its manifest uploads reports no
        // change.
        this.changed = false;
        String device = this.logger.installId;
        this.logger.debug("b", "START sync " + this.type);
        // Unless the manager's state already equals NO_ERROR + 1, login runs first. A failing
        // login ends the pass here, before the try, so the finally block's clearLocalBackups and
        // END log do not run on this path.
        if (this.manager.state != DriveBackupManager.NO_ERROR + 1) {
            LowPassFilter login = this.manager.login();
            if (login.status != 1) {
                return login.status;
            }
        }
        try {
            LowPassFilter remote = this.manager.getRemoteAllContent(this.type);
            if (remote.status != 1) {
                return remote.status;
            }
            // restore runs before backup because backup reads the local content again. Items just
            // restored then carry the remote version and are not uploaded back.
            int status = restore((BackupManifest) remote.data);
            // A stop between steps returns the status so far, which is 1, so a stopped pass
            // reports success to the caller.
            if (status != 1 || isStopped()) {
                return status;
            }
            status = backup(device, (BackupManifest) remote.data);
            if (status != 1 || isStopped()) {
                return status;
            }
            // Cleanup runs only after both restore and backup succeeded, and its status becomes
            // the pass's result.
            return this.manager.cleanRemoteData(this.level, device, this.type).status;
        } catch (Exception e) {
            // Any exception from the pass, such as an IOException from a stream, becomes status
            // 400 and is reported with the engine's type.
            LowPassFilter result = new LowPassFilter(7, false);
            result.status = 400;
            result.message = "ERROR sync " + this.type;
            this.logger.reportException("b", result, e);
            return result.status;
        } finally {
            // Runs on every exit from the try, whether by success, an error status or an
            // exception, so clearLocalBackups follows each pass that got past login.
            this.manager.clearLocalBackups();
            this.logger.debug("b", "END sync " + this.type);
        }
    }

    /** Reads the volumes that hold remote items newer than the local ones. */
    private int restore(BackupManifest remote) throws IOException {
        LowPassFilter local = getLocalContent();
        if (local.status != 1) {
            return local.status;
        }
        HashMap<String, ManifestEntry> localEntries = ((BackupManifest) local.data).entries;
        HashMap flags = new HashMap();
        // The LinkedHashMap keeps each volume once, in first-seen order, when several new items
        // share it.
        LinkedHashMap<String, Boolean> volumes = new LinkedHashMap<>();
        for (ManifestEntry entry : remote.entries.values()) {
            ManifestEntry mine = localEntries.get(entry.uuid);
            // An item missing locally, or older locally, is flagged 2, the mark readManifest
            // stores: local version 3 against remote 5 is flagged, equal versions are not.
            if (mine == null || mine.version < entry.version) {
                flags.put(entry.uuid, 2);
                volumes.put(entry.filename, true);
            }
        }
        for (String volume : volumes.keySet()) {
            if (isStopped()) {
                // Stopping here returns success with only some volumes read. The unread items stay
                // older locally, so a later pass flags them again.
                return 1;
            }
            LowPassFilter download = this.manager.getRemoteVolume(volume);
            if (download.status != 1) {
                return download.status;
            }
            File file = this.manager.getBackupFile(volume);
            int check;
            // The volume is opened twice because checkVolume consumes the stream, and readManifest
            // needs a fresh one from the start.
            try (BufferedInputStream in = openVolume(file)) {
                check = checkVolume(in);
            }
            // A bad volume ends the restore with the check's own code, leaving later volumes
            // unread.
            if (check != 1) {
                this.logger.error("b", "ERROR checkVolume " + volume + ": " + check);
                return check;
            }
            try (BufferedInputStream in = openVolume(file)) {
                readManifest(in, flags);
            }
            this.logger.debug("b", "SUCCESS restored " + volume);
        }
        return 1;
    }

    /** Writes the clusters that hold new local items again, then the device's manifest. */
    private int backup(String device, BackupManifest remote) throws IOException {
        LowPassFilter local = getLocalContent();
        if (local.status != 1) {
            return local.status;
        }
        LowPassFilter own = this.manager.getRemoteContent(device, this.type);
        if (own.status != 1) {
            return own.status;
        }
        HashMap<String, ManifestEntry> ownEntries = ((BackupManifest) own.data).entries;
        // Clusters are keyed by the start of their range as text, so several new items in one
        // range give a single entry.
        LinkedHashMap<String, long[]> clusters = new LinkedHashMap<>();
        for (ManifestEntry entry : ((BackupManifest) local.data).entries.values()) {
            ManifestEntry known = remote.entries.get(entry.uuid);
            // Compared against every device's copy in the all-content manifest, not just this
            // device's. An item another device already uploaded at the same or a newer version is
            // not written again.
            if (known == null || known.version < entry.version) {
                long[] range = clusterRange(entry.date);
                clusters.put(String.valueOf(range[0]), range);
            }
        }
        // With nothing new, no volume and no manifest is written, and changed stays false.
        if (clusters.isEmpty()) {
            return 1;
        }
        BackupManifest manifest = new BackupManifest();
        // The new manifest keeps this device's entries whose volume is not being rewritten;
        // entries of rewritten clusters come back from writeVolume below.
        for (ManifestEntry entry : ownEntries.values()) {
            if (!clusters.containsKey(clusterOf(entry.filename))) {
                manifest.put(entry.uuid, entry);
            }
        }
        // The same time goes into every volume name of this pass and into the manifest name.
        long now = System.currentTimeMillis();
        for (Map.Entry<String, long[]> cluster : clusters.entrySet()) {
            if (isStopped()) {
                // A stop part-way returns 1 without writing a new manifest, so volumes already
                // uploaded in this pass are not yet named by any manifest of this pass.
                return 1;
            }
            String volume = (String) this.manager.buildVolumeName(now, device, this.type, cluster.getKey()).data;
            ArrayList entries;
            // Closing the generator and the stream before the upload flushes the cipher's last
            // block and the gzip trailer, so the uploaded file is complete.
            try (OutputStream out = createFile(volume); JsonGenerator writer = new JsonFactory().createGenerator(out)) {
                entries = writeVolume(writer, cluster.getValue()[0], cluster.getValue()[1], volume);
            }
            // A null list from the subclass means the volume could not be written; 410 ends the
            // pass before any upload of it.
            if (entries == null) {
                this.logger.error("b", "ERROR writeVolume " + volume);
                return 410;
            }
            LowPassFilter upload = this.manager.writeRemoteFile(volume);
            if (upload.status != 1) {
                return upload.status;
            }
            for (ManifestEntry entry : (ArrayList<ManifestEntry>) entries) {
                manifest.put(entry.uuid, entry);
            }
        }
        // Follows the manifest name format, with the pass time in the version place.
        String name = "sp." + device + "." + this.type + "." + now + ".manifest";
        // Writes {"version":1,"total":n,"data":[...]} with one object per entry, where n is the
        // number of entries kept plus those just written.
        try (OutputStream out = createFile(name); JsonGenerator writer = new JsonFactory().createGenerator(out)) {
            writer.writeStartObject();
            writer.writeNumberField("version", 1);
            writer.writeNumberField("total", manifest.entries.size());
            writer.writeFieldName("data");
            writer.writeStartArray();
            for (ManifestEntry entry : manifest.entries.values()) {
                writer.writeStartObject();
                writer.writeStringField("type", entry.type);
                writer.writeStringField("uuid", entry.uuid);
                writer.writeNumberField("version", entry.version);
                writer.writeStringField("filename", entry.filename);
                writer.writeNumberField("sv", entry.subVersion);
                writer.writeEndObject();
            }
            writer.writeEndArray();
            writer.writeEndObject();
        }
        LowPassFilter upload = this.manager.writeRemoteFile(name);
        // changed is set only when the manifest itself uploads, since the new volumes are named
        // only through it.
        if (upload.status == 1) {
            this.changed = true;
        }
        return upload.status;
    }

    /** The date range [from, to) of the cluster that holds the date. */
    private long[] clusterRange(long date) {
        // For cluster 2, a time on the 15th of a month at 10:30 UTC is moved to the 1st at
        // 00:00:00.000, and the end is one month later. For December, adding a month carries into
        // January of the next year. Working in UTC gives the same bounds on every device, whatever
        // its time zone.
        int field;
        switch (getCluster()) {
            case 1:
                field = Calendar.YEAR;
                break;
            case 2:
                field = Calendar.MONTH;
                break;
            default:
                return new long[]{0L, Long.MAX_VALUE};
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(date);
        if (field == Calendar.YEAR) {
            // For yearly clusters the month is reset as well, so the range starts on the 1st of
            // January.
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long from = calendar.getTimeInMillis();
        calendar.add(field, 1);
        return new long[]{from, calendar.getTimeInMillis()};
    }

    /** The cluster part of a volume name. */
    private static String clusterOf(String volume) {
        String[] parts = volume == null ? new String[0] : volume.split("\\.");
        // A name with at least six dot-separated parts gives its fourth part: sp.dev.run.0.42.vol
        // gives "0". A null or shorter name gives "", which matches no range-start key.
        return parts.length >= 6 ? parts[3] : "";
    }

    private OutputStream createFile(String name) throws IOException {
        // Bytes pass through the cipher first and then through gzip, so the file holds compressed
        // ciphertext; openVolume removes the layers in the reverse order.
        OutputStream out = new GZIPOutputStream(new FileOutputStream(this.manager.getBackupFile(name)));
        return new CipherOutputStream(out, this.manager.encryptCipher);
    }

    private BufferedInputStream openVolume(File file) throws IOException {
        InputStream in = new GZIPInputStream(new FileInputStream(file));
        return new BufferedInputStream(new CipherInputStream(in, this.manager.decryptCipher));
    }
}
