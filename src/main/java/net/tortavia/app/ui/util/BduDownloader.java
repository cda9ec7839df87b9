/*
 * Enumerates four download states: not started, downloading, failed, succeeded.
 */
package net.tortavia.app.ui.util;

public class BduDownloader {
	public enum DownloadState{
		NOTSTART,DOWNLOADING,DOWNLOADFAILED,DOWNLOADSUCCESS
	}
}
