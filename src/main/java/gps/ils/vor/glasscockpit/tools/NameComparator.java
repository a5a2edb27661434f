package gps.ils.vor.glasscockpit.tools;

import java.util.Comparator;

/**
 * Orders documents by name, ignoring case; elements must be DocumentList.Document.
 */
public class NameComparator implements Comparator {

    @Override
    public final int compare(Object _doc1, Object _doc2) {
        DocumentList.Document doc1 = (DocumentList.Document) _doc1;
        DocumentList.Document doc2 = (DocumentList.Document) _doc2;
        return doc1.name.compareToIgnoreCase(doc2.name);
    }
}
