// A stand-in for Jenkins's hudson.model.TaskListener: its logger is the build's console.
package hudson.model;

import java.io.PrintStream;

public interface TaskListener {
    PrintStream getLogger();
}
