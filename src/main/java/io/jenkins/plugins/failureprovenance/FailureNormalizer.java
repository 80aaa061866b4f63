package io.jenkins.plugins.failureprovenance;

import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Makes the same failure read the same in every build. */
final class FailureNormalizer {
    // Replaced before numbers, so a hash never turns into letters between number placeholders.
    private static final Pattern HEX_ID = Pattern.compile("\\b[0-9a-fA-F]{7,}\\b");
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");

    static String normalize(String text) {
        return text.lines()
                .map(line -> NUMBER.matcher(HEX_ID.matcher(line).replaceAll("<hex>")).replaceAll("<n>"))
                .map(line -> WHITESPACE.matcher(line).replaceAll(" ").trim())
                .filter(line -> !line.isEmpty())
                .collect(Collectors.joining("\n"));
    }
}
