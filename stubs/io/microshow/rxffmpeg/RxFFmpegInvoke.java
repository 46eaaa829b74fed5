// Stand-in for RxFFmpeg's RxFFmpegInvoke (FFmpeg built into the app as a native library, which can't load
// on the JVM). It runs the system's ffmpeg program with the given argv (argv[0] is "ffmpeg"), reports
// progress parsed from ffmpeg's stderr ("time=" against the input's "Duration:", or against "-t" when the
// command cuts), and completes when ffmpeg exits 0, errors with ffmpeg's last message otherwise.
// exit() kills the running command, which then reports a cancel. RxFFmpeg's FFmpeg 4.0 turns videos by their
// stream rotation but not JPEG pictures by their EXIF orientation (Debian's ffmpeg does): JPEG inputs get -noautorotate.
package io.microshow.rxffmpeg;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+:\\d+:\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=\\s*(\\d+:\\d+:\\d+(?:\\.\\d+)?)");

    private static volatile RxFFmpegInvoke instance;

    /** The command now running (one at a time, as exit() stops "the" running command). */
    private volatile Run current;

    public static RxFFmpegInvoke getInstance() {
        if (instance == null) {
            synchronized (RxFFmpegInvoke.class) {
                if (instance == null) instance = new RxFFmpegInvoke();
            }
        }
        return instance;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> execute(command, emitter), BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Kills the running command; its subscriber is told onCancel. */
    public void exit() {
        Run run = current;
        if (run != null) {
            run.cancelled = true;
            run.process.destroy();
        }
    }

    private static final class Run {
        final Process process;
        volatile boolean cancelled;

        Run(Process process) {
            this.process = process;
        }
    }

    private void execute(String[] command, FlowableEmitter<RxFFmpegProgress> emitter) {
        Process process;
        try {
            process = new ProcessBuilder(asFFmpeg40(command)).start();
        } catch (IOException e) {
            emitter.tryOnError(new IOException("cannot run " + command[0] + ": " + e.getMessage(), e));
            return;
        }
        Run run = new Run(process);
        current = run;
        emitter.setCancellable(process::destroy);
        try {
            watch(command, process, run, emitter);
        } catch (IOException | InterruptedException e) {
            // stderr closed or the wait was interrupted: the command was killed (exit or dispose) or failed
            process.destroy();
            if (current == run) current = null;
            if (run.cancelled) {
                emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_CANCEL, 0, 0));
                emitter.onComplete();
            } else {
                emitter.tryOnError(e);
            }
        }
    }

    private void watch(String[] command, Process process, Run run, FlowableEmitter<RxFFmpegProgress> emitter)
            throws IOException, InterruptedException {
        process.getOutputStream().close();
        // Drain stdout so ffmpeg can't block on a full pipe (it writes media there only for "-" or pipe: outputs).
        Thread drain = new Thread(() -> {
            try (InputStream out = process.getInputStream()) {
                byte[] buf = new byte[8192];
                while (out.read(buf) != -1) {
                    // discarded
                }
            } catch (IOException ignored) {
                // the process ended
            }
        }, "rxffmpeg-stdout");
        drain.setDaemon(true);
        drain.start();

        long limitUs = cutLength(command);
        long durationUs = -1;
        String lastLine = "";
        // ffmpeg ends its progress lines with '\r' and other lines with '\n'.
        try (Reader err = new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8)) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = err.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) continue;
                String text = line.toString();
                line.setLength(0);
                lastLine = text;
                if (durationUs < 0) {
                    Matcher d = DURATION.matcher(text);
                    if (d.find()) {
                        durationUs = parseTime(d.group(1));
                        if (limitUs > 0 && (durationUs <= 0 || limitUs < durationUs)) durationUs = limitUs;
                    }
                }
                Matcher t = TIME.matcher(text);
                if (t.find()) {
                    long timeUs = Math.max(0, parseTime(t.group(1)));
                    long total = durationUs > 0 ? durationUs : limitUs;
                    int percent = total > 0 ? (int) Math.min(100, timeUs * 100 / total) : -1;
                    emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_RUNNING, percent, timeUs));
                }
            }
        }
        int code = process.waitFor();
        if (current == run) current = null;
        if (run.cancelled) {
            emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_CANCEL, 0, 0));
            emitter.onComplete();
        } else if (code == 0) {
            emitter.onComplete();
        } else {
            emitter.tryOnError(new RuntimeException(lastLine.isEmpty() ? "ffmpeg exited with code " + code : lastLine));
        }
    }

    /** The argv with -noautorotate before each JPEG input, as FFmpeg 4.0 leaves JPEG frames as stored. */
    private static List<String> asFFmpeg40(String[] command) {
        List<String> argv = new ArrayList<>(Arrays.asList(command));
        for (int i = argv.size() - 2; i > 0; i--) {
            String input = argv.get(i + 1).toLowerCase(Locale.ROOT);
            if ("-i".equals(argv.get(i)) && (input.endsWith(".jpg") || input.endsWith(".jpeg"))) argv.add(i, "-noautorotate");
        }
        return argv;
    }

    /** The "-t" length of the command, in microseconds, or -1 when it has none. */
    private static long cutLength(String[] command) {
        for (int i = 1; i + 1 < command.length; i++) {
            if ("-t".equals(command[i])) {
                try {
                    return parseTime(command[i + 1]);
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /** "HH:MM:SS.xx" or plain seconds, to microseconds. */
    private static long parseTime(String text) {
        String[] parts = text.trim().split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return (long) (seconds * 1_000_000L);
    }
}
