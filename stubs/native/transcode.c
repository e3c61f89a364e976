/*
 * transcode.c - stand-in for the app's native transcoding library
 * "libtranscode.so" (loaded by cn.calvitec.calvitec.transcode.Transcode via
 * System.loadLibrary("transcode")).
 *
 * The original library is missing.  This replacement does no media
 * work of its own: it does the real work by running Debian's ffprobe and
 * ffmpeg programs (/usr/bin/ffprobe, /usr/bin/ffmpeg) as child processes.
 * It reads their output and passes the results back to Java through the
 * same callbacks the app expects (probeCallback, progressCallback,
 * exitThreadCallback).
 *
 * Contract implemented (see the Java class):
 *   int doProbe(String[] args, int argc)            \  all four start one worker
 *   int doProbeAttach(String[] args, int argc)       |  thread and return 0 at once;
 *   int doTranscode(String[] args, int argc)         |  args[0] selects the program
 *   int doTranscodeAttach(String[] args, int argc)  /   ("ffprobe" -> probe job)
 *   int exitTranscode()   SIGTERM the running child; the job reports -200
 *   int joinThread()      pthread_join the worker
 *
 * Only the first argc entries of args are used (the Java arrays are reused
 * String[256] buffers with stale slots after argc).  An argument
 * "file://parcelFd:<N>" is passed to the program as /proc/self/fd/<N>: the
 * child inherits descriptor N (close-on-exec is cleared in the child only).
 *
 * Probe results: probeCallback(key, value) for keys 11,12,13,14,15,16,20,
 * 21,22,24,30,33 (known values only), then 100 on success or -200 on
 * failure, then exitThreadCallback().  Key 33 (rotation) follows the old
 * FFmpeg "rotate" tag: clockwise degrees 0..359, e.g. "90" for a portrait
 * phone video that newer ffprobe reports as display-matrix rotation=-90.
 * Transcode results: progressCallback(0), rising 1..99 while ffmpeg runs
 * (if the input duration is known), then exactly one 100 on success or
 * one -200 on failure/abort, then exitThreadCallback().
 */
#define _GNU_SOURCE
#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <math.h>     /* isfinite() only (a macro; no libm needed) */
#include <poll.h>
#include <pthread.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

#define PARCEL_PREFIX "file://parcelFd:"
#define MAX_KEEP_FDS 32
#define KILL_GRACE_MS 5000

/* ------------------------------------------------------------------ */
/* global state                                                       */
/* ------------------------------------------------------------------ */

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t g_thread;        /* the worker, valid if g_thread_valid */
static int g_thread_valid;        /* a joinable worker exists */
static pid_t g_child;             /* running child program, 0 if none */
static int g_abort;               /* exitTranscode() was called for this job */
static long long g_abort_ms;      /* when (monotonic ms) */

typedef struct {
    jobject thiz;                 /* global ref, released by the worker */
    jmethodID probe_cb;           /* (ILjava/lang/String;)V */
    jmethodID progress_cb;        /* (I)V */
    jmethodID exit_cb;            /* ()V */
    int is_probe;
    int argc;
    char **argv;                  /* argc strings, UTF-8 */
} job_t;

/* round to nearest, no libm needed */
static long long round_ll(double x)
{
    return x >= 0 ? (long long)(x + 0.5) : -(long long)(-x + 0.5);
}

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void free_job(job_t *job)
{
    int i;
    if (!job)
        return;
    if (job->argv) {
        for (i = 0; i < job->argc; i++)
            free(job->argv[i]);
        free(job->argv);
    }
    free(job);
}

/* ------------------------------------------------------------------ */
/* command lines                                                      */
/* ------------------------------------------------------------------ */

typedef struct {
    char **argv;                  /* NULL terminated */
    int argc;
    int cap;
    int keep_fds[MAX_KEEP_FDS];   /* fds the child must inherit */
    int nkeep;
} cmd_t;

static void cmd_add(cmd_t *c, const char *s)
{
    if (c->argc + 2 > c->cap) {
        int ncap = c->cap ? c->cap * 2 : 32;
        char **n = realloc(c->argv, sizeof(char *) * ncap);
        if (!n)
            return;
        c->argv = n;
        c->cap = ncap;
    }
    c->argv[c->argc] = strdup(s ? s : "");
    if (!c->argv[c->argc])
        return;
    c->argc++;
    c->argv[c->argc] = NULL;
}

