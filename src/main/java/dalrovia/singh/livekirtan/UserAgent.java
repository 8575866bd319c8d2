/*
 * Holds constants only; nothing here is created or changed at runtime.
 */
package dalrovia.singh.livekirtan;

/**
 * User-Agent values sent when MetadataManager opens a stream.
 */
class UserAgent {
    static final String WINDOWS_MEDIA_PLAYER = "Windows-Media-Player/11.0.5721.5145";
}
