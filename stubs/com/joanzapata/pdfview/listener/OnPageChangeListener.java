// Stand-in for android-pdfview's OnPageChangeListener (no registry here serves android-pdfview).
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
