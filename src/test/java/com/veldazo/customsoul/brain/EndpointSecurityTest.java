package com.veldazo.customsoul.brain;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** A key is only sent over https, or over plain http to this machine. */
class EndpointSecurityTest {

    @Test
    void plainHttpOnlyOnLoopbackAndNoUserInfo() {
        assertEquals("http://127.0.0.1:11434/v1",
                EndpointSecurity.requireAllowed(ChatProvider.OLLAMA.defaultBaseUrl() + "/").toString());
        assertEquals("https://api.openai.com/v1",
                EndpointSecurity.requireAllowed(ChatProvider.OPENAI.defaultBaseUrl()).toString());
        assertThrows(IllegalArgumentException.class, () -> EndpointSecurity.requireAllowed("http://api.example.com/v1"));
        assertThrows(IllegalArgumentException.class, () -> EndpointSecurity.requireAllowed("http://127.0.0.1.example.com/v1"));
        assertThrows(IllegalArgumentException.class, () -> EndpointSecurity.requireAllowed("https://user:key@api.example.com/v1"));
    }
}
