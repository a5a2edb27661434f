package gps.ils.vor.glasscockpit.tools;

import java.util.Comparator;

/**
 * Orders documents by name, ignoring case; elements must be DocumentUtils.Document.
 */
public class NameComparator implements Comparator {

    @Override
    public final int compare(Object _doc1, Object _doc2) {
        DocumentUtils.Document doc1 = (DocumentUtils.Document) _doc1;
        DocumentUtils.Document doc2 = (DocumentUtils.Document) _doc2;
        return doc1.name.compareToIgnoreCase(doc2.name);
    }
}
