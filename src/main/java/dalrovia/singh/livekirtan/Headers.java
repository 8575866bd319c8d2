/*
 * Names of the ICY and Icecast response headers that audio streaming servers send, carrying
 * station name, genre, bitrate, description and audio info.
 */
package dalrovia.singh.livekirtan;

/**
 * Response Headers
 */
class Headers {
    public static final String NAME = "icy-name";
    public static final String GENRE = "icy-genre";
    public static final String BR = "icy-br";
    public static final String DESC = "icy-description";
    public static final String INFO = "ice-audio-info";
}
