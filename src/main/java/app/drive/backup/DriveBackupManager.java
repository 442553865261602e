/*
 * Keeps backup files under the app's private "backup" folder in step with remote Drive storage: it
 * logs in and builds the ciphers, downloads and merges encrypted, gzipped JSON manifests, fetches
 * and uploads volume files, and prunes stale remote files. login() must succeed first, because it
 * sets state to 1 and every network method except markStaleBackups checks that value.
 * markStaleBackups groups the remote files by device, flags each one with a status (0 keep, 2 old
 * version, 3 old device), and calls getRemoteContent to learn which volume files are still
 * referenced. cleanRemoteData then removes every flagged file. All results come back in a
 * LowPassFilter carrying status, message and data, where status 1 means success.
 */
package app.drive.backup;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import app.chart.UnitFormatter;

import filter.LowPassFilter;

import app.log.ProviderPreferences;

import app.drive.model.DriveFileEntry;
import app.model.LatestFileEntry;

import manifest.BackupManifest;
import manifest.ManifestEntry;

import app.sort.SpeedComparator;

import app.storage.EntryGroup;
import app.storage.ManifestIndex;
import app.storage.NetworkRequestFactory;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * A single instance holds the login state, both ciphers and the local cache folder, so its methods
 * are meant to run one after another on the same object.
 */
public final class DriveBackupManager {
    public Context context;
    public final String backupPath;
    public final File backupDir;
    public final NetworkRequestFactory requestFactory;
    /**
     * The same logger receives the debug, report and exception output of every method, tagged "b".
     */
    public ErrorLogUploader logger;

    public static final int NO_ERROR = 0;
    /**
     * Starts at 0 (NO_ERROR) and becomes 1 only after login builds both ciphers. Otherwise it
     * holds 200, 203 or 204, and the guarded methods pass that value on as their own result
     * status.
     */
    public int state;
    /**
     * Static and shared by every instance. login writes the three stored bytes into positions 0, 4
     * and 8 of this same array in place, and uses it as the key.
     */
    public static final byte[] keyMaterial = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Both ciphers are created in login from the same key and transformation. Only decryptCipher
     * is used here, by readManifest.
     */
    public Cipher encryptCipher;
    public Cipher decryptCipher;

    /**
     * The connection passed in is stored as the NetworkRequestFactory. login and markStaleBackups
     * cast it back to DriveConnection, so the field must always hold a DriveConnection.
     */
    public DriveBackupManager(Context context, DriveConnection requestFactory, ErrorLogUploader logger) {
        this.context = context;
        this.logger = logger;
        this.requestFactory = requestFactory;

        // backupPath ends with a separator, so getBackupFile, writeRemoteFile and the download
        // methods can append a bare file name to it.
        this.backupPath = context.getFilesDir() + File.separator + "backup" + File.separator;
        backupDir = new File(backupPath);
        if (!backupDir.exists()) {
            // mkdir creates a single level, which is enough here because getFilesDir already
            // exists. A failure is not checked, and it would only show up later as failing file
            // writes.
            backupDir.mkdir();
        }
    }

    /**
     * Returns status 1 with data true when the connection login reports success and both ciphers
     * initialise. Status 200 means the cipher step failed, 203 any earlier failure, and 204 that
     * the connection login failed. The same code is stored in state.
     */
    public final LowPassFilter login() {
        Context context = this.context;
        ErrorLogUploader logger = this.logger;
        logger.debug("b", "----------------------------------------------------------");
        logger.debug("b", "START login");

        LowPassFilter result = new LowPassFilter(7, false);
        // The connection result must have status 1 and a Boolean true in data. Otherwise the else
        // branch records 204 without touching the preferences.
        LowPassFilter loginResult = ((DriveConnection) this.requestFactory).login();

        if (loginResult.status == 1 && ((Boolean) loginResult.data)) {
            try {
                ProviderPreferences pref = ProviderPreferences.getInstance(context);

                // Each key byte comes from its own int preference, cast to byte. A stored value of
                // 0, or a missing one, leaves keys as null.
                byte k0 = (byte) pref.getInt("eba", NO_ERROR);
                byte k1 = (byte) pref.getInt("ebb", NO_ERROR);
                byte k2 = (byte) pref.getInt("ebc", NO_ERROR);
                byte[] keys = null;
                // The key is used only when all three bytes are non-zero. keys stays null
                // otherwise, and the SecretKeySpec constructor then throws, which is caught below
                // as status 203.
                if (k0 != NO_ERROR && k1 != NO_ERROR && k2 != NO_ERROR) {
                    keys = DriveBackupManager.keyMaterial;
                    keys[0] = k0;
                    keys[4] = k1;
                    keys[8] = k2;
                }
                pref = ProviderPreferences.getInstance(context);
                String alg = pref.getString("eal", "");
                String tf = pref.getString("etf", "");
                String[] parts = null;
                // "eal" is passed as the algorithm to SecretKeySpec and "etf" as the
                // transformation to Cipher.getInstance. If either is empty, parts stays null, and
                // indexing it throws into the outer catch, giving status 203.
                if (!alg.isEmpty() && !tf.isEmpty()) {
                    parts = new String[]{alg, tf};
                }
                // Any failure up to this point, including a bad key or missing preferences, is
                // handled by the outer catch (203). Failures in getInstance or init are handled by
                // the inner catch (200).
                SecretKeySpec aesKey = new SecretKeySpec(keys, parts[0]);
                try {
                    // Two separate Cipher objects are needed because one Cipher is set to a single
                    // mode by init. Encryption and decryption therefore each get their own
                    // instance.
                    encryptCipher = Cipher.getInstance(parts[1]);
                    encryptCipher.init(Cipher.ENCRYPT_MODE, aesKey);
                    decryptCipher = Cipher.getInstance(parts[1]);
                    decryptCipher.init(Cipher.DECRYPT_MODE, aesKey);

                    // state is set only after both ciphers are initialised, so the other methods
                    // never see state 1 with a null decryptCipher from this path.
                    this.state = NO_ERROR + 1;
                    result.status = 1;
                    result.message = "SUCCESS Init Volume Manager";
                    result.data = true;
                    logger.report("b", result);
                } catch (Exception e) {
                    this.state = 200;
                    result.status = 200;
                    result.message = "ERROR Cipher Init";
                    result.data = false;
                    logger.reportException("b", result, e);
                }

            } catch (Exception e) {
                this.state = 203;
                result.status = 203;
                result.message = "ERROR Init";
                result.data = false;
                logger.reportException("b", result, e);
            }
        } else {
            this.state = 204;
            result.status = 204;
            result.message = "ERROR Login needed";
            result.data = false;
            logger.report("b", result);
        }
        logger.debug("b", "END login");
        logger.debug("b", "----------------------------------------------------------");
        return result;
    }

