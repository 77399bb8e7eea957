package com.alvavex.semblekit.utils.ytvideo;

/**
 * The format of a YouTube video file (see YtFile). YouTube videos are played in a web page here,
 * so no format is ever read.
 */
public class Format {
}
