/*
 * Builds a Drive client when the signed-in account has app-folder access, and answers each backup
 * request as a result object. Listings turn Drive files into DriveFileEntry lists, single-file
 * actions report status 1, and each failure gets its own status and is logged through the
 * ErrorLogUploader. login tells whether a client exists; without one, every other request ends as
 * a failure.
 */
package app.drive.backup;

import android.accounts.Account;
import android.content.Context;

import app.drive.model.DriveFileEntry;
import app.storage.NetworkRequestFactory;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import filter.LowPassFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Google Drive storage of the backup, in the app folder of the signed-in Google account. The
 * request methods keep the names NetworkRequestFactory gives them; what each does for the backup:
 * createMoveRequest(device, kind) lists the manifests of a device, createInfoRequest(kind) the
 * manifests of all devices, createCopyRequest(device, kind) the volumes of a device,
 * createDeleteRequest(name) the files of a name; createUploadRequest(file, id) downloads a file,
 * createFileRequest(folder, name) uploads one and createListRequest(id) deletes one. Each answers
 * status 1 on success, with the list of DriveFileEntry as data for a listing.
 */
public final class DriveConnection extends NetworkRequestFactory {
    public DriveClient driveClient;

    public DriveConnection(Context context, ErrorLogUploader logger) {
        super(context, logger);
        // The client is built only when an account is signed in, carries an Account and holds the
        // app-folder scope. Otherwise driveClient stays null and login answers 204.
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(this.context);
        if (signedIn != null && signedIn.getAccount() != null && GoogleSignIn.hasPermissions(signedIn, new Scope(Scopes.DRIVE_APPFOLDER))) {
            final Account account = signedIn.getAccount();
            final Context appContext = this.context;
            // The request initializer runs before every HTTP request and fetches an access token
            // then. getToken may block and use the network, which is why all calls must stay off
            // the main thread.
            Drive drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), request -> {
                try {
                    request.getHeaders().setAuthorization("Bearer " + GoogleAuthUtil.getToken(appContext, account, "oauth2:" + Scopes.DRIVE_APPFOLDER));
                } catch (GoogleAuthException e) {
                    // Auth failures are wrapped so they can leave the initializer as IOException.
                    // reportException sees the GoogleAuthException cause and does not mark the run
                    // fatal.
                    throw new IOException(e);
                }
            }).setApplicationName("Sport2Track").build();
            this.driveClient = new DriveClient(drive);
        }
    }

    /**
     * Data is true when a Google account with access to the app folder is signed in, so that the
     * Drive client could be built.
     */
    public LowPassFilter login() {
        LowPassFilter result = new LowPassFilter(7, false);
        if (this.driveClient == null) {
            result.status = 204;
            result.message = "ERROR no Google account with Drive access";
            result.data = false;
        } else {
            result.status = 1;
            result.message = "SUCCESS login";
            result.data = true;
        }
        return result;
    }

    /**
     * Lists every file of the app folder.
     */
    public LowPassFilter listFiles() {
        // With no client, calling the null driveClient throws. The catch turns that into status
        // 300 like any other failure, and it is not fatal because it is no IOException; the same
        // holds for every request below.
        try {
            return listResult(this.driveClient.listFiles(), "list all files");
        } catch (Exception e) {
            return failure(300, "list all files", e);
        }
    }

    public static DriveFileEntry toEntry(File file) {
        DriveFileEntry entry = new DriveFileEntry();
        entry.id = file.getId();
        entry.name = file.getName();
        // Drive may leave modifiedTime or size out. They become 0 then, so every entry carries
        // both numbers.
        entry.modifiedTime = file.getModifiedTime() != null ? file.getModifiedTime().getValue() : 0L;
        entry.size = file.getSize() != null ? file.getSize() : 0L;
        return entry;
    }

    public LowPassFilter listResult(List<File> files, String what) {
        // An empty listing is still status 1, with an empty list as data. The message counts the
        // entries, for example SUCCESS list all files: 3 files.
        LowPassFilter result = new LowPassFilter(7, false);
        ArrayList<DriveFileEntry> entries = new ArrayList<>(files.size());
        for (File file : files) {
            entries.add(toEntry(file));
        }
        result.status = 1;
        result.message = "SUCCESS " + what + ": " + entries.size() + " files";
        result.data = entries;
        return result;
    }

    public LowPassFilter failure(int status, String what, Exception exception) {
        // Failures carry no data. The message names the step, and the exception goes to the logger
        // under tag d, which may also set its abort or fatal flag.
        LowPassFilter result = new LowPassFilter(7, false);
        result.status = status;
        result.message = "ERROR " + what;
        this.logger.reportException("d", result, exception);
        return result;
    }

    @Override
    public LowPassFilter createCopyRequest(String source, String dest) {
        try {
            // For device d1 and kind k, this keeps the names that start with sp.d1.k. and end with
            // .vol.
            return listResult(this.driveClient.listFiles("sp." + source + "." + dest + ".", ".vol"), "list volumes " + source + "/" + dest);
        } catch (Exception e) {
            return failure(301, "list volumes " + source + "/" + dest, e);
        }
    }

    @Override
    public LowPassFilter createDeleteRequest(String Id) {
        try {
            // A prefix listing also returns longer names that begin with Id, so only exact matches
            // are kept. Several files may share one name and all of them are returned.
            ArrayList<File> named = new ArrayList<>();
            for (File file : this.driveClient.listFiles(Id, "")) {
                if (file.getName().equals(Id)) {
                    named.add(file);
                }
            }
            return listResult(named, "list files named " + Id);
        } catch (Exception e) {
            return failure(302, "list files named " + Id, e);
        }
    }

    @Override
    public LowPassFilter createFileRequest(String fileId, String name) {
        LowPassFilter result = new LowPassFilter(7, false);
        try {
            // The path is fileId and name joined without a separator, so fileId must end with one.
            this.driveClient.upload(new java.io.File(fileId + name));
            result.status = 1;
            result.message = "SUCCESS upload " + name;
            return result;
        } catch (Exception e) {
            return failure(320, "upload " + name, e);
        }
    }

    @Override
    public LowPassFilter createInfoRequest(String path) {
        try {
            ArrayList<File> manifests = new ArrayList<>();
            // Unlike createMoveRequest, this matches the kind in the third name part across all
            // devices, and then keeps only the manifests.
            for (File file : this.driveClient.listFilesByType(path)) {
                if (file.getName().endsWith(".manifest")) {
                    manifests.add(file);
                }
            }
            return listResult(manifests, "list manifests " + path);
        } catch (Exception e) {
            return failure(303, "list manifests " + path, e);
        }
    }

    @Override
    public LowPassFilter createListRequest(String path) {
        LowPassFilter result = new LowPassFilter(7, false);
        try {
            // path is the Drive file id, not a file name.
            this.driveClient.delete(path);
            result.status = 1;
            result.message = "SUCCESS delete " + path;
            return result;
        } catch (Exception e) {
            return failure(330, "delete " + path, e);
        }
    }

    @Override
    public LowPassFilter createMoveRequest(String source, String dest) {
        try {
            return listResult(this.driveClient.listFiles("sp." + source + "." + dest + ".", ".manifest"), "list manifests " + source + "/" + dest);
        } catch (Exception e) {
            return failure(304, "list manifests " + source + "/" + dest, e);
        }
    }

    @Override
    public LowPassFilter createUploadRequest(java.io.File localFile, String remoteId) {
        LowPassFilter result = new LowPassFilter(7, false);
        try {
            // remoteId is the Drive file id. localFile is created, or overwritten if it exists.
            this.driveClient.download(remoteId, localFile);
            result.status = 1;
            result.message = "SUCCESS download " + localFile.getName();
            return result;
        } catch (Exception e) {
            return failure(310, "download " + localFile.getName(), e);
        }
    }
}
