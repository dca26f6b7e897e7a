/*
 * Checks SearchResults.parse on a web-pages JSON answer. Tags are removed from the name and
 * entities are decoded in the snippet. Each result keeps its own url instead of one built from the
 * query template passed as the third argument.
 */
package com.veldazo.customsoul.search;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The Bing-style answer SearchSkill hands over; the MediaWiki one is played in SearchSkillTest. */
class SearchResultsTest {

    @Test
    void bingStyleAnswerKeepsItsOwnAddresses() {
        String body = """
                {"webPages":{"value":[{"name":"<b>Creeper</b> facts","url":"https://example.com/creeper",
                 "snippet":"A &lt;green&gt; mob"}]}}
                """;
        assertEquals(List.of(new SearchResults.Entry("Creeper facts", "A <green> mob", "https://example.com/creeper")),
                SearchResults.parse(body, 5, "https://api.bing.microsoft.com/v7.0/search?q={query}"));
    }
}
