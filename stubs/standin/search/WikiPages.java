// Stand-in for an outside web search service (a MediaWiki search API), for tests and local runs; it is not the real service.
package standin.search;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The wiki is a folder of UTF-8 text files, one page each, read again on every search. The file
 * name gives the title ("Ender_Dragon.txt" is "Ender Dragon"), the content is the page text. A
 * page matches when its title or text holds at least one of the query's words; pages rank by
 * how many different query words they hold, then by words found in the title, then by how often
 * the words occur.
 */
final class WikiPages {
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");
    private static final int SNIPPET_BEFORE = 60;
    private static final int SNIPPET_LENGTH = 200;

    record Page(String title, String text) {
    }

    record Hit(Page page, int wordsFound, int titleWords, int occurrences, String snippet) {
    }

    private final Path folder;

    WikiPages(Path folder) {
        this.folder = folder.toAbsolutePath().normalize();
    }

    Path folder() {
        return folder;
    }

    /** Pages in title order. */
    List<Page> pages() throws IOException {
        List<Path> files;
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> list = Files.list(folder)) {
            files = list.filter(path -> Files.isRegularFile(path)
                            && path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".txt"))
                    .sorted(Comparator.comparing(path -> path.getFileName().toString()))
                    .toList();
        }
        List<Page> pages = new ArrayList<>();
        for (Path file : files) {
            String name = file.getFileName().toString();
            String title = name.substring(0, name.length() - ".txt".length()).replace('_', ' ').strip();
            pages.add(new Page(title, Files.readString(file, StandardCharsets.UTF_8)));
        }
        return pages;
    }

    /** Every matching page, best first. */
    List<Hit> search(String query) throws IOException {
        Set<String> words = words(query);
        List<Hit> hits = new ArrayList<>();
        if (words.isEmpty()) {
            return hits;
        }
        for (Page page : pages()) {
            Set<String> titleWords = words(page.title());
            Set<String> found = new LinkedHashSet<>();
            int titleHits = 0;
            for (String word : words) {
                if (titleWords.contains(word)) {
                    found.add(word);
                    titleHits++;
                }
            }
            int occurrences = 0;
            Matcher matcher = WORD.matcher(page.text());
            while (matcher.find()) {
                String word = matcher.group().toLowerCase(Locale.ROOT);
                if (words.contains(word)) {
                    found.add(word);
                    occurrences++;
                }
            }
            if (!found.isEmpty()) {
                hits.add(new Hit(page, found.size(), titleHits, occurrences, snippet(page.text(), words)));
            }
        }
        hits.sort(Comparator.comparingInt(Hit::wordsFound).reversed()
                .thenComparing(Comparator.comparingInt(Hit::titleWords).reversed())
                .thenComparing(Comparator.comparingInt(Hit::occurrences).reversed())
                .thenComparing(hit -> hit.page().title()));
        return hits;
    }

    /**
     * About 200 characters of the text around the first query word found, HTML-escaped, each query
     * word wrapped in {@code <span class="searchmatch">} as MediaWiki marks it; the text's start
     * when only the title matched.
     */
    private static String snippet(String text, Set<String> words) {
        String flat = text.replaceAll("\\s+", " ").strip();
        Matcher matcher = WORD.matcher(flat);
        int first = -1;
        while (matcher.find()) {
            if (words.contains(matcher.group().toLowerCase(Locale.ROOT))) {
                first = matcher.start();
                break;
            }
        }
        int start = 0;
        if (first > SNIPPET_BEFORE) {
            // Starts at a word, not inside one.
            int space = flat.indexOf(' ', first - SNIPPET_BEFORE);
            start = space < 0 || space >= first ? first : space + 1;
        }
        int end = Math.min(flat.length(), start + SNIPPET_LENGTH);
        if (end < flat.length()) {
            int space = flat.lastIndexOf(' ', end);
            end = space > start ? space : end;
        }
        String window = flat.substring(start, end);
        StringBuilder snippet = new StringBuilder();
        Matcher inWindow = WORD.matcher(window);
        int written = 0;
        while (inWindow.find()) {
            if (words.contains(inWindow.group().toLowerCase(Locale.ROOT))) {
                snippet.append(escape(window.substring(written, inWindow.start())))
                        .append("<span class=\"searchmatch\">").append(escape(inWindow.group())).append("</span>");
                written = inWindow.end();
            }
        }
        snippet.append(escape(window.substring(written)));
        return snippet.toString();
    }

    private static Set<String> words(String text) {
        Set<String> words = new LinkedHashSet<>();
        Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            words.add(matcher.group().toLowerCase(Locale.ROOT));
        }
        return words;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
