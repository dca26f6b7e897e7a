package com.veldazo.customsoul.brain.offline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class IntentMatcherTest {
    @Test
    void ordersAndCoordinatesBecomeIntents() {
        IntentMatcher.Intent travel = IntentMatcher.match("Please go to 12 64 -30");
        assertEquals(IntentType.GOTO, travel.type());
        assertEquals(-30, travel.arguments().get("z").getAsInt());
        assertEquals(IntentType.FOLLOW, IntentMatcher.match("please follow me").type());
        assertEquals(IntentType.LIGHT, IntentMatcher.match("it is too dark here").type());
        assertNotEquals(IntentType.GOTO, IntentMatcher.match("go to the market").type(), "a travel word needs coordinates");
        assertEquals(IntentType.UNKNOWN, IntentMatcher.match("   ").type());
    }

    @Test
    void overlappingPhrasesTakeTheNarrowerIntent() {
        assertEquals(IntentType.STOP_ALL, IntentMatcher.match("大家都停下").type());
        assertEquals(IntentType.GUARD_STOP, IntentMatcher.match("stand down from guard duty").type());
        assertEquals(IntentType.HARVEST, IntentMatcher.match("collect the crops").type());
        assertEquals("minecraft:lapis_ore", IntentMatcher.match("挖矿 青金石").arguments().get("block").getAsString());
        assertEquals("minecraft:bricks", IntentMatcher.match("build a wall out of bricks").arguments().get("block").getAsString());
    }
}
