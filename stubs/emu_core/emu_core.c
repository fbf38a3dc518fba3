/*
 * Stand-in for the native emulator core library emu_core (libemu_core.so), which backs the static
 * native methods of com.valranex.EmuEngine. It emulates nothing: it keeps the state the calls set,
 * draws a test picture showing the frame count and the pad state, writes silence, and keeps real
 * state files and in-memory rewind snapshots so that every screen reaching the engine runs.
 * Built by pom.xml (gcc, generate-sources) into target/native.
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <ctype.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define FN(name) JNICALL Java_com_valranex_EmuEngine_##name
#define WIDTH 640
#define HEIGHT 480
#define SOUND_RATE 44100
#define FPS 60
#define SOUND_SHORTS (SOUND_RATE / FPS * 2) /* interleaved stereo shorts per frame: 1470 */
#define PATH_LEN 1024
#define MAX_OPTIONS 32
#define STATE_MAGIC 0x53554d45u /* "EMUS" */

typedef struct { uint32_t frames; int32_t keys[2]; } Snapshot;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int inited;
static uint32_t frames;
static volatile int32_t keys[2];
static char disk[PATH_LEN], romSaveFile[PATH_LEN], rtcFile[PATH_LEN], mcd[2][PATH_LEN];
static char optKey[MAX_OPTIONS][64], optValue[MAX_OPTIONS][256];
static int optCount;
static char **cheats;
static int cheatCount;
static int serialPartner, serialListener;
/* rewind: a ring of at most snapMax snapshots, snapHead = index of the newest */
static Snapshot *snaps;
static int snapOn, snapInterval, snapMax, snapNum, snapHead, preview;
static char snapBase[PATH_LEN];

