/*
 * Stand-in for the GBA emulator core libgba.so (the real engine can't be had here): a plain core
 * with the sixteen JNI functions com.zalvevik.gba.Emulator declares. It opens a ROM file and reads
 * its 4-character game code from the header (offset 0xAC), draws each 240x160 RGB565 frame from
 * the ROM's bytes with the pressed keys as a row of cells at the bottom, writes and reads state
 * files (magic, version, game code, frame, keys), keeps the battery save in a .sav file beside the
 * ROM sized by the save type (found from the ROM's library tag when "auto"; the per-game option
 * flashSize sets a flash chip's size), gives silence for audio and keeps options and cheats.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

#define W 240
#define H 160
#define STATE_MAGIC "GBAS"
#define STATE_VERSION 1
#define MAX_CHEATS 256

static unsigned char *rom;
static long romSize;
static char romPath[4096];
static char gameCode[5] = "????";
static unsigned int frame;
static int keys;
static char saveType[32] = "auto";
static long flashSize;
static int smcCheck, speedHack = 1, mosaic = 1, sound = 1;
static unsigned char *battery;
static long batterySize;
static int cheatCount;
static unsigned char cheatEnabled[MAX_CHEATS];

static const char *chars(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (s && c) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void batteryPath(char *out, size_t n) {
    char *dot;
    snprintf(out, n, "%s", romPath);
    dot = strrchr(out, '.');
    if (dot && !strchr(dot, '/')) *dot = 0;
    strncat(out, ".sav", n - strlen(out) - 1);
}

/* "auto" finds the save type from the library tag the ROM carries, as GBA games name theirs */
static const char *detectSaveType(void) {
    if (memmem(rom, romSize, "EEPROM_V", 8)) return "eeprom";
    if (memmem(rom, romSize, "FLASH1M_V", 9)) return "flash128";
    if (memmem(rom, romSize, "FLASH", 5)) return "flash";
    return "sram";
}

/* the battery size the save type gives: SRAM 32 KiB, EEPROM 8 KiB, Flash 64 KiB (or the
   per-game option flashSize) or 128 KiB */
static long batterySizeOf(const char *type) {
    if (!strcmp(type, "auto")) type = detectSaveType();
    if (!strcmp(type, "eeprom")) return 8192;
    if (!strcmp(type, "flash") || !strcmp(type, "flash64")) return flashSize ? flashSize : 65536;
    if (!strcmp(type, "flash128")) return 131072;
    return 32768;
}

static void closeRom(void) {
    free(rom); rom = NULL; romSize = 0;
    free(battery); battery = NULL; batterySize = 0;
    romPath[0] = 0;
    flashSize = 0;
    strcpy(gameCode, "????");
}

