/*
 * Exposes the server's API actions as blocking static calls that each fill a HashMap with form
 * fields and pass it to httpPost. Most action methods start the map with the username and password
 * held in User's static fields, then add their own fields, some only when an argument is non-null,
 * non-empty or equal to a flag value. httpPost appends the action name to baseUrl and form-encodes
 * the map, hashing any field named password or passwordok with the salted MD5 helper. It posts
 * with 15-second timeouts and parses the reply body as a JSONObject. Network, protocol and JSON
 * failures are thrown to the caller, and no state is kept between calls except the static URL
 * fields and whatever User holds.
 */
package com.http;

import android.util.Log;

import com.Utils.MD5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class is used through its name without creating instances.
 */
public class MMDHttpPost {

    /**
     * Log tag under which httpPost writes each action name together with the raw response body.
     */
    private static String TAG = "MMDHttpPost";


    /**
     * Prefix for every request URL. It is public and not final, so reassigning it redirects every
     * request built after that.
     */
    public static String baseUrl = "https://www.lendapp.example/wechat.php/Api/";
    public static String shopImageUrl = "https://md2.lendapp.example/Uploads/shop/";
    public static String YZM = "https://www.lendapp.example/index.php/Public/verify";


    /**
     * Sends one form POST and returns the parsed reply. The steps are: build the URL, configure a
     * fresh client, turn the map into name/value pairs (hashing password fields), encode them,
     * execute, read the body, release the client, log, then parse. A null or unparsable reply, a
     * timeout or a connection failure surfaces as an exception rather than a null result.
     */
    public static JSONObject httpPost(String ACTION, Map<String, Object> fields)
            throws ClientProtocolException, IOException, JSONException {

        // The action name is appended verbatim with no encoding. For example, ACTION "login"
        // yields baseUrl followed by "login", and invest passes a caller-chosen string straight
        // into this path.
        HttpPost httpPost = new HttpPost(baseUrl + ACTION);
        // A new client is created on every call and shut down after the body is read, so no
        // connections are pooled or reused between actions.
        HttpClient httpClient = new DefaultHttpClient();
        // Waits at most 15000 ms for the TCP connection to be established.
        httpClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
        // Waits at most 15000 ms between data packets while reading. A slow server therefore
        // throws a timeout IOException instead of blocking forever.
        httpClient.getParams().setParameter(
                CoreConnectionPNames.SO_TIMEOUT, 15000);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        HttpEntity httpEntity = null;
        // The key set and value collection come from the same map, which is not modified during
        // the loop. Their toArray results therefore iterate in the same order, so index i pairs
        // each key with its own value.
        Set<String> set = fields.keySet();
        Collection<Object> collection = fields.values();
        // Form fields go out in HashMap iteration order, not in the order the caller put them. A
        // null value makes toString throw NullPointerException before any request is sent. An
        // empty map skips the loop and posts an empty form.
        for (int i = 0; i < fields.size(); i++) {
            // password fields are sent as a salted MD5 hash
            if ("password".equals(set.toArray()[i].toString()) || "passwordok".equals(set.toArray()[i].toString()))
            {
                // Only keys exactly equal to password or passwordok are hashed. The raw value's
                // toString has the salt constant appended and goes through the MD5 helper. Keys
                // such as password_old, password1 or paypass are sent exactly as the caller
                // supplied them.
                params.add(new BasicNameValuePair(set.toArray()[i].toString(),
                        new MD5().getMD5ofStr(collection.toArray()[i].toString()+"PASSWORD_SALT_PLACEHOLDER")));
            } else {
                // Non-string values are converted with toString. For example, an Integer 20 for
                // geshu is sent as the text 20.
                params.add(new BasicNameValuePair(set.toArray()[i].toString(),
                        collection.toArray()[i].toString()));
            }
        }

        // Encodes the pairs as application/x-www-form-urlencoded in UTF-8. Non-ASCII characters
        // become percent-escaped bytes, and a space becomes a plus sign.
        httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

        HttpResponse httpResponse = null;

        // Blocks the calling thread until the reply headers arrive or a timeout fires. The HTTP
        // status code is not inspected. Any reply whose body parses as a JSON object is returned,
        // and a non-JSON error page fails only at the parse step.
        httpResponse = httpClient.execute(httpPost);

        httpEntity = httpResponse.getEntity();
        // Reads the whole body into a string before shutdown. Shutting down the connection manager
        // closes the underlying stream, so the entity could not be read afterwards.
        String body = EntityUtils.toString(httpEntity);
        // Shutdown happens before logging and parsing, so a JSONException from a bad body still
        // leaves the client released.
        httpClient.getConnectionManager().shutdown();
/**
 * 打印日志
 */

        Log.e(TAG, "=======httpPost=====" + ACTION + "=====" + body);


        // Throws JSONException when the body is not a JSON object, for example an HTML page, an
        // empty body or a top-level JSON array.
        return new JSONObject(body);
    }

