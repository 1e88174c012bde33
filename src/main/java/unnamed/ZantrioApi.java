/*
 * Calls a remote HTTP JSON service and copies its answers into static fields of RalneTro. A
 * ZantrioApi must be constructed before any request, because the constructor sets the static
 * baseUrl that every method prefixes to its path. Most calls go through httpGet, which yields the
 * response body or null. Each caller then parses that body, writes points, grade, channel or
 * status values into RalneTro, and returns a boolean or a list, showing the server's "message"
 * when a request is refused. register alone posts a form body over its own connection and judges
 * success by the shape of the reply.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import com.ralnetro.RalneTro;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZantrioApi {
    /**
     * Holds the server's "build" number, written by login on each successful parse. It stays 0
     * until then.
     */
    public static int build;
    /**
     * Log tag used only by getStatusList when its JSON cannot be parsed.
     */
    private static final String logTag = "dpw";

    // Encoded base URL of the API; decoded in the constructor.
    private final String encodedKey = "Ha0RDcvo2LiRnLhpnbyRWa69mLvNSb29SNp9mblRCew5HavAXQpBwL==";

    // HTTP methods and encoding
    private final String methodGet = "GET";
    private final String methodPost = "POST";
    private final String charset = "UTF-8";

    // API endpoint paths
    private final String pathChannelDefault = "channel_default";
    private final String pathLogin = "login/";
    private final String pathLogout = "logout/";
    private final String pathNaikGrade = "naikGrade/";
    private final String pathBonus = "bonus/";
    private final String pathColek = "colek/";
    private final String pathKirim = "kirim/";
    private final String pathDapat = "dapat/";
    private final String pathPrivat = "privat/";
    private final String pathRegister = "register";

    // JSON keys
    private final String keyChannel = "ch";
    private final String keyNetControl = "nc";
    private final String keyName = "nama";
    private final String keyAkun = "akun";
    private final String keyWarga = "warga";
    private final String keyPoin = "poin";
    private final String keyMessage = "message";
    private final String keySukses = "sukses";
    private final String keyGrade = "grade";
    private final String keyPin = "pin";

    private final String separator = ":";

    /**
     * Null until a ZantrioApi is constructed. Requests are built as baseUrl + path with no
     * separator inserted, so baseUrl has to carry its own trailing separator, for example "…/" +
     * "login/" + id.
     */
    public static String baseUrl;
    /**
     * Static, so each construction overwrites the bytes left by the previous one.
     */
    private static byte[] decodedKeyBytes;

    private final String msgGagalMemuatAkun = "Gagal memuat akun net control";

    private final String keyEmail = "email";
    private final String keyStatus = "status";

    /**
     * Every construction recomputes the shared static baseUrl, so creating a second instance also
     * resets any value assigned to baseUrl directly in between.
     */
    public ZantrioApi() {
        // Decode the base URL used by all requests.
        decodedKeyBytes = Base64.decode(
                AppUtils.swapPairs("Ha0RDcvo2LiRnLhpnbyRWa69mLvNSb29SNp9mblRCew5HavAXQpBwL=="),
                Base64.DEFAULT);

        try {
            // If the conversion throws, baseUrl keeps whatever value it had before, which is null
            // on first construction.
            baseUrl = new String(decodedKeyBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Points the app at another server, such as the stub on this machine.
        if (System.getProperty("ralnetro.api") != null) {
            baseUrl = System.getProperty("ralnetro.api");
        }
    }

    /**
     * Reads the body line by line and appends '\n' after each line, so line endings are normalised
     * and the result always ends with a newline when non-empty: "a\r\nb" becomes "a\nb\n". A read
     * error returns the text gathered so far. The stream is closed in every case, and the reader
     * uses the platform default charset.
     */
    private static String readStream(InputStream in) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(in));
        String line;
        StringBuilder body = new StringBuilder();
        try {
            while ((line = rd.readLine()) != null) {
                body.append(line);
                body.append('\n');
            }
        } catch (IOException ioe) {
        } finally {
            try {
                in.close();
            } catch (IOException ioe) {
            }
        }
        return body.toString();
    }

    /**
     * Any exception, such as a malformed URL, a failed connection, or an HTTP error status that
     * makes getInputStream throw, is swallowed and gives null. Callers therefore treat null as "no
     * usable reply".
     */
    private static String httpGet(final String url) {
        String body = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("GET");

            InputStream inputstream = new BufferedInputStream(urlConnection.getInputStream());
            body = readStream(inputstream);
        } catch (Exception e) {
        }
        return body;
    }

    /**
     * Expects a JSON array of objects with "ch", "nama" and "nc". Each object's "ch" is used as
     * the index into both RalneTro.channelNames and netControlFlags, so it must lie within their
     * bounds. Objects parsed before a JSON error stay written even though the method then returns
     * false, and an empty array also gives false.
     */
    public static boolean loadChannels() {
        String json = httpGet(baseUrl + "channel_default");
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        RalneTro.channelNames[obj.getInt("ch")] = obj.getString("nama");
                        // Any positive "nc" marks the channel: 2 gives true, while 0 or a negative
                        // value gives false.
                        RalneTro.netControlFlags[obj.getInt("ch")] = obj.getInt("nc") > 0;
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Sends the user id and p as path segments. On "sukses" it replaces the local points and grade
     * with the server's values rather than adjusting them. A reply missing any key throws
     * JSONException, which returns false without showing a message.
     */
    public static boolean levelUp(int p) {
        String json = httpGet(baseUrl + "naikGrade/" + RalneTro.userId + "/" + p);
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.getBoolean("sukses")) {
                    RalneTro.points = obj.getInt("poin");
                    RalneTro.grade = obj.getInt("grade");
                    return true;
                } else {
                    RalneTro.showMessage(obj.getString("message"));
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The long l is appended in decimal after the user id. Only points are refreshed on success.
     */
    public static boolean logout(long l) {
        String json = httpGet(baseUrl + "logout/" + RalneTro.userId + "/" + l);
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.getBoolean("sukses")) {
                    RalneTro.points = obj.getInt("poin");
                    return true;
                } else {
                    RalneTro.showMessage(obj.getString("message"));
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Unlike the other calls, success does not read points from the reply. It subtracts hrgStatus
     * locally, so 50 points with hrgStatus 10 leaves 40. The URL and raw body are also printed to
     * standard output.
     */
    public static boolean updateStatus(String p, int hrgStatus) {
        String url_final = baseUrl + "update_status/" + RalneTro.userId + "/" + p;
        String json = httpGet(url_final);
        System.out.println(url_final);
        System.out.println("json = " + json);
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.getBoolean("sukses")) {
                    RalneTro.points = RalneTro.points - hrgStatus;
                    return true;
                } else {
                    RalneTro.showMessage(obj.getString("message"));
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean checkWarga(String param, String pin) {
        // All spaces are removed from pin before it goes into the path, so "12 34" is sent as
        // "1234". param and pin are inserted without URL encoding.
        String json = httpGet(baseUrl + "warga/" + RalneTro.userId + "/" + param + "/" + pin.replace(" ", ""));
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.getBoolean("sukses")) {
                    // The id that was sent, not a value from the reply, becomes the current warga.
                    RalneTro.warga = param;
                    return true;
                } else {
                    RalneTro.showMessage(obj.getString("message"));
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Builds a StatusItem for every entry of the "status" array and marks the one whose
     * "status_id" matches RalneTro.statusId, ignoring case. It returns null, not an empty list,
     * when there is no body, the array is empty, or parsing fails. A parse failure discards items
     * already built.
     */
    public static ArrayList < StatusItem > getStatusList() {
      boolean statusAktifExists = false;
        String json = httpGet(baseUrl + "status");         
        ArrayList < StatusItem > arraylist = new ArrayList();
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                if (array.length() > 0) {                    
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                       // When several entries match, the last one wins. The id is rewritten with
                       // the server's casing, and statusIndex records its position.
                       if (obj.getString("status_id").equalsIgnoreCase(RalneTro.statusId)){
                         RalneTro.statusName = obj.getString("status_nama");
                         RalneTro.statusId = obj.getString("status_id");
                           RalneTro.statusIndex = i;
                         statusAktifExists = true;                        
                       }
                       
                        // "status_emoticon" is read with get, so any JSON type is passed through
                        // to StatusItem unchanged.
                        StatusItem item = new StatusItem(obj.getString("status_id"), obj.getString("status_nama"), obj.getInt("status_poin"), obj.getString("status_aktif"), obj.get("status_emoticon"));
                        arraylist.add(item);
                    } 
                    // The list cannot be empty here, because the array had at least one element
                    // and each one was either added or threw. With no match, the first status
                    // becomes current, while statusIndex is left as it was.
                    if (!statusAktifExists){
                         RalneTro.statusId = arraylist.get(0).id;
                         RalneTro.statusName = arraylist.get(0).getName();
                    }                  
                    return arraylist;
                } else {
                    return null;
                }
            } catch (JSONException e) {
                Log.e(logTag, "Json parsing error: " + e.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Sends p after the user id. On "sukses" the server's "poin" replaces the local points, and a
     * refusal shows the server's message.
     */
    public static boolean claimBonus(int p) {
        String json = httpGet(baseUrl + "bonus/" + RalneTro.userId + "/" + p);
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.getBoolean("sukses")) {
                    RalneTro.points = obj.getInt("poin");
                    return true;
                } else {
                    RalneTro.showMessage(obj.getString("message"));
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Form-encodes each entry as key=value joined by "&", with both parts URL-encoded in UTF-8, so
     * {"nama":"a b"} gives "nama=a+b". The pair order follows HashMap iteration, not insertion.
     */
    private static String buildQuery(HashMap < String, String > params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry <String, String> entry: params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
    /**
     * Stores value and runs prepareRegistration before the form is filled, so the email, pin, user
     * id and deviceInfo[10] read afterwards are those present after that call.
     */
    public static boolean register(String name, String value) {
        URL url = null;
        String returnString = "";       
       
        RalneTro.registerValue = value;
        RalneTro.prepareRegistration();
                        
            HashMap < String, String > data = new HashMap < String, String > ();
            data.put("nama", name);
            data.put("email", RalneTro.email);
            data.put("pin",    RalneTro.pin);
            data.put("id", RalneTro.userId); 
            // deviceInfo must have at least 11 elements for index 10 to exist.
            data.put("imsi",RalneTro.deviceInfo[10]); 
            
            HttpURLConnection urlConnection = null;                                                                
                
                try {
                    url = new URL(baseUrl + "register");                
                                    urlConnection = (HttpURLConnection) url.openConnection();
                                    urlConnection.setRequestMethod("POST");
                                    urlConnection.setDoInput(true);
                                    urlConnection.setDoOutput(true);
                                    OutputStream os = urlConnection.getOutputStream();
                                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                                    writer.write(buildQuery(data));

                                    writer.flush();
                                    writer.close();
                                    os.close();
                                    // Reading the status code completes the request. Only HTTP 200
                                    // goes on to read the body; any other code returns false, and
                                    // the finally block still disconnects.
                                    int responseCode = urlConnection.getResponseCode();
                                    if (responseCode == HttpURLConnection.HTTP_OK) {
                                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                                        String line;
                                        while ((line = reader.readLine()) != null) {
                                            // Lines are concatenated without separators, so the
                                            // JSON parse below sees a single line.
                                            returnString += line;

                                        }
                                        
                                    } else {
                                        return false;
                                    }                    
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return false;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return false;
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }finally{
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }
                
                JSONArray array;
                try {
                    // Merge the arrays of the body; an empty body is no array.
                    array = new JSONArray(returnString.replace("][", ","));
                    // Reads the first element; a reply that is an empty array throws here and
                    // returns false.
                    JSONObject obj = array.getJSONObject(0);
                    int len = obj.length();
                    // An empty first object counts as failure without a message.
                    if (len > 0) {
                        // A single-object reply is treated as a refusal carrying "message". Two or
                        // more elements mean success: "[{…}][{…}]" becomes "[{…},{…}]", whose
                        // length 2 returns true.
                        if (array.length() == 1){
                            RalneTro.showMessage(obj.getString("message"));
                            return false;                                                
                        }
                        return true;
                    } else {
                        return false;
                    }
                } catch (JSONException e) {
                     e.printStackTrace();
                    return false;
                }        
    }

    public static boolean login() {
        // Expects two concatenated arrays, "[{user}][{server}]". Replacing "][" with "," joins
        // them into one array, with the user object at index 0 and the server settings at index 1.
        String json = httpGet(baseUrl + "login/" + RalneTro.userId);
        if (json != null) {
            json = json.replace("][", ",");
            // loggedIn is set before parsing and reset to false if any key is missing or
            // malformed. Any failure after this point that is not a JSON error leaves it true.
            RalneTro.loggedIn = true;
            try {
                JSONArray array = new JSONArray(json);
                JSONObject obj_user = array.getJSONObject(0);
                JSONObject obj_server = array.getJSONObject(1);
                // Server limits are applied first, so the user adjustments below start from the
                // server's minimum and maximum channel.
                RalneTro.minChannel = obj_server.getInt("minch");
                RalneTro.maxChannel = obj_server.getInt("maxch");
                RalneTro.mport = obj_server.getInt("mport");
                build = obj_server.getInt("build");
                // The server reports a newer build than this one.
                if (97 < build) {
                    RalneTro.updateMessage = "Silahkan update aplikasi RalneTro Versi " + obj_server.getString("mversion") + " melalui playstore";                    
                    System.out.println(RalneTro.updateMessage);
                }
                RalneTro.userName = obj_user.getString("nama");
                RalneTro.warga = obj_user.getString("warga");
                RalneTro.points = obj_user.getInt("poin");
                RalneTro.pin = obj_user.getString("pin");
                RalneTro.grade = obj_user.getInt("grade");
                // A user with positive points or grade gets the minimum channel raised by one, for
                // example minch 1 becomes 2. The picker, the selected channel and the current
                // channel all move to it.
                if (RalneTro.points >  0 || RalneTro.grade > 0) {
                    RalneTro.minChannel = RalneTro.minChannel + 1;
                    RalneTro.channelPicker.setMinSelectableIndex(RalneTro.minChannel);
                    RalneTro.selectedChannel = RalneTro.minChannel;
                    RalneTro.currentChannel = RalneTro.minChannel;                    
                }

                // A non-empty "warga" string is reread as an int and becomes the selected and
                // current channel. A value that is not numeric throws JSONException, which ends as
                // logged out and false.
                if (obj_user.getString("warga").length() > 0) {
                    int wrg = obj_user.getInt("warga");
                    RalneTro.warga = String.valueOf(wrg);
                    RalneTro.channelPicker.setSelectedIndex(wrg);
                    RalneTro.currentChannel = wrg;
                    RalneTro.selectedChannel = wrg;                    
                }

                // Only a "ch" of exactly three characters is checked against the net-control
                // accounts.
                if (obj_user.getString("ch").length() == 3) {
                    try {
                        // Splitting "abc:def" gives "abc" and "def". Matching uses contains, so an
                        // account counts when any token appears anywhere in it. An empty
                        // netControlAccounts splits into one empty token, which every account
                        // contains.
                        String[] allowed_ncs = RalneTro.netControlAccounts.split(":");
                        for (String nc: allowed_ncs) {
                            if (obj_user.getString("akun").contains(nc)) {
                                try {
                                    // The first matching token sets the net-control channel, makes
                                    // it the current channel and warga, widens the maximum by one,
                                    // and returns at once, skipping the later checks.
                                    RalneTro.netControlChannel = obj_user.getInt("ch");
                                    RalneTro.warga = obj_user.getString("ch");
                                    RalneTro.currentChannel = RalneTro.netControlChannel;
                                    RalneTro.maxChannel = RalneTro.maxChannel + 1;                                                                                                             
                                    return true;
                                } catch (NumberFormatException e) {
                                    RalneTro.showMessage("1. Gagal memuat akun net control");                          
                                }
                            }
                        }
                        // Reached only when no token matched, and the message is shown only if no
                        // earlier net-control channel above zero is stored.
                        if (RalneTro.netControlChannel <= 0) {
                            RalneTro.showMessage("2. Gagal memuat akun net control");                            
                        }
                    } catch (NumberFormatException er) {
                        RalneTro.showMessage("3. Gagal memuat akun net control");   
                    }
                }
                // Login still counts as successful after any net-control message above; only JSON
                // errors make it fail.
                return true;
            } catch (JSONException e) {
                RalneTro.loggedIn = false;
                return false;
            }
        } else {
            RalneTro.loggedIn = false;
            return false;
        }
    }

    /**
     * A path of the user id alone. On "sukses" the server's "poin" replaces local points,
     * otherwise the server's message is shown.
     */
    public static boolean poke() {
        String json = httpGet(baseUrl + "colek/" + RalneTro.userId);
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.getBoolean("sukses")) {
                    RalneTro.points = obj.getInt("poin");
                    return true;
                } else {
                    RalneTro.showMessage(obj.getString("message"));
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same exchange as poke against "privat/". Only points change on success.
     */
    public static boolean setPrivate() {
        String json = httpGet(baseUrl + "privat/" + RalneTro.userId);
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.getBoolean("sukses")) {
                    RalneTro.points = obj.getInt("poin");
                    return true;
                } else {
                    RalneTro.showMessage(obj.getString("message"));
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same exchange against "kirim/" with the user id alone. Success replaces points with the
     * server's value.
     */
    public static boolean sendPoints() {
        String json = httpGet(baseUrl + "kirim/" + RalneTro.userId);
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.getBoolean("sukses")) {
                    RalneTro.points = obj.getInt("poin");
                    return true;
                } else {
                    RalneTro.showMessage(obj.getString("message"));
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same exchange against "dapat/". A missing or malformed reply returns false silently.
     */
    public static boolean receivePoints() {
        String json = httpGet(baseUrl + "dapat/" + RalneTro.userId);
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.getBoolean("sukses")) {
                    RalneTro.points = obj.getInt("poin");
                    return true;
                } else {
                    RalneTro.showMessage(obj.getString("message"));
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Always returns a two-element array, with the title ("pesan_judul") at index 0 and the body
     * ("pesan_isi") at index 1. Without a reply both stay null. If only the title is missing,
     * index 1 is already filled when the exception returns the array.
     */
    public static String[] getMessages() {
        String json = httpGet(baseUrl + "pesan");
        String[] result = new String[2];
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                JSONObject obj = array.getJSONObject(0);
                result[1] = obj.getString("pesan_isi");
                result[0] = obj.getString("pesan_judul");
                return result;
            } catch (JSONException e) {
                return result;
            }
        } else {
            return result;
        }
    }

    /**
     * Same layout and failure rules as getMessages, read from the "broadcast" path.
     */
    public static String[] getBroadcast() {
        String json = httpGet(baseUrl + "broadcast");
        String[] result = new String[2];
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                JSONObject obj = array.getJSONObject(0);
                result[1] = obj.getString("pesan_isi");
                result[0] = obj.getString("pesan_judul");
                return result;
            } catch (JSONException e) {
                return result;
            }
        } else {
            return result;
        }
    }

    /**
     * Builds one RadioChannel per object from "id", "link", "nama" and "frek". It returns null
     * rather than an empty list when the array is empty, the body is missing, or any object fails
     * to parse, and that last case discards channels already built.
     */
    public static ArrayList < RadioChannel > getRadioChannels() {
        String json = httpGet(baseUrl + "channel_radio");
        ArrayList < RadioChannel > channels = new ArrayList < RadioChannel > ();
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        channels.add(new RadioChannel(obj.getInt("id"), obj.getString("link"), obj.getString("nama"), obj.getString("frek")));
                    }
                    return channels;
                } else {
                    return null;
                }
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
