/*
 * Drives the plugin end to end through the stub host. The build helper writes a log under target,
 * registers build N, fires completion into a captured console and returns the attached action. The
 * tests cover signatures that ignore numbers, hex ids and spacing, which builds get no action, the
 * history limit and its clamping, and how matches to deleted builds read. Builds live in one
 * static registry, so each test uses its own job name to keep its builds apart.
 */
package io.jenkins.plugins.failureprovenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hudson.model.Result;
import hudson.model.Run;
import hudson.model.listeners.RunListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class FailureProvenanceTest {
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();

    // Completes build N of JOB; a null log leaves it without a log file.
    private FailureProvenanceAction build(String job, int n, Result result, String log) throws IOException {
        // With a null log nothing is written, so the stub's getLog throws when it reads the
        // missing file.
        File file = new File("target", job + n);
        if (log != null) {
            Files.writeString(file.toPath(), log);
        }
        Run<?, ?> run = new Run<>(job, n, result, file);
        RunListener.fireCompleted(run, () -> new PrintStream(console, true));
        return run.getAction(FailureProvenanceAction.class);
    }

    @Test
    void recognisesRecurringFailure() throws IOException {
        // FailureNormalizer turns both lines into "<n>:<n> ERROR test <n> at <hex>": the nine- and
        // twelve-character hex ids become <hex>, the numbers become <n>, and the double and
        // trailing spaces collapse.
        FailureProvenanceAction first = build("job", 1, Result.FAILURE, "10:02 ERROR test 17 at a1b2c3d4e");
        FailureProvenanceAction second = build("job", 2, Result.FAILURE, "11:45  ERROR test 4 at 0f9e8d7c6b5a ");
        assertEquals(first.getSignature(), second.getSignature());
        // The first match has the same normalized text, so its Jaccard index is 1, shown as
        // "100%".
        assertEquals("100%", second.getMatches().get(0).getSimilarityPercent());
        assertTrue(console.toString().contains("signature=" + second.getShortSignature() + " matches=1"));
        // UNSTABLE builds are inspected too, and this log matches no earlier one.
        assertTrue(build("job", 3, Result.UNSTABLE, "OutOfMemoryError").isNewFailure());
        assertNull(build("job", 4, Result.SUCCESS, "ok"));
    }

    @Test
    void signatureRules() throws IOException {
        // The blank line is dropped, the leading space trimmed and the 1 replaced.
        assertEquals("step <n>\ndone", build("rules", 1, Result.FAILURE, "step 1\n\n done").getNormalizedExcerpt());
        // Only a tail of the log is inspected, and ERROR sits 300 lines before the end, outside
        // it.
        assertFalse(build("rules", 2, Result.FAILURE, "ERROR\n" + "ok\n".repeat(300)).getNormalizedExcerpt().contains("ERROR"));
        // Whitespace-only text normalizes to nothing, so no action is attached.
        assertNull(build("rules", 3, Result.FAILURE, " \n"));
        assertNull(build("rules", 4, Result.FAILURE, null));
        // The notice comes from build 4, whose log file was never written.
        assertTrue(console.toString().contains("Could not inspect console output"));
        // Pins the hex format against the known SHA-256 digest of "abc".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", FailureSignature.sha256("abc"));
    }

    @Test
    void historyLimit() throws IOException {
        FailureProvenanceConfiguration configuration = FailureProvenanceConfiguration.get();
        configuration.setHistoryLimit(1);
        build("limit", 1, Result.FAILURE, "ERROR");
        build("limit", 2, Result.SUCCESS, "ok");
        // With a limit of 1, build 3 looks back only at build 2, a success, so build 1's matching
        // ERROR is out of reach.
        assertTrue(build("limit", 3, Result.FAILURE, "ERROR").isNewFailure());
        // Out-of-range limits are clamped: 0 becomes 1 and 1000 becomes 500.
        configuration.setHistoryLimit(0);
        assertEquals(1, configuration.getHistoryLimit());
        configuration.setHistoryLimit(1000);
        assertEquals(500, configuration.getHistoryLimit());
    }

    @Test
    void pageShowsDeletedBuilds() throws IOException {
        build("page", 1, Result.FAILURE, "ERROR");
        build("page", 2, Result.FAILURE, "ERROR");
        var matches = build("page", 3, Result.FAILURE, "ERROR").getMatches();
        // The deletion comes after the matches were taken, newest first, so the second match now
        // reads as a deleted build with no URL.
        Run.fromExternalizableId("page#1").delete();
        assertEquals("#2 job/page/2/", matches.get(0).getBuildDisplayName() + " " + matches.get(0).getBuildUrl());
        var deleted = matches.get(1);
        assertEquals("Deleted build (page#1) null", deleted.getBuildDisplayName() + " " + deleted.getBuildUrl());
        assertFalse(deleted.isBuildAvailable());
    }
}
