// A stand-in for Jenkins's jenkins.model.GlobalConfiguration. Jenkins persists configuration as
// XML in its home folder; this stand-in keeps the values in memory only.
package jenkins.model;

import hudson.ExtensionList;

public abstract class GlobalConfiguration {
    public static ExtensionList<GlobalConfiguration> all() {
        return ExtensionList.lookup(GlobalConfiguration.class);
    }

    public void load() {
    }

    public void save() {
    }
}
