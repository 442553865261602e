/*
 * Runs the backup's Drive requests against appDataFolder. listFiles fetches every file, the
 * filtered listings narrow that result in memory, and upload, download and delete act on single
 * files. Every call executes synchronously and passes IOException on, so none of them may run on
 * the main thread.
 */
package app.drive.backup;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Drive calls of the backup, on the files of the app's hidden appDataFolder. Backup file names
 * have the form "sp.&lt;device&gt;.&lt;kind&gt;..." (see DriveFileEntry).
 */
public final class DriveClient {
    public final Drive drive;

    public DriveClient(Drive drive) {
        this.drive = drive;
    }

    /**
     * All files of the app folder, page by page.
     */
    public ArrayList<File> listFiles() throws IOException {
        ArrayList<File> files = new ArrayList<>();
        String pageToken = null;
        // A page holds at most 1000 files. The loop asks again with the last next-page token until
        // none comes back, so a folder of 2500 files takes three requests.
        do {
            // Only id, name, modifiedTime and size are requested, which is all that
            // DriveConnection.toEntry reads.
            FileList list = this.drive.files().list()
                    .setSpaces("appDataFolder")
                    .setFields("nextPageToken, files(id, name, modifiedTime, size)")
                    .setPageSize(1000)
                    .setPageToken(pageToken)
                    .execute();
            files.addAll(list.getFiles());
            pageToken = list.getNextPageToken();
        } while (pageToken != null);
        return files;
    }

    /**
     * The files whose name starts with prefix and ends with suffix.
     */
    public ArrayList<File> listFiles(String prefix, String suffix) throws IOException {
        ArrayList<File> files = new ArrayList<>();
        // Every filtered listing lists the whole folder again and matches in memory. An empty
        // suffix matches every name, since every string ends with the empty string.
        for (File file : listFiles()) {
            if (file.getName().startsWith(prefix) && file.getName().endsWith(suffix)) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * The files of one kind of data, of every device.
     */
    public ArrayList<File> listFilesByType(String type) throws IOException {
        ArrayList<File> files = new ArrayList<>();
        for (File file : listFiles()) {
            // Splitting on dots turns "sp.d1.k.3.2.vol" into parts with kind k at index 2. Names
            // with fewer than three parts are skipped.
            String[] parts = file.getName().split("\\.");
            if (parts.length > 2 && parts[2].equals(type)) {
                files.add(file);
            }
        }
        return files;
    }

    public void download(String fileId, java.io.File target) throws IOException {
        // try-with-resources closes the target file even when the download fails, which may leave
        // it partly written.
        try (OutputStream out = new FileOutputStream(target)) {
            this.drive.files().get(fileId).executeMediaAndDownloadTo(out);
        }
    }

    /**
     * Stores the local file under its name, replacing the content of a file of that name.
     */
    public void upload(java.io.File source) throws IOException {
        FileContent content = new FileContent("application/octet-stream", source);
        // Names are matched by prefix first, and only an exact name is replaced, the first one
        // found. Updating with an empty File changes only the content and leaves name and parents
        // as they were. With no exact match, a new file is created in appDataFolder.
        List<File> existing = listFiles(source.getName(), "");
        for (File file : existing) {
            if (file.getName().equals(source.getName())) {
                this.drive.files().update(file.getId(), new File(), content).execute();
                return;
            }
        }
        File metadata = new File().setName(source.getName()).setParents(Collections.singletonList("appDataFolder"));
        this.drive.files().create(metadata, content).setFields("id").execute();
    }

    public void delete(String fileId) throws IOException {
        this.drive.files().delete(fileId).execute();
    }
}
