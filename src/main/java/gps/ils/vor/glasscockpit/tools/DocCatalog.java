/*
 * Builds a catalog of downloadable documents from a server list and marks each entry against what
 * is stored locally. refresh downloads the main info file, parses its entries into allZipList
 * through parseInfo, and follows "include" lines to parse more lists. When all infos are
 * requested, refresh gives each entry a downloaded code and a checked flag, and works out an
 * overall status. Map entries are checked against pictures.json files, and document entries
 * against per-country pdfImportInfo.txt files, which writeImportInfo writes. normalizeUrl reads
 * the static serverUrl, so relative paths resolve against whatever address the last refresh read.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import androidx.preference.PreferenceManager;

import app.overlay.PictureConfig;
import com.google.gson.Gson;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.MapFileInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class DocCatalog {

    private String fileInfo = "";
    
    /**
     * Entries in parse order; refresh clears the list and getDocs hands it out live, not as a
     * copy.
     */
    private ArrayList<MapFileInfo> allZipList=new ArrayList(40);
    public static final String WWW_INFO_PATH = "https://files.example/docs/v1";
    // setting: address of the folder of the document list and the documents
    public static final String SERVER_URL_KEY = "DocCatalog.serverUrl";
    /**
     * Static, so before any refresh normalizeUrl resolves relative paths against the default
     * address.
     */
    private static String serverUrl = WWW_INFO_PATH;
    public static final String INFO_FILE_NAME = "doc4.info";
    public static final String PDF_INFO_FILE = "pdfImportInfo.txt";
    public static final String UNZIPPED_INFO_FILE_APENDIX = ".txt";
    public static final String TYPE_DOC_STR = "DOC";
    public static final String TYPE_MAP_STR = "MAP";
    /**
     * Overall result of a full refresh: 0 if any entry has code 0, 1 if every entry has code 1, 2
     * if any has code 2, otherwise 3.
     */
    private int status=0;

    /**
     * Keeps only trimmed lines longer than 30 characters. A line with at least ten ';' fields
     * becomes an entry; a shorter line is only checked for an include directive, and only when
     * sources is non-null. Example: "include extra/regional-documents.info" has one field, and its
     * second space-separated token is added as the server address +
     * "/extra/regional-documents.info".
     */
    public final void parseInfo(String text, ArrayList<String> sources) {
        // The CR/LF run split drops blank lines and handles both line-ending styles.
        String[] lines = text.split("[\n\r]+");
        for (int line = 0; line < lines.length; line++) {
            String sLine = lines[line].trim();
            // Lines of 30 characters or fewer are ignored, including short include directives.
            if (sLine.length() > 30) {
                String[] subStr = sLine.split("[;]");
                // String.split drops trailing empty fields, so a line ending in empty fields can
                // fall below ten and be skipped as an entry.
                if (subStr.length < 10) {
                    if (sources != null && subStr.length >= 1) {
                        try {
                            if (subStr[0].startsWith("include ")) {
                                Log.d("AAA", subStr[0]);
                                String[] inc = subStr[0].split("[ ]+");
                                if (inc != null && inc.length >= 2) {
                                    Log.d("AAA", inc[1]);
                                    sources.add(DocCatalog.normalizeUrl(inc[1]));
                                }
                            }
                        } catch (Exception e) {
                            // A bad directive skips only that line; parsing goes on.
                            e.printStackTrace();
                        }
                    }
                    continue;
                }
                // Fields 0 to 9 are mandatory in this order; field 10 gives the type (DOC when
                // missing), field 11 the name matched against installed maps, and any later fields
                // are ignored.
                MapFileInfo newMap = new MapFileInfo();
                newMap.fileName = subStr[0];
                newMap.fileSize = subStr[1];
                newMap.wwwPath = DocCatalog.normalizeUrl(subStr[2]);
                newMap.listBoxPath = subStr[3];
                newMap.description = subStr[4];
                // Upper-cased because the code is used as a folder name and as the grouping key in
                // getCheckedCountries.
                newMap.countryCode = subStr[5].toUpperCase();
                newMap.languageCode = subStr[6];
                newMap.sourceUrl = subStr[7];
                newMap.notes = subStr[8];
                newMap.fileTime = subStr[9];
                newMap.type = subStr.length > 10 ? subStr[10] : TYPE_DOC_STR;
                newMap.name = subStr.length > 11 ? subStr[11] : "";
                allZipList.add(newMap);
            }
        }
    }

    /**
     * Returns false, leaving an empty list, when the network type is 1 or the main file comes back
     * empty. Only the part after the first '#' is parsed. Included lists are parsed with null
     * sources, so their own includes are not followed.
     */
    public final boolean refresh(Context context, boolean bAllInfos) {

        // Reset before any early return, so a failed refresh leaves no stale entries or status.
        status = 0;
        fileInfo = "";
        
        allZipList.clear();
        
        int nNetworkType = AppUtils.getNetworkType((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        
        if (nNetworkType==1) 
        	return false;

        // The setting is read again on every call and updates the static value used by
        // normalizeUrl, so it must come before parseInfo.
        serverUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(SERVER_URL_KEY, WWW_INFO_PATH);
        String info = AppUtils.downloadTextHttps(serverUrl, INFO_FILE_NAME);
        
        if (info.length() == 0) 
        	return false;

        // Loaded lazily, at most once, and only if some entry is a map.
        HashMap<String, InstalledDoc> installed = null;
        String[] parts = info.split("[#]");
        if (parts.length > 0)
            fileInfo = parts[0];
        fileInfo = context.getString(R.string.downloadPDFs_InfoDoc);
        if (parts.length > 1) {
            ArrayList<String> sources = new ArrayList(3);
            parseInfo(parts[1], sources);
            // Parsing with null sources adds nothing to the list, so its size stays fixed during
            // this loop.
            for (int n = 0; n < sources.size(); n++) {
                String info2 = AppUtils.downloadTextHttps(sources.get(n), "");
                if (!AppUtils.isNullOrEmpty(info2))
                    parseInfo(info2, null);
            }
        }

        if (bAllInfos) {
            int cntZeroStatus = 0;
            int cntNOTImported = 0;
            int cntNOTDownloaded = 0;
            int len = allZipList.size();
            for (int i = 0; i < len; i++) {
                MapFileInfo fInfo = allZipList.get(i);
                 if (isMapDoc(fInfo)) {
                    if (installed == null) {
                        installed = loadInstalledDocs();
                    }
                    // Code 1 means not found locally, 2 means the local time sorts before the
                    // listed one, and 3 means it is equal or later.
                    fInfo.downloaded = 1;
                    if (fInfo.name != null && !fInfo.name.isEmpty()) {
                        InstalledDoc hereItNow = installed.get(fInfo.name);
                        if (hereItNow != null) {
                            fInfo.airac = hereItNow.airac;
                            // A string comparison: local "2401" against listed "2403" is below
                            // zero, giving 2, while "2403" against "2403" gives 3.
                            if (hereItNow.airac.compareToIgnoreCase(fInfo.fileTime) < 0) fInfo.downloaded = 2;
                            else                                                         fInfo.downloaded = 3;
                        }
                    }
                } else {
                    try {
                        fInfo.downloaded = 1;
                        // Each line of this file is wwwPath;fileName;fileTime, as writeImportInfo
                        // writes it, so field 1 is matched and field 2 is the stored time.
                        String pdfInfoFileName = DataFolders.getDocDir(2) + "/" + fInfo.countryCode + "/" + PDF_INFO_FILE;
                        // A missing file throws and is caught, leaving the entry at code 1.
                        InputStream instream = new FileInputStream(pdfInfoFileName);
                        InputStreamReader inputreader = new InputStreamReader(instream);
                        BufferedReader buffreader = new BufferedReader(inputreader);
                        String line;
                        while ((line = buffreader.readLine()) != null) {
                            String[] subStr = line.split("[;]");
                            if (subStr.length < 3) continue;
                            if (subStr[1].equalsIgnoreCase(fInfo.fileName)) {
                                fInfo.airac = subStr[2];
                                if (fInfo.airac.compareToIgnoreCase(fInfo.fileTime) < 0) fInfo.downloaded = 2;
                                else 													  fInfo.downloaded = 3;
                                break;
                            }
                        }
                        instream.close();

                    } catch (Exception ignored) {}
                }
                // Only code 2 entries are checked, which is what getCheckedCountries and
                // writeImportInfo select on.
                switch (fInfo.downloaded) {
                    case 0: 
                         cntNOTDownloaded++;
                         fInfo.isChecked = false; 
                         break;
                    case 1: 
                         cntNOTImported++;
                         fInfo.isChecked = false;
                         break;
                    case 2:
                    	 cntZeroStatus++; 
                    	 fInfo.isChecked = true;   
                    	 break;
                    default: fInfo.isChecked = false;
                }
            }
            if (cntNOTDownloaded > 0)  status =  0;
            else {
                // Reached only when no entry has code 0; all entries at code 1 gives status 1.
                if (len == cntNOTImported) status =  1;
                else {
                    if (cntZeroStatus > 0)       status =  2;
                    else                         status =  3;
                }
            }
        }
        return true;
    }

    /**
     * Returns the distinct country codes of checked document (non-map) entries in first-seen
     * order; contains is case-sensitive, but parseInfo has upper-cased the codes.
     */
    public final ArrayList<String> getCheckedCountries() {
        ArrayList<String> countries = new ArrayList<>();
        int len = allZipList.size();
        for (int i = 0; i < len; i++) {
            MapFileInfo fInfo = allZipList.get(i);
            if (fInfo.isChecked && !isMapDoc(fInfo) && !countries.contains(fInfo.countryCode)) countries.add(fInfo.countryCode);
        }
        return countries;
    }

    public final ArrayList<MapFileInfo> getDocs() {
        return allZipList;
    }

    public final int getStatus() {
        return status;
    }

    /**
     * Sets every entry of the country (case-insensitive) to code 1 and leaves isChecked and status
     * unchanged.
     */
    public final void checkCountry(String country) {
        int len = allZipList.size();
        for (int i = 0; i < len; i++) {
            MapFileInfo fInfo = allZipList.get(i);
            if (fInfo.countryCode.equalsIgnoreCase (country)) fInfo.downloaded = 1;
        }
    }

    /**
     * For each checked country, rewrites its pdfImportInfo.txt with one CRLF-ended line per
     * checked document entry. The next refresh then finds the listed fileTime stored for those
     * files, so the comparison gives 0 and they become code 3.
     */
    public final void writeImportInfo() {
        ArrayList<String> downloadedLanguages = getCheckedCountries();
        int dcf = downloadedLanguages.size();
        if (dcf == 0) return; // nothing to do
        for (int index = 0; index < dcf; index++) {
            String info = "";
            int len = allZipList.size();
            for (int i = 0; i < len; i++) {
                MapFileInfo fInfo = allZipList.get(i);
                if (fInfo.isChecked && !isMapDoc(fInfo) && fInfo.countryCode.equalsIgnoreCase(downloadedLanguages.get(index))) {
                    info += fInfo.wwwPath + ";" + fInfo.fileName + ";" + fInfo.fileTime + "\r\n";
                }
            }
            String desiDir = DataFolders.getDocDir(2) + "/" + downloadedLanguages.get(index);
            File dir = new File(desiDir);
            // Creates the country folder if it is missing, so the writer can open the file.
            dir.mkdirs();
            try {
                String desiPath = AppUtils.joinPath(desiDir, PDF_INFO_FILE);
                File desiFile = new File(desiPath);
                if (desiFile.exists()) desiFile.delete();
                desiPath = AppUtils.joinPath(desiDir, PDF_INFO_FILE);
                FileWriter fstream = new FileWriter(desiPath);
                BufferedWriter out = new BufferedWriter(fstream);
                out.write(info);
                out.close();
            }catch (IOException e) {
                // A write failure is only logged, and the next country is still written.
                e.printStackTrace();
            }
        }
    }

    /**
     * Each name is a path relative to the same document folder that refresh and writeImportInfo
     * use, and it is deleted recursively.
     */
    public static void deleteFiles(ArrayList<String> fileNames) {
        for (int f = 0; f < fileNames.size(); f++) {
            String path = DataFolders.getDocDir(2) + "/" + fileNames.get(f);
            AppUtils.deleteRecursive((new File(path)));
        }
    }

    /**
     * Scans the overlay folder and its direct subfolders, one level deep, keyed by the name in
     * each pictures.json. If two folders share a name, the later one scanned replaces the earlier,
     * and subfolder order follows listFiles.
     */
    public static HashMap loadInstalledDocs() {
        HashMap<String, InstalledDoc> docs = new HashMap<String, InstalledDoc>();

        File dir = new File(DataFolders.getMapPictureOverlayDir());
        //--- load root folder -----------------------------------------------------------
        loadDocDirectory(dir, docs);

        //--- load sub folders -----------------------------------------------------------
        File files[] = dir.listFiles();
        // listFiles returns null when the folder is missing or unreadable, so only the root is
        // tried.
        if (files != null) for (File file : files) if (file.isDirectory()) loadDocDirectory(file, docs);

        return docs;

    }

    /**
     * Adds an entry only when the JSON parses and has a non-empty name. A missing AIRAC becomes
     * "", which sorts before any non-empty listed time, so refresh gives that entry code 2.
     */
    public static void loadDocDirectory(File folder, HashMap<String, InstalledDoc> docs)  {
       File infoFile = new File(folder, "pictures.json");
       if (infoFile.exists()) {
           String mapConfigStr = AppUtils.readFileText(infoFile.getAbsolutePath());
           if (!AppUtils.isNullOrEmpty(mapConfigStr))
           {
               try {
                   Gson gson = new Gson();
                   PictureConfig config = gson.fromJson(mapConfigStr, PictureConfig.class);
                   if (config != null && config.name != null && !config.name.isEmpty()) {
                       InstalledDoc doc = new InstalledDoc();
                       doc.dir = folder;
                       doc.airac = config.AIRAC != null ? config.AIRAC : "";
                       docs.put(config.name, doc);
                   }
               } catch (Exception e) {
                   // Malformed JSON skips only this folder.
                   e.printStackTrace();
               }
           }
       }
    }


    public static class InstalledDoc {
       public File dir; public String airac="";
    }


    /**
     * Null-safe; type matching is case-insensitive, so "map" also counts.
     */
    public static boolean isMapDoc(MapFileInfo fInfo) {
        return fInfo != null && DocCatalog.TYPE_MAP_STR.equalsIgnoreCase(fInfo.type);
    }

    /**
     * Trailing slashes are stripped. A relative path is joined under the server address without its
     * leading slashes, for example "/a/b/" becomes the server address + "/a/b", and an empty path
     * becomes the root itself.
     */
    public static String normalizeUrl(String url) {

        String normURL = url.trim();
        while (normURL.endsWith("/")) normURL = normURL.substring(0, normURL.length() - 1);
        String sLower = normURL.toLowerCase();
        // The scheme check ignores case; absolute URLs are only trimmed and stripped of trailing
        // slashes.
        if (!sLower.startsWith("https://") && !sLower.startsWith("http://")) {
            while (normURL.startsWith("/")) normURL = normURL.substring(1);
            String rootPath = serverUrl;
            while (rootPath.endsWith("/")) rootPath = rootPath.substring(0, rootPath.length()-1);
            if (normURL.isEmpty()) normURL = rootPath;
            else                   normURL = rootPath + "/" + normURL;
        }
        return normURL;
    }

}
