/*
 * ContentCopyTask that holds a SearchView. It declares no methods of its own.
 */
package gps.ils.vor.glasscockpit.views;

 public final class SearchClearListener implements ContentCopyTask {
     final SearchView searchView;

     public SearchClearListener(SearchView searchView) {
         this.searchView = searchView;
     }
 }
