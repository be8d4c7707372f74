/*
 * Runs sign-in and sends a successful session on to MainActivity. When the "user" preferences
 * already mark a login, onCreate auto-signs in through direct() using the stored key. Otherwise
 * OnSubmit posts the typed credentials and the device IMEI. Both response handlers read an
 * ISOK/MSG/DATA reply. On success they run the Emulator check: a flagged device is reported
 * through sendEmulatorInfo and blocked, and any other device gets the profile written to
 * preferences, the avatar downloaded by saveUserFace, and MainActivity started. The progress
 * dialog, the preferences editor and the static handler are shared state that each request path
 * reuses.
 */
package com.zennelio.qinxue.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.qinxue.ApiUrl;
import com.zennelio.qinxue.R;
import com.zennelio.qinxue.utils.Config;
import com.zennelio.qinxue.utils.Emulator;
import com.zennelio.qinxue.utils.JsonFilter;
import com.zennelio.qinxue.utils.Version;
import com.zennelio.qinxue.utils.net.HttpRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Replaced by each direct() call or submit click, so responses go to whichever handler was
     * created last.
     */
    private static Handler handler;
    private EditText username;
    private EditText password;
    private Button loginSubmit;
    /**
     * Empty dialog reused as both the progress indicator and the result message; it is created in
     * onCreate before direct() can show it.
     */
    private AlertDialog dialog;
    protected SharedPreferences sp;
    protected SharedPreferences.Editor spe;
    protected ViewGroup view;

    /**
     * Counts back presses over the activity's lifetime; the second press ends the process.
     */
    private int backClickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The "user" file holds the login flag, the session key and the profile fields that the
        // home screen reads later.
        sp = getSharedPreferences("user", MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();

        // Auto-login still falls through to the form setup below, so the form is usable if the
        // stored key is rejected.
        if (sp.getBoolean("isLogin", false)) {
            this.direct();
        }
        loginSubmit = (Button) findViewById(R.id.login_submit);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);

        // Prefills the last stored username and focuses the password field, so only the password
        // needs typing.
        username.setText(sp.getString("username", ""));
        password.requestFocus();

        loginSubmit.setOnClickListener(new OnSubmit());

        // Display version joins name and code, e.g. name "1.2" and code 5 give "1.2.5"; if the
        // package lookup throws, the label is left empty.
        String versionName = "";
        TextView versionNameView = (TextView) findViewById(R.id.version_name);
        try {
            String pkName = this.getPackageName();
            versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            int versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
            versionName = versionName + "." + versionCode;
        } catch (Exception e) {
        }
        versionNameView.setText(versionName);


        Version version = new Version(this);
        version.run();

        TextView textView = (TextView) findViewById(R.id.register_link);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the registration URL to whatever app handles links, usually a
                // browser.
                Uri content_url = Uri.parse(ApiUrl.getRegisterUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                startActivity(intent);
            }
        });
    }

    /**
     * Reports a device flagged by the emulator check. It reads /proc/cpuinfo by running cat, then
     * posts uid, username, IMEI, the Build field dump and the cpuinfo text. The request is posted
     * with no handler, so its reply is not read.
     */
    public void sendEmulatorInfo(final String uid, final String username) {
        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine;
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            // Lines are joined with no separator and later lowercased with the default locale; if
            // cat cannot be run or read, result stays "".
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            Locale defloc = Locale.getDefault();
            result = sb.toString().toLowerCase(defloc);
        } catch (IOException e) {
        }
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String IMEI = TelephonyMgr.getDeviceId();

        final HttpRequest.PostParams params = new HttpRequest.PostParams();
        params.add("uid", uid);
        params.add("uname", username);
        params.add("sn", IMEI);
        params.add("dev_info", getDeviceInfo(getBaseContext()));
        params.add("dev_info2", result);
        HttpRequest.getInstance().doPostRequest(ApiUrl.getAddEmulatorUrl(), params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is taken here; other keys, such as volume, keep working.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // First press shows a toast asking for another press; the second press, e.g. count
            // going 1 to 2, calls System.exit.
            backClickCount++;
            if (backClickCount == 2) {
                System.exit(0);
            } else {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            }
            // Returning true consumes back, so the default behaviour of finishing the activity
            // never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Re-authenticates with the stored key. Unlike submit, success here does not rewrite "key", so
     * the existing key is kept.
     */
    private void direct() {
        dialog.setMessage(getResources().getString(R.string.loging));
        dialog.show();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    spe = sp.edit();
                    if (msg.what == 200) {
                        JSONObject res = new JSONObject(msg.obj.toString());
                        if (res.getInt("ISOK") == 0) {
                            dialog.setMessage(res.getString("MSG"));
                            // Rejected key: clearing isLogin and key makes the next launch show
                            // the login form instead of auto-login; the dialog stays up showing
                            // MSG.
                            spe.remove("isLogin");
                            spe.remove("key");
                            spe.commit();
                        } else {
                            dialog.dismiss();
                            JSONObject user = res.getJSONObject("DATA");
                            // A flagged device is reported and shown a blocking message; no
                            // preference is written, so the user stays logged out.
                            if (Emulator.getInstance(getBaseContext()).check()) {
                                sendEmulatorInfo(user.getString("uid"), user.getString("username"));
                                dialog.setMessage("当前设备不支持登录");
                                dialog.show();
                            } else {
                                spe.putBoolean("isLogin", true);
                                spe.putString("uid", user.getString("uid"));
                                spe.putString("username", user.getString("username"));
                                spe.putString("nickname", user.getString("nickname"));
                                spe.putString("face", user.getString("face"));
                                spe.putString("money", user.getString("money"));
                                // Schools are stored as a JSON string, which
                                // MainActivity.loadSchoolList parses back into its grid.
                                spe.putString("schools", user.getJSONObject("schools").toString());

                                spe.putInt("is_show_username", user.getInt("is_show_username"));
                                spe.putInt("is_show_copyright", user.getInt("is_show_copyright"));
                                spe.putInt("is_fast_question", user.getInt("is_fast_question"));
                                spe.putInt("is_fast_watermark", user.getInt("is_fast_watermark"));
                                spe.commit();

                                // Avatar is saved under the uid, which MainActivity.loadUserInfo
                                // uses to find the file.
                                saveUserFace(user.getString("uid"), user.getString("face"));
                                // Finishing before starting MainActivity keeps the login screen
                                // out of the back stack.
                                finish();
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Any status other than 200 shows the generic failure string.
                        dialog.setMessage(getResources().getString(R.string.login_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.setMessage("通讯数据异常");
                }
            }
        };
        HttpRequest.PostParams params = new HttpRequest.PostParams();
        params.add("key", sp.getString("key", null));
        HttpRequest.getInstance().doPostRequest(ApiUrl.direct(), params, handler);
    }

    /**
     * Reflects over every declared field of Build and appends "NAME: value\n" for each. A field
     * whose read or toString throws, for example a null value, is skipped silently.
     */
    public static String getDeviceInfo(Context ctx) {
        StringBuffer device_info = new StringBuffer();
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                device_info.append(field.getName() + ": " + field.get(null).toString() + "\n");
            } catch (Exception e) {
            }
        }
        return device_info.toString();
    }

    private void saveUserFace(String filename, final String url) {
        // File name is built from the uid, e.g. uid "42" gives <face dir>/face_u_42.gif; an
        // existing file is overwritten.
        String faceFile = Config.getUserFaceDir() + "/face_u_" + filename + ".gif";
        final File f = new File(faceFile);
        if (url != null) {
            // Download runs off the UI thread because Android forbids network I/O on the main
            // thread; the caller does not wait for it.
            new Thread() {
                @Override
                public void run() {
                    InputStream is = null;
                    BufferedOutputStream bos = null;
                    try {
                        is = new URL(url).openStream();
                        bos = new BufferedOutputStream(new FileOutputStream(f));
                        BufferedInputStream bis = new BufferedInputStream(is);
                        int length;
                        byte[] bytes = new byte[1024];
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        while ((length = bis.read(bytes)) != -1) {
                            bos.write(bytes, 0, length);
                        }
                        bos.close();
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // 出错时也关闭已打开的流
                        try {
                            if (bos != null)
                                bos.close();
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }.start();
        }
    }

    private class OnSubmit implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dialog.setMessage(getResources().getString(R.string.loging));
            dialog.show();
            // Reads the fields again by id at click time, so the current text is sent.
            String username = ((EditText) findViewById(R.id.username)).getText().toString();
            String password = ((EditText) findViewById(R.id.password)).getText().toString();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String strJson = "";
                    try {
                        dialog.setMessage("等待响应..");
                        if (msg.what == 200) {
                            dialog.setMessage("处理响应..");

                            strJson = msg.obj.toString();

                            // The raw body goes through JsonFilter.get before parsing, which
                            // direct() does not do.
                            JSONObject res = new JSONObject(JsonFilter.get(strJson));
                            if (res.getInt("ISOK") == 0) {
                                dialog.setMessage(res.getString("MSG"));
                            } else {
                                dialog.dismiss();
                                // The success text is set after dismiss, so it only appears if the
                                // dialog is shown again, as in the emulator branch.
                                dialog.setMessage(getResources().getString(R.string.login_success));
                                JSONObject user = res.getJSONObject("DATA");
                                if (Emulator.getInstance(getBaseContext()).check()) {
                                    sendEmulatorInfo(user.getString("uid"), user.getString("username"));
                                    dialog.setMessage("当前设备不支持登录");
                                    dialog.show();
                                } else {
                                    spe = sp.edit();
                                    spe.putBoolean("isLogin", true);
                                    spe.putString("uid", user.getString("uid"));
                                    spe.putString("username", user.getString("username"));
                                    spe.putString("nickname", user.getString("nickname"));
                                    spe.putString("face", user.getString("face"));
                                    spe.putString("money", user.getString("money"));
                                    spe.putString("schools", user.getJSONObject("schools").toString());

                                    spe.putInt("is_show_username", user.getInt("is_show_username"));
                                    spe.putInt("is_show_copyright", user.getInt("is_show_copyright"));
                                    spe.putInt("is_fast_question", user.getInt("is_fast_question"));
                                    spe.putInt("is_fast_watermark", user.getInt("is_fast_watermark"));
                                    // Storing the key is what lets direct() auto-login on a later
                                    // launch.
                                    spe.putString("key", user.getString("key"));
                                    spe.commit();

                                    saveUserFace(user.getString("uid"), user.getString("face"));

                                    finish();
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            dialog.setMessage(getResources().getString(R.string.login_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.setMessage("通讯数据异常");
                        // On a parse failure, posts the raw response and the exception message to
                        // the crash endpoint with an empty uid, then leaves the error shown in the
                        // dialog.
                        HttpRequest.PostParams params = new HttpRequest.PostParams();
                        params.add("uid", "");
                        params.add("log_info", strJson);
                        params.add("device_info", e.getMessage());
                        HttpRequest.getInstance().doPostRequest(ApiUrl.getCrashHandler(), params);
                    }
                }
            };

            TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String IMEI = TelephonyMgr.getDeviceId();

            HttpRequest.PostParams params = new HttpRequest.PostParams();
            params.add("username", username);
            params.add("password", password);
            params.add("imei", IMEI);
            // The handler is assigned before the request starts, so the reply always reaches this
            // submit's handler.
            HttpRequest.getInstance().doPostRequest(ApiUrl.login(), params, handler);
        }
    }
}
