package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for com.github.barteksc.pdfviewer.listener.OnErrorListener (PDF viewer library, not on
 * Maven Central): told when a document cannot be opened or drawn.
 */
public interface OnErrorListener {
    void onError(Throwable t);
}
