/*
 * Declares one call taking text content, a list of files and an int.
 */
package com.zc.molihealth.ui.request;

import java.io.File;
import java.util.List;

public interface ArticleRequester {
    void publish(String content,List<File> files,int max);
}
