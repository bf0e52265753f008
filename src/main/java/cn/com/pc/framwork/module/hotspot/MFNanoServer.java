package cn.com.pc.framwork.module.hotspot;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shares one file over HTTP: "/" + the file's name answers the file, any other path a page that
 * links to it. The path each connection asks for is put in map before the connection is handed
 * to the async runner (MFAsyncRunner counts the APK downloads by it).
 */
public class MFNanoServer extends NanoHTTPD {

    private static final int REQUEST_LINE_LIMIT = 8192;

    public final Map<NanoHTTPD.ClientHandler, String> map = new ConcurrentHashMap<>();

    private final File file;

    public MFNanoServer(Context context, int port, String filePath) {
        super(port);
        this.file = new File(filePath);
    }

    @Override
    protected ClientHandler createClientHandler(Socket finalAccept, InputStream inputStream) {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        ClientHandler clientHandler = new ClientHandler(bufferedInputStream, finalAccept);
        map.put(clientHandler, readUri(bufferedInputStream));
        return clientHandler;
    }

    /**
     * The path of the request line ("GET /a.apk HTTP/1.1"), read ahead and then given back to the
     * stream; "" when it cannot be read.
     */
    private static String readUri(BufferedInputStream inputStream) {
        StringBuilder requestLine = new StringBuilder();
        inputStream.mark(REQUEST_LINE_LIMIT);
        try {
            int c;
            while (requestLine.length() < REQUEST_LINE_LIMIT - 1 && (c = inputStream.read()) != -1 && c != '\n') {
                requestLine.append((char) c);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            inputStream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] parts = requestLine.toString().trim().split(" ");
        if (parts.length < 2) {
            return "";
        }
        String uri = parts[1];
        int query = uri.indexOf('?');
        return query >= 0 ? uri.substring(0, query) : uri;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String name = file.getName();
        if (("/" + name).equals(session.getUri())) {
            try {
                String mimeType = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
                Response response = newFixedLengthResponse(Response.Status.OK, mimeType, new FileInputStream(file), file.length());
                response.addHeader("Content-Disposition", "attachment; filename=\"" + name + "\"");
                return response;
            } catch (FileNotFoundException e) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
            }
        }
        return newFixedLengthResponse(Response.Status.OK, MIME_HTML,
                "<html><body><a href=\"/" + Uri.encode(name) + "\">" + TextUtils.htmlEncode(name) + "</a></body></html>");
    }
}