    /**
     * Lists all remote files of backupType, groups them per device and sets each
     * DriveFileEntry.status, but deletes nothing itself. It returns the full list in data with
     * status 1, or 11 (network not allowed), 303 (listing failed) or 262 (a manifest read failed
     * while collecting referenced volumes). It relies on this.state being 1, because
     * getRemoteContent, which it calls for every device, checks it.
     */
    public final LowPassFilter markStaleBackups(ErrorLogUploader logger, NetworkRequestFactory requestFactory, String source, String backupType, int level) {
        // The listing logs through the connection's own logger. The grouping and the report
        // further down use the logger that is passed in.
        ErrorLogUploader logger1 = ((DriveConnection) requestFactory).logger;
        LowPassFilter result = new LowPassFilter(7, false);
        try {
            if (((DriveConnection) requestFactory).isNetworkAllowed()) {
                // Each Drive file is copied into a DriveFileEntry. Its modified time is kept as
                // epoch milliseconds, which the 14-day checks below compare against
                // System.currentTimeMillis().
                ArrayList list = ((DriveConnection) requestFactory).driveClient.listFilesByType(backupType);
                result.data = new ArrayList(list.size());
                for (com.google.api.services.drive.model.File file : (ArrayList<com.google.api.services.drive.model.File>) list) {
                    DriveFileEntry backupDrivefile = new DriveFileEntry();
                    backupDrivefile.id = file.getId();
                    backupDrivefile.name = file.getName();
                    backupDrivefile.modifiedTime = file.getModifiedTime().getValue();
                    backupDrivefile.size = file.getSize();
                    ((List) result.data).add(backupDrivefile);
                }
                result.status = 1;
                result.message = "SUCCESS listDriveFilesByType: type:" + backupType + " . List has " + ((List) result.data).size() + " entries.";
                logger1.report("d", result);

            } else {
                // A network restriction leaves status 11 and data null, and the whole grouping
                // block below is skipped.
                result.status = 11;
                result.message = "FAILED listDriveFilesByType: type: " + backupType + " . " + "No allowed network.";
                logger1.report("d", result);
            }
        } catch (IOException e) {
            result.status = 303;
            result.message = "ERROR listDriveFilesByType";
            logger1.reportException("d", result, e);
        }

        // Everything below runs only when the listing succeeded. The flags set here are read back
        // from result.data by cleanRemoteData, where any status above 0 leads to removal.
        if (result.status == 1) {

            // Gruppieren nach Deviceid
            HashMap mapDevices = new HashMap();

            // iterate all files and group
            for (DriveFileEntry driveFile : ((List<DriveFileEntry>) result.data)) {
                // parse() fills deviceId and the other fields taken from the name. The parsed flag
                // lets entries already parsed skip this work.
                if (!driveFile.parsed) {
                    driveFile.parse();
                }

                // A file without a device id belongs to no group and gets status 3 (old device),
                // so cleanRemoteData removes it unless the volume check at the end clears the
                // flag.
                if (driveFile.deviceId != null) {
                    if (!driveFile.parsed) {
                        driveFile.parse();
                    }
                    // The map is keyed by deviceId. The first file of a device creates its
                    // ManifestIndex with empty collections, and later files are added through
                    // addEntry.
                    if (mapDevices.containsKey(driveFile.deviceId)) {
                        ManifestIndex entry = (ManifestIndex) mapDevices.get(driveFile.deviceId);
                        if (entry != null) {
                            entry.addEntry(driveFile);
                        } else {
                            // should never happen
                            driveFile.status = 3;
                        }
                    } else {
                        // All four collections are created here, before addEntry. The later loops
                        // iterate manifestEntries, lockEntries and volumeGroups without null
                        // checks.
                        ManifestIndex entry = new ManifestIndex();
                        entry.lockEntries = new ArrayList();
                        entry.manifestEntries = new ArrayList();
                        entry.volumeGroups = new HashMap();
                        entry.volumesByName = new HashMap();

                        entry.name = driveFile.deviceId;
                        entry.logger = logger;
                        entry.addEntry(driveFile);
                        mapDevices.put(entry.name, entry);
                    }
                } else {
                    driveFile.status = 3;
                }
            }
            // The order set by SpeedComparator(19) decides which two devices count as the first
            // two, which the later age check never flags.
            ArrayList<ManifestIndex> listDevices = new ArrayList<ManifestIndex>(mapDevices.values());
            Collections.sort(listDevices, new SpeedComparator(19));

            // highest manifest sub-version per device
            for (ManifestIndex entry : listDevices) {
                // The first getRemoteContent pass per device: level becomes the highest subVersion
                // found in its merged manifest. If the read fails, level stays as initialised. For
                // example, entries with subVersion 1, 3 and 2 give level 3.
                LowPassFilter manifestResult = getRemoteContent(entry.name, backupType);
                if (manifestResult.status == 1) {
                    int max_level = 0;
                    for (Map.Entry<String, ManifestEntry> im : ((BackupManifest) manifestResult.data).entries.entrySet()) {
                        if (im.getValue().subVersion > max_level) {
                            max_level = im.getValue().subVersion;
                        }
                    }
                    // set maxlevel
                    entry.level = max_level;
                }
            }

            // Per device, in order: keep the first manifest file, possibly skip the device, flag
            // other-device files, keep the first basic backup, then keep the first file of each
            // volume group.
            for (ManifestIndex entry : listDevices) {
                // keep only the newest backup file, flag the rest
                ArrayList<DriveFileEntry> listDrivefiles = entry.manifestEntries;
                // Whatever SpeedComparator(20) puts first is kept as savefile. Every later entry
                // gets status 2 (old version).
                Collections.sort(listDrivefiles, new SpeedComparator(20));
                int loop = 0;
                DriveFileEntry savefile = null;
                for (DriveFileEntry driveFile : listDrivefiles) {
                    if (loop != 0) {
                        driveFile.status = 2;
                    } else {
                        savefile = driveFile;
                    }
                    loop += 1;
                }

                if (savefile != null) {
                    if (!savefile.parsed) {
                        savefile.parse();
                    }
                    // a recent backup of another device is left untouched
                    if (!savefile.deviceId.equals(source) && savefile.modifiedTime >= System.currentTimeMillis() - 1209600000L) {
                        continue;
                    }
                }
                // flag the files of other devices
                for (DriveFileEntry driveFile : listDrivefiles) {
                    // Reached when the kept file is from the source device, is older than 14 days,
                    // or the list is empty. Every file whose deviceId differs from source is then
                    // flagged 2.
                    if (!driveFile.parsed) {
                        driveFile.parse();
                    }
                    if (!driveFile.deviceId.equals(source)) {
                        driveFile.status = 2;
                    }
                }

                // keep only the newest basic backup
                ArrayList<DriveFileEntry> listBasicBackups = entry.lockEntries;
                // lockEntries are handled like manifestEntries: the first one after sorting by
                // SpeedComparator(21) keeps its status and the rest get 2.
                Collections.sort(listBasicBackups, new SpeedComparator(21));
                loop = 0;
                for (DriveFileEntry driveFile : listBasicBackups) {
                    if (loop != 0) {
                        driveFile.status = 2;
                    }
                    loop += 1;
                }

                // keep only the newest file of each group
                HashMap<String, EntryGroup> mapGroups = entry.volumeGroups;
                // Each volume group is sorted on its own by SpeedComparator(22), and every file
                // after the first gets status 2.
                for (Map.Entry<String, EntryGroup> cursor : mapGroups.entrySet()) {
                    EntryGroup mgrp = cursor.getValue();
                    ArrayList<DriveFileEntry> groupfiles = mgrp.entries;
                    Collections.sort(groupfiles, new SpeedComparator(22));
                    loop = 0;
                    for (DriveFileEntry mgf : groupfiles) {
                        if (loop != 0) {
                            mgf.status = 2;
                        }
                        loop += 1;
                    }
                }
            }

            // count is the device's position in the order from SpeedComparator(19), so positions 0
            // and 1 are never marked dirty here.
            int count = 0;
            for (ManifestIndex entry : listDevices) {
                // the first two devices are never flagged
                if (count >= 2) {
                    // older than 14 days
                    if (entry.maxTimestamp < System.currentTimeMillis() - 1209600000L) {
                        // A device from the third position on is marked dirty only if its newest
                        // timestamp is older than 14 days and its manifest level does not exceed
                        // the level argument. For example, with level 3, a device at level 2 last
                        // synced 20 days ago is dirty, while one at level 4 is not.
                        if (entry.level <= level) {
                            entry.dirty = true;
                            // A dirty device has every file in all three collections set to 3. The
                            // flag also keeps it out of the referenced-volume pass below.
                            for (DriveFileEntry backupfile : entry.manifestEntries) {
                                backupfile.status = 3;
                            }
                            for (DriveFileEntry backupfile : entry.lockEntries) {
                                backupfile.status = 3;
                            }
                            HashMap<String, EntryGroup> mapGroups = entry.volumeGroups;
                            for (Map.Entry<String, EntryGroup> cursor : mapGroups.entrySet()) {
                                EntryGroup mgrp = cursor.getValue();
                                ArrayList<DriveFileEntry> groupfiles = mgrp.entries;
                                for (DriveFileEntry mgf : groupfiles) {
                                    mgf.status = 3;
                                }
                            }
                        }
                    }
                }
                count++;
            }

            // The second getRemoteContent pass, for non-dirty devices only: it gathers every
            // filename their merged manifests point to.
            HashSet<String> volumeFiles = new HashSet<String>();
            for (ManifestIndex cursor : listDevices) {
                if (!cursor.dirty) {
                    // Read volumefiles
                    LowPassFilter remoteManifestResult = getRemoteContent(cursor.name, backupType);
                    if (remoteManifestResult.status == 1) {
                        for (Map.Entry<String, ManifestEntry> im : ((BackupManifest) remoteManifestResult.data).entries.entrySet()) {
                            volumeFiles.add(im.getValue().filename);
                        }
                    } else {
                        // A failed manifest read only changes the overall status to 262. The loop
                        // still goes on, but cleanRemoteData then treats the whole result as a
                        // failure and removes nothing.
                        result.status = 262;
                    }
                }
            }
            // clear the delete flag of files still referenced by a manifest
            for (DriveFileEntry driveFile : ((List<DriveFileEntry>) result.data)) {
                // Any flagged file whose name is still listed in a kept device's manifest goes
                // back to 0. This also applies to files that were flagged 3 for belonging to a
                // dirty device.
                if (driveFile.status > 0) {
                    if (volumeFiles.contains(driveFile.name)) {
                        driveFile.status = 0;
                        logger.debug("b", "DELETE FLAG R\u00dcCKSETZEN: " + driveFile.name);
                    }
                }
            }
            // A UnitFormatter is constructed with the context before the static formatDateTime is
            // used in the report below.
            new UnitFormatter(context);
            logger.debug("b", "==========================================================");
            // The report logs each file's final status through logResult, using the device's
            // logger for manifest and basic entries and the group's logger for volume files.
            for (ManifestIndex entry : listDevices) {
                logger.debug("b", "----------------------------------------------------------");
                logger.debug("b", "REPORT DEVICE " + entry.name);
                logger.debug("b", "Last Sync: " + UnitFormatter.formatDateTime(1, 1, entry.maxTimestamp));
                ErrorLogUploader logger2 = entry.logger;
                for (DriveFileEntry backupfile : entry.manifestEntries) {
                    logResult(backupfile, logger2);
                }
                for (DriveFileEntry backupfile : entry.lockEntries) {
                    logResult(backupfile, logger2);
                }
                HashMap<String, EntryGroup> mapGroups = entry.volumeGroups;
                for (Map.Entry<String, EntryGroup> cursor : mapGroups.entrySet()) {
                    EntryGroup mgrp = cursor.getValue();
                    ArrayList<DriveFileEntry> groupfiles = mgrp.entries;
                    for (DriveFileEntry mgf : groupfiles) {
                        logResult(mgf, mgrp.logger);
                    }
                }
            }

            // Only the 262 case can reach this point with a status other than 1, because the
            // surrounding block requires status 1 on entry.
            if (result.status != 1) {
                logger.error("b", "Error: " + result.status);
            }
        }
        return result;
    }

