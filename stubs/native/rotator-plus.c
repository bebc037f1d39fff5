/*
 * Stands in for the SDK's native url rotator, librotator-plus.so (the JNI side of
 * com.dordezo.androidkeepsolidcommon.commonsdk.transport.jni.UrlRotator and UrlRotatorLite).
 *
 * Every url it answers comes from a Java system property that points at this machine's
 * replacements; each may list several candidates, separated by commas: vpnlite.rotator.url (the
 * API, simplex and auth urls) and vpnlite.rotator.liteUrl.
 * The current candidate of each type is the first until findAvailibleURLs moves on to the next one
 * that accepts a TCP connection. A changed property starts again at its first candidate.
 */
#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <unistd.h>

#define MAX_URL 512
#define MAX_CANDIDATES 16
#define CONNECT_TIMEOUT_MS 1000

enum { TYPE_API, TYPE_SIMPLEX, TYPE_AUTH, TYPE_COUNT };

/* The property text each index belongs to, so a new text starts at its first candidate. */
static char seen_value[TYPE_COUNT][MAX_URL * 4];
static int current_index[TYPE_COUNT];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Reads a system property into out; returns 0 when it is not set. */
static int get_property(JNIEnv *env, const char *name, char *out, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, key);
    int found = 0;
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
        (*env)->DeleteLocalRef(env, value);
        found = out[0] != '\0';
    }
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, system);
    return found;
}

/* Splits a comma-separated list in place, trimming spaces; returns the number of candidates. */
static int split_candidates(char *list, char *candidates[MAX_CANDIDATES]) {
    int count = 0;
    char *save = NULL;
    for (char *item = strtok_r(list, ",", &save); item != NULL && count < MAX_CANDIDATES; item = strtok_r(NULL, ",", &save)) {
        while (*item == ' ') item++;
        char *end = item + strlen(item);
        while (end > item && end[-1] == ' ') *--end = '\0';
        if (*item != '\0') candidates[count++] = item;
    }
    return count;
}

/* Whether the url's host accepts a TCP connection on the url's port (80 or 443 by default). */
static int url_answers(const char *url) {
    char host[MAX_URL], port[16];
    const char *rest = strstr(url, "://");
    if (rest == NULL) return 0;
    snprintf(port, sizeof port, "%s", strncmp(url, "https", 5) == 0 ? "443" : "80");
    rest += 3;
    size_t host_len = strcspn(rest, ":/?");
    const char *after = rest + host_len;
    if (host_len == 0 || host_len >= sizeof host) return 0;
    memcpy(host, rest, host_len);
    host[host_len] = '\0';
    if (*after == ':') {
        size_t port_len = strcspn(after + 1, "/?");
        if (port_len == 0 || port_len >= sizeof port) return 0;
        memcpy(port, after + 1, port_len);
        port[port_len] = '\0';
    }

    struct addrinfo hints, *addresses = NULL;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &addresses) != 0) return 0;
    int answered = 0;
    for (struct addrinfo *a = addresses; a != NULL && !answered; a = a->ai_next) {
        int fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd < 0) continue;
        fcntl(fd, F_SETFL, fcntl(fd, F_GETFL, 0) | O_NONBLOCK);
        if (connect(fd, a->ai_addr, a->ai_addrlen) == 0) {
            answered = 1;
        } else if (errno == EINPROGRESS) {
            struct pollfd p = { fd, POLLOUT, 0 };
            int error = 0;
            socklen_t length = sizeof error;
            if (poll(&p, 1, CONNECT_TIMEOUT_MS) == 1
                    && getsockopt(fd, SOL_SOCKET, SO_ERROR, &error, &length) == 0 && error == 0) {
                answered = 1;
            }
        }
        close(fd);
    }
    freeaddrinfo(addresses);
    return answered;
}

/* Copies the current candidate of a type into out; returns 0 when the type has none. */
static int current_url(JNIEnv *env, int type, char *out, size_t size) {
    char value[MAX_URL * 4];
    char *candidates[MAX_CANDIDATES];
    if (!get_property(env, "vpnlite.rotator.url", value, sizeof value)) return 0;
    if (strcmp(value, seen_value[type]) != 0) {
        snprintf(seen_value[type], sizeof seen_value[type], "%s", value);
        current_index[type] = 0;
    }
    int count = split_candidates(value, candidates);
    if (count == 0) return 0;
    snprintf(out, size, "%s", candidates[current_index[type] % count]);
    return 1;
}

