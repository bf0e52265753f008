/*
 * Serves one accepted socket on its own thread as a minimal HTTP responder. It reads the request
 * line, skips headers up to the first blank line, and splits the query string into logged key and
 * value pairs. It then writes the same fixed JSONP-style body with a 200 status whatever the
 * parameters, and closes the socket. Any exception is printed, and no response is sent.
 */
package com.example.tuesday.down;

import cn.com.fentara.common.android.utils.Logs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class HttpSocketServer extends Thread {
	private Socket socket;

	public HttpSocketServer(Socket socket) {
		this.socket = socket;
	}

	@Override
	public void run() {
		try {
			String data="getAppData && getAppData({\"error\":4});";
			BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		    Map<String, String> queryParams = new HashMap<String, String>();
		    // 获得请求行内容
		    String requestPath = br.readLine();
		    // 读取请求头
		    String headerLine ;
		    do {
		        headerLine = br.readLine();
		        if (headerLine == null || headerLine.equals(""))
		            break;
		    } while (true);
		    // Keeps the text between the first and last spaces, so "GET /x?a=1 HTTP/1.1" becomes
		    // "/x?a=1". A null request line from a closed client throws and is caught below.
		    requestPath = requestPath.substring(requestPath.indexOf(" "), requestPath.lastIndexOf(" ")) .trim();
		    String path;
		    // "/x?a=1&b=2" yields "a=1&b=2". Without a "?", the whole path is split as if it were
		    // a query.
		    if(requestPath.indexOf("?") != -1)  
			   path = requestPath.substring(requestPath.indexOf("?") + 1); 
		    else 
			   path = requestPath;
		    String[] pairs = path.split("&");
		    for (String pair : pairs) {
		    	// Parsing stops at the first pair without "=", so "a=1&flag&b=2" keeps only a.
		    	// Values keep everything after the first "=" and are not URL-decoded.
		    	if(pair.indexOf("=") == -1)
		    		break;
		    	String key = pair.substring(0, pair.indexOf("="));
		    	String value = pair.substring(pair.indexOf("=") + 1, pair.length());
		    	queryParams.put(key, value);
		    	Logs.i("pconline", key + "    " + value);
		    }
		    if(queryParams  != null) {
		    	queryParams.get("callback");
		    }
		     Logs.i("pconline", "data=== " +data);
		     OutputStreamWriter osw = new OutputStreamWriter(  
	        		 socket.getOutputStream(), "utf-8");  
             BufferedWriter bw = new BufferedWriter(osw);  
	        // 设置返回头  
	         bw.write("HTTP/1.1 200 OK \r\n");  
	         bw.write("Content-Type: text/html\r\n");  
	         bw.write("Access-Control-Allow-Origin: *\r\n");  
	         bw.write("Date: Thu, 13 Nov 2014 01:27:22 GMT\r\n");
	         bw.write("Connection: keep-alive\r\n");
	         // The body is ASCII, so its char count equals its UTF-8 byte count.
	         bw.write("Content-Length: " + data.length() +"\r\n\r\n");
    	     bw.write(data);  
    	     bw.write("\r\n");  
    	         
     	     bw.flush();  
		     br.close();
		     bw.close();
		     socket.close();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs again after the normal close; closing an already closed Socket has no
				// effect.
				socket.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}			
	}
}
