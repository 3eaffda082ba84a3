package com.cisco.smx.common.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.logging.Level;

/**
 * Utilities that can be used to deal with Files.
 */
public class FileUtils
{
    /**
     * Class name - used for logging.
     */
    private static final String clazz = FileUtils.class.getName();
    public static String SMX_HOME_PROP_NAME = "smx.home.path";
    /**
     * SMX home directory from where configuration files can be loaded.
     */
    public static final String SMX_HOME = System.getProperty(SMX_HOME_PROP_NAME, ".");

    public static final String CFG_DIRECTORY = "resources";

    private static final Class<?>[] parameters = new Class[] { URL.class };

    /**
     * This utility method loads a file, and converts the file into an array of
     * bytes. The file to be loaded can be either an absolute path, or a path
     * relative to the working directory.
     * <p>
     * It should be noted that this method should only be used for relatively
     * small files (tens or hundreds of kilobytes) as it loads the entire file
     * into an array in memory. For loading larger files, the file should be
     * loaded as a stream instead.
     *
     * @param fileName
     *            The name of the file to load as an array of bytes. The file
     *            name can be an absolute, or relative to the working directory.
     * @return The contents of the full file as an array of bytes.
     * @throws IOException
     *             If there is any error while reading the file.
     */
    public static byte[] loadFullFileAsBytes(final String fileName) throws IOException
    {
        InputStream is = null;
        try
        {
            is = FileUtils.loadFileFromPath(fileName, null);
            if (is == null)
            {
                throw new FileNotFoundException(fileName);
            }
            final File file = new File(fileName);

            final byte[] data = new byte[(int) file.length()];
            is.read(data);
            return data;
        }
        finally
        {
            if (is != null)
            {
                is.close();
            }
        }
    }

    /**
     * This utility method loads a file, and converts the file into an array of bytes, which is encapsulated in a
     * ByteArrayInputStream. The file to be loaded can be either an absolute path, or a path relative to the working
     * directory.
     * <p>
     * It should be noted that this method should only be used for relatively small files (tens or hundreds of
     * kilobytes) as it loads the entire file into an array in memory. For loading larger files, the file should be
     * loaded as a stream instead.
     *
     * @param fileName
     *            The name of the file to load. The file name can be an absolute, or relative to the working directory.
     * @return The contents of the full file as a ByteArrayInputStream.
     * @throws IOException
     *             If there is any error while reading the file.
     */
    @Deprecated
    public static InputStream loadFullFileAsStream(final String fileName) throws IOException
    {
        InputStream is = null;
        try
        {
            is = FileUtils.loadFileFromPath(fileName, null);
            if (is == null)
            {
                throw new FileNotFoundException(fileName);
            }
            final File file = new File(fileName);

            final byte[] data = new byte[(int) file.length()];
            is.read(data);

            return new ByteArrayInputStream(data);
        }
        finally
        {
            if (is != null)
            {
                is.close();
            }
        }
    }

    /**
     * This utility function reads bytes from an InputStream and converts them to a String. This function requires an
     * encoding argument to decode the bytes into a string.
     *
     * @param inStream
     *            the InputStream with bytes to be converted
     * @param charset
     *            the character set object with information on how the bytes are encode in the input stream
     * @return the characters read from the stream as a String
     * @throws IOException
     */
    public static String readInputStreamToString(final InputStream inStream, final Charset charset) throws IOException
    {
        final int bufferSize = 1024;
        final StringBuilder sb = new StringBuilder();
        final BufferedReader in = new BufferedReader(new InputStreamReader(inStream, charset), bufferSize);
        final char[] cbuf = new char[bufferSize];
        int charsRead = 0;
        while ((charsRead = in.read(cbuf, 0, bufferSize)) != -1)
        {
            sb.append(cbuf, 0, charsRead);
        }
        return sb.toString();
    }

    /**
     * This utility method loads a file, and converts the file into a single string. The file to be loaded can be either
     * an absolute path, or a path relative to the working directory.
     * <p>
     * It should be noted that this method should only be used for relatively small files (tens or hundreds of
     * kilobytes) as it loads the entire file into memory. For loading larger files, the file should be
     * loaded as a stream instead.
     *
     * @param fileName
     *            The name of the file to load. The file name can be an absolute, or relative to the working directory.
     * @param charset
     *            is the character set used to obtain bytes from the file
     * @return The contents of the full file as a string.
     * @throws IOException
     *             If there is any error while reading the file.
     */
    public static String loadFullFileAsString(final String fileName, final Charset charset) throws IOException
    {
        InputStream is = null;
        try
        {
            is = FileUtils.loadFileFromPath(fileName, null);
            if (is == null)
            {
                throw new FileNotFoundException(fileName);
            }
            return readInputStreamToString(is, charset);
        }
        finally
        {
            if (is != null)
            {
                is.close();
            }
        }
    }

