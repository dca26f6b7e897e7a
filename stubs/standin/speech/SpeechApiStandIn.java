// Stand-in for an outside speech service (OpenAI-style and Fish-style speech APIs), for tests and local runs; it is not the real service.
package standin.speech;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import standin.Loopback;

/**
 * A small HTTP server on 127.0.0.1 with the routes the mod's voice presets use:
 * <ul>
 * <li>{@code POST …/audio/transcriptions}: a multipart form with a {@code file} part. There is no
 * speech recogniser here, so the text is computed from the audio itself: its length in seconds
 * and its loudness, e.g. "I spoke for 1.6 seconds at -17 decibels". Silence gives an empty text.</li>
 * <li>{@code POST …/audio/speech}: OpenAI-style JSON {@code {"model", "input", "voice",
 * "response_format"}}, and {@code POST …/tts}: Fish-style JSON {@code {"text", "reference_id",
 * "format"}}. The text is spoken by Debian's espeak-ng into a WAV file, which is the answer. Only
 * WAV is made; any other format is refused with 400.</li>
 * </ul>
 * Any key is accepted; the last Authorization or x-api-key header is kept for tests.
 */
public final class SpeechApiStandIn extends Loopback {
    /** Quieter than this (dB below full scale) counts as silence. */
    private static final double SILENCE_DB = -50.0;

    private final AtomicInteger transcriptions = new AtomicInteger();
    private final AtomicInteger syntheses = new AtomicInteger();
    private volatile String lastKeyHeader;
    private volatile JsonObject lastSpeechRequest;

    private SpeechApiStandIn(int port) throws IOException {
        super(bind(port), "speech-api-standin");
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static SpeechApiStandIn start(int port) throws IOException {
        return listening(new SpeechApiStandIn(port));
    }

    /** The address to put into the voice settings as base URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/v1";
    }

    /** Transcription requests received so far. */
    public int transcriptions() {
        return transcriptions.get();
    }

    /** Speech requests received so far (both styles). */
    public int syntheses() {
        return syntheses.get();
    }

    /** "Authorization: …" or "x-api-key: …" of the last request, or null when it had neither. */
    public String lastKeyHeader() {
        return lastKeyHeader;
    }

    /** The JSON body of the last speech request, or null. */
    public JsonObject lastSpeechRequest() {
        return lastSpeechRequest;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String apiKey = exchange.getRequestHeaders().getFirst("x-api-key");
            lastKeyHeader = authorization != null ? "Authorization: " + authorization : apiKey != null ? "x-api-key: " + apiKey : null;
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (!exchange.getRequestMethod().equals("POST")) {
                error(exchange, 405, "Use POST");
            } else if (path.endsWith("/audio/transcriptions")) {
                transcriptions.incrementAndGet();
                transcribe(exchange, body);
            } else if (path.endsWith("/audio/speech")) {
                syntheses.incrementAndGet();
                speak(exchange, body, "input", "response_format");
            } else if (path.endsWith("/tts")) {
                syntheses.incrementAndGet();
                speak(exchange, body, "text", "format");
            } else {
                error(exchange, 404, "Unknown path " + path);
            }
        }
    }

    private void transcribe(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] file = type == null ? null : Multipart.part(body, type, "file");
        if (file == null) {
            error(exchange, 400, "Expected multipart/form-data with a file part");
            return;
        }
        String text;
        try {
            text = describe(file);
        } catch (Exception e) {
            error(exchange, 400, "The file is not audio Java Sound can read: " + e.getMessage());
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("text", text);
        Loopback.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** "I spoke for N seconds at L decibels" from the audio's length and RMS level; "" for silence. */
    static String describe(byte[] file) throws Exception {
        AudioInputStream decoded = AudioSystem.getAudioInputStream(new ByteArrayInputStream(file));
        AudioFormat source = decoded.getFormat();
        AudioFormat pcm = new AudioFormat(source.getSampleRate(), 16, source.getChannels(), true, false);
        byte[] samples = AudioSystem.getAudioInputStream(pcm, decoded).readAllBytes();
        double sum = 0;
        for (int index = 0; index + 1 < samples.length; index += 2) {
            double sample = (short) ((samples[index] & 0xff) | (samples[index + 1] << 8)) / 32768.0;
            sum += sample * sample;
        }
        int count = samples.length / 2;
        double decibels = count == 0 || sum == 0 ? Double.NEGATIVE_INFINITY : 10 * Math.log10(sum / count);
        if (decibels < SILENCE_DB) {
            return "";
        }
        double seconds = (double) samples.length / pcm.getFrameSize() / pcm.getSampleRate();
        return String.format(Locale.ROOT, "I spoke for %.1f seconds at %d decibels", seconds, Math.round(decibels));
    }

    private void speak(HttpExchange exchange, byte[] body, String textField, String formatField) throws IOException {
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException malformed) {
            error(exchange, 400, "Request body is not a JSON object");
            return;
        }
        lastSpeechRequest = request;
        String text = request.has(textField) && request.get(textField).isJsonPrimitive() ? request.get(textField).getAsString() : "";
        String format = request.has(formatField) && request.get(formatField).isJsonPrimitive() ? request.get(formatField).getAsString() : "";
        if (text.isBlank()) {
            error(exchange, 400, "No " + textField + " to speak");
            return;
        }
        if (!format.equalsIgnoreCase("wav")) {
            error(exchange, 400, "This stand-in makes only wav, not " + (format.isEmpty() ? "the default format" : format));
            return;
        }
        try {
            Loopback.send(exchange, 200, "audio/wav", espeak(text));
        } catch (IOException e) {
            error(exchange, 500, "espeak-ng failed: " + e.getMessage());
        }
    }

    /** Speaks the text with espeak-ng into a WAV file (its own rate, 22050 Hz mono) and returns it. */
    static byte[] espeak(String text) throws IOException {
        Path wav = Files.createTempFile("standin-speech", ".wav");
        try {
            Process process = new ProcessBuilder("espeak-ng", "-b", "1", "-w", wav.toString(), "--stdin")
                    .redirectErrorStream(true).start();
            try (OutputStream input = process.getOutputStream()) {
                input.write(text.getBytes(StandardCharsets.UTF_8));
            }
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                process.destroyForcibly();
                throw new IOException("exit " + (process.isAlive() ? "timeout" : process.exitValue()) + " " + output.strip());
            }
            return Files.readAllBytes(wav);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted");
        } finally {
            Files.deleteIfExists(wav);
        }
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject inner = new JsonObject();
        inner.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", inner);
        Loopback.send(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Usage: SpeechApiStandIn [port]; the port defaults to 0 (any free port). */
    public static void main(String[] args) throws Exception {
        SpeechApiStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Speech API stand-in listening on " + standIn.baseUrl());
        // The server threads are daemons, so the program waits here until it is stopped.
        new CountDownLatch(1).await();
    }
}
