package com.api.applications.boxer.managers;

import com.api.iwl.util.BackgroundProcessingQueue;

/**
 * Shared logging reentrant locks and background
 * processing queues used across the application.
 */

public class ConcurrencyManager {

    /**
     * Lock for synchronizing the saving
     * of TIFF files.
     */

    public static LoggingReentrantLock s_TiffSaveLock = new LoggingReentrantLock(true, "s_TiffSaveLock");



   /**
     * Lock governing thumbnail generation.
     */

    public static LoggingReentrantLock s_ThumbnailLock = new LoggingReentrantLock(true, "s_ThumbnailLock");



    /**
     * Lock to block access to the entire dataBuffer,
     * used to ensure only a single client is reading
     * or writing access the entire buffer space at once.
     */

    public static LoggingReentrantLock s_BufferLock = new LoggingReentrantLock(true, "s_BufferLock");


    /**
     * Lock to block access to the movie frame data buffers.
     */

    public static LoggingReentrantLock s_MovieLock = new LoggingReentrantLock(true, "MovieLock");


    /**
     * Lock controlling access to the background
     * focus finder worker.
     */

    public static LoggingReentrantLock s_FocusFinderLock = new LoggingReentrantLock(true, "FFWorkerLock");


    /**
     * Serializes scanner accessing during scanning.
     */

    public static LoggingReentrantLock s_ScanAccessLock = new LoggingReentrantLock(true, "ScanAccessLock");



   /**
     * Controls scan pausing.
     */

    public static LoggingReentrantLock s_ScanPauseLock = new LoggingReentrantLock(true, "ScanPauseLock");



    /**
     * Ensures exclusive access to the robot state.
     */

    public static LoggingReentrantLock s_RobotStateLock = new LoggingReentrantLock(true, "RobotStateLock");



   /**
     * Controls access to modifications of scan information.
     */

    public static LoggingReentrantLock s_ScanInfoLock = new LoggingReentrantLock(true, "ScanInfoLock");




   /**
     * Queue for performing background tiff saving.
     */

    public static BackgroundProcessingQueue s_SaveTiffQueue = new BackgroundProcessingQueue("SaveTiffThread", 7);


    /**
     * Queue for generating thumbnails in the background.
     */

    public static BackgroundProcessingQueue s_GenThumbnailQueue = new BackgroundProcessingQueue("GenThumbnailThread");

    /**
     * Queue for notifications.
     */

    public static BackgroundProcessingQueue s_NotifyQueue = new BackgroundProcessingQueue("NotifyQueue");

    /**
     * Queue for processing a thumbnail.
     */
    public static BackgroundProcessingQueue s_ThumbnailProcessingQueue = new BackgroundProcessingQueue("ThumbnailProcessing");

    /**
     * Queue for resizing an in memory thumbnail.
     */
    public static BackgroundProcessingQueue s_ThumbnailResizingQueue = new BackgroundProcessingQueue("ThumbnailResizing", 3);

}