    /**
     * This utility method loads a file, and converts the file into a single string using the default character set. The
     * file to be loaded can be either an absolute path, or a path relative to the working directory.
     * <p>
     * It should be noted that this method should only be used for relatively small files (tens or hundreds of
     * kilobytes) as it loads the entire file into memory. For loading larger files, the file should be
     * loaded as a stream instead.
     *
     * @param fileName
     *            The name of the file to load. The file name can be an absolute, or relative to the working directory.
     * @return The contents of the full file as a string.
     * @throws IOException
     *             If there is any error while reading the file.
     */
    public static String loadFullFileAsString(final String fileName) throws IOException
    {
        return FileUtils.loadFullFileAsString(fileName, Charset.defaultCharset());
    }

    /**
     * This utility method loads a file, and returns an inputstream.
     * <p>
     * This method will perform the following logic to load the file.
     * <ol>
     * <li>Load the file as a resource using the class loader of this class into a stream.</li>
     * <li>Load the file as a File from the system relative to the directory specified by the {@link #CFG_DIRECTORY}.</li>
     * <li>Load the file as a File from the system relative to the {@link #CFG_DIRECTORY} under {@link #SMX_HOME}.</li>
     * </ol>
     *
     * @param fileName
     *            The name of the file to load. Relative file names are resolved against the locations listed in the
     *            logic above.
     * @return The inputstream associated with the file, or null if the file could not be located.
     */
    public static InputStream loadFile(final String fileName)
    {
        InputStream is = null;
        final StringBuilder failure = new StringBuilder();
        is = loadFileAsResource(fileName);
        String path = "/";
        if (is == null)
        {
            failure.append("FileUtils.loadFile:" + fileName + " as resource failed");

            path = CFG_DIRECTORY + File.separator + fileName;
            is = loadFileFromPath(path, failure);
            if (is == null)
            {
                failure.append("\nFileUtils.loadFile:" + path + " failed");

                path = SMX_HOME + File.separator + CFG_DIRECTORY + File.separator + fileName;
                is = loadFileFromPath(path, failure);
                if (is == null)
                {
                    failure.append("FileUtils.loadFile:" + SMX_HOME + File.separator + CFG_DIRECTORY + File.separator + fileName + " as relative path failed");
                    System.out.println("" + failure);
                }
            }
        }

        return is;
    }

    /**
     * This utility method returns an InputStream for the requested resource.
     *
     * @param fileName
     *            The resource for which an input stream is needed.
     * @return The InputStream for the specified resource.
     */
    public static InputStream loadFileAsResource(final String fileName)
    {
        InputStream in = FileUtils.class.getClassLoader().getResourceAsStream(fileName);
        if (in == null)
        {
            in = new FileUtils().getClass().getResourceAsStream((fileName.startsWith("/") ? fileName : "/" + fileName));
        }

        return in;
    }

    /**
     * This utility method loads a file from a specified path as a stream.
     *
     * @param filePath
     *            The path to the file that is to be loaded.
     * @param errorMessage
     *            An errorMessage that contains a failure message if the specified file could not be loaded from the
     *            specified path. If this parameter is null, any exceptions encountered within this method will not be
     *            captured in the errorMessage.
     * @return The InputStream to the specified path, or null if the resource could not be loaded from the specified
     *         path.
     */
    public static InputStream loadFileFromPath(final String filePath, final StringBuilder errorMessage)
    {

        InputStream is = null;
        try
        {
            is = new FileInputStream(filePath);
        }
        catch (final FileNotFoundException fnfe)
        {
            if (errorMessage != null)
            {
                errorMessage.append("Loading " + filePath + " failed due to " + fnfe);
            }
        }

        return is;
    }