static jstring current_string(JNIEnv *env, int type) {
    char url[MAX_URL];
    return current_url(env, type, url, sizeof url) ? (*env)->NewStringUTF(env, url) : NULL;
}

JNIEXPORT jobject JNICALL
Java_com_dordezo_androidkeepsolidcommon_commonsdk_transport_jni_UrlRotator_getCurrentUrls(JNIEnv *env, jclass clazz) {
    pthread_mutex_lock(&lock);
    jstring api = current_string(env, TYPE_API);
    jstring simplex = current_string(env, TYPE_SIMPLEX);
    jstring auth = current_string(env, TYPE_AUTH);
    pthread_mutex_unlock(&lock);
    jclass urls = (*env)->FindClass(env, "com/dordezo/androidkeepsolidcommon/commonsdk/transport/entities/CurrentUrls");
    if (urls == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, urls, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, urls, init, api, simplex, auth);
}

/* Moves each type to the next candidate after its current one that answers; true when any moved. */
JNIEXPORT jboolean JNICALL
Java_com_dordezo_androidkeepsolidcommon_commonsdk_transport_jni_UrlRotator_findAvailibleURLs(JNIEnv *env, jclass clazz, jobject context) {
    jboolean moved = JNI_FALSE;
    pthread_mutex_lock(&lock);
    for (int type = 0; type < TYPE_COUNT; type++) {
        char url[MAX_URL], value[MAX_URL * 4];
        char *candidates[MAX_CANDIDATES];
        if (!current_url(env, type, url, sizeof url)) continue;
        snprintf(value, sizeof value, "%s", seen_value[type]);
        int count = split_candidates(value, candidates);
        for (int step = 1; step < count; step++) {
            int index = (current_index[type] + step) % count;
            if (url_answers(candidates[index])) {
                current_index[type] = index;
                moved = JNI_TRUE;
                break;
            }
        }
    }
    pthread_mutex_unlock(&lock);
    return moved;
}

/*
 * The bundle holds no certificates (the app's clients trust the HTTPS lite API replacement through
 * the JVM's trust store): the file is created empty in the app's files directory, and its path is
 * returned.
 */
JNIEXPORT jstring JNICALL
Java_com_dordezo_androidkeepsolidcommon_commonsdk_transport_jni_UrlRotatorLite_installCABundle(JNIEnv *env, jclass clazz, jobject context) {
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jmethodID getFilesDir = (*env)->GetMethodID(env, contextClass, "getFilesDir", "()Ljava/io/File;");
    jobject dir = (*env)->CallObjectMethod(env, context, getFilesDir);
    if (dir == NULL || (*env)->ExceptionCheck(env)) return NULL;
    jclass fileClass = (*env)->GetObjectClass(env, dir);
    jmethodID getPath = (*env)->GetMethodID(env, fileClass, "getAbsolutePath", "()Ljava/lang/String;");
    jstring dirPath = (jstring) (*env)->CallObjectMethod(env, dir, getPath);
    const char *chars = (*env)->GetStringUTFChars(env, dirPath, NULL);
    char path[MAX_URL * 2];
    snprintf(path, sizeof path, "%s/rotator-ca-bundle.pem", chars);
    (*env)->ReleaseStringUTFChars(env, dirPath, chars);
    FILE *bundle = fopen(path, "a");
    if (bundle == NULL) return NULL;
    fclose(bundle);
    return (*env)->NewStringUTF(env, path);
}

/* The first lite candidate that answers, or null; null as well when the CA bundle is missing. */
JNIEXPORT jstring JNICALL
Java_com_dordezo_androidkeepsolidcommon_commonsdk_transport_jni_UrlRotatorLite_getLiteUrl(JNIEnv *env, jclass clazz, jstring caBundlePath) {
    if (caBundlePath == NULL) return NULL;
    const char *bundle = (*env)->GetStringUTFChars(env, caBundlePath, NULL);
    int readable = access(bundle, R_OK) == 0;
    (*env)->ReleaseStringUTFChars(env, caBundlePath, bundle);
    char value[MAX_URL * 4];
    char *candidates[MAX_CANDIDATES];
    if (!readable || !get_property(env, "vpnlite.rotator.liteUrl", value, sizeof value)) return NULL;
    int count = split_candidates(value, candidates);
    for (int i = 0; i < count; i++) {
        if (url_answers(candidates[i])) return (*env)->NewStringUTF(env, candidates[i]);
    }
    return NULL;
}