/* Adds an argument, turning "file://parcelFd:<N>" into a path to fd N. */
static void cmd_add_mapped(cmd_t *c, const char *s)
{
    char path[64];
    char *end;
    long fd;

    if (s && strncmp(s, PARCEL_PREFIX, strlen(PARCEL_PREFIX)) == 0) {
        const char *num = s + strlen(PARCEL_PREFIX);
        errno = 0;
        fd = strtol(num, &end, 10);
        if (end != num && *end == '\0' && errno == 0 && fd >= 0 && fd < 1000000) {
            if (fd > 2 && c->nkeep < MAX_KEEP_FDS) {
                /* the child inherits fd (close-on-exec cleared there) */
                snprintf(path, sizeof(path), "/proc/self/fd/%ld", fd);
                c->keep_fds[c->nkeep++] = (int)fd;
            } else {
                /* 0..2 get replaced in the child: go through our own table */
                snprintf(path, sizeof(path), "/proc/%ld/fd/%ld", (long)getpid(), fd);
            }
            cmd_add(c, path);
            return;
        }
    }
    cmd_add(c, s);
}

static void cmd_free(cmd_t *c)
{
    int i;
    for (i = 0; i < c->argc; i++)
        free(c->argv[i]);
    free(c->argv);
    memset(c, 0, sizeof(*c));
}

/* "ffmpeg" -> "/usr/bin/ffmpeg" when that exists; else NULL (use PATH). */
static char *resolve_program(const char *name)
{
    char buf[512];
    if (!name || !*name || strchr(name, '/'))
        return NULL;
    snprintf(buf, sizeof(buf), "/usr/bin/%s", name);
    if (access(buf, X_OK) == 0)
        return strdup(buf);
    return NULL;
}

static const char *base_name(const char *s)
{
    const char *p = s ? strrchr(s, '/') : NULL;
    return p ? p + 1 : (s ? s : "");
}

/* ------------------------------------------------------------------ */
/* running a child program                                            */
/* ------------------------------------------------------------------ */

typedef void (*data_fn)(void *ctx, const char *buf, size_t n);

/*
 * Runs c->argv, feeding its stdout to on_data.  stdin is /dev/null,
 * stderr is inherited (or /dev/null if quiet).  Returns 0 when the program ran; *exit_code is its
 * exit status (128+signal if killed, -1 if the status could not be
 * collected) and *aborted tells whether exitTranscode() was called while it
 * ran.  Returns -1 if it could not be started.
 */