/* Copies a Java string into dst (empty for null). */
static void keep(JNIEnv *env, jstring s, char *dst, size_t n) {
    dst[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return;
    snprintf(dst, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static int fileExists(const char *path) {
    struct stat st;
    return path[0] && stat(path, &st) == 0;
}

static void clearCheats(void) {
    for (int i = 0; i < cheatCount; i++) free(cheats[i]);
    free(cheats);
    cheats = NULL;
    cheatCount = 0;
}

static void clearSnapshots(void) {
    free(snaps);
    snaps = NULL;
    snapOn = snapNum = snapHead = snapMax = 0;
}

static void resetState(void) {
    frames = 0;
    keys[0] = keys[1] = 0;
    disk[0] = romSaveFile[0] = rtcFile[0] = mcd[0][0] = mcd[1][0] = 0;
    optCount = 0;
    serialPartner = serialListener = 0;
    preview = 0;
    clearCheats();
    clearSnapshots();
}

void FN(init)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    resetState(); /* may be called again without unInit: start over */
    inited = 1;
    pthread_mutex_unlock(&lock);
}

void FN(unInit)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    resetState();
    inited = 0;
    pthread_mutex_unlock(&lock);
}

void FN(powerOnReset)(JNIEnv *env, jclass c) { frames = 0; }

jint FN(getWidth)(JNIEnv *env, jclass c) { return WIDTH; }
jint FN(getHeight)(JNIEnv *env, jclass c) { return HEIGHT; }
jint FN(getMaxWidth)(JNIEnv *env, jclass c) { return WIDTH; }
jint FN(getMaxHeight)(JNIEnv *env, jclass c) { return HEIGHT; }
jdouble FN(getFps)(JNIEnv *env, jclass c) { return FPS; }
jint FN(getSoundRate)(JNIEnv *env, jclass c) { return SOUND_RATE; }
jint FN(getSoundBufferSize)(JNIEnv *env, jclass c) { return SOUND_SHORTS; }

void FN(setKeyState)(JNIEnv *env, jclass c, jint port, jint state) {
    if (port == 0 || port == 1) keys[port] = state;
}

static void fillRect(uint16_t *p, int x, int y, int w, int h, uint16_t colour) {
    for (int j = y; j < y + h; j++)
        for (int i = x; i < x + w; i++) p[j * WIDTH + i] = colour;
}

/* A row of 32 blocks, 20 px wide: lit (on) where the bit of value is set. */
static void drawBits(uint16_t *p, int y, uint32_t value, uint16_t on) {
    for (int b = 0; b < 32; b++) fillRect(p, b * 20 + 2, y, 16, 40, (value >> (31 - b)) & 1 ? on : 0x2104);
}

/* One frame: the picture, silence, and about one frame of time. */
jboolean FN(run)(JNIEnv *env, jclass c, jobject buf, jshortArray audio) {
    uint16_t *p = (*env)->GetDirectBufferAddress(env, buf);
    pthread_mutex_lock(&lock);
    frames++;
    if (snapOn && !preview && snaps != NULL && frames % snapInterval == 0) {
        snapHead = (snapHead + 1) % snapMax;
        snaps[snapHead] = (Snapshot) { frames, { keys[0], keys[1] } };
        if (snapNum < snapMax) snapNum++;
    }
    uint32_t f = frames;
    pthread_mutex_unlock(&lock);
    if (p != NULL && (*env)->GetDirectBufferCapacity(env, buf) >= WIDTH * HEIGHT * 2) {
        fillRect(p, 0, 0, WIDTH, HEIGHT, 0x0008);               /* dark blue background */
        drawBits(p, 40, f, 0xffff);                             /* frame count, binary, white */
        drawBits(p, 200, (uint32_t) keys[0], 0x07e0);           /* port 0 keys, green */
        drawBits(p, 300, (uint32_t) keys[1], 0xf800);           /* port 1 keys, red */
        fillRect(p, (int) (f % WIDTH), 100, 4, 80, 0xffe0);     /* a yellow bar moving with the frames */
    }
    if (audio != NULL) {
        static const jshort silence[SOUND_SHORTS];
        jsize n = (*env)->GetArrayLength(env, audio);
        (*env)->SetShortArrayRegion(env, audio, 0, n < SOUND_SHORTS ? n : SOUND_SHORTS, silence);
    }
    struct timespec ts = { 0, 16000000L };
    nanosleep(&ts, NULL);
    return JNI_TRUE;
}

/*
 * Copies the RGB565 buffer (rows of WIDTH pixels) into the bitmap through Bitmap.setPixels, which
 * takes ARGB ints and works for every bitmap config (also under Robolectric's legacy bitmaps, where
 * copyPixelsFromBuffer handles 4-byte pixels only).
 */
jboolean FN(getBitmapByTexure)(JNIEnv *env, jclass c, jobject bitmap, jobject buffer) {
    const uint16_t *p = (*env)->GetDirectBufferAddress(env, buffer);
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    jmethodID getW = (*env)->GetMethodID(env, bc, "getWidth", "()I");
    jmethodID getH = (*env)->GetMethodID(env, bc, "getHeight", "()I");
    jmethodID setPixels = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
    if (p == NULL || getW == NULL || getH == NULL || setPixels == NULL) return JNI_FALSE;
    jint w = (*env)->CallIntMethod(env, bitmap, getW);
    jint h = (*env)->ExceptionCheck(env) ? 0 : (*env)->CallIntMethod(env, bitmap, getH);
    if ((*env)->ExceptionCheck(env)) return JNI_FALSE;
    if (w > WIDTH) w = WIDTH;
    if (h > HEIGHT) h = HEIGHT;
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    if (pixels == NULL) return JNI_FALSE;
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            uint16_t v = p[y * WIDTH + x];
            int r = (v >> 11) & 31, g = (v >> 5) & 63, b = v & 31;
            px[y * w + x] = (jint) (0xff000000u | (uint32_t) ((r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | (b << 3 | b >> 2)));
        }
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
    (*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, pixels);
    return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}

/* State file: magic, frame count, keys of ports 0/1, disk path (length + bytes), then the cheat codes
   in force, one per line (loadState does not read them back). */
void FN(saveState)(JNIEnv *env, jclass c, jstring path) {
    char name[PATH_LEN];
    keep(env, path, name, sizeof name);
    FILE *f = fopen(name, "wb");
    if (f == NULL) return;
    pthread_mutex_lock(&lock);
    uint32_t head[4] = { STATE_MAGIC, frames, (uint32_t) keys[0], (uint32_t) keys[1] };
    uint32_t len = (uint32_t) strlen(disk);
    fwrite(head, sizeof head, 1, f);
    fwrite(&len, sizeof len, 1, f);
    fwrite(disk, 1, len, f);
    for (int i = 0; i < cheatCount; i++) fprintf(f, "%s\n", cheats[i]);
    pthread_mutex_unlock(&lock);
    fclose(f);
}

void FN(loadState)(JNIEnv *env, jclass c, jstring path) {
    char name[PATH_LEN], d[PATH_LEN];
    uint32_t head[4], len;
    keep(env, path, name, sizeof name);
    FILE *f = fopen(name, "rb");
    if (f == NULL) return;
    if (fread(head, sizeof head, 1, f) == 1 && head[0] == STATE_MAGIC && fread(&len, sizeof len, 1, f) == 1
            && len < PATH_LEN && fread(d, 1, len, f) == len) {
        d[len] = 0;
        pthread_mutex_lock(&lock);
        frames = head[1];
        keys[0] = (int32_t) head[2];
        keys[1] = (int32_t) head[3];
        memcpy(disk, d, len + 1);
        pthread_mutex_unlock(&lock);
    }
    fclose(f);
}

/* Rewind: a snapshot every interval frames, at most count held (the oldest dropped). */
void FN(setPlayBackStateSave)(JNIEnv *env, jclass c, jboolean enabled, jint interval, jint count, jstring base) {
    pthread_mutex_lock(&lock);
    clearSnapshots();
    keep(env, base, snapBase, sizeof snapBase);
    if (enabled && count > 0) {
        snaps = calloc((size_t) count, sizeof *snaps);
        snapOn = snaps != NULL;
        snapMax = count;
        snapInterval = interval > 0 ? interval : 1;
    }
    pthread_mutex_unlock(&lock);
}

jint FN(getPlayBackStateNum)(JNIEnv *env, jclass c) { return snapNum; }

void FN(enterPlayBackPreview)(JNIEnv *env, jclass c, jboolean flag) { preview = flag; }

/* Restores the n-th newest snapshot (0 = newest), n clamped to [0, num-1]. */
void FN(loadPlayBackState)(JNIEnv *env, jclass c, jint n) {
    pthread_mutex_lock(&lock);
    if (snapNum > 0) {
        if (n < 0) n = 0;
        if (n > snapNum - 1) n = snapNum - 1;
        Snapshot s = snaps[(snapHead - n + snapMax) % snapMax];
        frames = s.frames;
        keys[0] = s.keys[0];
        keys[1] = s.keys[1];
    }
    pthread_mutex_unlock(&lock);
}

jboolean FN(romSet)(JNIEnv *env, jclass c, jstring path) {
    pthread_mutex_lock(&lock);
    keep(env, path, disk, sizeof disk);
    jboolean ok = fileExists(disk);
    pthread_mutex_unlock(&lock);
    return ok;
}

jboolean FN(changeDisk)(JNIEnv *env, jclass c, jstring path) {
    return Java_com_valranex_EmuEngine_romSet(env, c, path);
}

jboolean FN(checkRom)(JNIEnv *env, jclass c, jstring path) {
    char name[PATH_LEN];
    struct stat st;
    keep(env, path, name, sizeof name);
    return name[0] && stat(name, &st) == 0 && S_ISREG(st.st_mode) && st.st_size > 0;
}

/* Appends the hex token at *s of exactly n digits (upper case) to out; 0 when it is not one. */
static int hexToken(const char **s, int n, char **out) {
    int i = 0;
    while (**s == ' ' || **s == '\t' || **s == '\r') (*s)++;
    for (; isxdigit((unsigned char) (*s)[i]); i++) if (i < n) *(*out)++ = (char) toupper((unsigned char) (*s)[i]);
    *s += i;
    return i == n;
}

/* Each non-blank line must be "XXXXXXXX YYYY" (hex); returns them upper case joined by "\n", else null. */
jstring FN(checkCheatCode)(JNIEnv *env, jclass c, jstring code) {
    if (code == NULL) return NULL;
    const char *in = (*env)->GetStringUTFChars(env, code, NULL);
    if (in == NULL) return NULL;
    char *res = malloc(strlen(in) + 2), *o = res;
    int ok = res != NULL, lines = 0;
    for (const char *s = in; ok && *s; ) {
        const char *t = s;
        while (*t == ' ' || *t == '\t' || *t == '\r') t++;
        if (*t == '\n' || *t == 0) { s = *t ? t + 1 : t; continue; } /* blank line */
        if (lines++) *o++ = '\n';
        ok = hexToken(&t, 8, &o);
        *o++ = ' ';
        ok = ok && hexToken(&t, 4, &o);
        while (*t == ' ' || *t == '\t' || *t == '\r') t++;
        ok = ok && (*t == '\n' || *t == 0);
        s = *t ? t + 1 : t;
    }
    (*env)->ReleaseStringUTFChars(env, code, in);
    jstring r = NULL;
    if (ok && lines > 0) {
        *o = 0;
        r = (*env)->NewStringUTF(env, res);
    }
    free(res);
    return r;
}

void FN(setCheatCode)(JNIEnv *env, jclass c, jstring cheat) {
    char buf[PATH_LEN];
    keep(env, cheat, buf, sizeof buf);
    pthread_mutex_lock(&lock);
    char **grown = realloc(cheats, (size_t) (cheatCount + 1) * sizeof *cheats);
    if (grown != NULL) {
        cheats = grown;
        if ((cheats[cheatCount] = strdup(buf)) != NULL) cheatCount++;
    }
    pthread_mutex_unlock(&lock);
}

void FN(resetAllCheatCode)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    clearCheats();
    pthread_mutex_unlock(&lock);
}

