// A stand-in for Jenkins's jenkins.model.RunAction2, holding the Action methods too.
package jenkins.model;

import hudson.model.Run;

public interface RunAction2 {
    void onAttached(Run<?, ?> run);

    void onLoad(Run<?, ?> run);

    String getIconFileName();

    String getDisplayName();

    String getUrlName();
}