JNIEXPORT jboolean JNICALL Java_com_zalvevik_gba_Emulator_startup(JNIEnv *env, jobject self) {
    frame = 0; keys = 0; cheatCount = 0;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_zalvevik_gba_Emulator_shutdown(JNIEnv *env, jobject self) {
    closeRom();
}

/* null asks for the built-in BIOS; a file must exist and hold 16 KiB */
JNIEXPORT jboolean JNICALL Java_com_zalvevik_gba_Emulator_loadBios(JNIEnv *env, jobject self, jstring path) {
    const char *p = chars(env, path);
    FILE *f;
    long size = -1;
    if (!p) return JNI_TRUE;
    f = fopen(p, "rb");
    if (f) { fseek(f, 0, SEEK_END); size = ftell(f); fclose(f); }
    release(env, path, p);
    return size == 16384 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_zalvevik_gba_Emulator_nativeOpenRom(JNIEnv *env, jobject self, jstring path, jboolean flag) {
    const char *p = chars(env, path);
    FILE *f = p ? fopen(p, "rb") : NULL;
    char sav[4200];
    if (!f) { release(env, path, p); return JNI_FALSE; }
    closeRom();
    fseek(f, 0, SEEK_END);
    romSize = ftell(f);
    fseek(f, 0, SEEK_SET);
    rom = malloc(romSize > 0 ? romSize : 1);
    if (romSize <= 0 || fread(rom, 1, romSize, f) != (size_t)romSize) {
        fclose(f); closeRom(); release(env, path, p); return JNI_FALSE;
    }
    fclose(f);
    snprintf(romPath, sizeof romPath, "%s", p);
    release(env, path, p);
    if (romSize >= 0xB0) memcpy(gameCode, rom + 0xAC, 4);
    frame = 0; keys = 0;
    batteryPath(sav, sizeof sav);
    f = fopen(sav, "rb");
    if (f) {
        fseek(f, 0, SEEK_END); batterySize = ftell(f); fseek(f, 0, SEEK_SET);
        battery = calloc(1, batterySize > 0 ? batterySize : 1);
        if (fread(battery, 1, batterySize, f) != (size_t)batterySize) batterySize = 0;
        fclose(f);
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_zalvevik_gba_Emulator_nativeCloseRom(JNIEnv *env, jobject self) {
    closeRom();
}

JNIEXPORT jbyteArray JNICALL Java_com_zalvevik_gba_Emulator_getRomCode(JNIEnv *env, jobject self) {
    jbyteArray a = (*env)->NewByteArray(env, 4);
    (*env)->SetByteArrayRegion(env, a, 0, 4, (const jbyte *)gameCode);
    return a;
}

JNIEXPORT void JNICALL Java_com_zalvevik_gba_Emulator_setOption(JNIEnv *env, jobject self, jstring key, jstring value) {
    const char *k = chars(env, key), *v = chars(env, value);
    if (k && v) {
        if (!strcmp(k, "saveType")) snprintf(saveType, sizeof saveType, "%s", v);
        else if (!strcmp(k, "flashSize")) flashSize = atol(v);
        else if (!strcmp(k, "smcCheck")) smcCheck = atoi(v);
        else if (!strcmp(k, "speedHack")) speedHack = !strcmp(v, "true");
        else if (!strcmp(k, "enableMosaic")) mosaic = !strcmp(v, "true");
        else if (!strcmp(k, "enableSound")) sound = !strcmp(v, "true");
    }
    release(env, key, k);
    release(env, value, v);
}

/* keys: bit 0 A, 1 B, 2 Select, 3 Start, 4 Right, 5 Left, 6 Up, 7 Down, 8 R, 9 L */
JNIEXPORT void JNICALL Java_com_zalvevik_gba_Emulator_runFrame(JNIEnv *env, jobject self, jobject buffer, jint flags) {
    uint16_t *px;
    int x, y;
    frame++;
    keys = flags & 0x3FF;
    if (!buffer || !rom) return;
    px = (*env)->GetDirectBufferAddress(env, buffer);
    if (!px || (*env)->GetDirectBufferCapacity(env, buffer) < W * H * 2) return;
    for (y = 0; y < H - 10; y++)
        for (x = 0; x < W; x++) {
            long i = ((long)y * W + x + frame) * 2 % romSize;
            px[y * W + x] = (uint16_t)(rom[i] | rom[(i + 1) % romSize] << 8);
        }
    /* the bottom ten rows: one 24-pixel cell per key, white while it is pressed */
    for (y = H - 10; y < H; y++)
        for (x = 0; x < W; x++)
            px[y * W + x] = (keys >> (x / 24)) & 1 ? 0xFFFF : 0x0000;
}

/* silence: about one frame of interleaved stereo samples at the asked rate */
JNIEXPORT jint JNICALL Java_com_zalvevik_gba_Emulator_getAudioSamples(JNIEnv *env, jobject self, jshortArray samples, jint rate) {
    jsize len = (*env)->GetArrayLength(env, samples);
    jint n = sound ? rate / 60 * 2 : 0;
    jshort *s;
    if (n > len) n = len;
    if (n <= 0) return 0;
    s = (*env)->GetShortArrayElements(env, samples, NULL);
    memset(s, 0, n * sizeof(jshort));
    (*env)->ReleaseShortArrayElements(env, samples, s, 0);
    return n;
}

/* 0 success, -1 file error */
JNIEXPORT jint JNICALL Java_com_zalvevik_gba_Emulator_saveState(JNIEnv *env, jobject self, jstring path) {
    const char *p = chars(env, path);
    FILE *f = p ? fopen(p, "wb") : NULL;
    unsigned char version = STATE_VERSION;
    int ok;
    release(env, path, p);
    if (!f) return -1;
    ok = fwrite(STATE_MAGIC, 1, 4, f) == 4 && fwrite(&version, 1, 1, f) == 1
        && fwrite(gameCode, 1, 4, f) == 4 && fwrite(&frame, sizeof frame, 1, f) == 1
        && fwrite(&keys, sizeof keys, 1, f) == 1;
    return fclose(f) == 0 && ok ? 0 : -1;
}

/* 0 success, -1 not a state, -3 another version, -5 another game */
JNIEXPORT jint JNICALL Java_com_zalvevik_gba_Emulator_loadState(JNIEnv *env, jobject self, jstring path) {
    const char *p = chars(env, path);
    FILE *f = p ? fopen(p, "rb") : NULL;
    char magic[4], code[4];
    unsigned char version;
    unsigned int savedFrame;
    int savedKeys, ok;
    release(env, path, p);
    if (!f) return -1;
    ok = fread(magic, 1, 4, f) == 4 && !memcmp(magic, STATE_MAGIC, 4) && fread(&version, 1, 1, f) == 1;
    if (ok && version != STATE_VERSION) { fclose(f); return -3; }
    ok = ok && fread(code, 1, 4, f) == 4 && fread(&savedFrame, sizeof savedFrame, 1, f) == 1
        && fread(&savedKeys, sizeof savedKeys, 1, f) == 1;
    fclose(f);
    if (!ok) return -1;
    if (memcmp(code, gameCode, 4)) return -5;
    frame = savedFrame;
    keys = savedKeys;
    return 0;
}

JNIEXPORT void JNICALL Java_com_zalvevik_gba_Emulator_saveBattery(JNIEnv *env, jobject self) {
    char sav[4200];
    long size = batterySizeOf(saveType);
    FILE *f;
    if (!rom) return;
    if (size != batterySize) {
        battery = realloc(battery, size);
        if (size > batterySize) memset(battery + batterySize, 0xFF, size - batterySize);
        batterySize = size;
    }
    batteryPath(sav, sizeof sav);
    f = fopen(sav, "wb");
    if (!f) return;
    fwrite(battery, 1, batterySize, f);
    fclose(f);
}

JNIEXPORT void JNICALL Java_com_zalvevik_gba_Emulator_reset(JNIEnv *env, jobject self) {
    frame = 0;
    keys = 0;
}

/* 0 when the code is taken, 1 when it is empty or the table is full */
JNIEXPORT jint JNICALL Java_com_zalvevik_gba_Emulator_addCheat(JNIEnv *env, jobject self, jstring code, jstring description, jboolean enabled) {
    const char *c = chars(env, code);
    int taken = c && c[0] && cheatCount < MAX_CHEATS;
    release(env, code, c);
    if (!taken) return 1;
    cheatEnabled[cheatCount++] = enabled;
    return 0;
}

JNIEXPORT void JNICALL Java_com_zalvevik_gba_Emulator_clearCheats(JNIEnv *env, jobject self) {
    cheatCount = 0;
}

JNIEXPORT void JNICALL Java_com_zalvevik_gba_Emulator_enableCheat(JNIEnv *env, jobject self, jint index, jboolean enabled) {
    if (index >= 0 && index < cheatCount) cheatEnabled[index] = enabled;
}
