/*
 * Checks that GetAmazonFilesFromAPI.getAmazonFiles turns the objects stored for a user into rows
 * of the cloud index. Each test signs up a user through JSONParser2 and stores that user's id as
 * the amazon_folder preference. It may then put objects straight into the bucket with the SDK
 * client from MainS3. It then calls sync, which starts the fetch and pumps the main looper until
 * the static isRunning flag clears. Results are read back from DatabaseFunctionsSM, or from the
 * latest toast when there is nothing to list.
 */
package com.management.bestspace.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;
import com.management.bestspace.R;
import com.management.bestspace.amazon.Constants;
import com.management.bestspace.amazon.MainS3;
import com.management.bestspace.database.DatabaseFunctionsSM;
import com.management.bestspace.interfaces.OnAWSFinished;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.sm_objects.MediaFile;
import com.management.bestspace.sm_objects.PreferenceData;
import com.management.bestspace.stubs.CognitoStandIn;
import com.management.bestspace.stubs.StubServers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J33: GetAmazonFilesFromAPI fills the cloud index from gets3files after an upload; an empty account gets "no data". */
@RunWith(RobolectricTestRunner.class)
public class GetAmazonFilesFromAPITest {
    private Context context;

    /** The caller getAmazonFiles expects: a Context that is also an OnAWSFinished. */
    private static class Caller extends ContextWrapper implements OnAWSFinished {
        Caller(Context base) {
            super(base);
        }

        /**
         * The callbacks do nothing; the tests check results through the database and the toast
         * instead.
         */
        public void uploadFinished(ArrayList<MediaFile> files, int type) {
        }

        public void downloadFinished(ArrayList<MediaFile> files, int type) {
        }

        public void deleteFinish(boolean status) {
        }
    }

    @Before
    public void setUp() {
        StubServers.start();
        context = RuntimeEnvironment.getApplication();
        CognitoStandIn.signIn(context);
    }

    private String signUp(String phone) throws Exception {
        // The phone number is sent as the email parameter of a version 2 signup, and userId is
        // taken from the JSON reply.
        String userId = new JSONParser2(context).getJSONFromUrl(Global.SIGNIN_SIGNUP_API + "type=signup&email=" + phone
                + "&passcode=pw33&status=1&version=2", 1, null).getString("userId");
        // The id is saved as the amazon_folder preference and also returned. The tests use it both
        // as the object key prefix and as the userId in the sync URL.
        PreferenceData.setStringPref("amazon_folder", context, userId);
        return userId;
    }

    private void upload(AmazonS3Client s3, String key, byte[] bytes) throws Exception {
        File file = File.createTempFile("j33-", ".bin");
        Files.write(file.toPath(), bytes);
        // Goes straight through the SDK client rather than MainS3's upload methods, so the key is
        // exactly the one the caller built.
        s3.putObject(Constants.BUCKET_NAME, key, file);
    }

    private void sync(String userId) throws Exception {
        // This call only starts the fetch; the loop below waits on the static isRunning flag for
        // it to finish.
        GetAmazonFilesFromAPI.getAmazonFiles(Global.GET_S3_FILES_API + "bucketname=spacemanager&type=6&userId=" + userId
                + "&version=2", new Caller(context));
        // Polls for up to 20 seconds, idling the main looper every 20 ms so anything posted to the
        // main thread can run. The assert after the loop fails if isRunning never cleared.
        for (long end = System.currentTimeMillis() + 20000; GetAmazonFilesFromAPI.isRunning && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(GetAmazonFilesFromAPI.isRunning);
    }

    @Test
    public void fillsTheCloudIndexFromTheUploadedFiles() throws Exception {
        String folder = signUp("3300001");
        AmazonS3Client s3 = new MainS3(context).getAmazonS3Client();
        byte[] photo = {1, 2, 3, 4, 5};
        // The key holds the URL-encoded name, yet the row is looked up below as "my photo.jpg". So
        // the fetch is expected to store decoded names.
        upload(s3, folder + MainS3.getMediaFolder(0) + URLEncoder.encode("my photo.jpg", "UTF-8"), photo);
        upload(s3, folder + MainS3.getMediaFolder(1) + "clip.mp4", new byte[3]);

        sync(folder);

        Map<String, MediaFile> rows = new HashMap<>();
        for (MediaFile row : DatabaseFunctionsSM.getAllMedia()) {
            rows.put(row.getName(), row);
        }
        MediaFile image = rows.get("my photo.jpg");
        assertEquals(0, image.getMediaType());
        assertEquals(5, image.getSizeLong());
        // The row's path must be a URL that serves the uploaded bytes, which is checked by reading
        // it back.
        try (InputStream in = new URL(image.getPath()).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
        MediaFile video = rows.get("clip.mp4");
        assertEquals(1, video.getMediaType());
        // A video's thumbnail is expected under the user's Thumbnails folder, with .mp4 replaced
        // by .jpg, even though no thumbnail object was uploaded.
        assertEquals(Constants.AMAZON_SERVER_PATH + folder + "/Thumbnails/clip.jpg", video.getThumbnail());
    }

    @Test
    public void saysNoDataForAnEmptyAccount() throws Exception {
        // openDB is needed because the index is read before any sync runs. The count taken first
        // lets the last check show nothing was added, whatever earlier tests left behind.
        DatabaseFunctionsSM.openDB(context);
        int before = DatabaseFunctionsSM.getAllMedia().size();

        sync(signUp("3300002"));

        assertEquals(context.getString(R.string.no_data_found), ShadowToast.getTextOfLatestToast());
        assertEquals(before, DatabaseFunctionsSM.getAllMedia().size());
    }
}
