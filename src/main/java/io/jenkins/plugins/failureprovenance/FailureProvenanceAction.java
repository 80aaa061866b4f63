/*
 * Records, for one failed or unstable build, a failure signature, the normalized log excerpt it
 * was computed from, and the earlier builds judged similar, and shows them on a build page under
 * the "failure-provenance" URL. The owner run is kept only in memory and is set again by
 * onAttached and onLoad, so it comes back when the build is reloaded. Each Match keeps just the
 * earlier build's externalizable id and its similarity score, and looks the build up again on
 * every getter call, so a deleted or inaccessible build shows as a placeholder.
 */
package io.jenkins.plugins.failureprovenance;

import hudson.model.Run;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jenkins.model.RunAction2;

import org.springframework.security.access.AccessDeniedException;

public final class FailureProvenanceAction implements RunAction2 {
    private final String signature;
    private final String normalizedExcerpt;
    private final List<Match> matches;
    private transient Run<?, ?> owner;

    FailureProvenanceAction(String signature, String normalizedExcerpt, List<Match> matches) {
        this.signature = signature;
        this.normalizedExcerpt = normalizedExcerpt;
        // Copying before wrapping means later changes to the caller's list cannot alter the stored
        // matches.
        this.matches = Collections.unmodifiableList(new ArrayList<>(matches));
    }

    public String getSignature() {
        return signature;
    }

    public String getShortSignature() {
        return signature.substring(0, 12);
    }

    public String getNormalizedExcerpt() {
        return normalizedExcerpt;
    }

    public List<Match> getMatches() {
        return matches;
    }

    /**
     * An empty match list means no earlier build within the inspected history had a close enough
     * excerpt.
     */
    public boolean isNewFailure() {
        return matches.isEmpty();
    }

    @Override
    public void onAttached(Run<?, ?> run) {
        this.owner = run;
    }

    @Override
    public void onLoad(Run<?, ?> run) {
        this.owner = run;
    }

    public Run<?, ?> getOwner() {
        return owner;
    }

    @Override
    public String getIconFileName() {
        return "symbol-search plugin-ionicons-api";
    }

    @Override
    public String getDisplayName() {
        return "Failure Provenance";
    }

    @Override
    public String getUrlName() {
        return "failure-provenance";
    }

    public static final class Match {
        private final String runId;
        private final double similarity;

        Match(Run<?, ?> run, double similarity) {
            this.runId = run.getExternalizableId();
            this.similarity = similarity;
        }

        /**
         * Returns null when the id does not resolve or the lookup throws either caught exception,
         * and the display getters below turn that null into a placeholder.
         */
        public Run<?, ?> getBuild() {
            try {
                return Run.fromExternalizableId(runId);
            } catch (AccessDeniedException | IllegalArgumentException exception) {
                return null;
            }
        }

        public String getRunId() {
            return runId;
        }

        public boolean isBuildAvailable() {
            return getBuild() != null;
        }

        public String getBuildDisplayName() {
            Run<?, ?> build = getBuild();
            return build == null ? "Deleted build (" + runId + ")" : build.getDisplayName();
        }

        public String getBuildUrl() {
            Run<?, ?> build = getBuild();
            return build == null ? null : build.getUrl();
        }

        /**
         * Rounds to a whole percent, so a similarity of 0.856 becomes "86%".
         */
        public String getSimilarityPercent() {
            return String.format("%.0f%%", similarity * 100.0);
        }
    }
}
