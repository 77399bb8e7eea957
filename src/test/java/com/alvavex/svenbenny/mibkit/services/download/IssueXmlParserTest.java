/*
 * Checks that the preview count keeps only the verticals listed in issue.xml that also have a
 * folder in the issue directory.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IssueXmlParserTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void previewCountsOnlyTheVerticalsOnDisk() throws Exception {
        File issue = tmp.newFolder("42");
        File xml = new File(issue, "issue.xml");
        Files.writeString(xml.toPath(), "<issue><brand>b</brand><verticals>"
                + "<vertical link=\"cover\" name=\"Cover\"/><vertical link=\"news\" name=\"News\"/>"
                + "<vertical link=\"sport\" name=\"Sport\"/></verticals></issue>");
        new File(issue, "cover").mkdir();
        new File(issue, "sport").mkdir();
        // "other" has a folder but is not listed, and "news" is listed but has no folder. Of the
        // three listed verticals, only cover and sport count, which gives 2.
        new File(issue, "other").mkdir();

        assertEquals(2, IssueXmlParser.verticalsCountForPreview(xml, issue));
        assertEquals(2, IssueXmlParser.getVerticalsCount(xml));
    }
}
