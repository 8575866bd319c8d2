/*
 * Stand-in for the app's native library "player" (GlobalApp.play()).
 * The real library is not part of this project. This one reads a plain settings file, one config
 * field a line (path in LIVE_KIRTAN_PLAYER_CONF, default stubs/player/player.conf), and returns the
 * fields Base64-encoded and joined by '-', the form GlobalApp.loadConfig reads.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char ALPHABET[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static size_t encode(const unsigned char *in, size_t len, char *out) {
    size_t o = 0;
    for (size_t i = 0; i < len; i += 3) {
        unsigned v = in[i] << 16 | (i + 1 < len ? in[i + 1] << 8 : 0) | (i + 2 < len ? in[i + 2] : 0);
        out[o++] = ALPHABET[v >> 18 & 63];
        out[o++] = ALPHABET[v >> 12 & 63];
        out[o++] = i + 1 < len ? ALPHABET[v >> 6 & 63] : '=';
        out[o++] = i + 2 < len ? ALPHABET[v & 63] : '=';
    }
    return o;
}

JNIEXPORT jstring JNICALL Java_dalrovia_singh_livekirtan_GlobalApp_play(JNIEnv *env, jclass cls) {
    const char *path = getenv("LIVE_KIRTAN_PLAYER_CONF");
    FILE *f = fopen(path ? path : "stubs/player/player.conf", "r");
    char line[1024], result[16384];
    size_t o = 0;
    while (f && fgets(line, sizeof line, f) && o + 2 * sizeof line < sizeof result) {
        line[strcspn(line, "\r\n")] = 0;
        if (o > 0) result[o++] = '-';
        o += encode((const unsigned char *) line, strlen(line), result + o);
    }
    if (f) fclose(f);
    result[o] = 0;
    return (*env)->NewStringUTF(env, result);
}
