/*
 * Sends JSON bodies by synchronous HTTP POST with OkHttp. execute() blocks the calling thread
 * until the response arrives, and each call builds a new OkHttpClient. sendHttpPost returns the
 * body parsed into a JSONObject, and failures become a JSON object describing the error.
 * sendHttpPostString returns the raw body, or "" on failure.
 */
package com.management.bestspace.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpPostClient {

    private static final String TAG = HttpPostClient.class.getSimpleName();

    /**
     * Returns null when the body is empty. On any exception it returns an object whose "result" is
     * "false". The payload must be non-null, or toString throws and the error path is taken.
     */
    public static JSONObject sendHttpPost(String url, JSONObject payload) {

        JSONObject jObj = null;

        try
        {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();

            String params = payload.toString();
            RequestBody body = RequestBody.create(JSON, params);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            // The body is read whatever the status code, so an error page from the server is
            // parsed like a normal reply.
            String result = response.body().string();
            if(!result.isEmpty()){
                jObj = parseJSONStringToJSONObject(result);
            }
        }
        catch(Exception e)
        {
            // The message is inserted without escaping. If it contains a double quote, the text is
            // not valid JSON and the parser below wraps it in a "failed" object instead. A null
            // message becomes the text null.
            String resultdefault = String.format("{\"result\":\"false\",\"error\":\"%s\"}", e.getMessage());
            Logcat.e("httppost", "httppost ex :" + e.toString());
            jObj = parseJSONStringToJSONObject(resultdefault);
        }
        return jObj;

    }

    /**
     * An empty body and a failed call both return "", so callers cannot tell them apart.
     */
    public static String sendHttpPostString(String url, JSONObject payload) {

        String result = "";
        try
        {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();

            String params = payload.toString();
            RequestBody body = RequestBody.create(JSON, params);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            result = response.body().string();
        }
        catch(Exception e)
        {
            Logcat.e("httppost", "sendHttpPostString ex :" + e.toString());
            result = "";
        }
        return result;

    }

    private static JSONObject parseJSONStringToJSONObject(String jsonString){
        // Logs the full response at error level on every call.
        Logcat.e("result ", "parseJSONStringToJSONObject :" + jsonString);
        JSONObject returnjson = null;
        try {
            returnjson =  new JSONObject(jsonString);
        }catch(Exception e){
            // not valid JSON: wrap the raw text in a failure object
            try {
                returnjson = new JSONObject();
                returnjson.put("result", "failed");
                returnjson.put("data", jsonString);
                returnjson.put("error", e.getMessage());
            }catch(Exception ee){

            }
        }
        // Null only if building the fallback object itself throws.
        return returnjson;
    }

    private static String convertStreamToString(InputStream is)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                // Appends "\n" after every line, including the last, so the result ends with a
                // newline when the input is non-empty.
                sb.append(line + "\n");
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                // Closes the stream whether or not reading failed.
                is.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
