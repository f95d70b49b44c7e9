package com.api.applications.boxer.ui.datareview.models;

/**
 * Whether the open data review windows are synchronised: when synced, moving to another field,
 * time point or Z section in one viewer moves the others too.
 */
public class DataReviewSyncModel
{
	private static final DataReviewSyncModel s_Instance = new DataReviewSyncModel();

	/**
	 * Volatile, so a change made on one thread is seen by readers on other threads without
	 * locking.
	 */
	private volatile boolean m_Synced = false;

	private DataReviewSyncModel()
	{
	}

	public static DataReviewSyncModel getInstance()
	{
		return s_Instance;
	}

	public boolean isSynced()
	{
		return m_Synced;
	}

	public void setSynced(boolean synced)
	{
		m_Synced = synced;
	}
}
