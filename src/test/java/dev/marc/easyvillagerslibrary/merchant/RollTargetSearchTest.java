/*
 * Checks the static text rules of `RollTargetSearch` without starting a game: how a query is
 * normalized, when it matches an enchantment's name-and-id text, when it counts as an exact name,
 * and the rank number that orders suggestions.
 */
package dev.marc.easyvillagerslibrary.merchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules behind the target box: normalizing, matching, exact names and ranking. */
class RollTargetSearchTest {
    @Test
    void normalizesCaseUnderscoresAndSpaces() {
        assertEquals("fire aspect", RollTargetSearch.normalize("  Fire_Aspect  "));
        // Tabs and runs of spaces collapse into a single space.
        assertEquals("fire aspect", RollTargetSearch.normalize("FIRE \t  aspect"));
    }

    @Test
    void blankQueriesMatchNothing() {
        assertFalse(RollTargetSearch.matches("   ", "sharpness minecraft:sharpness"));
        assertFalse(RollTargetSearch.exactName(" ", " "));
        // Case and underscores are normalized on both sides, so "Minecraft:Fire_A" becomes a match
        // inside the id part of the text.
        assertTrue(RollTargetSearch.matches("Minecraft:Fire_A", "Fire Aspect minecraft:fire_aspect"));
        assertFalse(RollTargetSearch.matches("sharp", "Smite minecraft:smite"));
    }

    @Test
    void exactNamesRankBeforePrefixesBeforeInnerMatches() {
        assertTrue(RollTargetSearch.exactName("  fire_ASPECT", "Fire Aspect"));
        assertFalse(RollTargetSearch.exactName("fire", "Fire Aspect"));
        // A lower number ranks first: 0 for an exact name, 1 for a prefix and 2 for a match inside
        // the name.
        assertEquals(0, RollTargetSearch.priority("Mending", "mending"));
        assertEquals(1, RollTargetSearch.priority("fire", "Fire Aspect"));
        assertEquals(2, RollTargetSearch.priority("aspect", "Fire Aspect"));
    }
}
