/*
 * Loads a JSON object stored Base64-encoded in a file named base_params_config_sq.json. When
 * external storage is mounted, the file is sought first in the app's external files directory and
 * then in the app data directory. If the external file is absent, the data directory's entries are
 * logged for diagnosis. The chosen file is read as UTF-8, stripped of newlines, decoded and
 * parsed, and any failure ends in null.
 */
package com.welmetix.lib.huohuyun;

import android.app.Activity;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public class HuoHuYunUtil {

    /**
     * Looks for base_params_config_sq.json in the external files directory, else in the app data
     * directory, and parses its Base64-decoded content as JSON. Returns null if no file is found,
     * if the data directory is missing or not a directory, or on an IO, Base64 or JSON error.
     */
    public static JSONObject ReadBaseConfig(Activity activity){
        String jsonStr = "";
        FileReader fileReader = null;
        Reader reader = null;
        try {
            File file ;
            String jsonFilePath = "";
            // External storage counts only when mounted, and getExternalFilesDir can still return
            // null, which the next check treats the same way.
            if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))) {
                file = activity.getExternalFilesDir(null);
            }else file = null;
            if (file==null){ //判断外部存储是否可用 不可用用内部存储
                Log.d("huohuyun", "ReadBaseConfig: 外部存储不可用");
                // This branch goes straight to the data-directory file, without the directory
                // checks done in the fallback below.
                jsonFilePath = activity.getApplicationInfo().dataDir+"/base_params_config_sq.json";
                file = new File(jsonFilePath);
            }else {
                jsonFilePath = file.getPath();
                file = new File( jsonFilePath+ "/base_params_config_sq.json");  //文件路径（路径+文件名）
                Log.d("huohuyun", "ReadBaseConfig: " + jsonFilePath);
                if (!file.isFile() || !file.exists()){  //不存在则改用内部存储路径，并列出该目录内容
                    String dataDirPath = activity.getApplicationInfo().dataDir;
                    String json_params_path = dataDirPath+"/base_params_config_sq.json";
                    file = new File(json_params_path);

                    String directoryPath = dataDirPath;
                    Log.d("测试", "ReadBaseConfig: "+json_params_path);

                    File directory = new File(directoryPath);
                    // These checks run only when the external file is missing and return null
                    // before any read, while the listing below only logs.
                    if (!directory.exists()) {
                        Log.d("FileList", "Directory does not exist");
                        return null;
                    }
                    if (!directory.isDirectory()) {
                        Log.d("FileList", "Path is not a directory");
                        return null;
                    }
                    // listFiles returns null on an IO error, hence the guard.
                    File[] files = directory.listFiles();

                    // Concatenating the array logs its identity string, not the file names.
                    Log.d("测试", "ReadBaseConfig: "+files);
                    if (files != null) {
                        for (File f : files) {
                            if (f.isDirectory()) {
                                Log.d("FileList", "Directory: " + f.getName());
                            } else {
                                Log.d("FileList", "File: " + f.getName());
                            }
                        }
                    }
                }
            }

            Log.d("huohuyun",file.getPath());
            if (file.isFile() && file.exists()) {
                Log.d("huohuyun", "isFile");
                fileReader = new FileReader(file);
                // Read with an explicit UTF-8 charset, one char at a time, until read returns -1
                // at the end of the stream.
                reader = new InputStreamReader(new FileInputStream(file), "Utf-8");
                int ch;
                StringBuffer sb = new StringBuffer();
                while ((ch = reader.read()) != -1) {
                    sb.append((char) ch);
                }
                fileReader.close();
                reader.close();
                // Newlines are removed before decoding, so a Base64 body wrapped over several
                // lines becomes one string.
                jsonStr = sb.toString().replace("\n","");
                Log.d("huohuyun", "jsonStr:" + jsonStr);
                // Malformed Base64 throws IllegalArgumentException, caught below. The decoded
                // bytes become a String in the platform default charset, which is UTF-8 on Android.
                jsonStr = new String(Base64.decode(jsonStr, Base64.CRLF));
                Log.d("huohuyun", "jsonStr2:" + jsonStr);
                // JSONObject throws JSONException if the decoded text is not a valid JSON object,
                // and the catch below handles it.
                return new JSONObject(jsonStr);
            } else {
                Log.d("huohuyun", "未找到base_params_config_sq.json" );
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // Reached only when no file was found at the chosen path.
        return null;
    }
}