    /**
     * Deletes all files in a directory including any child directories.
     *
     * @param dir
     * @return true if dir and all sub directories and files are deleted, false otherwise.
     */
    public static boolean deleteDir(final File dir)
    {
        if (dir.isDirectory())
        {
            final String[] files = dir.list();
            for (int i = 0; i < files.length; i++)
            {
                final boolean success = deleteDir(new File(dir, files[i]));
                if (!success)
                {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * Delete given file.
     *
     * @param fileName
     * @return true if filename exists and is deleted.
     */
    public static boolean deleteFile(final String fileName)
    {
        final File file = new File(fileName);
        if (file.isDirectory())
        {
            return false;
        }

        return file.delete();
    }

    /**
     * Add given file to classpath.
     * @param s path to file to add to the classpath.
     * @throws IOException if an error occurs.
     */
    @Deprecated
    public static void injectFileToClassPath(String s) throws IOException
    {
        File f = new File(s);
        FileUtils.injectFileToClassPath(f);
    }

    /**
     * Add given file to classpath.
     * @param f file to add to the classpath.
     * @throws IOException if an error occurs.
     */
    @Deprecated
    public static void injectFileToClassPath(File f) throws IOException
    {
        FileUtils.injectURLToClassPath(f.toURL());
    }

    /**
     * Add given URL to classpath.
     * @param u the URL to add to the classpath.
     * @throws IOException if an error occurs.
     */
    @Deprecated
    public static void injectURLToClassPath(URL u) throws IOException
    {
        URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
        Class<URLClassLoader> sysclass = URLClassLoader.class;

        try
        {
            Method method = sysclass.getDeclaredMethod("addURL", parameters);
            method.setAccessible(true);
            method.invoke(sysloader, new Object[] { u });
        } catch (Throwable t) {
            t.printStackTrace();
            throw new IOException("Error, could not add URL to system classloader"); 
        }
    }

    /**
     * Calculate size of a directory.
     * @param dir File represented by directory path or single file
     * @return size in bytes of the directory or file.
     */
    public static long dirSizeInBytes(File dir) {
        if (dir.isFile())
            return dir.length();
        File[] files = dir.listFiles();
        long size = 0;
        // files may be null
        if(files != null) {
            for (int i = 0; i < files.length; i++) {
                size += dirSizeInBytes(files[i]);
            }
        }
        return size;
    }

    /**
     * Move src file or directory to dst, even across volumes. Method repeatedly attempts to move the source path or
     * directory to the destination by calling {@link java.io.File#renameTo(File)} up to the given number of retries at
     * the given time interval. If renameTo fails to move the file after the retries, {@code move} calls the
     * "cmd /c move /Y" command. No verification is made of the file copied by the platform.
     * @param src File or directory to be moved.
     * @param dst New location of source path or directory.
     * @param retries maximum number of repeated attempts to do a rename. If retries = 0, it will retry forever.
     * @param retryWaitMs amount of time to wait between retries in milliseconds.
     * @return true if the file is successfully moved, false otherwise.
     * @throws IOException
     */
    public static boolean move(File src, File dst, int retries, long retryWaitMs) throws IOException {
        boolean successful = false;
        if (src != null && dst != null) {
            if (src.isFile() && dst.isDirectory()) {
                dst = new File(dst, src.getName());
            } else if (src.isDirectory() && dst.isFile()) {
                throw new IOException("Cannot move: source is a directory while destination is a file.");
            }
            if (LogUtil.getLogger(clazz).isLoggable(Level.FINEST)) LogUtil.getLogger(clazz).finest("Trying File.renameTo " + src.getName() + " to " + dst.getName());
            int retry = 0;
            if (dst.exists()) {
                dst.delete();
            }
            while (retries == 0 || retry++ < retries) {
                if (LogUtil.getLogger(clazz).isLoggable(Level.FINEST)) LogUtil.getLogger(clazz).finest(src.getName() + " -> " + dst.getName() + " Retry " + retry);
                try {
                    if (src.renameTo(dst)) {
                        successful = true;
                        break;
                    }
                } catch (SecurityException e) {
                    LogUtil.error(clazz, " Failed to move file using File.renameTo.", e);
                    break;
                }
                if (retryWaitMs > 0) { // sleep between retries if supplied >0
                    try {
                        Thread.sleep(retryWaitMs);
                    } catch (InterruptedException e) {
                        // Doesn't matter.
                    }
                }
            }

            // Try Runtime moves if File.renameTo fails.
            if (!successful) {  // cmd /c move : /Y overwrites any existing destination file without prompting
                String mvCmd[] = {"cmd", "/c", "move", "/Y", src.getAbsolutePath(), dst.getAbsolutePath()};
                try {
                    if (LogUtil.getLogger(clazz).isLoggable(Level.FINEST)) LogUtil.getLogger(clazz).finest("Runtime.getRuntime().exec: cmd /c move /Y " + src.getName() + " " + dst.getName());
                    Process process = Runtime.getRuntime().exec(mvCmd);
                    StreamGobbler inputSg = new FileUtils.StreamGobbler(process.getInputStream());
                    StreamGobbler errorSg = new FileUtils.StreamGobbler(process.getErrorStream());
                    inputSg.start();
                    errorSg.start();
                    retry = 0;
                    int maxTries = (retries > 0) ? retries : 1;
                    while (retries == 0 || retry++ < maxTries) {
                        try {
                            successful = process.exitValue() == 0;
                            break;
                        } catch (IllegalThreadStateException e) {
                            try {
                                Thread.sleep(retryWaitMs);
                            } catch (InterruptedException e1) {
                                // Doesn't matter.
                            }
                        }
                    }
                    try {
                        int rc = process.exitValue();
                        successful = rc == 0;
                    } catch(IllegalThreadStateException e) {
                        if (LogUtil.getLogger(clazz).isLoggable(Level.SEVERE)) LogUtil.getLogger(clazz).severe("process.destroy(): cmd /c move /Y " + src.getName() + " " 
                                + dst.getName());
                        process.destroy();
                    }
                } catch (IOException e) {
                    LogUtil.error(clazz, "Failed while moving file/dir using move command.", e);
                }
            }
        } else {
            if (LogUtil.getLogger().isLoggable(Level.SEVERE)) LogUtil.getLogger().severe(
                    FileUtils.class.toString() + " Failed to move, got Null for src or dst");
        }
        return successful;
    }

    public static class StreamGobbler extends Thread {
        InputStream is;
        OutputStream os;
        public StreamGobbler(InputStream is) {
            this(is, null);
        }
        public StreamGobbler(InputStream is, OutputStream redirect) {
            this.is = is;
            this.os = redirect;
        }
        public void run() {
            BufferedReader br = null;
            try {
                PrintWriter pw = null;
                if (os != null) {
                    pw = new PrintWriter(os);
                }
                br = new BufferedReader(new InputStreamReader(is));
                String line=null;
                while ((line = br.readLine()) != null) {
                    if (pw != null) {
                        pw.println(line);
                    }
                }
                if (pw != null) {
                    pw.flush();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();  
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void main(String[] args) {
        System.out.println("Size=" + dirSizeInBytes(new File("c:\\tmp"))/1024);
        File srcDir = new File("./target/testSrcDir");
        srcDir.mkdirs();
        File destDir = new File("./target/testDstDir");

        try {
            boolean moved = move(srcDir, destDir, 0, 100);
            if (moved){
                System.out.println("moved " + srcDir + " to " + destDir);
                moved = move(destDir, srcDir, 0, 100);
                if (moved) {
                    System.out.println("moved " + destDir + " to " + srcDir);
                }
            } else {
                System.out.println("Failed to move " + srcDir + " to " + destDir);
            }
            srcDir.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Read a resource file from the classpath (a jar file, for example) and
     * write a copy of the resource file to a given filesystem directory
     * 
     * @param clazz the class whose classloader is to be used to find the resource.
     * @param resourcePath the path to the resource.
     * @param filename the filename to use.
     * @param dir the directory where the new file is to be written.
     * 
     * @return boolean true if all went well, false if anything went wrong
     * 
     */
     public static boolean copyResourceToDir ( Class<?> clazz, String resourcePath, String filename, String dir)
     {
         boolean rc = true;
         
         String s = resourcePath + "/" + filename;
         
         ClassLoader classLoader = clazz.getClassLoader();
         InputStream inputStream = classLoader.getResourceAsStream (s);
          
         if ( inputStream == null )
         {
             LogUtil.getLogger().log(LogUtil.ERROR, "Failed to find resource when copying resource to dir.");
             rc = false;
         }
         else
         {
             OutputStream outputStream = null;
             byte[] buffer = new byte[4096];
             
             try
             {
                 outputStream = new FileOutputStream ( new File(dir + File.separator + filename));
                 
                 int readBytes;
                 
                 while ( ( readBytes = inputStream.read(buffer) ) > 0 )
                 {
                     outputStream.write ( buffer, 0, readBytes );
                 }
             }
             catch (IOException e)
             {
                 LogUtil.logException ( "Error when copying resource to dir.", e );
                 rc = false;
             }
              finally
              {
                  try {
                      inputStream.close();
                    if (outputStream != null )
                    {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    LogUtil.logException ( "Failed to close streams when copying resource to dir.", e );
                    rc = false;
                } 
              }
         }
           
         return rc;
     }

}
