/*
 * Empty FileProvider subclass; all content-URI file sharing comes from FileProvider.
 */
package com.drataro.core.download;

import androidx.core.content.FileProvider;

public class FileDownloadProvider extends FileProvider {
}
