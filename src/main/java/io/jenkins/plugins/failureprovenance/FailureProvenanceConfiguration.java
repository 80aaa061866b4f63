/*
 * Holds the global number of earlier builds the failure listener inspects, loading any saved value
 * when created and saving on every change.
 */
package io.jenkins.plugins.failureprovenance;

import hudson.Extension;

import jenkins.model.GlobalConfiguration;

import org.kohsuke.stapler.DataBoundSetter;

@Extension
public final class FailureProvenanceConfiguration extends GlobalConfiguration {
    static final int DEFAULT_HISTORY_LIMIT = 50;
    static final int MAX_HISTORY_LIMIT = 500;

    private int historyLimit = DEFAULT_HISTORY_LIMIT;

    public FailureProvenanceConfiguration() {
        load();
    }

    public int getHistoryLimit() {
        return historyLimit;
    }

    @DataBoundSetter
    public void setHistoryLimit(int historyLimit) {
        // Clamps to the range 1 to 500, so 0 becomes 1 and 900 becomes 500.
        this.historyLimit = Math.max(1, Math.min(historyLimit, MAX_HISTORY_LIMIT));
        save();
    }

    public static FailureProvenanceConfiguration get() {
        return all().get(FailureProvenanceConfiguration.class);
    }
}