/* The stand-in's serial port answers each byte it receives with its bitwise complement, so the
   far end can tell that the byte went through the engine. */
jbyte FN(setRecieveSerialData)(JNIEnv *env, jclass c, jbyte data) {
    return (jbyte) ~data;
}

void FN(setSerialSendListener)(JNIEnv *env, jclass c) { serialListener = 1; }
void FN(setSerialPartnerExist)(JNIEnv *env, jclass c, jboolean flag) { serialPartner = flag; }

void FN(setOption)(JNIEnv *env, jclass c, jstring key, jstring value) {
    char k[64];
    keep(env, key, k, sizeof k);
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < optCount && strcmp(optKey[i], k) != 0) i++;
    if (i < MAX_OPTIONS) {
        if (i == optCount) optCount++;
        memcpy(optKey[i], k, sizeof k);
        keep(env, value, optValue[i], sizeof optValue[i]);
    }
    pthread_mutex_unlock(&lock);
}

void FN(setRomSaveDataFile)(JNIEnv *env, jclass c, jstring path) { keep(env, path, romSaveFile, PATH_LEN); }
void FN(setRtcDataFile)(JNIEnv *env, jclass c, jstring path) { keep(env, path, rtcFile, PATH_LEN); }
/* Records the two memory-card files and creates each (128 KiB of zeros) when missing. */
void FN(loadMcds)(JNIEnv *env, jclass c, jstring path1, jstring path2) {
    jstring paths[2] = { path1, path2 };
    for (int i = 0; i < 2; i++) {
        keep(env, paths[i], mcd[i], PATH_LEN);
        if (mcd[i][0] && !fileExists(mcd[i])) {
            FILE *f = fopen(mcd[i], "wb");
            if (f == NULL) continue;
            fseek(f, 128 * 1024 - 1, SEEK_SET);
            fputc(0, f);
            fclose(f);
        }
    }
}
