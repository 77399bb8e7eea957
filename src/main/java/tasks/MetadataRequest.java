package tasks;

/**
 * The issue's issue.xml alone, fetched into the issue's directory.
 */
public class MetadataRequest extends DownloadRequest {
    public MetadataRequest(String issueUrl, String userAgent, String directory) {
        // Only the type tells what to fetch; it adds no fields.
        super(issueUrl, userAgent, directory);
    }
}
