package tasks;

/**
 * What one download task fetches: as a plain request, the whole issue package at issueUrl,
 * extracted into directory. The subclasses fetch parts of the same issue.
 */
public class DownloadRequest {
    public final String issueUrl;
    /** Sent as the User-Agent header with each request; none when null or empty. */
    public final String userAgent;
    /** The issue's directory. */
    public final String directory;

    /**
     * All fields are final, so a request never changes once made.
     */
    public DownloadRequest(String issueUrl, String userAgent, String directory) {
        this.issueUrl = issueUrl;
        this.userAgent = userAgent;
        this.directory = directory;
    }
}
