/*
 * Reads an issue XML file with the standard DOM parser to decide which downloaded folders belong
 * to the issue, and to list or count the folders it names. Each method parses the file afresh and
 * looks only at the first toc, overlay or verticals element. It compares the link attribute of the
 * vertical elements nested inside with folder names. issueXmlParse is the entry point for one
 * folder: it checks the verticals count against the folder count, then tries toc, overlay and
 * verticals in turn. Each accepted name goes into a static list shared by all callers until
 * clearVerticalList empties it. Parse and I/O failures are printed and become false, zero or an
 * empty result rather than exceptions.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class IssueXmlParser {

    private static final String LOG_TAG = "IssueXmlParser";
    /**
     * Folder names accepted by issueXmlParse. Because the field is static, it is kept across calls
     * and across all callers, and it grows until clearVerticalList is called; a name accepted
     * twice is stored twice.
     */
    private static ArrayList<String> verticalLinksList = new ArrayList<>();



    /**
     * Returns true when some vertical element nested at any depth inside the first overlay element
     * has a link attribute exactly equal to directoryName. The comparison is case-sensitive, and a
     * missing overlay element gives false.
     */
    private static boolean checkOverlayVerticals(File issueXmlFile, String directoryName) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(issueXmlFile);


                // getElementsByTagName searches the whole document in document order, so item(0)
                // is the first overlay anywhere in the tree, not necessarily a child of the root.
                NodeList nodeList = document.getElementsByTagName("overlay");
                if(nodeList != null) {
                    if (nodeList.getLength() > 0) {
                        Element element = (Element) nodeList.item(0);
                        NodeList verticalNodeList = element.getElementsByTagName("vertical");
                        if(verticalNodeList != null) {
                            if (verticalNodeList.getLength() > 0) {
                                for (int index = 0; index < verticalNodeList.getLength(); ++index) {
                                    Element verticalElement = (Element) verticalNodeList.item(index);
                                    String link = verticalElement.getAttribute("link");

                                        if (link.equals(directoryName)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when no link matched or when parsing failed, so callers cannot tell a bad file
        // from a folder that is simply not listed.
        return false;
    }

    /**
     * Same test as checkOverlayVerticals, but against the vertical entries of the first toc
     * element; issueXmlParse tries this one first.
     */
    private static boolean checkTocVerticals(File issueXmlFile, String directoryName) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(issueXmlFile);


            NodeList nodeList = document.getElementsByTagName("toc");
            if (nodeList != null) {
                if (nodeList.getLength() > 0) {
                    Element element = (Element) nodeList.item(0);
                    NodeList verticalNodeList = element.getElementsByTagName("vertical");
                    if (verticalNodeList != null) {
                        if (verticalNodeList.getLength() > 0) {
                            for (int index = 0; index < verticalNodeList.getLength(); ++index) {
                                Element verticalElement = (Element) verticalNodeList.item(index);
                                String link = verticalElement.getAttribute("link");

                                if (link.equals(directoryName)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks only the first directoryCount vertical entries of the first verticals element for a
     * link equal to directoryName; a directoryCount below 1 always gives false.
     */
    private static boolean checkVerticals(File issueXmlFile, String directoryName, int directoryCount) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(issueXmlFile);

            NodeList nodeList = document.getElementsByTagName("verticals");
            if (nodeList != null) {

                if (nodeList.getLength() > 0) {
                    Element element = (Element) nodeList.item(0);
                    NodeList verticalNodeList = element.getElementsByTagName("vertical");
                    if (directoryCount >= 1) {
                        int i = (directoryCount - 1);
                        if (verticalNodeList != null) {
                            if (verticalNodeList.getLength() > 0) {
                                // The loop runs over every index but reads only indexes up to
                                // directoryCount - 1. For example, directoryCount 3 reads entries
                                // 0, 1 and 2, so a matching link at entry 3 is not found.
                                for (int index = 0; index <= verticalNodeList.getLength(); ++index) {
                                    if (index <= i) {
                                        Element verticalElement = (Element) verticalNodeList.item(index);
                                        String link = verticalElement.getAttribute("link");

                                        if (link.equals(directoryName)) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the first verticals element holds at least one vertical entry and at least
     * directoryCount of them. For example, 4 entries with directoryCount 3 gives true, and with
     * directoryCount 5 gives false.
     */
    private static boolean checkVerticalsCount(File issueXmlFile, int directoryCount) {


        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document =  documentBuilder.parse(issueXmlFile);

            NodeList nodeList = document.getElementsByTagName("verticals");
            // With no verticals element the count cannot be checked, so issueXmlParse rejects
            // every folder for this file.
            if (nodeList.getLength() == 0) {
                return false;
            }
            Element element = (Element) nodeList.item(0);
            NodeList verticalNodeList =  element.getElementsByTagName("vertical");
            int length = verticalNodeList.getLength();
            if(length > 0) {
                if (length >= directoryCount) {
                    return true;
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return  false;
    }

     /**
      * Builds a new list of link attributes: first, entries 1 through directoryCount - 1 of the
      * first verticals element; then every vertical entry of the first overlay element. With
      * directoryCount 3 and verticals links a, b, c, d, the first part adds b and c. Entry 0 is
      * never included, and a directoryCount of 1 or less adds nothing from verticals.
      */
     public static ArrayList<String> getVerticalLinksList(File xmlFile, int directoryCount){

         ArrayList<String> verticalLinks = new ArrayList<>();
         try {
             DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
             Document document = documentBuilder.parse(xmlFile);

             NodeList verticalsList = document.getElementsByTagName("verticals");
             if (verticalsList != null) {
                 if (verticalsList.getLength() > 0) {
                     Element vertical = (Element) verticalsList.item(0);
                     NodeList nodeList = vertical.getElementsByTagName("vertical");
                     int i = 0;

                     if (directoryCount >= 1) {
                         i = (directoryCount - 1);
                         if (nodeList != null) {
                             if (nodeList.getLength() > 0) {
                                 for (int index = 1; index <= nodeList.getLength(); ++index) {
                                     if (index <= i) {
                                         Element verticalElement = (Element) nodeList.item(index);
                                         String link =  verticalElement.getAttribute("link");
                                         verticalLinks.add(link);
                                     }
                                 } // end of for loop
                             }
                         }
                     }
                 }
             }


             // Overlay links are appended whether or not the verticals part added anything, so a
             // link listed in both sections appears twice.
             NodeList nodeList = document.getElementsByTagName("overlay");
             if(nodeList != null) {
                 if (nodeList.getLength() > 0) {
                     Element element = (Element) nodeList.item(0);
                     NodeList verticalNodeList = element.getElementsByTagName("vertical");
                     if(verticalNodeList != null) {
                         if (verticalNodeList.getLength() > 0) {
                             for (int index = 0; index < verticalNodeList.getLength(); ++index) {
                                 Element verticalElement = (Element) verticalNodeList.item(index);
                                 String link = verticalElement.getAttribute("link");
                                 verticalLinks.add(link);
                             }
                         }
                     }

                 }//overlay length
             } //null overlay



         } catch (ParserConfigurationException e) {
             e.printStackTrace();
         } catch (SAXException e) {
             e.printStackTrace();
         } catch (IOException e) {
             e.printStackTrace();
         }

         // A fresh list on each call, separate from the shared static list that getVerticalLinks
         // returns; it is empty when the file cannot be parsed.
         return  verticalLinks;
     }


    /**
     * Returns one less than the number of vertical entries in the first verticals element, for
     * example 5 for six entries. No verticals element, no entries or a parse failure give 0.
     */
    public static int getVerticalsCount(File xmlFile){

        int verticalsCount = 0;
        try {
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.parse(xmlFile);
            NodeList verticalsList = document.getElementsByTagName("verticals");


            if (verticalsList != null) {
                if (verticalsList.getLength() > 0) {
                    Element vertical = (Element) verticalsList.item(0);
                    NodeList nodeList = vertical.getElementsByTagName("vertical");
                    if (nodeList != null) {
                        if (nodeList.getLength() > 0) {
                          verticalsCount = nodeList.getLength() - 1;
                        }
                    } // end of nodeList null check
                }
            } //null verticalsList

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return  verticalsCount;
    }

    /**
     * Decides whether directoryName is a folder of this issue and, if so, records it in the shared
     * list. The verticals element must first hold at least directoryCount entries. The name is
     * then looked up among toc links, overlay links and the first directoryCount verticals links,
     * in that order, and the first match wins. Each check parses the file again, so one call may
     * parse it up to four times.
     */
    public static boolean issueXmlParse(File issueXmlFile, String directoryName, int directoryCount){

        if(checkVerticalsCount(issueXmlFile, directoryCount)){
            if(issueXmlFile.exists()){
                // Each branch records the name and returns at once, so a name listed in several
                // sections is still added only once per call.
                if(checkTocVerticals(issueXmlFile, directoryName)){
                    addToVerticalLinks(directoryName);
                    return true;
                }
                if(checkOverlayVerticals(issueXmlFile,directoryName)){
                    addToVerticalLinks(directoryName);
                    return true;
                }
                if(checkVerticals(issueXmlFile, directoryName, directoryCount)){
                    addToVerticalLinks(directoryName);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Counts how many vertical links of the first verticals element name an existing subfolder of
     * issueWorkingDirectory. A link listed twice with a matching folder counts twice, and links
     * without a folder add nothing. For example, links a, b, c with folders a and c give 2.
     */
    public static int verticalsCountForPreview(File issueXmlFile, File issueWorkingDirectory){
        int i = 0;
        try {
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.parse(issueXmlFile);

            NodeList verticalsList = document.getElementsByTagName("verticals");
            if (verticalsList != null) {
                if (verticalsList.getLength() > 0) {
                    Element vertical = (Element) verticalsList.item(0);
                    NodeList nodeList = vertical.getElementsByTagName("vertical");
                    if (nodeList != null) {
                        if (nodeList.getLength() > 0) {

                            for (int index = 0; index < nodeList.getLength(); ++index) {
                                Element verticalElement = (Element) nodeList.item(index);
                                String link = verticalElement.getAttribute("link");

                                // The subfolder list is read again for every vertical entry.
                                // DirectoryFilter keeps plain files out, so a file named like a
                                // link is not counted.
                                File[] subDirectories = issueWorkingDirectory.listFiles(new DirectoryFilter());
                                for (File dir: subDirectories) {
                                    if(dir.getName().equals(link)){
                                        ++i;
                                    }
                                }

                            }
                        }
                    }
                }
            } //null verticalsList

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Appends without checking for duplicates; issueXmlParse calls this for every accepted folder.
     */
    public  static  void addToVerticalLinks(String directoryName){
        verticalLinksList.add(directoryName);
    }

    /**
     * Without this call, names accepted for earlier issues stay in the list, since the field is
     * static.
     */
    public static  void  clearVerticalList(){
        verticalLinksList.clear();
    }

    /**
     * Returns the shared list itself, not a copy, so changes made by the caller affect later
     * calls, and the list keeps changing as issueXmlParse adds names.
     */
    public static  ArrayList<String> getVerticalLinks(){
        return  verticalLinksList;
    }

}
