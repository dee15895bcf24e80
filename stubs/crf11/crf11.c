/*
 * Stand-in for crf11, the native client library of the logger daemon loggerd, which cannot be
 * had here. It implements the native methods of oracle.evc.io.lread over one TCP connection:
 * the node comes from connect() ("" means localhost), the port from the environment variable
 * CRF_PORT (default 6541). Lines in both directions end with a newline.
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define WAIT_MS 200		/* how long readLine waits for a line */

static int fd = -1;
static char node[256] = "";
static char errtext[600] = "";
static char *pend = NULL;	/* bytes received after the last whole line */
static size_t npend = 0;

static void seterr(const char *what, int e)
{
	snprintf(errtext, sizeof errtext, "%s: %s", what, e ? strerror(e) : "connection closed");
}

static void drop(void)
{
	if (fd >= 0) close(fd);
	fd = -1;
	free(pend);
	pend = NULL;
	npend = 0;
}

JNIEXPORT jboolean JNICALL Java_oracle_evc_io_lread_connect(JNIEnv *env, jobject self, jstring jn)
{
	const char *n = jn ? (*env)->GetStringUTFChars(env, jn, NULL) : NULL;
	const char *port = getenv("CRF_PORT");
	struct addrinfo hints, *res, *a;
	int rc;

	drop();
	snprintf(node, sizeof node, "%s", (n && *n) ? n : "localhost");
	if (n) (*env)->ReleaseStringUTFChars(env, jn, n);
	if (!port || !*port) port = "6541";

	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	rc = getaddrinfo(node, port, &hints, &res);
	if (rc != 0) {
		snprintf(errtext, sizeof errtext, "%s: %s", node, gai_strerror(rc));
		return JNI_FALSE;
	}
	for (a = res; a != NULL; a = a->ai_next) {
		fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
		if (fd < 0) continue;
		if (connect(fd, a->ai_addr, a->ai_addrlen) == 0) break;
		seterr(node, errno);
		close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	if (fd < 0) return JNI_FALSE;
	errtext[0] = 0;
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_oracle_evc_io_lread_getNodeName(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, node);
}

JNIEXPORT jstring JNICALL Java_oracle_evc_io_lread_getErrorText(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, errtext);
}

JNIEXPORT void JNICALL Java_oracle_evc_io_lread_disconnect(JNIEnv *env, jobject self)
{
	drop();
}

/* the whole lines received since the last call, "" when none came within WAIT_MS, null when closed */
JNIEXPORT jstring JNICALL Java_oracle_evc_io_lread_readLine(JNIEnv *env, jobject self)
{
	struct pollfd p;
	char buf[8192];
	size_t whole;
	jstring s;

	if (fd < 0) {
		if (!errtext[0]) seterr(node, ENOTCONN);
		return NULL;
	}
	p.fd = fd;
	p.events = POLLIN;
	for (;;) {
		int r = poll(&p, 1, WAIT_MS);
		ssize_t got;
		if (r < 0 && errno == EINTR) continue;
		if (r <= 0) break;
		got = recv(fd, buf, sizeof buf, 0);
		if (got <= 0) {
			seterr(node, got < 0 ? errno : 0);
			drop();
			return NULL;
		}
		pend = realloc(pend, npend + got + 1);
		memcpy(pend + npend, buf, got);
		npend += got;
		if (memchr(buf, '\n', got)) break;
	}
	for (whole = npend; whole > 0 && pend[whole - 1] != '\n'; whole--)
		;
	if (whole == 0) return (*env)->NewStringUTF(env, "");
	{
		char c = pend[whole];
		pend[whole] = 0;
		s = (*env)->NewStringUTF(env, pend);
		pend[whole] = c;
	}
	memmove(pend, pend + whole, npend - whole);
	npend -= whole;
	return s;
}

JNIEXPORT jboolean JNICALL Java_oracle_evc_io_lread_send(JNIEnv *env, jobject self, jstring jl)
{
	const char *l;
	size_t n, off = 0;
	char *b;
	int ok = 1;

	if (fd < 0 || jl == NULL) {
		seterr(node, ENOTCONN);
		return JNI_FALSE;
	}
	l = (*env)->GetStringUTFChars(env, jl, NULL);
	n = strlen(l);
	b = malloc(n + 1);
	memcpy(b, l, n);
	b[n++] = '\n';
	(*env)->ReleaseStringUTFChars(env, jl, l);
	while (off < n) {
		ssize_t w = send(fd, b + off, n - off, MSG_NOSIGNAL);
		if (w < 0 && errno == EINTR) continue;
		if (w <= 0) {
			seterr(node, errno);
			ok = 0;
			break;
		}
		off += w;
	}
	free(b);
	return ok ? JNI_TRUE : JNI_FALSE;
}
