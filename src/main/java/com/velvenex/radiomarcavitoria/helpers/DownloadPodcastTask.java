/*
 * An AsyncTask that downloads a URL into a file in the given cache directory and publishes
 * progress as percentage strings. Its execute arguments are the URL, then two name parts joined by
 * "[x[" with every colon replaced by "xxxx". It returns that file path, or null if any exception
 * occurs.
 */
package com.velvenex.radiomarcavitoria.helpers;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadPodcastTask extends AsyncTask<String, String, String> {

    private String extCacheDir;

    /**
     * The directory path is joined to the file name with a "/", so it should not end with one.
     */
    public DownloadPodcastTask(String extCacheDir) {
        this.extCacheDir = extCacheDir;
    }

    @Override
    protected String doInBackground(String... podcastData) {
        int count;
        boolean error = false;
        try {
            URL url = new URL(podcastData[0]);
            URLConnection connection = url.openConnection();
            connection.connect();

            // this will be useful so that you can show a tipical 0-100%
            // progress bar
            int lenghtOfFile = connection.getContentLength();
            // This is the byte step between progress reports. The length is divided as an int, so
            // 250000 bytes gives 2500.
            float reportEvery = lenghtOfFile / 100;
            // download the file; the streams are closed however the copy ends
            try (InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                 OutputStream output = new FileOutputStream((extCacheDir + "/" + podcastData[1] + "[x[" + podcastData[2]).replace(":", "xxxx"))) {
                byte data[] = new byte[1024];
                long total = 0;
                int percent = 0;
                // Each read publishes at most one report, when the running total passes percent
                // times reportEvery. With a step of 2500, that happens on the first read and then
                // past 2500, 5000 and so on.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                    // publishing the progress....
                    if (total > (percent * reportEvery)) {
                        publishProgress("" + (float) (total * 100) / lenghtOfFile);
                        percent++;
                    }
                }
                output.flush();
            }

        } catch (Exception e) {
            error = true;
            e.printStackTrace();
        }
        // The path built here matches the output file name above, so the caller learns where the
        // download was saved.
        return !error ? (extCacheDir + "/" + podcastData[1] + "[x[" + podcastData[2]).replace(":", "xxxx") : null;
    }
}
