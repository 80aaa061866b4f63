/*
 * Plays the host from the command line: after the job name, each RESULT=LOG argument becomes the
 * next numbered build of that job and is announced to the run listeners. For each build that gets
 * a provenance action, one line is printed: the build, its short signature, each match with its
 * similarity, and " new failure" when so flagged.
 */
package io.jenkins.plugins.failureprovenance;

import hudson.model.Result;
import hudson.model.Run;
import hudson.model.listeners.RunListener;

import java.io.File;

/**
 * Does the host's part. Arguments: JOB [HISTORY_LIMIT] RESULT=LOG..., one build of JOB a log.
 */
public final class FailureProvenanceExample {
    public static void main(String[] args) {
        int number = 0;
        for (int i = 1; i < args.length; i++) {
            // A bare number sets the history limit for the builds after it and takes no build
            // number; with "job 5 FAILURE=a.log", the limit is 5 and the log becomes build #1.
            if (args[i].matches("\\d+")) {
                FailureProvenanceConfiguration.get().setHistoryLimit(Integer.parseInt(args[i]));
                continue;
            }
            // The limit of 2 keeps any further '=' inside the log path.
            String[] resultAndLog = args[i].split("=", 2);
            Run<?, ?> run = new Run<>(args[0], ++number, Result.valueOf(resultAndLog[0]), new File(resultAndLog[1]));
            // The listeners' console output goes straight to standard output.
            RunListener.fireCompleted(run, () -> System.out);
            FailureProvenanceAction action = run.getAction(FailureProvenanceAction.class);
            // Builds that get no action, such as a SUCCESS in the tests, print nothing.
            if (action != null) {
                String page = run.getDisplayName() + " " + action.getShortSignature();
                for (FailureProvenanceAction.Match match : action.getMatches()) {
                    page += " " + match.getBuildDisplayName() + " " + match.getSimilarityPercent();
                }
                System.out.println(action.isNewFailure() ? page + " new failure" : page);
            }
        }
    }
}
