// Stand-in for android-pdfview's OnLoadCompleteListener (no registry here serves android-pdfview).
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