    /**
     * Removes from remote storage every file of backupType that markStaleBackups flagged. It
     * returns status 1 when all removals succeed. It stops at the first failed removal and returns
     * that call's status. It also returns the marking status, 55 on an exception, or the current
     * state when login has not succeeded.
     */
    public final LowPassFilter cleanRemoteData(int level, String source, String backupType) {

        LowPassFilter result = new LowPassFilter(7, false);
        result.status = 1;

        ErrorLogUploader logger = this.logger;
        logger.debug("b", "----------------------------------------------------------");
        logger.debug("b", "START cleanRemoteData for Type " + backupType);

        if (this.state == NO_ERROR + 1) {
            try {
                // The marking runs with this instance's own logger and connection, so its listing
                // and grouping use the same connection as the removals below.
                LowPassFilter markResult = markStaleBackups(this.logger, this.requestFactory, source, backupType, level);

                if (markResult.status == 1) {
                    for (DriveFileEntry m : ((List<DriveFileEntry>) markResult.data)) {
                        // A status above 0 (2 or 3) means remove. Status 0 entries are only
                        // logged.
                        if (m.status > 0) {
                            // createListRequest is given the Drive file id. A status of 1 is
                            // logged as a successful removal.
                            LowPassFilter deleteResult = this.requestFactory.createListRequest(m.id);
                            if (deleteResult.status == 1) {
                                logger.debug("b", "SUCCESS Cleanup Deleted " + m.name);
                            } else {
                                result = new LowPassFilter(7, false);
                                result.status = deleteResult.status;
                                result.message = "ERROR Cleanup Could not cleanup - delete " + m.name;
                                logger.report("b", result);
                                // The first failed removal ends the loop, so later flagged files
                                // stay on remote storage until the next run.
                                break;
                            }
                        } else {
                            logger.debug("b", "SUCCESS Cleanup not for deletion " + m.name);
                        }
                    }
                } else {
                    // Status 11, 303 or 262 from the marking step ends up here, and no file is
                    // removed.
                    result = new LowPassFilter(7, false);
                    result.status = markResult.status;
                    result.message = "ERROR Could not cleanup - set delete flag Error";
                    logger.report("b", result);
                }
            } catch (Exception e) {
                // A new result replaces the earlier one, so only status 55 and the exception text
                // reach the caller.
                result = new LowPassFilter(7, false);
                result.status = 55;
                result.message = "ERROR Exception cleanRemoteData: " + e.toString();
                logger.reportException("b", result, e);
            }
        } else {
            result = new LowPassFilter(7, false);
            result.status = this.state;
            result.message = "ERROR INIT cleanRemoteData";
            logger.report("b", result);
        }
        logger.debug("b", "END cleanRemoteData");
        logger.debug("b", "----------------------------------------------------------");
        return result;
    }

