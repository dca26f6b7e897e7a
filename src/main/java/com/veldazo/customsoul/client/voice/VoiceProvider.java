/*
 * Lists the preset speech-to-text and text-to-speech services as enum constants. Each constant
 * carries an id, a display name, endpoints, default models and voice, an auth header style and a
 * request body format. byId turns a stored id back into a constant, and translationKey builds a UI
 * label key from the id. The needs* checks report which endpoints a preset leaves empty, and next
 * cycles through the constants in declaration order.
 */
package com.veldazo.customsoul.client.voice;

import java.util.Locale;

/**
 * 语音 Provider 预设注册表。
 *
 * <p>登记各家的语音识别/语音合成端点与默认模型/音色。
 *
 * <p>切换方向做成单向循环,保证每一家都可达:
 * OpenAI → Groq → 硅基流动 → 本地(Kokoro)→ Fish Audio → 自定义 → OpenAI
 */
public enum VoiceProvider {
    /**
     * Empty strings mean the preset supplies nothing for that slot; e.g. KOKORO and FISH have no
     * speech-to-text endpoint, and CUSTOM leaves both endpoints to the user.
     */
    OPENAI("openai", "OpenAI",
        "https://api.openai.com/v1/audio/transcriptions",
        "whisper-1",
        "https://api.openai.com/v1/audio/speech",
        "tts-1",
        "alloy",
        AuthScheme.BEARER,
        TtsStyle.OPENAI),
    GROQ("groq", "Groq",
        "https://api.groq.com/openai/v1/audio/transcriptions",
        "whisper-large-v3",
        "https://api.groq.com/openai/v1/audio/speech",
        "playai-tts",
        "Fritz-PlayAI",
        AuthScheme.BEARER,
        TtsStyle.OPENAI),
    SILICONFLOW("siliconflow", "硅基流动",
        "https://api.siliconflow.cn/v1/audio/transcriptions",
        "FunAudioLLM/SenseVoiceSmall",
        "https://api.siliconflow.cn/v1/audio/speech",
        "FunAudioLLM/CosyVoice2-0.5B",
        "",
        AuthScheme.BEARER,
        TtsStyle.OPENAI),
    // 本地引擎复用 OpenAI 兼容请求格式,只走本机回环。
    KOKORO("kokoro", "Kokoro 本地",
        "",
        "",
        "http://127.0.0.1:8880/v1/audio/speech",
        "kokoro",
        "am_fenrir",
        AuthScheme.BEARER,
        TtsStyle.OPENAI),
    // Fish Audio 只有 TTS,没有语音识别端点,留空表示此 provider 不预设语音识别。
    FISH("fish", "Fish Audio",
        "",
        "",
        "https://api.fish.audio/v1/tts",
        "",
        "",
        AuthScheme.BEARER,
        TtsStyle.FISH),
    CUSTOM("custom", "自定义 (OpenAI 兼容)",
        "",
        "",
        "",
        "",
        "alloy",
        AuthScheme.BEARER,
        TtsStyle.OPENAI);

    /**
     * 鉴权头方式:Bearer 或 x-api-key。
     */
    public enum AuthScheme { BEARER, X_API_KEY }

    /**
     * TTS 请求体格式:OpenAI 兼容或 Fish Audio。
     */
    public enum TtsStyle { OPENAI, FISH }

    /**
     * id is both the lookup key for byId and the suffix of translationKey; since byId lowercases
     * its input, an id with capitals could never be matched, so ids must stay lowercase and
     * unique.
     */
    private final String id;
    private final String displayName;
    private final String sttEndpoint;
    private final String sttModel;
    private final String ttsEndpoint;
    private final String ttsModel;
    private final String ttsVoice;
    private final AuthScheme authScheme;
    private final TtsStyle ttsStyle;

    VoiceProvider(String id, String displayName,
                  String sttEndpoint, String sttModel,
                  String ttsEndpoint, String ttsModel, String ttsVoice,
                  AuthScheme authScheme, TtsStyle ttsStyle) {
        this.id = id;
        this.displayName = displayName;
        this.sttEndpoint = sttEndpoint;
        this.sttModel = sttModel;
        this.ttsEndpoint = ttsEndpoint;
        this.ttsModel = ttsModel;
        this.ttsVoice = ttsVoice;
        this.authScheme = authScheme;
        this.ttsStyle = ttsStyle;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public String sttEndpoint() {
        return sttEndpoint;
    }

    public String sttModel() {
        return sttModel;
    }

    public String ttsEndpoint() {
        return ttsEndpoint;
    }

    public String ttsModel() {
        return ttsModel;
    }

    public String ttsVoice() {
        return ttsVoice;
    }

    public AuthScheme authScheme() {
        return authScheme;
    }

    public TtsStyle ttsStyle() {
        return ttsStyle;
    }

    /**
     * 该 provider 是否没有预设的语音识别端点。
     */
    public boolean needsSttEndpoint() {
        return sttEndpoint.isBlank();
    }

    /**
     * 该 provider 是否没有预设的语音合成端点。
     */
    public boolean needsTtsEndpoint() {
        return ttsEndpoint.isBlank();
    }

    /**
     * 该 provider 是否缺少语音识别或语音合成端点之一。
     */
    public boolean needsAnyEndpoint() {
        // True for KOKORO, FISH and CUSTOM; false for OPENAI, GROQ and SILICONFLOW, which preset
        // both endpoints.
        return needsSttEndpoint() || needsTtsEndpoint();
    }

    public String translationKey() {
        // e.g. SILICONFLOW yields config.customsoul.voice_provider.siliconflow.
        return "config.customsoul.voice_provider." + id;
    }

    public static VoiceProvider byId(String raw) {
        if (raw != null) {
            // Input is stripped and lowercased first, so " Groq " matches GROQ; null or an unknown
            // id falls back to OPENAI.
            String needle = raw.strip().toLowerCase(Locale.ROOT);
            for (VoiceProvider provider : values()) {
                if (provider.id.equals(needle)) {
                    return provider;
                }
            }
        }
        return OPENAI;
    }

    /**
     * 将语音 provider 单向切换到下一个,循环执行。
     * 因此每一家都可达(OpenAI → Groq → 硅基流动 → 本地 → Fish Audio → 自定义 → OpenAI)。
     */
    public VoiceProvider next() {
        VoiceProvider[] all = values();
        // The modulo wraps the last constant back to the first: CUSTOM has ordinal 5, and (5 + 1)
        // % 6 = 0 gives OPENAI. Reordering or adding constants changes the cycle.
        return all[(ordinal() + 1) % all.length];
    }
}
