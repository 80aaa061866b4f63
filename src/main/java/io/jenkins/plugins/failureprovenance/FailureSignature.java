/*
 * Turns normalized failure text into a lowercase SHA-256 hex signature, and compares two texts by
 * the Jaccard index of their whitespace-separated token sets, so a text's own tokens count once
 * however often they repeat.
 */
package io.jenkins.plugins.failureprovenance;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;

final class FailureSignature {
    // Lowercase hex SHA-256 of the text's UTF-8 bytes.
    static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException exception) {
            // Every Java platform supports SHA-256.
            throw new IllegalStateException(exception);
        }
    }

    // The Jaccard index of the two texts' whitespace-separated tokens.
    static double similarity(String first, String second) {
        // tokens returns a fresh mutable HashSet on each call, so retainAll can narrow it to the
        // intersection in place.
        Set<String> shared = tokens(first);
        shared.retainAll(tokens(second));
        // Tokenizing the joined text gives the union, since the split on whitespace also splits on
        // the newline; for "a b" and "b c", shared is {b} and either is {a, b, c}, giving 1/3.
        Set<String> either = tokens(first + "\n" + second);
        return (double) shared.size() / either.size();
    }

    private static Set<String> tokens(String text) {
        // Blank text still yields one empty-string token, so the union is never empty and the
        // division above never divides by zero.
        return new HashSet<>(List.of(text.trim().split("\\s+")));
    }
}
