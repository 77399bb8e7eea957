/*
 * Runs IssueParser.parse on the stub backend's sample issue and on small issue.xml files written
 * to temporary folders. The checks cover the GUID, size, navigation type, vertical links and
 * heights. They also check that toc, overlay and playlist entries stay out of the vertical list. A
 * malformed or absent issue.xml must raise SAXException. The TemporaryFolder rule gives each test
 * fresh folders and deletes them afterwards.
 */
package com.alvavex.svenbenny.mibkit.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.SAXException;

@RunWith(RobolectricTestRunner.class)
public class IssueParserTest {
    static final String SAMPLE = new File("stubs/backend/src/main/resources/backend/files/issues/1").getAbsolutePath();

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTheSampleIssue() throws Exception {
        MIBIssue issue = IssueParser.parse(SAMPLE, RuntimeEnvironment.getApplication().getResources());

        assertEquals("issue-0001", issue.getIssueGUID());
        assertEquals(768, issue.getIssueWidth());
        assertEquals(1024, issue.getIssueHeight());
        assertEquals(MIBIssue.NavigationType.Default, issue.getNavigationType());
        List<String> links = new ArrayList<>();
        for (VerticalListElement element : issue.getVerticalList()) {
            links.add(element.getLink());
            // every listed vertical has its folder with a plist
            assertEquals(true, new File(SAMPLE + "/verticals/" + element.getLink(), VerticalParser.PLIST).isFile());
        }
        assertEquals(List.of("cover", "gallery", "extras"), links);
        // Heights are in the issue's own units; the cover is 2048, twice the issue's height of
        // 1024.
        assertEquals(List.of(2048, 1024, 1622), issue.getVerticalHeightList());
        assertEquals("Gallery", issue.getVerticalNameFromLink("gallery"));
        assertEquals(0, issue.getOverlay().size());
    }

    @Test
    public void tocOverlayAndPlaylistStayOutOfTheVerticalList() throws Exception {
        File folder = tmp.newFolder("7");
        // The toc and overlay sections also hold vertical elements, but only the one under
        // verticals is counted.
        Files.writeString(new File(folder, "issue.xml").toPath(), "<issue navigation=\"LinksScrubber\"><brand>b</brand>"
                + "<verticals><vertical link=\"a\" name=\"A\" overlay=\"o1\"/></verticals>"
                + "<toc><vertical link=\"a\"/></toc><overlay><vertical id=\"o1\" link=\"frame\"/></overlay>"
                + "<playlist><media src=\"audio/theme.mp3\"/></playlist></issue>");

        // No resources are passed; this XML parses without them.
        MIBIssue issue = IssueParser.parse(folder.getPath(), null);

        assertEquals(MIBIssue.NavigationType.LinksScrubber, issue.getNavigationType());
        assertEquals(1, issue.getVerticalList().size());
        assertEquals("o1", issue.getVerticalList().get(0).getOverlay());
        assertEquals(1, issue.getOverlay().size());
        assertEquals("o1", issue.getOverlay().get(0).getId());
        assertEquals("frame", issue.getOverlay().get(0).getLink());
        // Playlist media paths are resolved against the issue folder.
        assertEquals(new File(folder, "audio/theme.mp3").getPath(), issue.getPlaylistMedia().get(0).getPath());
    }

    @Test
    public void aMalformedOrMissingIssueXmlThrowsSAXException() throws Exception {
        File folder = tmp.newFolder("8");
        // The vertical element is never closed, so the XML is not well formed.
        Files.writeString(new File(folder, "issue.xml").toPath(), "<issue><verticals><vertical link=\"a\"></issue>");

        assertThrows(SAXException.class, () -> IssueParser.parse(folder.getPath(), null));
        // A fresh folder has no issue.xml, and that too ends in SAXException.
        assertThrows(SAXException.class, () -> IssueParser.parse(tmp.newFolder("9").getPath(), null));
    }
}
