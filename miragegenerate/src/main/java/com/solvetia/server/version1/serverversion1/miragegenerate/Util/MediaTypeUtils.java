package com.solvetia.server.version1.serverversion1.miragegenerate.Util;

import javax.servlet.ServletContext;

import org.springframework.http.MediaType;

public class MediaTypeUtils {

    /**
     * The servlet context's MIME type for the file name, or application/octet-stream where it has
     * none.
     */
    public static MediaType getMediaTypeForFileName(ServletContext servletContext, String fileName) {
        String mimeType = servletContext.getMimeType(fileName);
        if (mimeType == null) {
            return MediaType.APPLICATION_OCTET_STREAM;
        }
        return MediaType.parseMediaType(mimeType);
    }
}
