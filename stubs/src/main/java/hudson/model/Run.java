// A stand-in for Jenkins's hudson.model.Run: build N of a named job, its console log in a file.
package hudson.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jenkins.model.RunAction2;

public class Run<JobT, RunT> {
    // The builds this process knows, by externalizable id.
    private static final Map<String, Run<?, ?>> BUILDS = new HashMap<>();

    private final String job;
    private final int number;
    private final Result result;
    private final File log;
    private final List<RunAction2> actions = new ArrayList<>();

    /**
     * Jenkins's Run has no such constructor; this stub builds a run from a job name, number,
     * result and log file, and registers it at once.
     */
    public Run(String job, int number, Result result, File log) {
        this.job = job;
        this.number = number;
        this.result = result;
        this.log = log;
        BUILDS.put(getExternalizableId(), this);
    }

    public Result getResult() {
        return result;
    }

    public Run<?, ?> getPreviousBuild() {
        for (int previous = number - 1; previous > 0; previous--) {
            if (BUILDS.containsKey(job + "#" + previous)) {
                return BUILDS.get(job + "#" + previous);
            }
        }
        return null;
    }

    public List<String> getLog(int maxLines) throws IOException {
        List<String> lines = Files.readAllLines(log.toPath());
        return lines.subList(Math.max(0, lines.size() - maxLines), lines.size());
    }

    public void addAction(RunAction2 action) {
        actions.add(action);
        action.onAttached(this);
    }

    public <T> T getAction(Class<T> type) {
        return actions.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    public String getExternalizableId() {
        return job + "#" + number;
    }

    public static Run<?, ?> fromExternalizableId(String id) {
        if (!id.matches(".+#\\d+")) {
            throw new IllegalArgumentException("Invalid id: " + id);
        }
        return BUILDS.get(id);
    }

    /**
     * Only drops the build from the in-memory map, unlike Jenkins, whose Run.delete also removes
     * the build's files from disk.
     */
    public void delete() {
        BUILDS.remove(getExternalizableId());
    }

    public String getDisplayName() {
        return "#" + number;
    }

    public String getUrl() {
        return "job/" + job + "/" + number + "/";
    }
}
