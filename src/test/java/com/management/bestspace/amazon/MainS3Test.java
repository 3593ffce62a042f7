/*
 * Drives one MainS3 object through a folder, upload, fetch and delete cycle in a single test.
 * setUp starts StubServers and signs in through CognitoStandIn before any MainS3 is built. The
 * test then creates a user folder and its media subfolders, and lists them back through the same
 * SDK client. Finally it uploads a temporary image, reads it over HTTP by two different URLs, and
 * deletes it.
 */
package com.management.bestspace.amazon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.management.bestspace.stubs.CognitoStandIn;
import com.management.bestspace.stubs.StubServers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J35: MainS3's folder, upload, presigned-URL and delete calls through the real SDK, against the S3 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainS3Test {
    private Context context;

    @Before
    public void setUp() {
        StubServers.start();
        context = RuntimeEnvironment.getApplication();
        CognitoStandIn.signIn(context);
    }

    @Test
    public void createsFoldersUploadsServesAndDeletes() throws Exception {
        MainS3 s3 = new MainS3(context);
        assertTrue(s3.createFolder("j35", Constants.BUCKET_NAME));
        assertTrue(s3.createMediaFolder("j35", Constants.BUCKET_NAME));
        List<String> keys = new ArrayList<>();
        for (S3ObjectSummary summary : s3.getAmazonS3Client().listObjects(Constants.BUCKET_NAME, "j35/").getObjectSummaries()) {
            keys.add(summary.getKey());
        }
        // The listing under the prefix "j35/" comes back in key order: the folder marker itself,
        // then the media folders alphabetically. So createMediaFolder is expected to add exactly
        // Audios, Documents, Images and Videos.
        assertEquals(List.of("j35/", "j35/Audios/", "j35/Documents/", "j35/Images/", "j35/Videos/"), keys);

        File image = File.createTempFile("j35-", ".png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(image.toPath(), bytes);
        // uploadImage takes only the File, and the object is then found by image.getName(). So the
        // object is stored under the temp file's own name.
        assertTrue(s3.uploadImage(image));
        URL url = s3.getAmazonUrl(image.getName());
        HttpURLConnection get = (HttpURLConnection) url.openConnection();
        try (InputStream in = get.getInputStream()) {
            // The expected type is image/jpeg despite the .png name and the PNG-like header bytes,
            // so the served type does not follow the file's suffix or content.
            assertEquals("image/jpeg", get.getContentType());
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // the public object URL the app builds by hand reaches the same object
        URL publicUrl = new URL(Constants.AMAZON_SERVER_PATH + image.getName());
        // Only the status is checked. A 200 shows the object is also readable at
        // AMAZON_SERVER_PATH followed by the bare file name.
        assertEquals(200, ((HttpURLConnection) publicUrl.openConnection()).getResponseCode());

        s3.deleteFile(image.getName());
        // Reopening the earlier URL after deleteFile gives 404, which shows deleteFile removed the
        // same key that uploadImage wrote.
        assertEquals(404, ((HttpURLConnection) url.openConnection()).getResponseCode());
    }
}
