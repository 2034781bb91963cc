package ru.taltavia.faktura.jur.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import ru.taltavia.faktura.standin.BankServer;

/**
 * The start command (README): starts the stand-in bank server on the port serviceUrl names, then
 * boots the app under Robolectric ({@link LaunchScreen}).
 */
public final class AppLauncher {
  public static void main(String[] args) throws Exception {
    BankServer server = new BankServer().start(BankServer.DEFAULT_PORT);
    System.out.println("Stand-in bank server: http://127.0.0.1:" + server.port() + "/");
    Result result = new JUnitCore().run(LaunchScreen.class);
    for (Failure f : result.getFailures()) {
      System.err.println("START FAILED: " + f.getMessage());
      System.err.println(f.getTrace());
    }
    server.stop();
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
