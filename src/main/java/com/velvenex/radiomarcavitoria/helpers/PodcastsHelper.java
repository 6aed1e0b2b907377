/*
 * Gathers podcasts from two sources: remote ones scraped from the numbered podcast pages by a
 * background task, and local ones found by listing the external cache dir. The constructor of the
 * single instance starts the page task. That task appends each page to remotePodcasts on the main
 * thread, so the list grows as pages arrive.
 */
package com.velvenex.radiomarcavitoria.helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.velvenex.radiomarcavitoria.helpers.rest.RESTHelper;
import com.velvenex.radiomarcavitoria.modules.main.entities.Podcast;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The podcasts read from the podcasts pages, and the ones DownloadPodcastTask saved in the
 * external cache dir.
 */
public class PodcastsHelper {

    /**
     * A link to an .mp3 file; its text is the podcast's name.
     */
    private static final Pattern MP3_LINK = Pattern.compile("<a\\s[^>]*href=\"([^\"]+\\.mp3)\"[^>]*>(.*?)</a>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * A file name must contain this separator to count as a local podcast, and the text before it
     * becomes the podcast's name.
     */
    private static final String DOWNLOAD_SEPARATOR = "[x[";

    private static PodcastsHelper mInstance;

    private final Context mContext;
    private final List<Podcast> remotePodcasts = new ArrayList<>();

    public static PodcastsHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PodcastsHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    private PodcastsHelper(Context context) {
        mContext = context;
        new ReadPagesTask().execute();
    }

    /**
     * The podcasts read so far, in page order.
     */
    public List<Podcast> getRemotePodcasts() {
        // Returns the live list, not a copy, so it is empty until the first page is published.
        return remotePodcasts;
    }

    /**
     * A podcast for each file that DownloadPodcastTask wrote, in file-name order.
     */
    public List<Podcast> getLocalPodcasts() {
        List<Podcast> localPodcasts = new ArrayList<>();
        File dir = mContext.getExternalCacheDir();
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            // File ordering compares path names, so a file named A[x[B sorts by its full name and
            // becomes a podcast named A, with the file's path as its source.
            Arrays.sort(files);
            for (File file : files) {
                int separator = file.getName().indexOf(DOWNLOAD_SEPARATOR);
                if (separator >= 0) {
                    localPodcasts.add(new Podcast(file.getName().substring(0, separator), file.getPath()));
                }
            }
        }
        return localPodcasts;
    }

    /**
     * Reads page after page, page 1 being podcastsURL itself, until one fails to load or lists no podcast. Each page's podcasts are
     * added on the main thread.
     */
    private class ReadPagesTask extends AsyncTask<Void, List<Podcast>, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            for (int page = 1; ; page++) {
                // String.replace swaps every occurrence of the page key, so for page 3 each key is
                // replaced by podcastsURLPageKeyWithoutNumber followed by 3.
                String pageURL = ConstantsHelper.podcastsURL.replace(ConstantsHelper.podcastsURLPageKey,
                        ConstantsHelper.podcastsURLPageKeyWithoutNumber + page);
                List<Podcast> podcasts = new ArrayList<>();
                try {
                    URL base = new URL(ConstantsHelper.podcastsURL_base);
                    Matcher link = MP3_LINK.matcher(RESTHelper.get(pageURL));
                    while (link.find()) {
                        // Tags inside the link text are stripped and whitespace is trimmed to form
                        // the name. A relative href resolves against podcastsURL_base, and an
                        // absolute one stays as it is.
                        String name = link.group(2).replaceAll("<[^>]*>", "").trim();
                        podcasts.add(new Podcast(name, new URL(base, link.group(1)).toString()));
                    }
                } catch (IOException e) {
                    return null;
                }
                if (podcasts.isEmpty()) {
                    return null;
                }
                publishProgress(podcasts);
            }
        }

        @Override
        protected void onProgressUpdate(List<Podcast>... pages) {
            // Each publishProgress call passes exactly one page's list, so only pages[0] is
            // needed.
            remotePodcasts.addAll(pages[0]);
        }
    }
}
