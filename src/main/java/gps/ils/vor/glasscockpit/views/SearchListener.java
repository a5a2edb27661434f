package gps.ils.vor.glasscockpit.views;

/**
 * Notifies search events from {@link SearchView} to other elements
 */

public interface SearchListener {

    /**
     * Called after a new search query
     * @param query search query
     * @param isFinal flag indicating if this query is final
     */
    public void onSearch(String query, boolean isFinal);

    /**
     * Called after the search field has been cleared
     */
    public void onSearchCleared();
}
