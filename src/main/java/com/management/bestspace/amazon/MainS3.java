/*
 * Wraps one AmazonS3Client that works on the fixed bucket from Constants. It deletes and uploads
 * objects, builds presigned URLs, and creates zero-byte objects whose keys end in '/' so they act
 * as folders. The constructor builds the client with credentials from a Cognito caching provider,
 * and every instance method uses that client. getMediaFolder is static and needs no client; it
 * gives the media-type part of a key, which callers place between a user folder and a file name.
 */
package com.management.bestspace.amazon;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.management.bestspace.sm_objects.Global;
import com.management.bestspace.utilities.Logcat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * S3 action class
 */
public class MainS3 {
    private final static String tag = "MainS3";

    private static final String FOLDER_SUFFIX = "/";

    private AWSCredentials mCredentials;

    private AmazonS3Client s3Client;


    public MainS3(Context context) {

        ClientConfiguration clientConfiguration = new ClientConfiguration();
        // Allows 5 pooled connections, 10-second socket and connect timeouts, and up to 10 retries
        // of a failed request.
        clientConfiguration.setMaxConnections(5);
        clientConfiguration.setSocketTimeout(10000);
        clientConfiguration.setConnectionTimeout(10000);
        clientConfiguration.setMaxErrorRetry(10);
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context.getApplicationContext(), "YOUR_COGNITO_IDENTITY_POOL_ID", Regions.US_EAST_1);
        s3Client = new AmazonS3Client(credentialsProvider, clientConfiguration);
        // With a custom endpoint, path-style access puts the bucket in the URL path
        // (endpoint/bucket/key), the same shape that AMAZON_SERVER_PATH builds.
        if (Constants.S3_ENDPOINT != null) {
            s3Client.setEndpoint(Constants.S3_ENDPOINT);
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
    }

    public void deleteFile(String filePath) {
        // filePath is an object key inside BUCKET_NAME, not a URL; errors from S3 are passed to
        // the caller.
        DeleteObjectRequest request = new DeleteObjectRequest(Constants.BUCKET_NAME, filePath);
       s3Client.deleteObject(request);
    }

    public AmazonS3Client getAmazonS3Client() {
        return s3Client;
    }

    public AWSCredentials getAWSCredentials() {
        return mCredentials;
    }


    public boolean uploadImage(File file) {
        ObjectMetadata metadata = new ObjectMetadata();
        // The content type is guessed from the file name's extension, and guessContentTypeFromName
        // can give null for an extension it does not know.
        metadata.setContentType(URLConnection.guessContentTypeFromName(file.getName()));

        long length = file.length();
        if (length != 0) {
            metadata.setContentLength(length);
        }
        try {
            // The bucket create is sent before every upload; an exception from it, like one from
            // the put, ends in the catch with a false result.
            s3Client.createBucket(Constants.BUCKET_NAME);


            // try-with-resources closes the file stream even when the put throws.
            try (InputStream stream = new FileInputStream(file)) {
                // The key is the bare file name, so the object sits at the bucket root with no
                // user or media folder prefix.
                PutObjectRequest put = new PutObjectRequest(Constants.BUCKET_NAME, file.getName(), stream, metadata);
                s3Client.putObject(put);
            }
            return true;
        } catch (Exception ex) {
            Logcat.e(tag, "from s3 error" + ex.toString());
            return false;
        }
    }


    public URL getAmazonUrl(String filePath) {
        ResponseHeaderOverrides override = new ResponseHeaderOverrides();
        // The response Content-Type is set to image/jpeg whatever the object's real type is; the
        // URL's expiry is left at the SDK default.
        override.setContentType("image/jpeg");
        GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(
                Constants.BUCKET_NAME,
                filePath/*this is the KeyName of the image*/
        );
        urlRequest.setResponseHeaders(override);
        // The URL is signed on the device with the client's credentials, and no request is sent to
        // the bucket.
        return s3Client.generatePresignedUrl(urlRequest);
    }

    public void createBucket(String bucketName) {
        s3Client.createBucket(bucketName);
    }


    /**
     * Creates a zero byte file in the specified bucket with specified folder
     * name. The object is just like a directory and will appear as a 0 byte
     * object with in the bucket.
     *
     * @param folderName
     * @param bucketName
     */
    public boolean createFolder(String folderName, String bucketName) {
        // A null or empty name returns false before any S3 call; S3 errors after that are thrown,
        // not caught, so true means the put completed.
        if (folderName == null || folderName.length() == 0)
            return false;

        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(0);

        // Create empty content with 0 bytes
        InputStream emptyContent = new ByteArrayInputStream(new byte[0]);

        // The key gets a trailing '/', so folderName "u1" becomes the zero-byte object "u1/".
        s3Client.createBucket(bucketName);
        // Create a PutObjectRequest passing the folder name suffixed by /
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName,
                folderName + FOLDER_SUFFIX, emptyContent, metadata);


        // Send request to S3 to create folder
        s3Client.putObject(putObjectRequest);
        return true;
    }

    public boolean createMediaFolder(String folderName, String bucketName) {
        if (folderName == null || folderName.length() == 0)
            return false;

        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(0);

        // Create empty content with 0 bytes
        InputStream emptyContent = new ByteArrayInputStream(new byte[0]);

        // For folderName "u1" this makes u1/Audios/, u1/Videos/, u1/Images/ and u1/Documents/, all
        // in the bucket passed in.
        s3Client.createBucket(bucketName);
        // Create a PutObjectRequest for each media sub folder


        PutObjectRequest audiosFolderRequest = new PutObjectRequest(
                bucketName, folderName + "/Audios/",
                emptyContent, metadata);

        PutObjectRequest videosFolderRequest = new PutObjectRequest(
                bucketName, folderName + "/Videos/",
                emptyContent, metadata);

        PutObjectRequest imagesFolderRequest = new PutObjectRequest(
                bucketName, folderName + "/Images/",
                emptyContent, metadata);

        PutObjectRequest documentsFolderRequest = new PutObjectRequest(
                bucketName, folderName + "/Documents/",
                emptyContent, metadata);



        // Send request to S3 to create folder
        s3Client.putObject(audiosFolderRequest);
        // The puts run in order, so if one throws partway, the folders put before it stay created.
        s3Client.putObject(videosFolderRequest);
        s3Client.putObject(imagesFolderRequest);
        s3Client.putObject(documentsFolderRequest);
        return true;
    }


    public static String getMediaFolder(int mediaType) {
        // An unknown media type falls to default and returns "", so a path built from it has no
        // media segment.
        String fullPath = "";
        // Each segment has a '/' at both ends, ready for folder + segment + name, e.g. "u1" +
        // "/Videos/" + "a.mp4".
        switch (mediaType) {

            case Global.IMAGE:
                fullPath = "/Images/";
                break;
            case Global.VIDEO:
                fullPath = "/Videos/";
                break;
            case Global.AUDIO:
                fullPath = "/Audios/";
                break;
            case Global.DOCUMENT:
                fullPath = "/Documents/";
                break;
            case Global.THUMBNAIL:
                fullPath = "/Thumbnails/";
                break;
            default:
                break;

        }
        return fullPath;
    }

}
