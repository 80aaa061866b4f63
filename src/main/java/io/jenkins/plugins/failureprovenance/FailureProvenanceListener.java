/*
 * When a build finishes as FAILURE or UNSTABLE, reads the last 300 console lines, keeps the ones
 * that look like failures, normalizes them and hashes the result into a signature. It then walks
 * back through earlier builds, comparing against the excerpt stored on each build's action, and
 * attaches a new action holding the signature, the excerpt and the matches. Because matching reads
 * actions that this listener attached before, only earlier builds that already carry the action
 * can be found as matches.
 */
package io.jenkins.plugins.failureprovenance;

import hudson.Extension;
import hudson.model.Result;
import hudson.model.Run;
import hudson.model.TaskListener;
import hudson.model.listeners.RunListener;

import io.jenkins.plugins.failureprovenance.FailureProvenanceAction.Match;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Extension
public final class FailureProvenanceListener extends RunListener<Run<?, ?>> {
    private static final int LOG_LINE_LIMIT = 300;
    private static final double SIMILARITY_THRESHOLD = 0.72;

    @Override
    public void onCompleted(Run<?, ?> run, TaskListener listener) {
        if (!Result.FAILURE.equals(run.getResult()) && !Result.UNSTABLE.equals(run.getResult())) {
            return;
        }

        try {
            String normalizedExcerpt = FailureNormalizer.normalize(selectRelevantLines(run.getLog(LOG_LINE_LIMIT)));
            // An excerpt that normalizes to blank text gets no action and no console message.
            if (normalizedExcerpt.isBlank()) return;

            String signature = FailureSignature.sha256(normalizedExcerpt);
            List<Match> matches = findMatches(run, normalizedExcerpt, signature);
            run.addAction(new FailureProvenanceAction(signature, normalizedExcerpt, matches));
            listener.getLogger().println("[failure-provenance] signature=" + signature.substring(0, 12)
                    + " matches=" + matches.size());
        } catch (IOException exception) {
            // A log read failure is reported in the build's own console and leaves the build
            // without an action.
            listener.getLogger().println("[failure-provenance] Could not inspect console output: "
                    + exception.getMessage());
        }
    }

    // Keeps lines that look like failures; falls back to the whole tail when none do.
    private static String selectRelevantLines(List<String> lines) {
        List<String> selected = new ArrayList<>();
        for (String line : lines) {
            // Lowercasing makes the keyword checks case-insensitive, and "fail" also catches words
            // such as "failed" and "FAILURE".
            String lower = line.toLowerCase();
            if (lower.contains("error") || lower.contains("exception") || lower.contains("fail")
                    || lower.contains("timeout") || lower.contains("fatal")) {
                selected.add(line);
            }
        }
        return String.join("\n", selected.isEmpty() ? lines : selected);
    }

    private static List<Match> findMatches(Run<?, ?> run, String normalizedExcerpt, String signature) {
        List<Match> matches = new ArrayList<>();
        int inspected = 0;
        int historyLimit = FailureProvenanceConfiguration.get().getHistoryLimit();
        Run<?, ?> candidate = run.getPreviousBuild();
        // Every earlier build visited counts against the limit, including builds without an
        // action, so with the default of 50 at most 50 builds are examined, and matches come out
        // newest first.
        while (candidate != null && inspected < historyLimit) {
            inspected++;
            FailureProvenanceAction action = candidate.getAction(FailureProvenanceAction.class);
            if (action != null) {
                // An identical signature scores 1.0 without computing similarity; otherwise the
                // score must reach 0.72, so a score of 0.71 is dropped.
                double similarity = signature.equals(action.getSignature())
                        ? 1.0
                        : FailureSignature.similarity(normalizedExcerpt, action.getNormalizedExcerpt());
                if (similarity >= SIMILARITY_THRESHOLD) {
                    matches.add(new Match(candidate, similarity));
                }
            }
            candidate = candidate.getPreviousBuild();
        }
        return matches;
    }
}
