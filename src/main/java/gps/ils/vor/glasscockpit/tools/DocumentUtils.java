package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.PictureViewer;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** Utilities for (electronic) documents */

public class DocumentUtils
  {
  /** Opens a picture viewer for the given file.
      @param requestCode request code to be used for Activity Result listener
      @param activity the caller
      @param path path to the file */
  
  public static void openPictureViewer
    (final int requestCode, final Activity activity, final String path)
    {
    final File currentFile = new File(path);
    Intent i = new Intent(activity, PictureViewer.class);
    
    //****** Filename/path 
    
    i.putExtra("PictureViewer.filenameKey", path);
    
    //****** Title
    
    String title = currentFile.getName();
    int pos = title.lastIndexOf(".");
    // Strips only a real extension. A leading dot (".hidden") or a trailing dot ("a.") leaves the
    // name as it is. For example, "chart.v2.pdf" becomes "chart.v2".
    if (pos > 0 && pos < title.length()-1)
      title = title.substring(0, pos);
    
    i.putExtra("PictureViewer.title", title);
    
    activity.startActivityForResult(i, requestCode);
    }
  
  //***************************************************************************
  
  /** Information about document */
  
  public static class Document
    {
    /** Document name */
    public String name = "";
    /** Document path */
    public String path = "";
    /** Map type the document was found in */
    public int type = 0; 

    private Document()
      {
      }
    }

  //***************************************************************************
  
  /** Scans the list of documents in a given base name and group.
      Returns null if no documents are available. 
      
      @param mapType map type
      @param baseName base name
      @param country group name
      @return documents with absolute paths */
   
  public static Document[] listDocuments
    (final int mapType, final String baseName, final String country)
    {
    final File pdfFolder = new File(DataFolders.getMapFilePath
     (mapType, baseName, country));
    // Creates the folder if it is missing. The isDirectory test below then returns null when the
    // path exists but is not a folder, or could not be created.
    pdfFolder.mkdirs();

    if (!pdfFolder.isDirectory())
      return null;
    
    final File[] res0 = pdfFolder.listFiles();
    if (res0 != null)
      {
      // The array is sized for every directory entry but is filled from the front with matching
      // files only. Trailing slots stay null, so callers must stop at the first null.
      final Document[] r = new Document[res0.length];
      
      //******* Only files of right type
        
      int j = 0;
      for (final File a: res0)
        {
        if (a.isFile()) 
          {
          final String name0 = a.getAbsolutePath(); 
          // The extension test is made on a lower-cased copy, so ".PDF" matches. The stored path
          // and name keep their original case.
          final String name = name0.toLowerCase();

          if (name.endsWith(".pdf") || name.endsWith(".png")
           || name.endsWith(".jpg") || name.endsWith(".www"))
            {
            Document d = r[j] = new Document();
            d.path = name0; 
            d.name = a.getName(); 
            d.type = mapType;
            j++;
            }
          }
        }    
  
      // Returns an array even when nothing matched, in which case every slot is null. Null is
      // returned only when the folder is unusable or cannot be listed.
      return r;
      }
      
    return null;
    } 

  //***************************************************************************
  
  /** Shows document picker dialog.
      @param context the context
      @param activity activity result receiver
      @param baseName base name
      @param group group name
      @param cancelable passed to the list dialog
      @return false if no group is given */

  public static boolean showDocumentPicker
   (final Context context, final Activity activity,
    final String baseName, final String group,
    final boolean cancelable)
    {
    //********* Group not known

    if (group.length() == 0)
      return false;

    //********* List documents of both map types

    Document[] r1 = listDocuments
     (1, baseName, group);
    Document[] r2 = listDocuments
     (2, baseName, group);

    int count1 = 0, count2 = 0;

    if (r1 != null)
      {
      // Counts the entries up to the first null. This relies on listDocuments packing its matches
      // at the front of the array.
      for (int i=0; i<r1.length; i++)
        {
        final Document fd = r1[i];
        if (fd != null) count1++;
        else break;
        }
      }
      
    if (r2 != null)
      {
      for (int i=0; i<r2.length; i++)
        {
        final Document fd = r2[i];
        if (fd != null) count2++;
        else break;
        }
      }

    //******** Sort and join the lists

    Document[] list = null;

    // When neither type has documents, list stays null and count below becomes 0. The menu then
    // holds only the Google Earth item.
    if (count1 + count2 > 0)
      {
      //******* Create array

      final ArrayList<Document> tmp0 = new ArrayList<Document>();
     
      if (r1 != null)
        for (Document f : r1)
          if (f!=null) tmp0.add(f);
      tmp0.size();
      
      if (r2 != null)
        for (Document f : r2)
          if (f!=null) tmp0.add(f);
      tmp0.size();

      //********** Sort them

      Collections.sort(tmp0, new NameComparator());

      //********** Copy to array

      list = new Document[tmp0.size()];       
      
      for (int i=0; i<list.length; i++)     
        list[i] = tmp0.get(i);
      }

    //******** Create menu items

    int count = list==null ? 0 : list.length;

    ContextMenuBuilder cm = new ContextMenuBuilder(context);
    cm.setColumns(1, 2);
    cm.setType(2);
    cm.setRootTitleRes(R.string.OtherMenuHeaders_SelectDoc);

    // A document's item id is its index in the sorted list. The listener receives the same list,
    // so the ids map back to documents.
    for (int i=0; i<count; i++)
      {
      final String a = gps.ils.vor.glasscockpit.tools.ListUtils.formatName(list[i].name, 2+2, 0);
      final String pathLower = list[i].path.toLowerCase();
      final int icon =
        pathLower.endsWith(".pdf") ? R.drawable.icon_nearest_pdf :
        (pathLower.endsWith(".png") || pathLower.endsWith(".jpg")) ? R.drawable.icon_picture_white :
        pathLower.endsWith(".www") ? R.drawable.icon_www_white : -1;
        
      final String link = "";
      cm.addItem(a, i, -1, icon, link);
      }
      
    //****** Google Earth menu item
     
    cm.addItem(context.getString(R.string.Documents_GoogleEarth), count, -1,
     R.drawable.icon_google_earth, "");

    //********* Show the dialog

    final ListDialog ld = new ListDialog
      (context, cm, -1,
       new PlateActionListener
         (count, activity, baseName, group, list),
       new CallbackImpl(), cancelable);
     
    ld.setMode(1);
    
    // Any failure while showing the dialog is ignored, and true is still returned.
    try {ld.show();}
    catch (Exception e) {}  
    
    return true;
    }
  }
