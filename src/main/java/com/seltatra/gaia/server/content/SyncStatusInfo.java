package com.seltatra.gaia.server.content;

/**
 * The sync status of one authority, as ContentSyncProxy.getSyncStatus answers it.
 */
public class SyncStatusInfo {
}
