/*
 * Wraps Google sign-in and the Drive API to copy a set of local files into a named Drive folder
 * and back, matching files by name only and ignoring case. The caller first calls init, which
 * starts the sign-in activity. The host activity must then pass its result to onActivityResult,
 * which resolves the account, builds googleDriveService and reports through InitListener. Only
 * after onOK may uploadFiles or downloadFiles run, because every Drive helper dereferences
 * googleDriveService. Both make blocking execute() calls and return a Result whose code is
 * Result.OK on success, 2 for a Drive or file error, 9 for a sign-in error, or 10 when the folder
 * or the backup files are absent.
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import gps.ils.vor.glasscockpit.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class GoogleDriveHelper {
    // ------------------------------------------------------------------------------------
    public static class GoogleDriveFileHolder {
        /**
         * Filled by getListOfFileIds from a Drive listing: name and id as Drive reports them, and
         * dateTime from the file's createdTime. downloadFiles returns a list of these for the
         * files it fetched.
         */
        public String   name;
        public String   id;
        public DateTime dateTime;
    }

    //------------------------------------------------------------------------------------

    private static final String APP_NAME ="FLY is FUN";
    /**
     * Drive's MIME type for folders, used both when creating the backup folder and as the filter
     * when searching for it.
     */
    private static final String FOLDER_MIME_TYPE ="application/vnd.google-apps.folder";

    //------------------------------------------------------------------------------------
    public interface InitListener {
        /**
         * Called once googleDriveService has been built; after that, uploads and downloads can
         * run.
         */
        void onOK();
        /**
         * Receives a Result with code 9 whenever a sign-in step fails; for most steps the message
         * ends with an error code that identifies the step.
         */
        void onError(Result result);
    }

    //------------------------------------------------------------------------------------

    private InitListener initListener;

    /**
     * Used to look up message strings and to build the OAuth2 credential.
     */
    private Context context;
    /**
     * Null until signInGoogleDrive succeeds; every Drive call in this class goes through it.
     */
    private Drive googleDriveService;
    /**
     * Kept from requestSignIn so that its sign-in intent can be launched.
     */
    private GoogleSignInClient googleSignInClient;

    //------------------------------------------------------------------------------------
    // Creates folder in drive
    private String createFolder (String folderName) {
        // "root" is Drive's alias for the top of My Drive, so the folder is created at the top
        // level. Any exception, including one from a null service, yields null, which
        // getFolderIdCreateIfNecessary turns into a code 2 result.
        try {
            File folderMetadata = new File()
                    .setParents(Collections.singletonList("root"))
                    .setMimeType(FOLDER_MIME_TYPE)
                    .setName(folderName);
            File createdFile = googleDriveService.files().create(folderMetadata).execute();
            if (createdFile == null)
                return null;
            return createdFile.getId();
        } catch (Exception e) {
            return null;
        }
    }

    //------------------------------------------------------------------------------------
    // Delete file with the given id
    private boolean deleteFile (GoogleDriveFileHolder googleDriveFileHolder) {
        // Returns false on an IOException from Drive. The only caller, deletePreviousFiles,
        // ignores that result, so a failed delete does not stop an upload.
        Log.d("AAA", "Found file to delete: " + googleDriveFileHolder.name);
        try {
            googleDriveService.files().delete(googleDriveFileHolder.id).execute();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    //------------------------------------------------------------------------------------
    // Delete all files from Google drive with the same names as in the local files
    private boolean deletePreviousFiles (String folderId, ArrayList<java.io.File> files, String zipMimeType) {
        // A failed listing returns false, so uploadFiles stops before writing anything; failures
        // of individual deletes are not reported.
        ArrayList<GoogleDriveFileHolder> googleDriveFileHolders = getListOfFileIds (folderId, zipMimeType);
        if (googleDriveFileHolders == null)
            return false;
        for (GoogleDriveFileHolder googleDriveFileHolder : googleDriveFileHolders) {
            Log.d("AAA", "Deleting file: " + googleDriveFileHolder.name);
            // Each remote file is compared with every local name, ignoring case, and is deleted at
            // most once. For example, local a.zip and b.zip against remote A.ZIP and c.zip delete
            // only A.ZIP.
            for (java.io.File file : files) {
                String name = file.getName();
                if (name.equalsIgnoreCase(googleDriveFileHolder.name)) {
                    deleteFile (googleDriveFileHolder);
                    break;
                }
            }
        }
        return true;
    }

    //------------------------------------------------------------------------------------
    // Downloads file to file in local directory
    private boolean downloadFile (java.io.File file, String id) {
        Log.d("AAA", "Downloading: " + file.getAbsolutePath());
        // Downloads into a sibling file with ".tmp" appended and renames it onto the target only
        // after the stream is fully written and closed, so an interrupted download leaves the
        // local file untouched.
        java.io.File tmpFile = new java.io.File(file.getPath() + ".tmp");
        try {
            try (FileOutputStream fileOutputStream = new FileOutputStream(tmpFile)) {
                googleDriveService.files().get(id).executeMediaAndDownloadTo(fileOutputStream);
            }
            // If the rename fails, control falls through to delete the temporary file and return
            // false, the same as for a network error.
            if (tmpFile.renameTo(file))
                return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        tmpFile.delete();
        return false;
    }

    //------------------------------------------------------------------------------------
    private String getErrorCodeString(int stringId, int code) {
        // Builds a message of the form "<sign-in error text>, <error code label> 3" from two
        // string resources, so the user can see which sign-in step failed.
        return context.getString(stringId) + ", " + context.getString(R.string.FIFActivity_ErrorCode) +
                " " + code;
    }

    //------------------------------------------------------------------------------------
    // Finds position of the file in a list. Returns -1 if no found. Search is done only by name.
    private int getFilePosition (ArrayList<java.io.File> files, String name) {
        // Linear scan that returns the first match by name only, ignoring case; for example,
        // "Backup.ZIP" matches a local file named backup.zip.
        int size = files.size();
        for (int idx = 0; idx < size; idx++) {
            java.io.File file = files.get(idx);
            if (file.getName().equalsIgnoreCase(name))
                return idx;
        }
        return -1;
    }

    //------------------------------------------------------------------------------------
    // Gets folder ID
    // If necessary, creates folder
    // Folder is assumed to be in the root directory
    private Result getFolderIdCreateIfNecessary (String folderName) {
        String folderId = null;
        Result result;

        // isFolderPresent reports code 10 for a missing folder and Result.OK with the folder id as
        // data when it finds one; any other code, such as a listing error, is passed back
        // unchanged.
        result = isFolderPresent (folderName);
        switch (result.getCode()) {
            case 10:
                // Folder not found, can create
                Log.d("AAA", "Folder need to be created");
                folderId = createFolder (folderName);
                break;
            case Result.OK:
                // Folder exists
                Log.d("AAA", "Folder found");
                folderId = (String)result.getData();
                break;
            default:
                return result;
        }
        // Reached mainly when createFolder failed and returned null.
        if (folderId == null)
            return new Result (2, "Folder id = null");
        Log.d("AAA", "Folder id = " + folderId);
        return new Result (Result.OK, "Folder OK", folderId);
    }

    //------------------------------------------------------------------------------------
    // Collects list of file IDs for files with given mime type
    private ArrayList<GoogleDriveFileHolder> getListOfFileIds (String folderId, String mimeType) {
        // Returns null when the listing fails, and an empty list when the folder holds no file of
        // the given MIME type.
        ArrayList<GoogleDriveFileHolder> googleDriveFileholders = new ArrayList<>(32);
        try {
            // Lists only files directly inside the given folder, of exactly the given MIME type
            // and not in the trash; the fields mask asks Drive for just createdTime, id and name.
            FileList result = googleDriveService.files().list()
                    .setQ("mimeType = '" + mimeType + "' and trashed=false and parents = '" + folderId + "' ")
                    .setSpaces("drive")
                    .setFields ("files(createdTime,id,name)")
                    .execute();
            if (result == null)
                return null;
            int size = result.getFiles().size();
            for (int idx = 0; idx < size; idx++) {
                GoogleDriveFileHolder googleDriveFileHolder = new GoogleDriveFileHolder();
                File file = result.getFiles().get(idx);
                googleDriveFileHolder.id = file.getId();
                googleDriveFileHolder.name = file.getName();
                googleDriveFileholders.add(googleDriveFileHolder);
                // Setting dateTime after add still updates the listed entry, because the list
                // holds the same object.
                googleDriveFileHolder.dateTime = file.getCreatedTime();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return googleDriveFileholders;
    }

    //------------------------------------------------------------------------------------
    private void handleSignInResult(Intent result) {
        // The account lookup is asynchronous: success goes on to build the Drive service, and
        // failure reports error code 3 through initListener.
        Log.d("AAA", "handleSignInResult ***********");
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                        signInGoogleDrive(googleSignInAccount);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("AAA", "handleSignInResult SignIn error " + e.getMessage());
                        initListener.onError(new Result (9, getErrorCodeString(
                                R.string.GoogleDrive_AccountSignInError, 3)));
                    }
                });
    }

    //------------------------------------------------------------------------------------
    // Check whether folder exists
    private Result isFolderPresent (String folderName) {
        // Lists every non-trashed folder the app can see, wherever it sits, and returns the first
        // one whose name matches ignoring case, with its id as the Result data.
        try {
            // Check if directory exists
            FileList fileList = googleDriveService.files().list()
                    .setQ ("mimeType='" + FOLDER_MIME_TYPE + "' and trashed=false")
                    .execute();
            for (File file : fileList.getFiles()) {
                if (file.getName().equalsIgnoreCase(folderName)) {
                    //Folder exists
                    return new Result(Result.OK, "Folder found", file.getId());
                }
            }
            // getFolderIdCreateIfNecessary treats code 10 as a signal to create the folder, while
            // downloadFiles returns it to the caller unchanged.
            return new Result (10, "Folder not found");
        } catch (IOException e) {
            e.printStackTrace();
            return new Result (2, "List of folders error");
        }
    }

    //------------------------------------------------------------------------------------
    private boolean requestSignIn(Activity activity, int signInRequestCode) {
        Log.d("AAA", "Requesting sign-in");

        try {
            // Requests the DRIVE_FILE scope on top of the default sign-in, which limits Drive
            // access to files this app created or opened.
            googleSignInClient = GoogleSignIn.getClient(activity,
                    new GoogleSignInOptions.Builder (GoogleSignInOptions.DEFAULT_SIGN_IN)
                           .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                            .requestEmail()
                            .build());
        } catch (Exception e) {
            // Catch GoogleSignIn.getClient() error
            e.printStackTrace();
            initListener.onError(new Result (9,
                    "Error GoogleSignIn.getClient"));
            return false;
        }

        try {
            // The result arrives later in the host activity's onActivityResult under
            // signInRequestCode; the host must then call this class's onActivityResult.
            activity.startActivityForResult(googleSignInClient.getSignInIntent(),
                    signInRequestCode);
        } catch (Exception e) {
            // Catch startActivityForResult() error
            e.printStackTrace();
            initListener.onError(new Result (9,
                    getErrorCodeString(R.string.GoogleDrive_AccountSignInError, 1)));
            return false;
        }

        return true;
    }

    //------------------------------------------------------------------------------------
    private boolean signInGoogleDrive (GoogleSignInAccount googleSignInAccount) {
        // The credential uses the same DRIVE_FILE scope as the sign-in request; the account from
        // the sign-in task is attached to it next.
        GoogleAccountCredential googleAccountCredential =
                GoogleAccountCredential.usingOAuth2(context,
                        Collections.singleton(DriveScopes.DRIVE_FILE));
        if (googleAccountCredential == null) {
            initListener.onError (new Result (9,
                    getErrorCodeString(R.string.GoogleDrive_AccountSignInError, 4)));
            return false;
        }

        googleAccountCredential.setSelectedAccount (googleSignInAccount.getAccount());
        // Builds the Drive client with the java.net HTTP transport and Gson JSON parsing; from
        // here on all Drive helpers can run.
        googleDriveService =
                new com.google.api.services.drive.Drive.Builder(
                        new NetHttpTransport(),
                        new GsonFactory(),
                        googleAccountCredential)
                        .setApplicationName(APP_NAME)
                        .build();
        if (googleDriveService == null) {
            initListener.onError (new Result (9,
                    getErrorCodeString(R.string.GoogleDrive_AccountSignInError, 5)));
            return false;
        }

        Log.d("AAA", "signInGoogleDrive OK");
        // onOK is reported from the sign-in task's success listener, so it arrives asynchronously
        // after onActivityResult.
        initListener.onOK();
        return true;
    }

    //------------------------------------------------------------------------------------
    // Uploads local file to the folder in Google Drive, returns id of the new file
    private String uploadFileToGoogleDrive (String folderId, java.io.File uploadFile, String zipMimeType) {
        try {
            // The Drive entry gets the local file name, the target folder as its only parent, and
            // the caller's MIME type, which is the type getListOfFileIds later filters on. The
            // uploaded bytes are sent as application/zip.
            File metaData = new File();
            metaData.setName(uploadFile.getName());
            metaData.setParents(Collections.singletonList(folderId));
            metaData.setMimeType(zipMimeType);
            FileContent mediaContent = new FileContent ("application/zip", uploadFile);
            // Asking only for the id keeps the response small; a null return tells uploadFiles
            // that the upload failed.
            File file = googleDriveService.files().create(metaData, mediaContent)
                    .setFields("id")
                    .execute();
            return file.getId();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    //------------------------------------------------------------------------------------
    public GoogleDriveHelper (Context context) {
        super();

        // Only stores the context; no Drive access is possible until init and the sign-in round
        // trip have completed.
        this.context = context;
    }

    //------------------------------------------------------------------------------------
    // Download files from Google Drive
    // Files are identified by their names only
    public Result downloadFiles(String folderName, ArrayList<java.io.File> files,
                                String zipMimeType) {
        Result result;

        // Unlike an upload, a download does not create a missing folder; the code 10 result, or
        // any error result, is returned as is.
        result = isFolderPresent (folderName);
        if (result.getCode() != Result.OK)
            return  result;

        ArrayList<GoogleDriveFileHolder> googleDriveFileHolders =
                getListOfFileIds ((String) result.getData(), zipMimeType);
        // Only remote files whose names match one of the given local files are downloaded, each
        // into that local File.
        if (googleDriveFileHolders == null)
            return new Result (2, "List of files error");
        ArrayList<GoogleDriveFileHolder> downloadedFiles = new ArrayList<>(6);
        int numDownloaded = 0;
        for (GoogleDriveFileHolder googleDriveFileHolder : googleDriveFileHolders) {
            String name = googleDriveFileHolder.name;
            int pos = getFilePosition(files, name);
            if (pos != -1) {
                // File found
                java.io.File file = files.get(pos);
                // Stops at the first failed download with code 2; files already fetched stay
                // replaced on disk.
                if (!downloadFile(file, googleDriveFileHolder.id))
                    return new Result(2, "Downloading error");
                downloadedFiles.add (googleDriveFileHolder);
                // If Drive holds two files with the same name, both are downloaded into the same
                // local file in listing order, and both appear in the returned list and the count.
                numDownloaded++;
            }
        }

        // Check whether there is something to download
        if (numDownloaded == 0)
            return new Result (10, "No backup files");
        else
            return new Result (Result.OK, "Data downloaded OK", downloadedFiles);
    }

    //------------------------------------------------------------------------------------
    // Starts Google sign-in
    public void init(Activity activity, int signInRequestCode, InitListener initListener) {
        // The listener must be set before sign-in starts, because every later failure and the
        // final success are reported through it.
        this.initListener = initListener;
        requestSignIn(activity, signInRequestCode);
    }

    //------------------------------------------------------------------------------------
    // Handle Google sign-in result
    public void onActivityResult (int resultCode, Intent data) {
        // A cancelled sign-in or missing data is reported as error code 2; otherwise the intent is
        // resolved asynchronously.
        if (resultCode == Activity.RESULT_OK && data != null)
            handleSignInResult(data);
        else {
            Log.d("AAA", "onActivityResult SignIn error, resultCode = " + resultCode);
            initListener.onError(new Result (9,
                        getErrorCodeString(R.string.GoogleDrive_AccountSignInError, 2)));
        }
    }

    //------------------------------------------------------------------------------------
    // Transfer files to Google Drive
    public Result uploadFiles (String folderName, ArrayList<java.io.File> files, String zipMimeType,
                               boolean deletePreviousFiles) {
        Result result;

        // An empty list is refused with code 2 before any Drive call is made.
        if (files.isEmpty())
            return new Result (2, "No files to upload");
        // Unlike downloadFiles, this creates the folder when it is absent.
        result = getFolderIdCreateIfNecessary (folderName);
        if (result.getCode() != Result.OK)
            return result; // Error
        String folderId = (String)result.getData();

        // With deletePreviousFiles set, remote files with the same name and MIME type are removed
        // first, so the new uploads replace them rather than sitting beside them; Drive allows
        // several files with the same name in one folder.
        if (deletePreviousFiles && !deletePreviousFiles(folderId, files, zipMimeType))
            return new Result (2, "Google drive delete file error");

        // Save new files to Google drive
        for (java.io.File uploadFile : files) {
            // Uploads in list order and stops at the first failure; files uploaded before the
            // failure remain in Drive.
            String id = uploadFileToGoogleDrive(folderId, uploadFile, zipMimeType);
            if (id == null) {
                Log.d("AAA", "File: " + uploadFile.getName() + " not uploaded");
                return new Result (2, "File upload error");
            }
            Log.d("AAA", "File: " + uploadFile.getName() + " uploaded OK");
        }
        return new Result (Result.OK, "Data uploaded OK");
    }

}
