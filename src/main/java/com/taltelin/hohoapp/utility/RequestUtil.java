package com.taltelin.hohoapp.utility;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.taltelin.hohoapp.model.Customer;
import com.taltelin.hohoapp.preferences.UserPrefernces;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This class is for using to make Request to the backend site
 */
public class RequestUtil {
    /**
     * Built on the first setURLinRetrofit call and then reused for every base URL, so its timeouts
     * and interceptor are fixed from that first call.
     */
    private static OkHttpClient sOkHttpClient;
    private static GsonConverterFactory converterFactory;


    /**
     * Posts the JSON string to the given URL and returns the response body, or null on failure
     */
    public static String getResponseStringFromURL(String strPosturl, String jSONToSend) {
        // A null body is sent as an empty payload rather than failing.
        if (jSONToSend == null) {
            jSONToSend = "";
        }

        HttpURLConnection httpcon = null;
        String result = null;
        try {
            URL url1 = new URL(strPosturl);
            httpcon = (HttpURLConnection) url1.openConnection();

            /** Read timeout in milliseconds */
            httpcon.setReadTimeout(30000);
            /** Connect timeout in milliseconds */
            httpcon.setConnectTimeout(30000);
            /** Whether you set the connection in the mode can receive data */
            httpcon.setDoInput(true);
            /** Whether you set the connection in the mode can send data */
            httpcon.setDoOutput(true);
            /** http can not use caching */
            httpcon.setUseCaches(false);

            httpcon.setRequestMethod("POST");
            httpcon.setRequestProperty("Accept", "application/json");
            httpcon.setRequestProperty("Content-type", "application/json");
            httpcon.setRequestProperty("Accept-Charset", "UTF-8");
            httpcon.setRequestProperty("Connection", "Keep-Alive");
            DataOutputStream dataOutputStream = new DataOutputStream(httpcon.getOutputStream());
            dataOutputStream.write(jSONToSend.getBytes("UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();

            // getOutputStream has already connected, so this call has no further effect.
            httpcon.connect();
            // A non-200 status only skips the log. For error statuses getInputStream throws, and
            // the method then returns null.
            if (httpcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.i("Connection", "::Result Success");
            }
            InputStream is = httpcon.getInputStream();
            // No charset is given, so the reader uses the platform default.
            BufferedReader in = new BufferedReader(new InputStreamReader(is));

            String line;
            StringBuffer response = new StringBuffer();
            // readLine strips line endings, and each line is rejoined with '\r'. A non-empty body
            // therefore always ends in '\r', and an empty body gives "".
            while ((line = in.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            in.close();
            result = response.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpcon != null) {
                httpcon.disconnect();
            }
        }

        // Null on any exception, otherwise the body text.
        return result;
    }

    /**
     * Creates a new Retrofit instance on every call, but all of them share one client and one
     * converter. Retrofit rejects a baseUrl that does not end in '/'.
     */
    public static Retrofit setURLinRetrofit(String baseUrl) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Request bodies carry passwords, so only request lines are logged
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        if (sOkHttpClient == null) {

            // 300-second timeouts. The interceptor created on later calls is discarded, because
            // the client is built only once.
            sOkHttpClient = new OkHttpClient.Builder().connectTimeout(300, TimeUnit.SECONDS)
                                                      .readTimeout(300, TimeUnit.SECONDS)
                                                      .writeTimeout(300, TimeUnit.SECONDS)
                                                      .addInterceptor(httpLoggingInterceptor)
                                                      .build();
        }
        if (converterFactory == null) {
            converterFactory = GsonConverterFactory.create();
        }

        return new Retrofit.Builder().baseUrl(baseUrl).client(sOkHttpClient)
                                     .addConverterFactory(converterFactory)
                                     .build();
    }

    /**
     * Quotes and escapes a value as a JSON string literal
     */
    private static String quote(Object value) {
        // String.valueOf turns null into "null", which is then quoted. quote(true) gives
        // "\"true\"", so booleans are sent as JSON strings.
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * URL-encodes a value for use in a query string
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * get Login JsonString to do server request
     */
    public static String generateLoginJsonRequest(Customer customer) {
        String json = "";
        json += "{\"emailaddress\":" + quote(customer.getEmailAddress()) + ",";
        json += "\"password\":" + quote(customer.getPassword()) + "}";
        return json;
    }

    /**
     * get Register JsonString to do server request
     */
    public static String generateRegisterJsonRequest(Customer customer) {
        String json = "";
        json += "{\"name\":" + quote(customer.getName()) + ",";
        json += "\"emailaddress\":" + quote(customer.getEmailAddress()) + ",";
        json += "\"password\":" + quote(customer.getPassword()) + ",";
        json += "\"ticketref\":" + quote(customer.getTicketRefno()) + ",";
        // Both consent flags go out as quoted "true"/"false" strings, not as JSON booleans.
        json += "\"isconsentgiven\":" + quote(customer.isIsconsentgiven()) + ",";
        json += "\"isnewslettersubscribed\":" + quote(customer.isIsnewslettersubscribed()) + ",";
        json += "\"traveldate\":" + quote(customer.getTourDate()) + "}";
        return json;
    }

    /**
     * The query is appended with "?", so the incoming url must not already contain one. Customer
     * email and name are URL-encoded; other values are concatenated without encoding.
     */
    public static String prepareRestaurantUrl(String url, @NonNull Context context) {
        String androidId = CommonParamsUtil.getAndroidId(context);
        String version = CommonParamsUtil.getVersion(context);
        String userId = CommonParamsUtil.getUserId(context);
        String currency = CommonParamsUtil.getCurrency(context);
        String language = CommonParamsUtil.getLanguage(context);
        String customerName = UserPrefernces.getUserValue(ConstantUtil.Prefrences.USERFNAME, context);
        String emailAddress = UserPrefernces.getUserValue(ConstantUtil.Prefrences.EMAIL, context);
        // A null url yields the query string alone.
        if (url == null) {
            url = "";
        }
        // Links on the host used by URLs.LiveUrlDomain get user, device, language and currency
        // parameters. Any other link gets the channel and customer fields instead.
        if (url.contains("web.tours.example")) {
            url = url + "?userid=" + userId + "&deviceid=" + androidId + "&language=" + language +
                    "&currency=" + currency + "&devicetype=android" + "&appversion=" + version;
        } else {
            url = url + "?channel=gt&email=" + encode(emailAddress) +
                    "&firstname=" + encode(customerName) + "&lastname=" + encode(customerName) +
                    "&devicetype=android" + "&appversion=" + version;
        }

        return url;
    }

}