    public final void clearLocalBackups() {

        // Local files are removed only after a successful login. Subdirectories stay, and
        // listFiles returns null when the folder cannot be read, which the null check below
        // handles.
        if (this.state == NO_ERROR + 1) {
            File[] fileList = backupDir.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    if (!file.isDirectory()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * No check is made that the file exists. Callers get the path under backupPath whether or not
     * a cached copy is there.
     */
    public final File getBackupFile(String fileName) {
        return new File(this.backupPath + fileName);
    }

    /**
     * Uploads a cached file from backupPath and then always deletes the local copy, even when the
     * upload failed. The upload result is returned as is.
     */
    public final LowPassFilter writeRemoteFile(String filename) {
        LowPassFilter result = this.requestFactory.createFileRequest(this.backupPath, filename);
        if (result.status == 1) {
            this.logger.debug("b", "SUCCESS writeRemoteFileAndDeleteCachedFile: " + filename);
        } else {
            this.logger.error("b", "ERROR writeRemoteFileAndDeleteCachedFile: " + filename + " ErrorCode " + result.status);
        }
        File file = new File(this.backupPath + filename);
        if (file.exists()) {
            file.delete();
        }
        return result;
    }

    /**
     * Builds one merged manifest for a single device and type. It lists that device's manifest
     * files, keeps the highest version per device key, removes the older ones remotely, downloads
     * and decrypts the kept manifests, and merges their entries by uuid, marking each entry remote
     * when its volume file exists. data always holds a BackupManifest, empty if nothing could be
     * read.
     */
    public final LowPassFilter getRemoteContent(String source, String backupType) {

        NetworkRequestFactory clientDevice = this.requestFactory;
        LowPassFilter result = new LowPassFilter(7, false);
        // status starts at 1 and is overwritten by the first failure. A later success never sets
        // it back to 1.
        result.data = new BackupManifest();
        result.status = 1;

        ErrorLogUploader logger = this.logger;
        logger.debug("b", "----------------------------------------------------------");
        logger.debug("b", "START getRemoteContent for TYPE " + backupType + " and DEVICE " + source);

        if (this.state == NO_ERROR + 1) {
            try {
                // The listing is made with the device and type. Each returned name must contain at
                // least four dot-separated parts, with a number in the fourth.
                LowPassFilter listResult = clientDevice.createMoveRequest(source, backupType);
                if (listResult.status == 1) {

                    // Gruppieren nach Deviceid
                    HashMap mapDevices = new HashMap();
                    ArrayList<LatestFileEntry> listSecondaryDownloads = new ArrayList<LatestFileEntry>();
                    Iterator iterLoadBackupFiles = ((List) listResult.data).iterator();
                    while (iterLoadBackupFiles.hasNext()) {
                        DriveFileEntry driveFile = (DriveFileEntry) iterLoadBackupFiles.next();
                        String name = driveFile.name;
                        // For example, "a.dev1.t.42.b" gives device key "dev1" and version 42. A
                        // non-numeric fourth part or fewer than four parts throws, which the outer
                        // catch turns into status 213.
                        String[] item = name.split("\\.");
                        long va = Long.parseLong(item[3]);
                        String di = item[1];
                        // Only the newest file per key stays in the map. Every other file goes to
                        // the removal list, including one whose version equals the current one.
                        if (mapDevices.containsKey(di)) {
                            LatestFileEntry entry = (LatestFileEntry) mapDevices.get(di);
                            // Abgleich mit Fileversionen je device und Speicherung des FileName der lettzten Version im Map
                            if (entry != null && entry.version < va) {
                                LatestFileEntry fe = new LatestFileEntry(driveFile.name, driveFile.id, va);
                                // Ersetzen des LoadBackup falls eine neuere Version gefunden wird
                                mapDevices.put(di, fe);
                                // The replaced entry goes to the removal list. For example,
                                // versions arriving as 3, 5, 4 keep 5 and queue 3 and 4.
                                listSecondaryDownloads.add(entry);

                            } else {
                                listSecondaryDownloads.add(new LatestFileEntry(driveFile.name, driveFile.id, va));
                            }
                        } else {
                            LatestFileEntry fe = new LatestFileEntry(driveFile.name, driveFile.id, va);
                            mapDevices.put(di, fe);
                        }
                    }

                    // delete outdated files
                    Iterator iterOldFiles = listSecondaryDownloads.iterator();
                    while (iterOldFiles.hasNext()) {
                        LatestFileEntry rm = (LatestFileEntry) iterOldFiles.next();
                        // Each outdated manifest is removed by id through createListRequest, the
                        // same call cleanRemoteData uses. The loop continues regardless of each
                        // call's outcome.
                        clientDevice.createListRequest(rm.id);
                    }

                    // list the current volume files
                    LowPassFilter volumeResult = clientDevice.createCopyRequest(source, backupType);
                    // Without the volume listing, no manifest is downloaded, and the volume call's
                    // status is returned.
                    if (volumeResult.status == 1) {

                        // Holds the names of the volume files that currently exist remotely for
                        // this device and type. Each merged entry is checked against it.
                        Set volumefiles = new HashSet<String>();
                        for (DriveFileEntry f : ((List<DriveFileEntry>) volumeResult.data)) {
                            volumefiles.add(f.name);
                        }

                        Set<Map.Entry<String, LatestFileEntry>> st = mapDevices.entrySet();
                        Iterator latestbackupfiles = st.iterator();
                        while (latestbackupfiles.hasNext()) {
                            Map.Entry me = (Map.Entry) latestbackupfiles.next();
                            String key = (String) me.getKey();
                            LatestFileEntry fileincloud = (LatestFileEntry) me.getValue();
                            try {
                                // The kept manifest is saved under its remote name in the cache
                                // folder. createUploadRequest receives the local file and the
                                // Drive id.
                                File file = new File(this.backupPath + fileincloud.name);
                                LowPassFilter downloadResult = clientDevice.createUploadRequest(file, fileincloud.id);

                                if (downloadResult.status == 1) {
                                    // readManifest decrypts with decryptCipher, which login must
                                    // have set.
                                    LowPassFilter manifestResult = readManifest(file);

                                    if (manifestResult.status == 1) {

                                        Set set = ((BackupManifest) manifestResult.data).entries.entrySet();
                                        Iterator iterator = set.iterator();
                                        while (iterator.hasNext()) {
                                            Map.Entry me1 = (Map.Entry) iterator.next();
                                            ManifestEntry im = (ManifestEntry) me1.getValue();

                                            String volumename = im.filename;
                                            String uuid = im.uuid;

                                            // MARK IF ON REMOTE VOLUMES
                                            im.remote = volumefiles.contains(volumename);

                                            // Merge rule per uuid: the first entry seen is stored,
                                            // and a later one replaces it only with a higher
                                            // version, or with an equal version and a higher
                                            // subVersion. For example, an existing (5, sv 1) is
                                            // replaced by (5, sv 2) but not by (4, sv 9).
                                            if (!((BackupManifest) result.data).entries.containsKey(uuid)) {
                                                // Fuege bacth ein
                                                ((BackupManifest) result.data).put(uuid, im);
                                            } else {
                                                // Prufe Version
                                                ManifestEntry mq = (ManifestEntry) ((BackupManifest) result.data).entries.get(uuid);
                                                long ve = im.version;

                                                if (mq != null && mq.version < ve) {
                                                    // Hole aktuelles Backup
                                                    ((BackupManifest) result.data).put(uuid, im);
                                                    // Wenn bei gleicher Version die Unterversion neuer ist
                                                } else if (mq != null && mq.version == ve && im.subVersion > mq.subVersion) {
                                                    ((BackupManifest) result.data).put(uuid, im);
                                                }
                                            }
                                        }
                                    } else {
                                        // A manifest that fails to parse sets the result status,
                                        // but the loop still goes on to the next device key.
                                        result.status = manifestResult.status;
                                        result.message = "ERROR: Could not parse file: " + file.getName() + ". Break loop";
                                        logger.report("b", result);
                                    }
                                } else {
                                    // A failed download keeps that call's status and also lets the
                                    // loop continue with the remaining keys.
                                    result.status = downloadResult.status;
                                    result.message = "ERROR: Could not download volume file. Break loop.";
                                    logger.report("b", result);
                                }
                            } catch (Exception e) {
                                // An exception for one manifest sets 213 but does not stop the
                                // others from being merged.
                                result.status = 213;
                                result.message = "ERROR: " + e.toString();
                                logger.reportException("b", result, e);
                            }
                        }
                    } else {
                        result.status = volumeResult.status;
                        result.message = "ERROR BackupDriveAnswer volume is NULL Error";
                        logger.report("b", result);
                    }
                } else {
                    result.status = listResult.status;
                    result.message = "ERROR BackupDriveAnswer is NULL";
                    logger.report("b", result);
                }
            } catch (Exception e) {
                // Failures outside the per-file try, such as a bad file name, also give 213.
                // Whatever was merged before the failure stays in data.
                result.status = 213;
                result.message = "ERROR: " + e.toString();
                logger.reportException("b", result, e);
            }
        } else {
            // Without a successful login, no remote call is made and the login state code is
            // returned.
            result.status = this.state;
            result.message = "ERROR Global Errorcode not Success";
            logger.report("b", result);
        }
        logger.debug("b", "END getRemoteContent for TYPE " + backupType + " and DEVICE " + source);
        logger.debug("b", "----------------------------------------------------------");
        return result;
    }

    /**
     * Works like getRemoteContent for all devices of one type, with two differences. Failures of a
     * single manifest are only logged, so status stays 1. Entries are not marked remote against a
     * volume list. Status changes only when the listing fails, on an exception (290), or when
     * login has not succeeded.
     */
    public final LowPassFilter getRemoteAllContent(String backupType) {
        ErrorLogUploader logger = this.logger;
        NetworkRequestFactory networkRequestFactory = this.requestFactory;
        logger.debug("b", "----------------------------------------------------------");
        logger.debug("b", "START getRemoteAllContent for TYPE " + backupType);

        LowPassFilter result = new LowPassFilter(7, false);
        result.data = new BackupManifest();
        result.status = 1;

        if (this.state == NO_ERROR + 1) {
            try {
                // createInfoRequest lists the manifest files of every device for the type. The
                // names are split the same way, and the second part is the device key.
                LowPassFilter listResult = networkRequestFactory.createInfoRequest(backupType);
                if (listResult.status == 1) {
                    // Gruppieren nach Deviceid
                    HashMap mapLoadBackups = new HashMap();
                    ArrayList<LatestFileEntry> listLoadBackups = new ArrayList<LatestFileEntry>();
                    Iterator iterDriveFiles = ((List) listResult.data).iterator();
                    while (iterDriveFiles.hasNext()) {
                        DriveFileEntry driveFile = (DriveFileEntry) iterDriveFiles.next();
                        String name = driveFile.name;
                        String[] item = name.split("\\.");
                        // The same name rule applies: a fourth part that is missing or not a
                        // number throws, and the outer catch returns 290.
                        long va = Long.parseLong(item[3]);
                        String di = item[1];
                        if (mapLoadBackups.containsKey(di)) {
                            LatestFileEntry entry = (LatestFileEntry) mapLoadBackups.get(di);
                            // Abgleich mit FileEntries je device
                            if (entry != null && entry.version < va) {
                                // Neueste Version erzeugen, alte Version an Liste für zu löschende Files anfügen
                                LatestFileEntry fe = new LatestFileEntry(driveFile.name, driveFile.id, va);
                                // The newer file replaces the stored one and the older goes to the
                                // removal list. An equal or lower version goes straight to the
                                // list.
                                mapLoadBackups.put(di, fe);
                                listLoadBackups.add(entry);
                            } else {
                                listLoadBackups.add(new LatestFileEntry(driveFile.name, driveFile.id, va));
                            }
                        } else {
                            LatestFileEntry fe = new LatestFileEntry(driveFile.name, driveFile.id, va);
                            mapLoadBackups.put(di, fe);
                        }
                    }

                    // delete outdated files
                    Iterator iterOldFiles = listLoadBackups.iterator();
                    // Outdated manifests are removed by id before the downloads, with the same
                    // call that cleanRemoteData uses.
                    while (iterOldFiles.hasNext()) {
                        LatestFileEntry rm = (LatestFileEntry) iterOldFiles.next();
                        networkRequestFactory.createListRequest(rm.id);
                    }

                    // Alle STream vom Anbieter holen
                    Set st = mapLoadBackups.entrySet();
                    Iterator latestbackupfiles = st.iterator();
                    while (latestbackupfiles.hasNext()) {
                        Map.Entry me = (Map.Entry) latestbackupfiles.next();
                        String key = (String) me.getKey();
                        LatestFileEntry fileincloud = (LatestFileEntry) me.getValue();
                        try {
                            File file = new File(this.backupPath + fileincloud.name);
                            // Each kept manifest is downloaded into the cache folder under its
                            // remote name before it is parsed.
                            LowPassFilter downloadResult = networkRequestFactory.createUploadRequest(file, fileincloud.id);

                            if (downloadResult.status == 1) {

                                // Einlesen des Manifests
                                // Wenn im Manifest Version und Unterversion gespeichert sind sollen ausschliesslich die Daten mit der jeweils hoeheren Version geladen werden
                                LowPassFilter manifestResult = readManifest(file);
                                // Entries from a manifest are merged only when it parsed with
                                // status 1 and has data, using the same version then subVersion
                                // rule as getRemoteContent.
                                if (manifestResult.status == 1 && manifestResult.data != null) {
                                    Set set = ((BackupManifest) manifestResult.data).entries.entrySet();
                                    Iterator iterator = set.iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry me1 = (Map.Entry) iterator.next();
                                        ManifestEntry im = (ManifestEntry) me1.getValue();
                                        String uuid = im.uuid;
                                        // Ohne vorhanden Eintrag
                                        if (!((BackupManifest) result.data).entries.containsKey(uuid)) {
                                            // Fuege bacth ein
                                            ((BackupManifest) result.data).put(uuid, im);
                                            // Eintrag vorhanden
                                        } else {
                                            // Prufe Version
                                            ManifestEntry mq = (ManifestEntry) ((BackupManifest) result.data).entries.get(uuid);
                                            long ve = im.version;
                                            if (mq != null && mq.version < ve) {
                                                ((BackupManifest) result.data).put(uuid, im);
                                            } else if (mq != null && mq.version == ve && im.subVersion > mq.subVersion) {
                                                ((BackupManifest) result.data).put(uuid, im);
                                            }
                                        }
                                    }
                                } else {
                                    logger.error("b", "ERROR getRemoteAllContent volume manifest check could not parse content: " + fileincloud.name);
                                }
                            } else {
                                logger.error("b", "ERROR getRemoteAllContent volume manifest check: " + fileincloud.name);
                            }

                        } catch (Exception e) {
                            // An exception for one manifest is logged and the loop goes on.
                            // Neither data nor status is changed for it.
                            logger.error("b", "ERROR getRemoteAllContent break loop " + e.toString());
                        }
                    }
                } else {
                    result.status = listResult.status;
                    result.message = "ERROR getRemoteAllContent listDriveManifestAll";
                    logger.report("b", result);
                }

            } catch (Exception e) {
                result.status = 290;
                result.message = "ERROR getRemoteAllContent " + e.toString();
                logger.reportException("b", result, e);
            }
        } else {
            result.status = this.state;
            result.message = "ERROR getRemoteAllContent can't execute for TYPE ";
            logger.report("b", result);
        }
        logger.debug("b", "END getRemoteAllContent for TYPE " + backupType);
        logger.debug("b", "----------------------------------------------------------");
        return result;
    }

    /**
     * Makes sure a volume file is in the cache folder. An existing local file counts as success
     * without any remote call. Otherwise the first match of a remote lookup by name is downloaded,
     * and the download's status is returned.
     */
    public final LowPassFilter getRemoteVolume(String fileName) {
        NetworkRequestFactory networkRequestFactory = this.requestFactory;
        ErrorLogUploader logger = this.logger;
        logger.debug("b", "----------------------------------------------------------");
        logger.debug("b", "START getRemoteVolume for File " + fileName);

        LowPassFilter result = new LowPassFilter(7, false);
        // 285 is a starting value. Every branch below assigns its own status.
        result.status = 285;

        if (this.state == NO_ERROR + 1) {
            try {

                File file = new File(this.backupPath + fileName);
                // Only the file's existence is checked, so a partial or stale file with this name
                // is accepted as cached.
                if (file.exists()) {
                    if (file.exists()) {
                        result.status = NO_ERROR + 1;
                        result.message = "SUCCESS getRemoteVolume is alerady in cache " + fileName;
                        logger.report("b", result);
                    }

                } else {
                    // createDeleteRequest is used here as a lookup by file name. Its data must be
                    // a non-empty list of DriveFileEntry.
                    LowPassFilter listResult = networkRequestFactory.createDeleteRequest(fileName);
                    if (listResult.status == 1 && !((List) listResult.data).isEmpty()) {
                        // When several remote files share the name, only the first entry in the
                        // list is downloaded.
                        LowPassFilter downloadResult = networkRequestFactory.createUploadRequest(file, ((DriveFileEntry) ((List) listResult.data).get(NO_ERROR)).id);
                        if (downloadResult.status == 1) {
                            result.status = downloadResult.status;
                            result.message = "SUCCESS getRemoteVolume downloadFile " + fileName;
                            logger.report("b", result);
                        } else {
                            result.status = downloadResult.status;
                            result.message = "ERROR getRemoteVolume downloadFile " + fileName;
                            logger.report("b", result);
                        }
                    } else {
                        // An empty match list with status 1 also lands here, so the caller gets 1
                        // with an error message in that case.
                        result.status = listResult.status;
                        result.message = "ERROR getRemoteVolume listDriveFilesByName " + fileName;
                        logger.report("b", result);
                    }
                }

            } catch (Exception e) {
                // An exception replaces the result with status 286, and the exception is reported.
                result = new LowPassFilter(7, false);
                result.status = 286;
                result.message = "ERROR " + e.toString();
                logger.reportException("b", result, e);
            }
        } else {
            result = new LowPassFilter(7, false);
            result.status = this.state;
            result.message = "ERROR getRemoteVolume can't execute";
            logger.report("b", result);
        }
        logger.debug("b", "END getRemoteVolume for File " + fileName);
        logger.debug("b", "----------------------------------------------------------");
        return result;
    }

    /**
     * Replaces a local file with a fresh download. The result is not returned, so callers learn of
     * failures only through the exception logging.
     */
    public final void downloadRemoteFile(File file, String fileName) {

        NetworkRequestFactory networkRequestFactory = this.requestFactory;
        LowPassFilter result = new LowPassFilter(7, false);
        result.status = 271;

        try {
            // Any existing copy is deleted first, so a failed download leaves no file, rather than
            // the old one.
            if (file.exists()) {
                file.delete();
            }
            // fileName is passed where the other methods pass a Drive file id.
            result = networkRequestFactory.createUploadRequest(file, fileName);
        } catch (Exception e) {
            result = new LowPassFilter(7, false);
            result.status = 270;
            result.message = "ERROR getRemoteFile " + fileName;
            this.logger.reportException("b", result, e);
        }
    }

    /**
     * Builds a volume file name of the form sp.source.type.userid.version.vol. For example,
     * version 7, source "dev1", type "t" and userid "u" give "sp.dev1.t.u.7.vol". The status is
     * always 1.
     */
    public final LowPassFilter buildVolumeName(long maxVersion, String source, String type, String userid) {
        LowPassFilter result = new LowPassFilter(7, false);
        StringBuilder sb = new StringBuilder();
        sb.append("sp.").append(source).append(".").append(type).append(".");
        sb.append(userid).append(".").append(maxVersion).append(".vol");
        result.data = sb.toString();
        result.status = NO_ERROR + 1;
        return result;
    }

    /**
     * Streams a manifest and returns a BackupManifest keyed by uuid. The top-level "total" must
     * match the number of objects in the "data" array. Status is 1 on success, 250 after an
     * incomplete entry, or 251 on a count mismatch. Parser exceptions go to the caller.
     */
    public final LowPassFilter parseManifest(JsonParser jsonParser) throws IOException {

        LowPassFilter result = new LowPassFilter(7, false);
        result.data = new BackupManifest();
        result.status = 1;

        String fieldname;
        long total = 0;

        // Every token in the stream is scanned, and FIELD_NAME tokens with one of the three names
        // are handled wherever they appear.
        while (jsonParser.nextToken() != null) {
            JsonParser impl = jsonParser;
            if (impl.currentToken() == JsonToken.FIELD_NAME) {
                fieldname = jsonParser.getCurrentName();
                jsonParser.nextToken();
                // The manifest-level version is read to move past its value, but it is not kept.
                if ("version".equals(fieldname)) {
                    jsonParser.getLongValue();

                } else if ("total".equals(fieldname)) {
                    // total must come before "data" in the document, because the count check runs
                    // as soon as the array ends. If it comes later, total is still 0 and any
                    // non-empty data gives 251.
                    total = jsonParser.getLongValue();

                } else if ("data".equals(fieldname)) {

                    // count includes invalid entries, so one bad entry still passes the total
                    // check and leaves only status 250.
                    int count = 0;
                    // Each iteration starts on an entry's START_OBJECT, and the inner loop reads
                    // its fields up to the matching END_OBJECT.
                    while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                        String type = null;
                        String uuid = null;
                        String filename = null;
                        String ki;
                        int minor = 0;
                        long version = 0;
                        count++;
                        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                            impl = jsonParser;
                            if (impl.currentToken() == JsonToken.FIELD_NAME) {
                                ki = jsonParser.getCurrentName();
                                jsonParser.nextToken();
                                if ("type".equals(ki)) {
                                    type = jsonParser.getValueAsString();

                                } else if ("uuid".equals(ki)) {
                                    uuid = jsonParser.getValueAsString();

                                } else if ("version".equals(ki)) {
                                    version = jsonParser.getLongValue();

                                } else if ("filename".equals(ki)) {
                                    filename = jsonParser.getValueAsString();

                                } else if ("sv".equals(ki)) {
                                    // "sv" becomes the subVersion that the merge in
                                    // getRemoteContent and getRemoteAllContent compares when
                                    // versions are equal.
                                    minor = jsonParser.getIntValue();
                                }
                            }
                        }

                        // type, uuid and filename must all be non-empty. version and sv default to
                        // 0 when absent.
                        if ((type != null && !type.isEmpty()) && (uuid != null && !uuid.isEmpty()) && (filename != null && !filename.isEmpty())) {
                            ManifestEntry im = new ManifestEntry();
                            im.type = type;
                            im.uuid = uuid;
                            im.version = version;
                            im.filename = filename;
                            im.subVersion = minor;
                            ((BackupManifest) result.data).put(uuid, im);

                        } else {
                            // The entry is skipped and status becomes 250, but parsing goes on
                            // with the next entry.
                            result.status = 250;
                            StringBuilder sb = new StringBuilder();
                            sb.append("ERROR: parseManifest: Invalid entry: ").append(type).append("/").append(uuid).append("/");
                            sb.append(version).append("/").append(filename);
                            result.message = sb.toString();
                            this.logger.report("b", result);
                        }
                    }

                    if (count == total) {
                        result.message = "SUCCESS Manifest Total Count: " + count + "/" + total;
                        this.logger.report("b", result);
                    } else {
                        // A count mismatch replaces any earlier 250 with 251. For example, three
                        // entries with total 4 give "3/4".
                        result.status = 251;
                        result.message = "ERROR: Manifest Total Count error: " + count + "/" + total;
                        this.logger.report("b", result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads a manifest file written as gzip around encrypted JSON. A missing file gives status 240
     * with an empty BackupManifest, and any read, decrypt or parse exception gives 241.
     */
    public final LowPassFilter readManifest(File file) {

        LowPassFilter filternResult = new LowPassFilter(7, false);
        filternResult.data = new BackupManifest();
        filternResult.status = 240;

        if (file.exists()) {
            // The stream order is file, gunzip, decrypt, buffer, then JSON, so the data was
            // encrypted first and compressed afterwards. try-with-resources closes all five in
            // reverse order.
            try (FileInputStream fis = new FileInputStream(file);
                 GZIPInputStream gis = new GZIPInputStream(fis);
                 CipherInputStream cis = new CipherInputStream(gis, this.decryptCipher);
                 BufferedInputStream bis = new BufferedInputStream(cis);
                 JsonParser jsonParser = new JsonFactory().createParser(bis)) {

                // The parser's own result, status included, replaces the default 240.
                filternResult = parseManifest(jsonParser);

            } catch (Exception e) {
                // The exception message is reported, and the result keeps the empty BackupManifest
                // created above.
                filternResult.status = 241;
                filternResult.message = "ERROR " + e.toString();
                this.logger.report("b", filternResult);
            }
        }
        return filternResult;
    }

    /**
     * Logs one line for each file's status as set by markStaleBackups: 0 OK, 2 OLD VERSION, 3 OLD
     * DEVICE, and 1 as ERROR.
     */
    public static void logResult(DriveFileEntry f, ErrorLogUploader logger) {
        switch (f.status) {
            case NO_ERROR /*0*/:
                logger.debug("b", f.name + " OK");
                return;
            case NO_ERROR + 1 /*1*/:
                logger.debug("b", f.name + " ERROR");
                return;
            case NO_ERROR + 2 /*2*/:
                logger.debug("b", f.name + " OLD VERSION");
                return;
            case NO_ERROR + 3 /*3*/:
                logger.debug("b", f.name + " OLD DEVICE");
                return;
            // Any other status value logs nothing.
            default:
                return;
        }
    }
}
