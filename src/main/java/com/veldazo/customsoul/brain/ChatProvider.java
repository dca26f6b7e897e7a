/*
 * Lists the selectable chat backends, each with a lowercase id used in config and translation
 * keys, a display name, a default base URL and model, and flags for running locally and for being
 * the official endpoint. byId parses a stored id leniently and falls back to CLOUD. next cycles
 * through the constants in declaration order.
 */
package com.veldazo.customsoul.brain;

import java.util.Locale;

public enum ChatProvider {
    /**
     * CLOUD and OPENAI_COMPATIBLE have blank defaults, so needsManualUrl is true for both. Only
     * OLLAMA is marked local and only CLOUD official.
     */
    CLOUD("cloud", "Custom Soul 云端", "", "", false, true),
    OPENAI("openai", "OpenAI", "https://api.openai.com/v1", "gpt-4o-mini", false, false),
    DEEPSEEK("deepseek", "DeepSeek", "https://api.deepseek.com/v1", "deepseek-chat", false, false),
    QWEN("qwen", "通义千问", "https://dashscope.aliyuncs.com/compatible-mode/v1", "qwen-plus", false, false),
    ZHIPU("zhipu", "智谱 AI", "https://open.bigmodel.cn/api/paas/v4", "glm-4-flash", false, false),
    MOONSHOT("moonshot", "Moonshot", "https://api.moonshot.cn/v1", "moonshot-v1-8k", false, false),
    SILICONFLOW("siliconflow", "硅基流动", "https://api.siliconflow.cn/v1", "Qwen/Qwen2.5-7B-Instruct", false, false),
    GROQ("groq", "Groq", "https://api.groq.com/openai/v1", "llama-3.3-70b-versatile", false, false),
    OPENAI_COMPATIBLE("openai_compatible", "自定义 (OpenAI 兼容)", "", "", false, false),
    OLLAMA("ollama", "Ollama 本地", "http://127.0.0.1:11434/v1", "llama3.2", true, false);

    private final String id;
    private final String displayName;
    private final String defaultBaseUrl;
    private final String defaultModel;
    private final boolean local;
    private final boolean official;

    ChatProvider(
            String id,
            String displayName,
            String defaultBaseUrl,
            String defaultModel,
            boolean local,
            boolean official) {
        this.id = id;
        this.displayName = displayName;
        this.defaultBaseUrl = defaultBaseUrl;
        this.defaultModel = defaultModel;
        this.local = local;
        this.official = official;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public String defaultBaseUrl() {
        return defaultBaseUrl;
    }

    public String defaultModel() {
        return defaultModel;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isOfficial() {
        return official;
    }

    public boolean needsManualUrl() {
        // True when no default URL exists, meaning the address must be supplied by the user.
        return defaultBaseUrl.isBlank();
    }

    /** Translation key for this provider. */
    public String translationKey() {
        return "config.customsoul.provider_value." + id;
    }

    /**
     * The value is stripped and lowercased before comparing, so " Cloud " matches cloud. A null or
     * unknown id gives CLOUD rather than an error.
     */
    public static ChatProvider byId(String value) {
        if (value != null) {
            String needle = value.strip().toLowerCase(Locale.ROOT);
            for (ChatProvider provider : values()) {
                if (provider.id.equals(needle)) {
                    return provider;
                }
            }
        }
        return CLOUD;
    }

    public ChatProvider next() {
        ChatProvider[] values = values();
        // Wraps around: OLLAMA, the last constant, is followed by CLOUD, the first.
        return values[(ordinal() + 1) % values.length];
    }
}
