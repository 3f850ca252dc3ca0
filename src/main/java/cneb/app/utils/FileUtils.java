/*
 * Provides helpers to read a bundled asset as text, copy a stream into a file, and store or load
 * one Java-serialized object per file under the app's internal files directory. Errors are printed
 * and swallowed: readers return null and writers return normally, so callers see a failure only as
 * null or missing data.
 */
package cneb.app.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    public static String getFromAssets(Context context, String fileName) {

        try {
            InputStreamReader inputReader = new InputStreamReader(
                    context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line;
            // Lines are concatenated without separators, so "a\nb" reads back as "ab"; any
            // exception makes the method return null.
            String Result = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The copy runs until read returns -1, in 8 KB chunks. Both streams are closed in finally even
     * on error, including the caller's input stream.
     */
    public static void inputstreamtofile(InputStream ins, File file) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                if (ins != null) {
                    ins.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void writeToFile(Context context, String filePath, Object object) {
        // filePath is relative to getFilesDir, the same base readFromFile uses.
        File file = new File(context.getFilesDir(), filePath);
        LogTools.d(TAG, "存储数据路径...", file.getAbsolutePath());
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            // The object must be serializable, or writeObject throws an IOException that is caught
            // here, which can leave a partial file. close in finally also flushes the buffered
            // bytes.
            objectOutputStream.writeObject(object);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ix) {
            ix.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除文件
     */
    public static final void delToFlie(File file) {
        // The result of delete is ignored.
        if (file.isFile() && file.exists())
            file.delete();
    }


    public static Object readFromFile(Context context, String filePath) {
        File file = new File(context.getFilesDir(), filePath);
        LogTools.d(TAG, "获取存储数据路径...", file.getAbsolutePath());
        Object object = null;
        ObjectInputStream objectInputStream = null;
        // Returns null for a missing file, a path that is not a regular file, or any read or class
        // error; callers cast the result to the type that was written.
        if (file.isFile() && file.exists()) {
            try {
                objectInputStream = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
                object = objectInputStream.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (objectInputStream != null) {
                        objectInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return object;
        } else {
            return null;
        }
    }


}