static int run_program(cmd_t *c, data_fn on_data, void *ctx, int quiet,
                       int *exit_code, int *aborted)
{
    int pfd[2];
    int devnull;
    pid_t pid;
    char *prog;
    char buf[8192];
    int killed = 0;
    int i;
    siginfo_t info;

    *exit_code = -1;
    *aborted = 0;
    if (!c->argv || c->argc < 1)
        return -1;

    pthread_mutex_lock(&g_lock);
    *aborted = g_abort;
    pthread_mutex_unlock(&g_lock);
    if (*aborted)
        return -1;

    if (pipe2(pfd, O_CLOEXEC) != 0)
        return -1;
    devnull = open("/dev/null", O_RDWR | O_CLOEXEC);
    prog = resolve_program(c->argv[0]);

    pid = fork();
    if (pid == 0) {
        /* child: only async-signal-safe calls from here on */
        sigset_t none;
        struct sigaction sa;
        memset(&sa, 0, sizeof(sa));
        sa.sa_handler = SIG_DFL;
        sigaction(SIGPIPE, &sa, NULL);
        sigaction(SIGTERM, &sa, NULL);
        sigaction(SIGINT, &sa, NULL);
        sigaction(SIGHUP, &sa, NULL);
        sigaction(SIGQUIT, &sa, NULL);
        sigaction(SIGCHLD, &sa, NULL);
        sigemptyset(&none);
        sigprocmask(SIG_SETMASK, &none, NULL);
        setpgid(0, 0);            /* own group, so an abort can reach helpers */

        if (devnull >= 0)
            dup2(devnull, 0);
        dup2(pfd[1], 1);
        if (quiet && devnull >= 0)
            dup2(devnull, 2);
        for (i = 0; i < c->nkeep; i++) {
            int fd = c->keep_fds[i];
            if (fd == pfd[0] || fd == pfd[1] || fd == devnull)
                continue;
            fcntl(fd, F_SETFD, 0);
        }
        if (prog)
            execv(prog, c->argv);
        execvp(c->argv[0], c->argv);
        _exit(127);
    }

    free(prog);
    close(pfd[1]);
    if (devnull >= 0)
        close(devnull);
    if (pid < 0) {
        close(pfd[0]);
        return -1;
    }

    pthread_mutex_lock(&g_lock);
    g_child = pid;
    if (g_abort)
        kill(pid, SIGTERM);
    pthread_mutex_unlock(&g_lock);

    /* read stdout until EOF (or the child is gone); escalate to SIGKILL
       if an abort is ignored */
    for (;;) {
        struct pollfd p;
        int r;
        p.fd = pfd[0];
        p.events = POLLIN;
        p.revents = 0;
        r = poll(&p, 1, 250);
        if (r < 0 && errno != EINTR)
            break;
        if (r > 0) {
            ssize_t n = read(pfd[0], buf, sizeof(buf));
            if (n < 0 && (errno == EINTR || errno == EAGAIN))
                continue;
            if (n <= 0)
                break;
            if (on_data)
                on_data(ctx, buf, (size_t)n);
            continue;
        }
        if (!killed) {
            pthread_mutex_lock(&g_lock);
            if (g_abort && now_ms() - g_abort_ms > KILL_GRACE_MS) {
                kill(-pid, SIGKILL);
                kill(pid, SIGKILL);
                killed = 1;
            }
            pthread_mutex_unlock(&g_lock);
        }
        /* idle: if the child has exited but something it started still
           holds the pipe open, take what is buffered and stop reading */
        memset(&info, 0, sizeof(info));
        if (waitid(P_PID, (id_t)pid, &info, WEXITED | WNOHANG | WNOWAIT) == 0 &&
            info.si_pid == pid) {
            ssize_t n;
            fcntl(pfd[0], F_SETFL, fcntl(pfd[0], F_GETFL) | O_NONBLOCK);
            while ((n = read(pfd[0], buf, sizeof(buf))) > 0)
                if (on_data)
                    on_data(ctx, buf, (size_t)n);
            break;
        }
    }
    close(pfd[0]);

    /* wait for the exit without reaping, so g_child never names a reused pid */
    for (;;) {
        memset(&info, 0, sizeof(info));
        if (waitid(P_PID, (id_t)pid, &info, WEXITED | WNOWAIT) == 0)
            break;
        if (errno != EINTR) {
            info.si_pid = 0;
            break;
        }
    }

    pthread_mutex_lock(&g_lock);
    g_child = 0;
    *aborted = g_abort;
    pthread_mutex_unlock(&g_lock);

    if (info.si_pid == pid) {
        int st;
        while (waitpid(pid, &st, 0) < 0 && errno == EINTR)
            ;
        if (info.si_code == CLD_EXITED)
            *exit_code = info.si_status;
        else
            *exit_code = 128 + info.si_status;
    } else {
        *exit_code = -1;          /* somebody else reaped it (SIGCHLD ignored) */
    }
    return 0;
}

/* stdout collector */
typedef struct {
    char *data;
    size_t len, cap;
} strbuf_t;

static void collect_data(void *ctx, const char *buf, size_t n)
{
    strbuf_t *sb = ctx;
    if (sb->len + n + 1 > sb->cap) {
        size_t ncap = sb->cap ? sb->cap : 8192;
        char *d;
        while (ncap < sb->len + n + 1)
            ncap *= 2;
        d = realloc(sb->data, ncap);
        if (!d)
            return;
        sb->data = d;
        sb->cap = ncap;
    }
    memcpy(sb->data + sb->len, buf, n);
    sb->len += n;
    sb->data[sb->len] = '\0';
}

/* ------------------------------------------------------------------ */
/* Java callbacks (worker thread)                                     */
/* ------------------------------------------------------------------ */

