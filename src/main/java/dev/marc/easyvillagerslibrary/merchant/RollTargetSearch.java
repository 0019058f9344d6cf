/*
 * Normalizes text for case-insensitive search of roll targets, tests a query against search text
 * or a name, and ranks names: exact match 0, prefix 1, anything else 2.
 */
package dev.marc.easyvillagerslibrary.merchant;

import java.util.Locale;

public final class RollTargetSearch {
    private RollTargetSearch() {
    }

    public static String normalize(String text) {
        // Example: "  Fire_Aspect  " becomes "fire aspect", and runs of spaces or tabs collapse to
        // one space.
        return text.trim().toLowerCase(Locale.ROOT).replace('_', ' ').replaceAll("\\s+", " ");
    }

    public static boolean matches(String query, String searchText) {
        String needle = normalize(query);
        // An empty or blank query never matches anything.
        return !needle.isEmpty() && normalize(searchText).contains(needle);
    }

    public static boolean exactName(String query, String name) {
        return !normalize(query).isEmpty() && normalize(query).equals(normalize(name));
    }

    /**
     * Containment is not checked here, so a name that does not contain the query still gets 2; an
     * empty query ranks any non-empty name 1.
     */
    public static int priority(String query, String name) {
        String needle = normalize(query);
        String candidate = normalize(name);
        if (candidate.equals(needle)) {
            return 0;
        }
        return candidate.startsWith(needle) ? 1 : 2;
    }
}
