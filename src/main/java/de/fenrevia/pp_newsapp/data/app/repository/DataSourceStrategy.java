package de.fenrevia.pp_newsapp.data.app.repository;

/**
 * Where a repository reads from: ANY takes the cache first, then the server; CLOUD_ONLY forces
 * the server; the TEST_ values read only the cache or only the disk.
 */
public enum DataSourceStrategy {
    ANY,
    CLOUD_ONLY,
    /**
     * These are meant for tests, and no server request is made for them.
     */
    TEST_CACHE_ONLY,
    TEST_DISK_ONLY
}
