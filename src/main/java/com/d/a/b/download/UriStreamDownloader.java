package com.d.a.b.download;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * Opens an image stream for a URI by picking the source from its scheme. Each source method is
 * protected, so a subclass can replace one source without touching the dispatch.
 */
public class UriStreamDownloader implements ImageDownloader {

        public static final int BUFFER_SIZE = 32 * 1024; // 32 Kb
        public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000; // milliseconds
        public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000; // milliseconds
        private static final int MAX_REDIRECT_COUNT = 5;

        protected final Context context;
        protected final int connectTimeout;
        protected final int readTimeout;

            public UriStreamDownloader(Context context) {
                // Keeps the application context rather than the caller's, so a long-lived
                // downloader does not hold on to an Activity.
                this.context = context.getApplicationContext();
                this.connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
                this.readTimeout = DEFAULT_HTTP_READ_TIMEOUT;
            }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        InputStream imageStream;
        // Any scheme without its own case falls to getUnsupportedStream, which throws unless a
        // subclass overrides it.
        switch (ImageDownloader.Scheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                imageStream = getHttpStream(imageUri, extra);
                break;
            case FILE:
                imageStream = getFileStream(imageUri, extra);
                break;
            case CONTENT:
                imageStream = getContentStream(imageUri, extra);
                break;
            case ASSETS:
                imageStream = getAssetStream(imageUri, extra);
                break;
            case DRAWABLE:
                imageStream = getDrawableStream(imageUri, extra);
                break;
            default:
                imageStream = getUnsupportedStream(imageUri, extra);
        }
        return imageStream;
    }

    /**
     * Retrieves {@link java.io.InputStream} of image by URI (image is loaded over HTTP or HTTPS),
     * following at most {@value #MAX_REDIRECT_COUNT} redirects
     *
     * @param imageUri Image URI
     * @param extra    Auxiliary object
     * @return {@link java.io.InputStream} of image
     * @throws java.io.IOException if some I/O error occurs
     */
    protected InputStream getHttpStream(String imageUri, Object extra) throws IOException {
        HttpURLConnection conn = openHttpConnection(imageUri);
        int redirectCount = 0;
        // getResponseCode sends the request. Any 3xx status follows the Location header. After
        // MAX_REDIRECT_COUNT (5) hops the loop stops, and the body of the last response is
        // returned even if that response is another redirect.
        while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECT_COUNT) {
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            conn = openHttpConnection(location);
            redirectCount++;
        }
        return new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
    }

    /**
     * Create {@linkplain java.net.HttpURLConnection HTTP connection} for incoming URL
     *
     * @param url URL to connect to
     * @return {@linkplain java.net.HttpURLConnection Connection} for incoming URL. Connection isn't established so it still configurable.
     * @throws java.io.IOException if the connection can't be opened
     */
    protected HttpURLConnection openHttpConnection(String url) throws IOException {
        // Characters in the allowed list are left as they are, so separators and existing %XX
        // escapes survive. Spaces and non-ASCII characters are percent-encoded, so "a b.jpg"
        // becomes "a%20b.jpg".
        URL imageUrl = new URL(Uri.encode(url, "@#&=*+-_.,:!?()/~'%"));
        HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }

    /**
     * Retrieves {@link java.io.InputStream} of image by URI (image is located in the local file system or SD card)
     *
     * @param imageUri Image URI
     * @param extra    Auxiliary object
     * @return {@link java.io.InputStream} of image
     * @throws java.io.FileNotFoundException if the provided URI could not be opened
     */
    protected InputStream getFileStream(String imageUri, Object extra) throws FileNotFoundException {
        // FileInputStream takes a filesystem path, so the string returned by crop is what gets
        // opened, not the URI.
        String filePath = ImageDownloader.Scheme.FILE.crop(imageUri);
        return new BufferedInputStream(new FileInputStream(filePath), BUFFER_SIZE);
    }

    /**
     * Retrieves {@link java.io.InputStream} of image by URI (image is accessed using {@link ContentResolver})
     *
     * @param imageUri Image URI
     * @param extra    Auxiliary object
     * @return {@link java.io.InputStream} of image
     * @throws java.io.FileNotFoundException if the provided URI could not be opened
     */
    protected InputStream getContentStream(String imageUri, Object extra) throws FileNotFoundException {
        ContentResolver res = context.getContentResolver();
        // The full URI is parsed and passed on, because ContentResolver picks the provider from
        // its authority.
        return res.openInputStream(Uri.parse(imageUri));
    }

    /**
     * Retrieves {@link java.io.InputStream} of image by URI (image is located in assets of application)
     *
     * @param imageUri Image URI
     * @param extra    Auxiliary object
     * @return {@link java.io.InputStream} of image
     * @throws java.io.IOException if some I/O error occurs
     */
    protected InputStream getAssetStream(String imageUri, Object extra) throws IOException {
        String filePath = ImageDownloader.Scheme.ASSETS.crop(imageUri);
        // The path is resolved relative to the application's assets folder.
        return context.getAssets().open(filePath);
    }

    /**
     * Retrieves {@link java.io.InputStream} of image by URI (image is located in drawable resources of application)
     *
     * @param imageUri Image URI
     * @param extra    Auxiliary object
     * @return {@link java.io.InputStream} of image
     */
    @SuppressWarnings("deprecation")
    protected InputStream getDrawableStream(String imageUri, Object extra) {

        // The cropped part must be a decimal resource id, or parseInt throws
        // NumberFormatException. A drawable that is not a BitmapDrawable fails the cast with
        // ClassCastException.
        int imageRes = Integer.parseInt(ImageDownloader.Scheme.DRAWABLE.crop(imageUri));
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(imageRes);
        Bitmap bitmap = drawable.getBitmap();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 has no effect. The whole bitmap is re-encoded
        // into memory before it is returned.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);

        return new ByteArrayInputStream(bos.toByteArray());
    }

    /**
     * Retrieves {@link java.io.InputStream} of image by URI (image is located in outside source depending on concrete implementation)<br />
     * Default implementation throws {@link UnsupportedOperationException}. Override this method to provide support of additional
     * scheme for image URI.<br />
     * This method is called only for image URIs have <b>not</b> supported scheme. So this method can be overriden to provide
     * loading images with custom URI scheme.
     *
     * @param imageUri Image URI
     * @param extra    Auxiliary object
     * @return {@link java.io.InputStream} of image
     * @throws UnsupportedOperationException if image URI has not supported scheme(protocol)
     */
    protected InputStream getUnsupportedStream(String imageUri, Object extra) {
        // Always throws; this is the extension point for custom schemes.
        throw new UnsupportedOperationException(
                String.format("UIL doesn't support scheme(protocol) by default [%s]. " +
                        "You should implement this support yourself (BaseImageDownloader" +
                        ".getStreamFromOtherSource(...))", imageUri));
    }

}
