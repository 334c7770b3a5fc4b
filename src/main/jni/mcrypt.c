/*
 * mcrypt: the SDK's own config file format, loaded by com.melleria.encrypt.MEncrypt.
 * A config file is Base64(AES-128-CBC(PKCS#7 padded UTF-8 text)) under the SDK's key and IV below.
 * Built as libmcrypt.so for JNI; with -DMCRYPT_TOOL it is a tool that encodes stdin to stdout.
 */
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>

static const unsigned char MCRYPT_KEY[16] = "MlrCfgKey7Qz2Wp4";
static const unsigned char MCRYPT_IV[16] = "MlrCfgIv9Tx3Lk6H";

/* Encodes len bytes of in; returns a malloc'd NUL-terminated Base64 string, or NULL. */
static char *mcrypt_encode(const unsigned char *in, int len)
{
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    unsigned char *buf = malloc(len + 16);
    char *out = NULL;
    int n = 0, f = 0;
    if (ctx && buf && EVP_EncryptInit_ex(ctx, EVP_aes_128_cbc(), NULL, MCRYPT_KEY, MCRYPT_IV)
            && EVP_EncryptUpdate(ctx, buf, &n, in, len) && EVP_EncryptFinal_ex(ctx, buf + n, &f)) {
        out = malloc(4 * ((n + f + 2) / 3) + 1);
        if (out)
            EVP_EncodeBlock((unsigned char *) out, buf, n + f);
    }
    free(buf);
    EVP_CIPHER_CTX_free(ctx);
    return out;
}

#ifndef MCRYPT_TOOL
/* Decodes a Base64 string (whitespace ignored); returns malloc'd plain bytes with *outLen, or NULL. */
static unsigned char *mcrypt_decode(const char *in, int *outLen)
{
    int len = strlen(in), m = 0, n = 0, f = 0, pad = 0;
    char *b64 = malloc(len + 1);
    unsigned char *raw = malloc(len + 1), *out = NULL;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    for (int i = 0; b64 && i < len; i++)
        if (in[i] != ' ' && in[i] != '\n' && in[i] != '\r' && in[i] != '\t')
            b64[m++] = in[i];
    if (ctx && b64 && raw && m > 0 && m % 4 == 0) {
        pad = (b64[m - 1] == '=') + (b64[m - 2] == '=');
        int rawLen = EVP_DecodeBlock(raw, (unsigned char *) b64, m) - pad;
        out = malloc(rawLen + 17);
        if (rawLen > 0 && out && EVP_DecryptInit_ex(ctx, EVP_aes_128_cbc(), NULL, MCRYPT_KEY, MCRYPT_IV)
                && EVP_DecryptUpdate(ctx, out, &n, raw, rawLen) && EVP_DecryptFinal_ex(ctx, out + n, &f)) {
            out[n + f] = 0;
            *outLen = n + f;
        } else {
            free(out);
            out = NULL;
        }
    }
    free(b64);
    free(raw);
    EVP_CIPHER_CTX_free(ctx);
    return out;
}
#endif

#ifdef MCRYPT_TOOL
#include <stdio.h>

/* Encodes the whole of stdin (a plain JSON config) to stdout in the config file format. */
int main(void)
{
    size_t cap = 4096, len = 0, r;
    unsigned char *data = malloc(cap);
    while (data && (r = fread(data + len, 1, cap - len, stdin)) > 0) {
        len += r;
        if (len == cap)
            data = realloc(data, cap *= 2);
    }
    char *out = data ? mcrypt_encode(data, (int) len) : NULL;
    if (!out)
        return 1;
    fputs(out, stdout);
    return 0;
}
#else
#include <jni.h>

/* String -> malloc'd UTF-8 bytes (standard UTF-8, through String.getBytes("UTF-8")). */
static unsigned char *jstring_utf8(JNIEnv *env, jstring str, int *len)
{
    jclass cls = (*env)->GetObjectClass(env, str);
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray arr = (jbyteArray) (*env)->CallObjectMethod(env, str, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env) || arr == NULL)
        return NULL;
    *len = (*env)->GetArrayLength(env, arr);
    unsigned char *buf = malloc(*len + 1);
    if (buf) {
        (*env)->GetByteArrayRegion(env, arr, 0, *len, (jbyte *) buf);
        buf[*len] = 0;
    }
    return buf;
}

/* UTF-8 bytes -> String (through new String(bytes, "UTF-8")). */
static jstring utf8_jstring(JNIEnv *env, const unsigned char *buf, int len)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jbyteArray arr = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) buf);
    return (jstring) (*env)->NewObject(env, cls, ctor, arr, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jstring JNICALL Java_com_melleria_encrypt_MEncrypt_EAesEncodeNative(JNIEnv *env, jclass clazz, jstring str)
{
    int len = 0;
    if (str == NULL)
        return NULL;
    unsigned char *in = jstring_utf8(env, str, &len);
    char *out = in ? mcrypt_encode(in, len) : NULL;
    jstring result = out ? (*env)->NewStringUTF(env, out) : NULL;
    free(in);
    free(out);
    return result;
}

/* Returns null when the text is not in the config file format. */
JNIEXPORT jstring JNICALL Java_com_melleria_encrypt_MEncrypt_EAesDecodeNative(JNIEnv *env, jclass clazz, jstring str)
{
    int len = 0;
    if (str == NULL)
        return NULL;
    const char *in = (*env)->GetStringUTFChars(env, str, NULL);
    unsigned char *out = in ? mcrypt_decode(in, &len) : NULL;
    if (in)
        (*env)->ReleaseStringUTFChars(env, str, in);
    jstring result = out ? utf8_jstring(env, out, len) : NULL;
    free(out);
    return result;
}
#endif
