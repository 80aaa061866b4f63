// A stand-in for Jenkins's hudson.model.Result.
package hudson.model;

public enum Result {
    SUCCESS, UNSTABLE, FAILURE
}
