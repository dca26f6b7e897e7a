/*
 * Checks that MemoryRanker.rank puts memories that share a token with the query first, ordered by
 * the last value given to MemoryMeta.create. Memories that do not match are left out, and an empty
 * query returns every memory.
 */
package com.veldazo.customsoul.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class MemoryRankerTest {
    @Test
    void matchingAndImportantMemoriesComeFirst() {
        UUID owner = UUID.randomUUID();
        Map<String, MemoryMeta> meta = Map.of(
                "food", MemoryMeta.create(owner, null, MemoryCategory.PREFERENCE, 1),
                "snack", MemoryMeta.create(owner, null, MemoryCategory.PREFERENCE, 5),
                "home", MemoryMeta.create(owner, null, MemoryCategory.PREFERENCE, 5));
        Map<String, String> all = Map.of("food", "likes bread", "snack", "loves bread rolls", "home", "lives by the sea");
        List<MemoryRanker.Scored> ranked = MemoryRanker.rank(all, meta::get, MemoryRanker.tokenize("bread"),
                System.currentTimeMillis(), 30, 5);
        // "home" carries 5 but shares no "bread" token, so it is dropped. "snack" with 5 comes
        // before "food" with 1, though both mention bread.
        assertEquals(List.of("snack", "food"), ranked.stream().map(MemoryRanker.Scored::key).toList());
        // An empty query yields no tokens, and all three memories come back instead of none.
        assertEquals(3, MemoryRanker.rank(all, meta::get, MemoryRanker.tokenize(""), System.currentTimeMillis(), 30, 5).size());
    }
}
