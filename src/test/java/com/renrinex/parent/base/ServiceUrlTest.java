/*
 * Pins down ServiceUrl's request signing: GetRequestParams seeds the common parameters from the
 * stored parent login, and SortRequestParams turns them into a signature. The test rebuilds the
 * expected value with its own md5 helper, so any change to parameter order, key sorting, the fixed
 * partner code or version, or the hash layout fails here.
 */
package com.renrinex.parent.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** The request signing every screen's call rests on: base/ServiceUrl. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceUrlTest {

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // %032x zero-pads so a hash starting with zero bytes still has 32 hex digits; BigInteger
        // with sign 1 reads the bytes as unsigned.
        return String.format("%032x", new BigInteger(1, d));
    }

    private static List<String> keys(RequestParams params) {
        List<String> keys = new ArrayList<>();
        for (KeyValue kv : params.getQueryStringParams()) keys.add(kv.key);
        return keys;
    }

    @Test
    public void signsTheSortedParametersWithTheStoredLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BaseSharedPreferences.getSharedPreferences(context).edit()
                .putString("_Parent_Id", "p7").putString("_Parent_Token", "tok")
                .putString("_User_Type", "parents").commit();

        RequestParams params = ServiceUrl.GetRequestParams(context, "http://api.example/Coreapi/");
        params.addQueryStringParameter("service", "User_Login.Login");
        // service is last because it was added after GetRequestParams; the other six keys and
        // their order come from GetRequestParams.
        assertEquals("[version, user_id, token, login_user_type, partnerCode, timestamp, service]", keys(params).toString());

        // The timestamp is generated at call time, so it is read back rather than predicted.
        String timestamp = params.getStringParameter("timestamp");
        String sign = ServiceUrl.SortRequestParams(params);
        // sorted by key, case-sensitive: capitals first
        String sorted = "login_user_type=parents&partnerCode=android_api&service=User_Login.Login&timestamp=" + timestamp
                + "&token=tok&user_id=p7&version=0.7.13";
        // The expected sign is the uppercase MD5 of timestamp, partner code, the secret's MD5 and
        // the sorted string, joined in that order.
        assertEquals(md5(timestamp + "android_api" + md5("YOUR_API_SECRET") + sorted).toUpperCase(), sign);
    }
}
