// A stand-in for Jenkins's hudson.model.listeners.RunListener.
package hudson.model.listeners;

import hudson.ExtensionList;
import hudson.model.Run;
import hudson.model.TaskListener;

public abstract class RunListener<R extends Run<?, ?>> {
    public void onCompleted(R run, TaskListener listener) {
    }

    // The host calls this when a build completes with its result.
    @SuppressWarnings("unchecked")
    public static void fireCompleted(Run<?, ?> run, TaskListener listener) {
        for (RunListener<Run<?, ?>> runListener : ExtensionList.lookup(RunListener.class)) {
            runListener.onCompleted(run, listener);
        }
    }
}
