/*
 * Backs up and restores zip files through Google Drive for one signed-in account. signIn builds a
 * client limited to the drive.file scope and launches the sign-in screen; handleSignInResult takes
 * the returned intent and hands the account task to the success and failure listeners, and
 * initDriveService then builds the Drive client and reports onInitOk. Every transfer method reads
 * googleDriveService, which is assigned only in initDriveService, so sign-in has to finish first.
 * Uploads and downloads both locate one folder by name, match its zip files to local files by
 * case-insensitive name, and report through OperationResult codes rather than exceptions.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleDriveBackup {
    /**
     * Used for string resources in getErrorMessage and for the Drive credential.
     */
    private Context context;
    private GoogleSignInClient googleSignInClient;
    /**
     * Null until initDriveService runs; every Drive call below goes through it.
     */
    private Drive googleDriveService;
    /**
     * Replaced on each signIn call and used to report both init success and every sign-in error.
     */
    private InitCallback initListener = null;
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private static final String APP_NAME = "FLY is FUN";

    public GoogleDriveBackup(FIFActivity context)
    {
        this.context = context;
    }

    /**
     * Returns once the sign-in screen is started; the outcome arrives later through
     * handleSignInResult, and failures here go straight to initListener2 with code 9.
     */
    public final void signIn(FIFActivity activity, InitCallback initListener2)
    {
        GoogleSignInOptions googleSignInOptions;
        Intent signInIntent;

        // Set InitListener
        this.initListener = initListener2;

        // Initialize googleSignInClient
        Log.d("AAA", "Requesting sign-in");
        try
            {
            // Default sign-in options extended by the Drive file scope. Drive access is limited to
            // the drive.file scope, which only reaches files this app created or opened.
            googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                    .build();
            googleSignInClient = GoogleSignIn.getClient(activity, googleSignInOptions);
            }
        catch (Exception ex)
            {
            ex.printStackTrace();
            initListener.onInitError(new OperationResult(
                    "Error GoogleSignIn.getClient", 9));
            return;
            }

        // Start the sign-in process
        try
            {
            signInIntent = googleSignInClient.getSignInIntent();
            // 10138 is the request code passed with the sign-in intent.
            activity.startActivityForResult(signInIntent, 10138);
            }
        catch (Exception ex)
            {
            ex.printStackTrace();
            initListener.onInitError(new OperationResult(
                    getErrorMessage(1), 9));
            return;
            }
    }

    /**
     * Expects the result code and intent from the sign-in activity; a cancelled result or a
     * missing intent ends in onInitError, otherwise the account is resolved asynchronously by the
     * two listeners.
     */
    public final void handleSignInResult(int resultCode, Intent data)
    {
        OperationResult errorResult;
        Task<GoogleSignInAccount> signInTask;

        if ((resultCode != Activity.RESULT_OK) || (data == null))
            {
            Log.d("AAA", "onActivityResult SignIn error, resultCode = " + resultCode);
            errorResult = new OperationResult(getErrorMessage(2), OperationResult.ERR_REQUESY_SIGN_IN);
            initListener.onInitError(errorResult);
            return;
            }

        Log.d("AAA", "handleSignInResult ***********");

        // Sign-in result carried by the returned intent, as a completed task: success and
        // failure go through the listener classes.
        signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
        signInTask.addOnSuccessListener(new AircraftListSelectionController(this));
        signInTask.addOnFailureListener(new SignInFailureListener(this));
    }

    /**
     * Static accessor for the private listener field.
     */
    public static InitCallback getInitListener(GoogleDriveBackup googleDriveBackup)
    {
        return googleDriveBackup.initListener;
    }

    /**
     * Creates the Drive client for the signed-in account and then signals onInitOk. This is
     * only reached from the sign-in success path.
     */
    public static void initDriveService(GoogleDriveBackup googleDriveBackup, GoogleSignInAccount signInAccount)
    {
        GoogleAccountCredential credential;

        // Initialize Google Drive service
        credential = GoogleAccountCredential.usingOAuth2(googleDriveBackup.context,
                Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(signInAccount.getAccount());
        // Built over the java.net HTTP transport with Gson JSON parsing; each execute() call made
        // on it blocks on network I/O.
        googleDriveBackup.googleDriveService = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setApplicationName(APP_NAME)
                .build();

        Log.d("AAA", "signInGoogleDrive OK");

        // Notify init finished OK
        googleDriveBackup.initListener.onInitOk();
    }

    /**
     * Replaces same-named files in the backup folder with the given files: find or create the
     * folder, delete matching old zips, then upload each file in order. It stops at the first
     * failed upload, so files earlier in the list stay uploaded and later ones are not attempted.
     */
    public final OperationResult uploadBackups(ArrayList<File> files)
    {
        String folderId, fileId;
        OperationResult folderResult;
        ArrayList<CalendarEntry> oldFilesList;
        com.google.api.services.drive.model.File fileMetaData, oldFileMetaData;

        // Check if files is null or empty
        if (files.isEmpty()) {
            return new OperationResult("No files to upload", OperationResult.ERROR);
        }

        // Step 1: Find or create folder
        folderResult = findBackupFolder();
        // Only OK and FILE_OR_FOLDER_NOT_FOUND continue; any other code, such as a listing error,
        // is passed back unchanged.
        switch (folderResult.getCode())
            {
            case OperationResult.OK:
                // Folder found
                Log.d("AAA", "Folder found");
                folderId = (String) folderResult.getData();
                break;
            case OperationResult.FILE_OR_FOLDER_NOT_FOUND:
                // Create folder
                Log.d("AAA", "Folder need to be created");
                try
                    {
                    fileMetaData
                            = new com.google.api.services.drive.model.File();
                    // Created at the top of My Drive under the same name that findBackupFolder
                    // looks for.
                    fileMetaData.setParents(Collections.singletonList("root"));
                    fileMetaData.setMimeType(FOLDER_MIME_TYPE);
                    fileMetaData.setName("FLY is FUN backup");
                    oldFileMetaData = googleDriveService.files().create(fileMetaData).execute();
                    folderId = oldFileMetaData == null ? null : oldFileMetaData.getId();
                    }
                catch (Exception ex)
                    {
                    // A failed create leaves folderId null, which is reported just below as ERROR.
                    folderId = null;
                    }
                break;
            default:
                return folderResult;
            }
        if (folderId == null)
            return new OperationResult("Folder id = null", OperationResult.ERROR);

        // Step 2: Delete old files with same names as files to upload
        Log.d("AAA", "Folder id = " + folderId);
        // Null here means the listing failed; an empty list simply means there is nothing to
        // delete.
        oldFilesList = listBackupFiles(folderId);
        if (oldFilesList == null) {
            return new OperationResult("Google drive delete file error", OperationResult.ERROR);
        }

        // Each old file is deleted at most once, when a local file has the same name ignoring
        // case; for example, Backup.ZIP on Drive is removed when uploading backup.zip. A failed
        // delete is only logged and the uploads still go ahead.
        for (CalendarEntry oldFile : oldFilesList) {
            Log.d("AAA", "Deleting file: " + oldFile.name);

            // Потрібно тут знайти файл з files, що відповідає name імені файлу
            for (File file : files) {
                if (file.getName().equalsIgnoreCase(oldFile.name)) {
                    Log.d("AAA", "Found file to delete: " + oldFile.name);
                    try
                        {
                        googleDriveService.files().delete(oldFile.id).execute();
                        }
                    catch (IOException e) {
                        e.printStackTrace();
                        break;
                        }
                    break;
                }
            }
        }

        // Step 3: Upload new files
        for (File file : files) {
            // Reset for each file so a failure in this iteration is not masked by the previous
            // file's id.
            fileId = null;
            try
                {
                // Define the file metadata
                fileMetaData = new com.google.api.services.drive.model.File();
                fileMetaData.setName(file.getName());
                fileMetaData.setParents(Collections.singletonList(folderId));
                fileMetaData.setMimeType("application/zip");

                // Define the media content
                FileContent mediaContent
                        = new FileContent("application/zip", file);
                // Upload the file
                Drive.Files.Create request = googleDriveService.files().create(fileMetaData, mediaContent);
                    // Only the id is requested back, and it is all that is checked.
                    request.setFields("id");
                    oldFileMetaData
                            = request.execute();
                    fileId = oldFileMetaData.getId();
                }
            catch (IOException e)
                {
                e.printStackTrace();
                }

            if (fileId == null) {
                Log.d("AAA", "File: " + file.getName() + " not uploaded");
                return new OperationResult("File upload error", OperationResult.ERROR);
            }
            else {
                Log.d("AAA", "File: " + file.getName() + " uploaded OK");
            }
        }
        return new OperationResult("Data uploaded OK", OperationResult.OK);
    }

    /**
     * Restores every zip in the backup folder whose name matches one of the given files, writing
     * over the local file at that path. Returns the first error met, code 10 when nothing matched,
     * or OK with the matched Drive entries as data.
     */
    public final OperationResult downloadBackups(ArrayList<File> files)
    {
        String fileName, fileId;
        OperationResult folderResult;
        ArrayList<CalendarEntry> filesOnDriveList;
        FileOutputStream outputStream;
        ArrayList<CalendarEntry> filesDownloaded;
        int i, downloadFileIndex, nDownloadedFiles;

            // Step 1: Find folder
        folderResult = findBackupFolder();
        if (folderResult.getCode() != OperationResult.OK) {
            return folderResult;
        }

        // Step 2: Download files
        filesDownloaded = new ArrayList<CalendarEntry>(6);
        filesOnDriveList = listBackupFiles((String) folderResult.getData());
        if (filesOnDriveList == null) {
            return new OperationResult("List of files error", OperationResult.ERROR);
        }
        nDownloadedFiles = 0;
        for (CalendarEntry fileOnDrive: filesOnDriveList)
            {
            fileName = fileOnDrive.name;
            downloadFileIndex = -1;
            // Case-insensitive linear search where the first matching local file wins; Drive files
            // with no local counterpart are skipped.
            for (i = 0; i < files.size(); i++) {
                if (files.get(i).getName().equalsIgnoreCase(fileName))
                    {
                    downloadFileIndex = i;
                    break;
                    }
                }
            if (downloadFileIndex != -1)
                {
                File fileToDownload = files.get(downloadFileIndex);
                // The download goes to a sibling .part file that is renamed over the target only
                // after the transfer completed, so an interrupted download never touches the
                // target.
                File tempFile = new File(fileToDownload.getPath() + ".part");
                fileId = fileOnDrive.id;
                Log.d("AAA", "Downloading: " + fileToDownload.getAbsolutePath());
                try {
                    // Create an output stream to save the downloaded file
                    outputStream = new FileOutputStream(tempFile);

                    // Download the file from Google Drive
                    try {
                        googleDriveService.files().get(fileId).executeMediaAndDownloadTo(outputStream);
                    }
                    finally {
                        // Closed before the rename, whether or not the download threw.
                        outputStream.close();
                    }
                    if (!tempFile.renameTo(fileToDownload)) {
                        throw new IOException("Rename failed");
                    }
                }
                catch (IOException e)
                    {
                    e.printStackTrace();
                    // Any failure removes the partial file and aborts the remaining downloads;
                    // files already renamed stay restored.
                    tempFile.delete();
                    return new OperationResult(
                            "Downloading error", 2);
                    }
                filesDownloaded.add(fileOnDrive);
                nDownloadedFiles++;
                }
            }

        return nDownloadedFiles == 0 ?
                new OperationResult(
                    "No backup files", 10) :
                new OperationResult(OperationResult.OK, "Data downloaded OK", filesDownloaded);
    }

    /**
     * Lists non-trashed folders and returns, as the result data, the id of the first one named
     * like the backup folder ignoring case; FILE_OR_FOLDER_NOT_FOUND when none match, ERROR when
     * the listing throws.
     */
    public final OperationResult findBackupFolder()
    {
        // Step 1: Find folder
        try {
            Drive.Files.List requestFiles = googleDriveService.files().list();
            requestFiles.setQ("mimeType='" + FOLDER_MIME_TYPE + "' and trashed=false");
            for (com.google.api.services.drive.model.File oldFile
                    : requestFiles.execute().getFiles())
            {
                if (oldFile.getName().equalsIgnoreCase("FLY is FUN backup"))
                {
                    // Folder is found
                    return new OperationResult(OperationResult.OK, "Folder found", oldFile.getId());
                }
            }

            // Folder is not found
            return new OperationResult("Folder not found", OperationResult.FILE_OR_FOLDER_NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            return new OperationResult("List of folders error", OperationResult.ERROR);
        }
    }

    /**
     * Returns the id, name and creation time of each non-trashed zip whose parent is folderId, an
     * empty list when there are none, or null when the request fails or yields no result.
     */
    public final ArrayList<CalendarEntry> listBackupFiles(String folderId)
    {
        // Find files inside this folder

        ArrayList<CalendarEntry> backupFilesToReturn;
        List<com.google.api.services.drive.model.File> backupFilesFound;
        CalendarEntry newBackupFile;
        String folderQuery;
        Drive.Files.List requestFiles;
        FileList result;

        try {
        backupFilesToReturn = new ArrayList<CalendarEntry>(32);
        folderQuery = "mimeType = 'application/zip' and trashed=false and parents = '" + folderId + "' ";

        requestFiles = googleDriveService.files().list();
        requestFiles.setQ(folderQuery);
        requestFiles.setSpaces("drive");
        // Limiting the fields to these three keeps the response to what is copied into each
        // CalendarEntry.
        requestFiles.setFields("files(createdTime,id,name)");
        result = requestFiles.execute();
        if (result == null) return null;
        backupFilesFound = result.getFiles();
        for (com.google.api.services.drive.model.File file : backupFilesFound) {
            newBackupFile = new CalendarEntry();
            newBackupFile.id = file.getId();
            newBackupFile.name = file.getName();
            newBackupFile.dateTime = file.getCreatedTime();
            backupFilesToReturn.add(newBackupFile);
            }
        return backupFilesToReturn;
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * For example, errorType 2 yields the sign-in error text, a comma, the error-code label and
     * then 2.
     */
    public final String getErrorMessage(int errorType)
    {
        // Sign-in error text followed by the error code
        return this.context.getString(R.string.GoogleDrive_AccountSignInError) + ", "
            + this.context.getString(R.string.FIFActivity_ErrorCode) + " " + errorType;
    }
}