    /**
     * Issues a GET to baseUrl plus ACTION with no form fields and no timeouts set on the client.
     * It reads the full reply and shuts the client down without returning anything to the caller.
     */
    public static void httpGet(String ACTION, int number)
            throws ClientProtocolException, IOException, JSONException {

        HttpGet get = new HttpGet(baseUrl + ACTION);

        HttpClient httpClient = new DefaultHttpClient();

        HttpResponse httpResponse = null;

        httpResponse = httpClient.execute(get);

        HttpEntity e = httpResponse.getEntity();
        String body = EntityUtils.toString(httpResponse.getEntity());
        httpClient.getConnectionManager().shutdown();

    }

    /**
     * Sends only appversion with the given string. No credentials are included, so this works
     * before any login.
     */
    public static JSONObject app(String bbh) throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "app";
        Map postDada = new HashMap();
        postDada.put("appversion", bbh);

        return httpPost(ACTION, postDada);
    }


    /**
     * Uses the credentials passed in rather than those stored in User. The password is hashed by
     * httpPost because of its key name, and nothing here updates User with the result.
     */
    public static JSONObject login(String username, String password)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "login";
        Map postDada = new HashMap();
        postDada.put("username", username);
        postDada.put("password", password);

        return httpPost(ACTION, postDada);
    }


    /**
     * Like most actions below, sends only User's stored username and password. The stored password
     * goes through the salted hashing in httpPost on every call.
     */
    public static JSONObject userSign() throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "user_sign";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);

        return httpPost(ACTION, postDada);
    }

    public static JSONObject userPerson() throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "user_person";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        return httpPost(ACTION, postDada);
    }


    public static JSONObject money() throws ClientProtocolException, IOException, JSONException {

        String ACTION = "money";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);

        return httpPost(ACTION, postDada);
    }

    /**
     * yema is always 1 and geshu is the caller's number. For example, moneyHistory(20) posts
     * username, hashed password, yema=1 and geshu=20. The same paging pair appears in invest,
     * integral, shop, lend and the other list actions.
     */
    public static JSONObject moneyHistory(int number)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "money_history";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("yema", 1);
        postDada.put("geshu", number);

        return httpPost(ACTION, postDada);
    }

    /**
     * The type argument becomes the action name itself. The caller chooses which endpoint receives
     * the paging request, and an empty type posts to baseUrl alone.
     */
    public static JSONObject invest(int number, String type)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = type;
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("yema", 1);
        postDada.put("geshu", number);

        return httpPost(ACTION, postDada);
    }

    public static JSONObject integral(int number)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "integral";

        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("yema", 1);
        postDada.put("geshu", number);

        return httpPost(ACTION, postDada);
    }

    public static JSONObject expand() throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "expand";

        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);

        return httpPost(ACTION, postDada);
    }

    public static JSONObject shop(int number) throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "shop";

        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("yema", 1);
        postDada.put("geshu", number);

        return httpPost(ACTION, postDada);
    }

    /**
     * status is added only when type is non-null and non-empty. Passing null or an empty string
     * requests the list without that filter field.
     */
    public static JSONObject lend(int number, String type)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "lend";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("yema", 1);
        postDada.put("geshu", number);
        if (type != null && type.length() > 0) {
            postDada.put("status", type);
        }

        return httpPost(ACTION, postDada);
    }

    public static JSONObject getIndexInfo() throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "index";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);

        return httpPost(ACTION, postDada);
    }

    /**
     * Same action as the overload below but with only the stored credentials, so the server
     * receives no name_user, id_no or uid fields.
     */
    public static JSONObject indentify() throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "user_cert_identity";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        return httpPost(ACTION, postDada);
    }

    /**
     * Adds name_user, id_no and uid to the credentials. Each of the three must be non-null, or
     * httpPost throws NullPointerException while building the form.
     */
    public static JSONObject indentify(String name, String indentifyNumber,
                                       String uid) throws ClientProtocolException, IOException,
            JSONException {
        String ACTION = "user_cert_identity";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("name_user", name);
        postDada.put("id_no", indentifyNumber);
        postDada.put("uid", uid);

        return httpPost(ACTION, postDada);
    }

    /**
     * Posts the full charge form. bankid is an int sent as its decimal text. Every String argument
     * must be non-null, since httpPost calls toString on each value.
     */
    public static JSONObject charge(int bankid, String bank_p, String bank_c,
                                    String acct_name, String id_no, String card_no, String money_order)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "money_charge";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("money_order", money_order);
        postDada.put("bank_c", bank_c);
        postDada.put("bank_p", bank_p);
        postDada.put("card_no", card_no);
        postDada.put("bankid", bankid);
        postDada.put("acct_name", acct_name);
        postDada.put("id_no", id_no);
        return httpPost(ACTION, postDada);
    }

    /**
     * Same money_charge action with credentials only, without any of the card or amount fields.
     */
    public static JSONObject charge() throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "money_charge";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        return httpPost(ACTION, postDada);
    }

    public static JSONObject details(int id) throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "details";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("id", id);
        return httpPost(ACTION, postDada);
    }

    /**
     * Sends no credentials, only a fixed tid of 4, yema of 1 and the caller's geshu, so it can be
     * called without a logged-in user.
     */
    public static JSONObject news(int number) throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "news";
        Map postDada = new HashMap();
        postDada.put("tid", 4);
        postDada.put("yema", 1);
        postDada.put("geshu", number);
        return httpPost(ACTION, postDada);
    }

    /**
     * Sends just the id, with no credentials.
     */
    public static JSONObject content(int id) throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "content";
        Map postDada = new HashMap();
        postDada.put("id", id);
        return httpPost(ACTION, postDada);
    }

    public static JSONObject shujuJishi() throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "shuju_jishi";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        return httpPost(ACTION, postDada);
    }

    /**
     * sex and type are ints sent as decimal text. name, tel and cnt must be non-null.
     */
    public static JSONObject jianyi(int sex, String name, String tel,
                                    String cnt, int type) throws ClientProtocolException, IOException,
            JSONException {
        String ACTION = "jianyi";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("sex", sex);
        postDada.put("name", name);
        postDada.put("tel", tel);
        postDada.put("cnt", cnt);
        postDada.put("type", type);
        return httpPost(ACTION, postDada);
    }

    /**
     * An id of 0 leaves the id field out entirely, so the server gets only the credentials. Any
     * other value, negatives included, is sent.
     */
    public static JSONObject shujuMeiyue(int id)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "shuju_meiyue";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        if (id != 0) {
            postDada.put("id", id);
        }
        return httpPost(ACTION, postDada);
    }

    /**
     * An empty classId omits the class field. A null classId throws NullPointerException at the
     * equals call before any request is made.
     */
    public static JSONObject shoplist(int number, String classId)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "shoplist";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("yema", 1);
        postDada.put("geshu", number);
        if (!classId.equals("")) {
            postDada.put("class", classId);
        }
        return httpPost(ACTION, postDada);
    }

    /**
     * Unlike the other list calls, geshu is a separate argument here, sent next to the item id
     * with yema fixed at 1.
     */
    public static JSONObject shopcontent(int id, int geshu) throws ClientProtocolException, IOException, JSONException {
        String ACTION = "shopcontent";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("yema", 1);
        postDada.put("geshu", geshu);
        postDada.put("id", id);
        return httpPost(ACTION, postDada);
    }

    /**
     * Here the password key carries password_old unhashed, and httpPost then hashes it because of
     * its key name. The password_old and password1 keys carry the salted hashes of the password
     * and password1 arguments, computed here. httpPost only hashes keys named password or
     * passwordok, so these two are not hashed a second time.
     */
    public static JSONObject userPassword(String password_old, String password,
                                          String password1) throws ClientProtocolException, IOException,
            JSONException {
        String ACTION = "user_password";
        Map postDada = new HashMap();
        MD5 md5 = new MD5();

        postDada.put("username", User.userName);
        postDada.put("password", password_old);
        postDada.put("password_old",
                md5.getMD5ofStr(password+"PASSWORD_SALT_PLACEHOLDER"));
        postDada.put("password1",
                md5.getMD5ofStr(password1+"PASSWORD_SALT_PLACEHOLDER"));

        return httpPost(ACTION, postDada);
    }

    public static JSONObject userPpasswordPayindex()
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "user_password_payindex";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        return httpPost(ACTION, postDada);
    }

    /**
     * paypass_old is sent only when non-null. paypass and paypass1 are sent as given, because
     * httpPost hashes only the password and passwordok keys.
     */
    public static JSONObject userPasswordPay(String paypass_old,
                                             String paypass, String paypass1) throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "user_password_pay";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        if (paypass_old != null) {
            postDada.put("paypass_old", paypass_old);
        }
        postDada.put("paypass", paypass);
        postDada.put("paypass1", paypass1);

        return httpPost(ACTION, postDada);
    }

    public static JSONObject hdHongbao(int geshu)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "hd_hongbao";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("yema", 1);
        postDada.put("geshu", geshu);

        return httpPost(ACTION, postDada);
    }

    public static JSONObject hdHongbaoHistory(int geshu)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "hd_hongbao_history";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("yema", 1);
        postDada.put("geshu", geshu);

        return httpPost(ACTION, postDada);
    }

    /**
     * Adds the code string to the credentials. A null code throws NullPointerException in
     * httpPost.
     */
    public static JSONObject hdHongbaoAdd(String code)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "hd_hongbao_add";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("code", code);
        return httpPost(ACTION, postDada);
    }

    public static JSONObject hdNotice(int geshu)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "hd_notice";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("yema", 1);
        postDada.put("geshu", geshu);
        return httpPost(ACTION, postDada);
    }

    public static JSONObject userBankCard() throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "user_bankcard";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        return httpPost(ACTION, postDada);
    }

    /**
     * bankid is sent as decimal text. paypass travels unhashed alongside the card fields, because
     * only the password key is hashed.
     */
    public static JSONObject userBankCardAdd(int bankid, String bank_p,
                                             String bank_c, String bankdetail, String cardnumber, String paypass)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "user_bankcard_add";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("bankid", bankid);
        postDada.put("bank_p", bank_p);
        postDada.put("bank_c", bank_c);
        postDada.put("bankdetail", bankdetail);
        postDada.put("cardnumber", cardnumber);
        postDada.put("paypass", paypass);
        return httpPost(ACTION, postDada);
    }

    /**
     * Posts to the user_bankcard_detail action with del fixed at 1 and the card id, rather than to
     * a separate delete action.
     */
    public static JSONObject userBankCardDelete(int id)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "user_bankcard_detail";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("del", 1);
        postDada.put("id", id);
        return httpPost(ACTION, postDada);
    }

    /**
     * Both id and post_value are strings sent as given. They must be non-null.
     */
    public static JSONObject userXiuGai(String id, String value)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "userxiugai";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("id", id);
        postDada.put("post_value", value);
        return httpPost(ACTION, postDada);
    }

    /**
     * Sends the mobile number with shortmsg fixed at 1, in contrast to userCertMobile1, which
     * sends the verification fields.
     */
    public static JSONObject userCertMobile(String ysjhm)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "user_cert_mobile";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("mobile", ysjhm);
        postDada.put("shortmsg", 1);
        return httpPost(ACTION, postDada);
    }

    /**
     * Uses the explicit username and password arguments instead of User's fields. The value of
     * shortmsg is never sent; only whether it is null matters.
     */
    public static JSONObject userCertEmail(String username, String password,
                                           String email, String shortmsg, String email_verify, String code,
                                           String time, String value) throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "user_cert_email";
        Map postDada = new HashMap();
        postDada.put("username", username);
        postDada.put("password", password);
        postDada.put("email", email);
        // A null shortmsg selects the verification branch, which sends email_verify, cert=1, code,
        // time and value, each required to be non-null. A non-null shortmsg sends just
        // shortemail=1.
        if (shortmsg == null) {
            postDada.put("email_verify", email_verify);
            postDada.put("cert", 1);
            postDada.put("code", code);
            postDada.put("time", time);
            postDada.put("value", value);

        } else {
            postDada.put("shortemail", 1);
        }
        return httpPost(ACTION, postDada);
    }

    /**
     * Same email action as userCertEmail but with User's stored credentials and an int switch in
     * place of a nullable string.
     */
    public static JSONObject userCertEmail1(int shortemail, String email,
                                            String email_verify, String code, String time, String value,
                                            String change, String yuanemail) throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "user_cert_email";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("email", email);
        // shortemail equal to 1 sends only that flag with the email. Any other value takes the
        // verification branch, which requires non-null email_verify, change, code, time and value
        // and adds yuanemail only when it is non-null.
        if (shortemail == 1) {
            postDada.put("shortemail", shortemail);
        } else {
            postDada.put("email_verify", email_verify);
            postDada.put("cert", 1);
            postDada.put("change", change);
            postDada.put("code", code);
            postDada.put("time", time);
            postDada.put("value", value);
            if (yuanemail != null) {
                postDada.put("yuanemail", yuanemail);
            }
        }
        return httpPost(ACTION, postDada);
    }

    /**
     * Always sends the verification form with cert=1 and the int change value. yuanmobile is
     * optional, while ysjyzm, ysjhm, code, time and value must be non-null.
     */
    public static JSONObject userCertMobile1(String ysjyzm, String ysjhm,
                                             String code, String time, String value, int change,
                                             String yuanmobile) throws ClientProtocolException, IOException,
            JSONException {
        String ACTION = "user_cert_mobile";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("phone_verify", ysjyzm);
        postDada.put("mobile", ysjhm);
        postDada.put("cert", 1);
        postDada.put("change", change);
        postDada.put("code", code);
        postDada.put("time", time);
        postDada.put("value", value);
        if (yuanmobile != null) {
            postDada.put("yuanmobile", yuanmobile);
        }

        return httpPost(ACTION, postDada);
    }

    /**
     * A null bid leaves only the credentials in the form. Any non-null bid adds e_money, bid,
     * paypass and integral, which then must all be non-null.
     */
    public static JSONObject moneyWithdraw(String e_money, String bid,
                                           String paypass, String integral) throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "money_withdraw";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        if (bid != null) {
            postDada.put("e_money", e_money);
            postDada.put("bid", bid);
            postDada.put("paypass", paypass);
            postDada.put("integral", integral);
        }
        return httpPost(ACTION, postDada);
    }

    public static JSONObject moneyWithdrawHistory(int number)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "money_withdraw_history";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("yema", 1);
        postDada.put("geshu", number);

        return httpPost(ACTION, postDada);
    }

    /**
     * Posts to the same money_withdraw_history action as the history call, but sends eid and
     * paypass instead of yema and geshu.
     */
    public static JSONObject moneyWithdrawCancel(int eid, String paypass)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "money_withdraw_history";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("eid", eid);
        postDada.put("paypass", paypass);

        return httpPost(ACTION, postDada);
    }

    /**
     * Both password and passwordok are hashed by httpPost because their keys match the hashing
     * rule. reg_ok is sent as decimal text.
     */
    public static JSONObject regStep1(String username, String password,
                                      String passwordok, String mobile, int reg_ok)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "reg_step1";
        Map postDada = new HashMap();
        postDada.put("username", username);
        postDada.put("password", password);
        postDada.put("passwordok", passwordok);
        postDada.put("mobile", mobile);
        postDada.put("reg_ok", reg_ok);

        return httpPost(ACTION, postDada);
    }

    /**
     * As in userCertEmail, shortmsg is only tested for null. Null sends step=1 with phone_verify,
     * code, time and value, and non-null sends shortmsg=1.
     */
    public static JSONObject regStep2(String username, String password,
                                      String mobile, String shortmsg, String phone_verify, String code,
                                      String time, String value) throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "reg_step2";

        Map postDada = new HashMap();
        postDada.put("username", username);
        postDada.put("password", password);
        postDada.put("mobile", mobile);
        if (shortmsg == null) {
            postDada.put("step", 1);
            postDada.put("phone_verify", phone_verify);
            postDada.put("code", code);
            postDada.put("time", time);
            postDada.put("value", value);
        } else {
            postDada.put("shortmsg", 1);
        }
        return httpPost(ACTION, postDada);
    }

    /**
     * Same two-branch rule as regStep2, with email and email_verify in place of mobile and
     * phone_verify. The flag sent on the non-null branch is still named shortmsg.
     */
    public static JSONObject regStep2Mail(String username, String password,
                                          String email, String shortmsg, String email_verify, String code,
                                          String time, String value) throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "reg_step2_mail";

        Map postDada = new HashMap();
        postDada.put("username", username);
        postDada.put("password", password);
        postDada.put("email", email);
        if (shortmsg == null) {
            postDada.put("email_verify", email_verify);
            postDada.put("step", 1);
            postDada.put("code", code);
            postDada.put("time", time);
            postDada.put("value", value);
        } else {
            postDada.put("shortmsg", 1);
        }

        return httpPost(ACTION, postDada);
    }

    /**
     * A buy value of 1 adds the order and delivery fields plus paypass. Any other value sends only
     * the credentials and shopid.
     */
    public static JSONObject buy(int shopid, int buy, String contact,
                                 String address, String mobile, String paypass)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "buy";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("shopid", shopid);
        if (buy == 1) {
            postDada.put("buy", buy);
            postDada.put("contact", contact);
            postDada.put("address", address);
            postDada.put("mobile", mobile);
            postDada.put("paypass", paypass);
        }

        return httpPost(ACTION, postDada);
    }

    public static JSONObject loansend(int id) throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "loansend";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("id", id);

        return httpPost(ACTION, postDada);
    }

    /**
     * code is added only when non-null. amount and paypass are always sent and must be non-null.
     */
    public static JSONObject lendSubmit(int id, String amount, String paypass,
                                        String code) throws ClientProtocolException, IOException,
            JSONException {
        String ACTION = "lend_submit";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("id", id);
        postDada.put("amount", amount);
        postDada.put("paypass", paypass);
        if (code != null) {
            postDada.put("code", code);
        }
        return httpPost(ACTION, postDada);
    }

    /**
     * Passes an empty map, so httpPost skips its loop and posts an empty form body with no
     * credentials.
     */
    public static JSONObject guanggao() throws ClientProtocolException, IOException, JSONException {
        String ACTION = "guanggao";
        Map postDada = new HashMap();
        return httpPost(ACTION, postDada);
    }

    /**
     * Uses the explicit credentials passed in, not User's fields, and posts to the web_index
     * action.
     */
    public static JSONObject aboutIndex(String username, String password)
            throws ClientProtocolException, IOException, JSONException {
        String ACTION = "web_index";
        Map postDada = new HashMap();
        postDada.put("username", username);
        postDada.put("password", password);

        return httpPost(ACTION, postDada);
    }

    /**
     * Sends the stored credentials and the numeric id to the about action.
     */
    public static JSONObject aboutItem(int id) throws ClientProtocolException,
            IOException, JSONException {
        String ACTION = "about";
        Map postDada = new HashMap();
        postDada.put("username", User.userName);
        postDada.put("password", User.userPassword);
        postDada.put("id", id);
        return httpPost(ACTION, postDada);
    }

}
