/*
 * Reads a whole script into one string, either from an app asset or over the network from a fixed
 * address, through one lazily created shared instance. Both loadJs overloads turn an IOException
 * into a printed stack trace and a null result, so callers must check for null.
 */
package com.alvavex.svenbenny.mibkit.jsevaluator;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class JsFileHandler {

    private static JsFileHandler instance;

    public static JsFileHandler getInstance() {
        if (instance == null) {
            instance = new JsFileHandler();
        }
        return instance;
    }

    private JsFileHandler () {}

    private String readFile(String fileName, Context context) throws IOException {
        InputStream inputStream = context.getAssets().open(fileName);
        // The \\A delimiter matches only at the start of input, so next() returns the entire
        // stream as one token.
        Scanner s = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
        return s.next();
    }

    public String loadJs(){
       try {
            return this.readFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

   public String loadJs(String fileName, Context context){
       try {
           return this.readFile(fileName, context);
       } catch (IOException e) {
           e.printStackTrace();
           return null;
       }
   }
    private String readFile() throws IOException {
        URL url = new URL("https://cdn.jsdelivr.net/npm/crypto-js@4.1.1/crypto-js.js");
        InputStream inputStream = url.openStream();
        Scanner s = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
        return  s.next();
    }

}
