/*
 * Runs command lines through one sh process. Each non-null command is written to the shell's input
 * followed by a newline, then exit is sent. The method reads all standard output line by line,
 * drains standard error, and waits for the process to end. The single-command method wraps its
 * argument in a one-element array.
 */
package com.valsaro.android.utils;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Shell相关帮助类
 */
public class ShellUtils {
  public static final String TAG = ShellUtils.class.getSimpleName();

  /**
   * 返回命令执行的结果
   *
   * @param command 命令
   * @return 结果列表
   */
  public static List<String> execCommand(String command) {
    String[] commands = new String[1];
    commands[0] = command;
    return execCommands(commands);
  }

  /**
   * 返回命令执行的结果
   *
   * @param commands 命令组
   * @return 结果列表
   */
  public static List<String> execCommands(String[] commands) {
    List<String> result = new ArrayList<>();
    // Null or empty input returns null, whereas a run that fails returns an empty or partial list.
    if (commands == null || commands.length == 0) {
      return null;
    }
    Log.d(TAG, "execute command start : " + commands);
    Process process = null;
    BufferedReader bufRead = null;
    BufferedReader errorResult = null;
    DataOutputStream dataOutputStream = null;
    try {
      process = Runtime.getRuntime().exec("sh");
      dataOutputStream = new DataOutputStream(process.getOutputStream());
      for (String command : commands) {
        if (command == null) {
          continue;
        }
        dataOutputStream.write(command.getBytes());
        dataOutputStream.writeBytes("\n");
        dataOutputStream.flush();
      }
      // exit ends the shell once the queued commands finish, so the output read below reaches end
      // of stream.
      dataOutputStream.writeBytes("exit\n");
      dataOutputStream.flush();

      StringBuilder errorString = new StringBuilder();
      String line;
      bufRead = new BufferedReader(new InputStreamReader(process.getInputStream()));
      errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
      // Lines arrive without terminators, and the output of every command lands in one list with
      // no boundary between commands.
      while ((line = bufRead.readLine()) != null) {
        result.add(line);
      }
      while ((line = errorResult.readLine()) != null) {
        errorString.append(line);
      }
      process.waitFor();
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    } finally {
      try {
        if (dataOutputStream != null) {
          dataOutputStream.close();
        }
        if (bufRead != null) {
          bufRead.close();
        }
        if (errorResult != null) {
          errorResult.close();
        }
      } catch (IOException e) {
        ThrowableExtension.printStackTrace(e);
      }

      // destroy runs after a normal exit too, and the list keeps whatever lines were read before
      // any failure.
      if (process != null) {
        process.destroy();
      }
    }

    return result;
  }
}
