/*
 * Reads HTTP response bodies: getCharset picks the charset from the Content-Type header, and
 * convertStreamToString decodes the stream with it into text.
 */
package ru.taltavia.faktura.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import ru.taltavia.faktura.utils.FakturaLog;

/**
 * Helpers for http(s) connections.
 */
public class HttpUtils {

  /**
   * Joins lines with "\n" after each one, so CR/LF endings become "\n", non-empty input gains a
   * trailing newline, and an empty stream gives "". Both reader and stream are closed even when
   * reading throws.
   */
  public static String convertStreamToString(InputStream is, Charset c)
      throws IOException {
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(is, c));
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        sb.append(line).append("\n");
      }
      return sb.toString();
    } finally {
      if (reader != null) reader.close();
      is.close();
    }
  }

  public static Charset getCharset(HttpURLConnection urlConnection) {
    final int charsetIndex =
        urlConnection.getContentType() != null ? urlConnection
            .getContentType().indexOf("charset=") : -1;
    // try to get charset, if found - process stream with it, if not found, set default
    if (charsetIndex > 0) {
      final String chsr =
          urlConnection.getContentType().substring(charsetIndex + 8);
      FakturaLog.i(
          "NetworkConnectionImpl",
          String.format(
              "Charset = \"%s\". Processing content with Reader", chsr));
      return Charset.forName(chsr);
    } else {
      FakturaLog.i(
          "NetworkConnectionImpl",
          "Unable to detect encoding or raw data. Processing content with InputStream");
      // A missing header or parameter falls back to UTF-8.
      return StandardCharsets.UTF_8;
    }
  }
}
