package tasks;

/**
 * One vertical's folder, fetched into verticals/&lt;link&gt;/ of the issue's directory.
 */
public class VerticalRequest extends DownloadRequest {
    /** The vertical's link (the name of its folder), as issue.xml names it. */
    public final String verticalUrl;

    public VerticalRequest(String issueUrl, String userAgent, String directory, String verticalUrl) {
        super(issueUrl, userAgent, directory);
        // Names the folder below verticals/ inside directory.
        this.verticalUrl = verticalUrl;
    }
}