static void check_exc(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void cb_probe(JNIEnv *env, job_t *job, int key, const char *value)
{
    jstring s;
    if (!job->probe_cb)
        return;
    s = (*env)->NewStringUTF(env, value ? value : "");
    if (!s) {
        check_exc(env);
        return;
    }
    (*env)->CallVoidMethod(env, job->thiz, job->probe_cb, (jint)key, s);
    check_exc(env);
    (*env)->DeleteLocalRef(env, s);
}

static void cb_progress(JNIEnv *env, job_t *job, int progress)
{
    if (!job->progress_cb)
        return;
    (*env)->CallVoidMethod(env, job->thiz, job->progress_cb, (jint)progress);
    check_exc(env);
}

static void cb_exit(JNIEnv *env, job_t *job)
{
    if (!job->exit_cb)
        return;
    (*env)->CallVoidMethod(env, job->thiz, job->exit_cb);
    check_exc(env);
}

/* ------------------------------------------------------------------ */
/* probe                                                              */
/* ------------------------------------------------------------------ */

#define FIELD 256

typedef struct {
    char codec_name[FIELD];
    char codec_type[FIELD];
    char width[FIELD];
    char height[FIELD];
    char avg_frame_rate[FIELD];
    char r_frame_rate[FIELD];
    char bit_rate[FIELD];
    char tag_rotate[FIELD];
    char side_rotation[FIELD];
    int attached_pic;
} stream_info_t;

typedef struct {
    char format_name[FIELD];
    char duration[FIELD];
    char size[FIELD];
    char bit_rate[FIELD];
    int seen;
} format_info_t;

static void set_first(char *dst, const char *val)
{
    if (dst[0] == '\0') {
        strncpy(dst, val, FIELD - 1);
        dst[FIELD - 1] = '\0';
    }
}

static int known(const char *v)
{
    return v && v[0] && strcmp(v, "N/A") != 0 && strcmp(v, "unknown") != 0;
}

/* non-negative integer (a fraction is truncated); -1 if not a number */
static long long to_count(const char *v)
{
    char *end;
    double d;
    if (!known(v))
        return -1;
    errno = 0;
    d = strtod(v, &end);
    if (end == v || errno != 0 || !(d >= 0) || d > 9e18)
        return -1;
    return (long long)d;
}

static int parse_rate(const char *v, double *out)
{
    char *end;
    double num, den = 1.0;
    if (!known(v))
        return 0;
    num = strtod(v, &end);
    if (end == v)
        return 0;
    if (*end == '/') {
        const char *d = end + 1;
        den = strtod(d, &end);
        if (end == d)
            return 0;
    }
    if (!(num > 0) || !(den > 0))
        return 0;
    *out = num / den;
    return isfinite(*out);
}

/* 25 -> "25", 29.97002997 -> "29.97", 12.5 -> "12.5" */
static void format_rate(double r, char *out, size_t n)
{
    long long c = round_ll(r * 100.0);
    if (c % 100 == 0)
        snprintf(out, n, "%lld", c / 100);
    else if (c % 10 == 0)
        snprintf(out, n, "%lld.%lld", c / 100, (c % 100) / 10);
    else
        snprintf(out, n, "%lld.%02lld", c / 100, c % 100);
}

static void parse_probe_output(char *text, format_info_t *fmt,
                               stream_info_t *video, int *have_video)
{
    enum { NONE, STREAM, FORMAT } section = NONE;
    int in_side = 0;
    int have_pic = 0;
    stream_info_t cur, pic;
    char *line, *save = NULL;

    memset(&cur, 0, sizeof(cur));
    memset(&pic, 0, sizeof(pic));
    *have_video = 0;

    for (line = strtok_r(text, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        char *eq;
        size_t len = strlen(line);
        if (len > 0 && line[len - 1] == '\r')
            line[--len] = '\0';

        if (strcmp(line, "[STREAM]") == 0) {
            section = STREAM;
            in_side = 0;
            memset(&cur, 0, sizeof(cur));
            continue;
        }
        if (strcmp(line, "[/STREAM]") == 0) {
            if (section == STREAM && strcmp(cur.codec_type, "video") == 0) {
                if (!cur.attached_pic && !*have_video) {
                    *video = cur;
                    *have_video = 1;
                } else if (cur.attached_pic && !have_pic) {
                    pic = cur;
                    have_pic = 1;
                }
            }
            section = NONE;
            in_side = 0;
            continue;
        }
        if (strcmp(line, "[FORMAT]") == 0) {
            section = FORMAT;
            continue;
        }
        if (strcmp(line, "[/FORMAT]") == 0) {
            if (section == FORMAT)
                fmt->seen = 1;
            section = NONE;
            continue;
        }
        if (strcmp(line, "[SIDE_DATA]") == 0) {
            in_side = 1;
            continue;
        }
        if (strcmp(line, "[/SIDE_DATA]") == 0) {
            in_side = 0;
            continue;
        }
        eq = strchr(line, '=');
        if (!eq || eq == line)
            continue;
        *eq = '\0';
        {
            const char *key = line, *val = eq + 1;
            if (section == STREAM) {
                if (in_side) {
                    if (strcmp(key, "rotation") == 0)
                        set_first(cur.side_rotation, val);
                } else if (strcmp(key, "codec_name") == 0) {
                    set_first(cur.codec_name, val);
                } else if (strcmp(key, "codec_type") == 0) {
                    set_first(cur.codec_type, val);
                } else if (strcmp(key, "width") == 0) {
                    set_first(cur.width, val);
                } else if (strcmp(key, "height") == 0) {
                    set_first(cur.height, val);
                } else if (strcmp(key, "avg_frame_rate") == 0) {
                    set_first(cur.avg_frame_rate, val);
                } else if (strcmp(key, "r_frame_rate") == 0) {
                    set_first(cur.r_frame_rate, val);
                } else if (strcmp(key, "bit_rate") == 0) {
                    set_first(cur.bit_rate, val);
                } else if (strcmp(key, "TAG:rotate") == 0) {
                    set_first(cur.tag_rotate, val);
                } else if (strcmp(key, "DISPOSITION:attached_pic") == 0) {
                    cur.attached_pic = atoi(val) != 0;
                }
            } else if (section == FORMAT) {
                if (strcmp(key, "format_name") == 0)
                    set_first(fmt->format_name, val);
                else if (strcmp(key, "duration") == 0)
                    set_first(fmt->duration, val);
                else if (strcmp(key, "size") == 0)
                    set_first(fmt->size, val);
                else if (strcmp(key, "bit_rate") == 0)
                    set_first(fmt->bit_rate, val);
            }
        }
    }
    if (!*have_video && have_pic) {
        *video = pic;
        *have_video = 1;
    }
}

/*
 * Rotation in the convention of the old "rotate" stream tag: clockwise
 * degrees, 0..359.  A TAG:rotate value is used as is; the display-matrix
 * "rotation" of newer ffprobe (counter-clockwise, e.g. -90 for a portrait
 * phone video) is converted the way older FFmpeg derived its rotate tag.
 */
static int rotation_value(const stream_info_t *v, char *out, size_t n)
{
    char *end;
    double r;
    long long deg;
    if (known(v->tag_rotate)) {
        snprintf(out, n, "%s", v->tag_rotate);
        return 1;
    }
    if (!known(v->side_rotation))
        return 0;
    r = strtod(v->side_rotation, &end);
    if (end == v->side_rotation || !isfinite(r) || r > 1e6 || r < -1e6)
        return 0;
    deg = round_ll(-r);
    deg %= 360;
    if (deg < 0)
        deg += 360;
    snprintf(out, n, "%lld", deg);
    return 1;
}

static void run_probe(JNIEnv *env, job_t *job)
{
    cmd_t c;
    strbuf_t out;
    int code = -1, aborted = 0, ran, i;
    format_info_t fmt;
    stream_info_t video;
    int have_video = 0;
    char val[FIELD + 32];
    long long n;

    memset(&c, 0, sizeof(c));
    memset(&out, 0, sizeof(out));
    memset(&fmt, 0, sizeof(fmt));
    memset(&video, 0, sizeof(video));

    cmd_add(&c, job->argv[0]);
    cmd_add(&c, "-v");
    cmd_add(&c, "error");
    for (i = 1; i < job->argc; i++)
        cmd_add_mapped(&c, job->argv[i]);

    ran = run_program(&c, collect_data, &out, 0, &code, &aborted);
    cmd_free(&c);

    if (out.data)
        parse_probe_output(out.data, &fmt, &video, &have_video);
    free(out.data);

    if (ran != 0 || aborted || !fmt.seen || (code != 0 && code != -1)) {
        cb_probe(env, job, -200, "");
        return;
    }

    if (known(fmt.format_name))
        cb_probe(env, job, 11, fmt.format_name);
    n = to_count(fmt.duration);
    if (n >= 0) {
        snprintf(val, sizeof(val), "%lld", n);
        cb_probe(env, job, 12, val);
        snprintf(val, sizeof(val), "%02lld:%02lld:%02lld",
                 n / 3600, (n / 60) % 60, n % 60);
        cb_probe(env, job, 13, val);
    }
    n = to_count(fmt.size);
    if (n >= 0) {
        snprintf(val, sizeof(val), "%lld", n);
        cb_probe(env, job, 14, val);
    }
    n = to_count(fmt.bit_rate);
    if (n >= 0) {
        snprintf(val, sizeof(val), "%lld", n);
        cb_probe(env, job, 15, val);
    }
    if (have_video) {
        n = to_count(video.bit_rate);
        if (n >= 0) {
            snprintf(val, sizeof(val), "%lld", n);
            cb_probe(env, job, 16, val);
        }
    }
    if (known(fmt.format_name))
        cb_probe(env, job, 20, fmt.format_name);
    if (have_video) {
        double rate;
        n = to_count(video.width);
        if (n > 0) {
            snprintf(val, sizeof(val), "%lld", n);
            cb_probe(env, job, 21, val);
        }
        n = to_count(video.height);
        if (n > 0) {
            snprintf(val, sizeof(val), "%lld", n);
            cb_probe(env, job, 22, val);
        }
        if (parse_rate(video.avg_frame_rate, &rate) ||
            parse_rate(video.r_frame_rate, &rate)) {
            format_rate(rate, val, sizeof(val));
            cb_probe(env, job, 24, val);
        }
        if (known(video.codec_name))
            cb_probe(env, job, 30, video.codec_name);
        if (rotation_value(&video, val, sizeof(val)))
            cb_probe(env, job, 33, val);
    }
    cb_probe(env, job, 100, "");
}

/* ------------------------------------------------------------------ */
/* transcode                                                          */
/* ------------------------------------------------------------------ */

/* Duration (microseconds) of the first "-i" input, 0 if unknown/concat. */
static long long probe_input_duration(job_t *job)
{
    int i, in = -1, k;
    const char *fmt = NULL;
    cmd_t c;
    strbuf_t out;
    int code = -1, aborted = 0;
    long long us = 0;

    for (i = 1; i + 1 < job->argc; i++) {
        if (strcmp(job->argv[i], "-i") == 0) {
            in = i + 1;
            break;
        }
    }
    if (in < 0)
        return 0;
    for (k = 1; k + 1 < in - 1; k++) {
        if (strcmp(job->argv[k], "-f") == 0) {
            fmt = job->argv[k + 1];
            k++;
        }
    }
    if (fmt && strcmp(fmt, "concat") == 0)
        return 0;              /* input is a list file: no intermediate progress */

    memset(&c, 0, sizeof(c));
    memset(&out, 0, sizeof(out));
    cmd_add(&c, "ffprobe");
    cmd_add(&c, "-v");
    cmd_add(&c, "error");
    if (fmt) {
        cmd_add(&c, "-f");
        cmd_add(&c, fmt);
    }
    cmd_add(&c, "-show_entries");
    cmd_add(&c, "format=duration");
    cmd_add(&c, "-of");
    cmd_add(&c, "default=nw=1:nk=1");
    cmd_add_mapped(&c, job->argv[in]);

    if (run_program(&c, collect_data, &out, 1, &code, &aborted) == 0 &&
        !aborted && code == 0 && out.data) {
        char *end;
        double d = strtod(out.data, &end);
        if (end != out.data && isfinite(d) && d > 0)
            us = (long long)(d * 1000000.0);
    }
    cmd_free(&c);
    free(out.data);
    return us;
}

/* The f of "setpts=<f>*PTS" (also "PTS*<f>", "PTS/<f>") in a video filter. */
static double setpts_factor(job_t *job)
{
    int i;
    for (i = 1; i + 1 < job->argc; i++) {
        const char *a = job->argv[i];
        const char *p;
        if (strcmp(a, "-vf") != 0 && strcmp(a, "-filter:v") != 0 &&
            strcmp(a, "-filter_complex") != 0)
            continue;
        p = strstr(job->argv[i + 1], "setpts=");
        if (!p)
            continue;
        p += strlen("setpts=");
        if (*p == '\'' || *p == '"')
            p++;
        {
            char *end;
            double f;
            if (strncmp(p, "PTS*", 4) == 0) {
                f = strtod(p + 4, &end);
                if (end != p + 4 && isfinite(f) && f > 0)
                    return f;
            } else if (strncmp(p, "PTS/", 4) == 0) {
                f = strtod(p + 4, &end);
                if (end != p + 4 && isfinite(f) && f > 0)
                    return 1.0 / f;
            } else {
                f = strtod(p, &end);
                if (end != p && *end == '*' && strncmp(end + 1, "PTS", 3) == 0 &&
                    isfinite(f) && f > 0)
                    return f;
            }
        }
    }
    return 1.0;
}

typedef struct {
    JNIEnv *env;
    job_t *job;
    double total_us;              /* expected output duration, 0 = unknown */
    int last;                     /* last progress sent */
    char line[1024];
    size_t len;
} progress_ctx_t;

static void progress_line(progress_ctx_t *p, const char *line)
{
    const char *v = NULL;
    char *end;
    long long us;
    int pct;

    if (strncmp(line, "out_time_us=", 12) == 0)
        v = line + 12;
    else if (strncmp(line, "out_time_ms=", 12) == 0)
        v = line + 12;          /* also microseconds */
    if (!v || p->total_us <= 0)
        return;
    errno = 0;
    us = strtoll(v, &end, 10);
    if (end == v || errno != 0 || us < 0)
        return;
    pct = (int)((double)us * 100.0 / p->total_us);
    if (pct > 99)
        pct = 99;
    if (pct < 0)
        pct = 0;
    if (pct > p->last) {
        p->last = pct;
        cb_progress(p->env, p->job, pct);
    }
}

static void progress_data(void *ctx, const char *buf, size_t n)
{
    progress_ctx_t *p = ctx;
    size_t i;
    for (i = 0; i < n; i++) {
        char ch = buf[i];
        if (ch == '\n' || ch == '\r') {
            p->line[p->len] = '\0';
            if (p->len)
                progress_line(p, p->line);
            p->len = 0;
        } else if (p->len + 1 < sizeof(p->line)) {
            p->line[p->len++] = ch;
        }
    }
}

static void run_transcode(JNIEnv *env, job_t *job)
{
    cmd_t c;
    progress_ctx_t p;
    int code = -1, aborted = 0, ran, i;
    long long dur_us;

    memset(&p, 0, sizeof(p));
    p.env = env;
    p.job = job;
    p.last = 0;
    cb_progress(env, job, 0);

    dur_us = probe_input_duration(job);
    if (dur_us > 0)
        p.total_us = (double)dur_us * setpts_factor(job);

    memset(&c, 0, sizeof(c));
    cmd_add(&c, job->argv[0]);
    cmd_add(&c, "-nostdin");
    cmd_add(&c, "-v");
    cmd_add(&c, "error");
    cmd_add(&c, "-progress");
    cmd_add(&c, "pipe:1");
    cmd_add(&c, "-nostats");
    for (i = 1; i < job->argc; i++)
        cmd_add_mapped(&c, job->argv[i]);

    ran = run_program(&c, progress_data, &p, 0, &code, &aborted);
    cmd_free(&c);

    if (ran == 0 && !aborted && code == 0)
        cb_progress(env, job, 100);
    else
        cb_progress(env, job, -200);
}

/* ------------------------------------------------------------------ */
/* worker thread                                                      */
/* ------------------------------------------------------------------ */

static void *worker_main(void *arg)
{
    job_t *job = arg;
    JNIEnv *env = NULL;
    JavaVMAttachArgs aa;

    aa.version = JNI_VERSION_1_6;
    aa.name = (char *)"transcode-worker";
    aa.group = NULL;
#ifdef __ANDROID__
    if ((*g_vm)->AttachCurrentThread(g_vm, &env, &aa) != JNI_OK) {
#else
    if ((*g_vm)->AttachCurrentThread(g_vm, (void **)&env, &aa) != JNI_OK) {
#endif
        free_job(job);        /* cannot call back; the global ref leaks */
        return NULL;
    }

    if (job->argc < 1) {
        if (job->is_probe)
            cb_probe(env, job, -200, "");
        else
            cb_progress(env, job, -200);
    } else if (job->is_probe)
        run_probe(env, job);
    else
        run_transcode(env, job);

    cb_exit(env, job);
    (*env)->DeleteGlobalRef(env, job->thiz);
    free_job(job);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* ------------------------------------------------------------------ */
/* JNI entry points                                                   */
/* ------------------------------------------------------------------ */

/* Java string -> standard UTF-8 (also right for characters outside the BMP) */
static char *java_to_utf8(JNIEnv *env, jstring s)
{
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *u = (*env)->GetStringChars(env, s, NULL);
    char *out, *o;
    jsize i;

    if (!u)
        return NULL;
    out = malloc((size_t)n * 3 + 1);
    if (!out) {
        (*env)->ReleaseStringChars(env, s, u);
        return NULL;
    }
    o = out;
    for (i = 0; i < n; i++) {
        unsigned long cp = u[i];
        if (cp >= 0xD800 && cp <= 0xDBFF && i + 1 < n &&
            u[i + 1] >= 0xDC00 && u[i + 1] <= 0xDFFF) {
            cp = 0x10000 + ((cp - 0xD800) << 10) + (u[i + 1] - 0xDC00);
            i++;
        }
        if (cp < 0x80) {
            *o++ = (char)cp;
        } else if (cp < 0x800) {
            *o++ = (char)(0xC0 | (cp >> 6));
            *o++ = (char)(0x80 | (cp & 0x3F));
        } else if (cp < 0x10000) {
            *o++ = (char)(0xE0 | (cp >> 12));
            *o++ = (char)(0x80 | ((cp >> 6) & 0x3F));
            *o++ = (char)(0x80 | (cp & 0x3F));
        } else {
            *o++ = (char)(0xF0 | (cp >> 18));
            *o++ = (char)(0x80 | ((cp >> 12) & 0x3F));
            *o++ = (char)(0x80 | ((cp >> 6) & 0x3F));
            *o++ = (char)(0x80 | (cp & 0x3F));
        }
    }
    *o = '\0';
    (*env)->ReleaseStringChars(env, s, u);
    return out;
}

static jmethodID method_or_null(JNIEnv *env, jclass cls, const char *name, const char *sig)
{
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    if (!m && (*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    return m;
}

/* waits for (or, from the worker itself, detaches) the previous worker */
static void finish_previous(void)
{
    pthread_mutex_lock(&g_lock);
    while (g_thread_valid) {
        pthread_t t = g_thread;
        g_thread_valid = 0;
        if (pthread_equal(t, pthread_self())) {
            pthread_detach(t);
            break;
        }
        pthread_mutex_unlock(&g_lock);
        pthread_join(t, NULL);
        pthread_mutex_lock(&g_lock);
    }
    pthread_mutex_unlock(&g_lock);
}

static jint start_job(JNIEnv *env, jobject thiz, jobjectArray args, jint argc, int probe_hint)
{
    job_t *job;
    jclass cls;
    jsize len = 0;
    int i, n;
    pthread_attr_t attr;
    int rc;

    if (!g_vm && (*env)->GetJavaVM(env, &g_vm) != JNI_OK)
        return -1;
    if (!thiz)
        return -1;

    finish_previous();

    job = calloc(1, sizeof(*job));
    if (!job)
        return -1;
    if (args)
        len = (*env)->GetArrayLength(env, args);
    n = argc < 0 ? 0 : (argc > len ? len : argc);
    job->argv = calloc((size_t)n + 1, sizeof(char *));
    if (!job->argv) {
        free(job);
        return -1;
    }
    for (i = 0; i < n; i++) {
        jstring s = (jstring)(*env)->GetObjectArrayElement(env, args, i);
        char *u;
        if (!s)
            continue;                 /* a null slot inside argc: skip it */
        u = java_to_utf8(env, s);
        (*env)->DeleteLocalRef(env, s);
        if (u)
            job->argv[job->argc++] = u;
    }
    job->is_probe = job->argc > 0 ? strcmp(base_name(job->argv[0]), "ffprobe") == 0
                                  : probe_hint;

    cls = (*env)->GetObjectClass(env, thiz);
    job->probe_cb = method_or_null(env, cls, "probeCallback", "(ILjava/lang/String;)V");
    job->progress_cb = method_or_null(env, cls, "progressCallback", "(I)V");
    job->exit_cb = method_or_null(env, cls, "exitThreadCallback", "()V");
    (*env)->DeleteLocalRef(env, cls);
    job->thiz = (*env)->NewGlobalRef(env, thiz);
    if (!job->thiz) {
        free_job(job);
        return -1;
    }

    pthread_attr_init(&attr);
    pthread_attr_setstacksize(&attr, 1024 * 1024);
    pthread_mutex_lock(&g_lock);
    g_abort = 0;
    g_abort_ms = 0;
    rc = pthread_create(&g_thread, &attr, worker_main, job);
    g_thread_valid = rc == 0;
    pthread_mutex_unlock(&g_lock);
    pthread_attr_destroy(&attr);

    if (rc != 0) {
        (*env)->DeleteGlobalRef(env, job->thiz);
        free_job(job);
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void)reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

JNIEXPORT jint JNICALL
Java_cn_calvitec_calvitec_transcode_Transcode_doProbe(JNIEnv *env, jobject thiz,
                                                      jobjectArray args, jint argc)
{
    return start_job(env, thiz, args, argc, 1);
}

JNIEXPORT jint JNICALL
Java_cn_calvitec_calvitec_transcode_Transcode_doProbeAttach(JNIEnv *env, jobject thiz,
                                                            jobjectArray args, jint argc)
{
    return start_job(env, thiz, args, argc, 1);
}

JNIEXPORT jint JNICALL
Java_cn_calvitec_calvitec_transcode_Transcode_doTranscode(JNIEnv *env, jobject thiz,
                                                          jobjectArray args, jint argc)
{
    return start_job(env, thiz, args, argc, 0);
}

JNIEXPORT jint JNICALL
Java_cn_calvitec_calvitec_transcode_Transcode_doTranscodeAttach(JNIEnv *env, jobject thiz,
                                                                jobjectArray args, jint argc)
{
    return start_job(env, thiz, args, argc, 0);
}

JNIEXPORT jint JNICALL
Java_cn_calvitec_calvitec_transcode_Transcode_exitTranscode(JNIEnv *env, jobject thiz)
{
    (void)env;
    (void)thiz;
    pthread_mutex_lock(&g_lock);
    if (!g_abort) {
        g_abort = 1;
        g_abort_ms = now_ms();
    }
    if (g_child > 0)
        kill(g_child, SIGTERM);
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNIEXPORT jint JNICALL
Java_cn_calvitec_calvitec_transcode_Transcode_joinThread(JNIEnv *env, jobject thiz)
{
    pthread_t t = pthread_self();
    int join = 0;
    (void)env;
    (void)thiz;
    pthread_mutex_lock(&g_lock);
    if (g_thread_valid && !pthread_equal(g_thread, pthread_self())) {
        t = g_thread;
        g_thread_valid = 0;
        join = 1;
    }
    pthread_mutex_unlock(&g_lock);
    if (join)
        pthread_join(t, NULL);
    return 0;
}
