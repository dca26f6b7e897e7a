package com.veldazo.customsoul.search;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The two answer shapes SearchSkill hands over. */
class SearchResultsTest {

    @Test
    void mediaWikiAnswerBecomesCleanEntriesWithPageAddresses() {
        String body = """
                {"batchcomplete":true,"query":{"searchinfo":{"totalhits":3},"search":[
                 {"ns":0,"title":"Ender Dragon","pageid":1,
                  "snippet":"The <span class=\\"searchmatch\\">Ender</span> &amp; its &quot;dragon&quot; &#8212; boss&#x21;"},
                 {"ns":0,"title":"","pageid":2,"snippet":"no title"},
                 {"ns":0,"title":"Rock &amp; Stone","pageid":3,"snippet":""},
                 {"ns":0,"title":"Third","pageid":4,"snippet":"cut by the limit"}]}}
                """;
        List<SearchResults.Entry> entries = SearchResults.parse(body, 2, "https://en.wikipedia.org/w/api.php");
        assertEquals(List.of(
                new SearchResults.Entry("Ender Dragon", "The Ender & its \"dragon\" — boss!",
                        "https://en.wikipedia.org/w/index.php?title=Ender_Dragon"),
                new SearchResults.Entry("Rock & Stone", "",
                        "https://en.wikipedia.org/w/index.php?title=Rock_%26_Stone")), entries);

        assertEquals("https://wiki.example.org/wiki/Ender_Dragon", SearchResults.parse(body, 1,
                "https://wiki.example.org/search?q={query}&format=json").get(0).url());
        assertThrows(IllegalStateException.class, () -> SearchResults.parse(
                "{\"error\":{\"code\":\"badvalue\"}}", 3, "https://en.wikipedia.org/w/api.php"));
    }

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
