/*
 * Performs one HTTP exchange with the server whose base URL is read from Settings on every call.
 * The path is appended to that base, an optional UTF-8 JSON body is written, the status code is
 * checked, and the whole response is read into one string.
 */
package com.brarinix.zoemob.api.sync;

import android.content.Context;
import android.text.TextUtils;

import com.brarinix.zoemob.api.settings.SettingsFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One JSON request to the server found at the Settings "serverUrl" (e.g. http://host:port).
 */
public final class ServerConnection {

  private static final int TIMEOUT_MILLIS = 15000;

  private final Context context;

  public ServerConnection(Context context) {
    this.context = context;
  }

  /**
   * Sends body (JSON, or null for none) and returns the answer's body, or null when the server
   * answers 404 (no such record).
   * @throws IOException when no server is set, it does not answer, or it answers an error.
   */
  public String request(String method, String path, String body) throws IOException {
    String serverUrl = SettingsFactory.getInstance(context).getString("serverUrl");
    if (TextUtils.isEmpty(serverUrl)) {
      throw new IOException("No serverUrl set");
    }
    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
    try {
      connection.setRequestMethod(method);
      connection.setConnectTimeout(TIMEOUT_MILLIS);
      connection.setReadTimeout(TIMEOUT_MILLIS);
      if (body != null) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream output = connection.getOutputStream();
        output.write(body.getBytes(StandardCharsets.UTF_8));
        output.close();
      }
      // Writing and closing the body must happen before this call, which sends the request and
      // waits for the status.
      int code = connection.getResponseCode();
      if (code == HttpURLConnection.HTTP_NOT_FOUND) {
        return null;
      }
      // Integer division keeps only the hundreds digit: 200 and 204 give 2 and pass, while 302
      // gives 3 and 500 gives 5, and both throw.
      if (code / 100 != 2) {
        throw new IOException(method + " " + path + " answered " + code);
      }
      InputStream input = connection.getInputStream();
      ByteArrayOutputStream answer = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
        answer.write(buffer, 0, read);
      }
      input.close();
      // Decoding runs once on the full byte buffer, so a multi-byte character split across two
      // 4096-byte reads stays intact.
      return answer.toString("UTF-8");
    } finally {
      // Runs on every exit, including the 404 return and thrown errors.
      connection.disconnect();
    }
  }
}
