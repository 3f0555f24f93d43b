/*
 * Holds a process-wide pool of three worker threads, which queues any further tasks, plus marker
 * strings for splitting and tagging text.
 */
package com.pelnevio.zone.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownConstantCls {
	public static ExecutorService THREADPOOL = Executors.newFixedThreadPool(3);
	public static final String ROWSPERATOR = "<br>";
	public static final String SPERATOR = "--g85w-wls--";
	public static final String COMMENTSPERATOR = "--g83wls--";
	public static final String COMMENTROW = "<comment__row>";
	public static final String MIME_TYPE_IMAGE_JPEG = "image/*";

}
